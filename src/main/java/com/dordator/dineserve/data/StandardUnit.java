/*
 * Extends Unit with standard_unit table and column-name constants; its private amount and
 * is_volumetric fields hide Unit's same-named fields within this class.
 */
package com.dordator.dineserve.data;

public class StandardUnit extends Unit {

    public final static String TABLE_NAME = "standard_unit";

    public final static String STANDARD_UNIT_NAME = "name";
    public final static String STANDARD_UNIT_AMOUNT = "amount";
    public final static String STANDARD_UNIT_VOLUMETRIC = "is_volumetric";

    private int amount;
    private boolean is_volumetric;

    public StandardUnit(String n, int a, boolean v) {
    }
}
