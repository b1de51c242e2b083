/*
 * Lets a holder tell a list to reload after its data changes.
 */
package com.dordator.dineserve;

public interface ItemList {
    public void notifyDataChange();
}
