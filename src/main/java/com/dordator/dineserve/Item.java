/*
 * A choosable list row; its toString, the text it was given, is what the adapter shows and what
 * the filter matches.
 */
package com.dordator.dineserve;

/**
 * A data row in the alphabet scroller list; object is what the row stands for.
 */
public class Item extends Row {
    public final String text;
    public final Object object;

    public Item(String text, Object object) {
        this.text = text;
        this.object = object;
    }

    public String toString() {
        return text;
    }
}
