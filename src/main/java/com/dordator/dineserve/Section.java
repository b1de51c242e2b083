/*
 * A header row; the adapter disables it, and its toString text starts a group.
 */
package com.dordator.dineserve;

/**
 * A letter header in the alphabet scroller list.
 */
public class Section extends Row {
    public final String text;

    public Section(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
