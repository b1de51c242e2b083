package com.dordator.dineserve;

/**
 * A row in our alphabet scroller list, may be a section or data item.
 */
public abstract class Row{
}
