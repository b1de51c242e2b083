/*
 * Holds one stock record: an amount of an ingredient in a unit, with its timestamps, plus the SQL
 * for the inventory table it maps to. Fields are private behind getters and setters.
 * display_unit_label has no table column and is only set and read in memory. Constructors that
 * omit unit_id or id leave them at 0.
 */
package com.dordator.dineserve.data;

import android.util.Log;

public class Inventory {
    public final static String TABLE_NAME = "inventory";
    private long id;
    private double amount;
    private String timestamp;
    private String last_updated;
    private long unit_id;
    private long ingredient_id;
    private String display_unit_label;

    /**
     * The CHECK makes SQLite reject any row with a negative amount. Deleting the referenced unit
     * or ingredient deletes its inventory rows too, provided foreign key enforcement is switched
     * on for the connection.
     */
    public final static String INVENTORY_CREATE_QUERY = "CREATE TABLE " + TABLE_NAME + " (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "amount REAL NOT NULL, " +
            " timestamp TEXT NOT NULL, " +
            "last_updated TEXT, " +
            "ingredient_id INTEGER NOT NULL, " +
            "unit_id INTEGER NOT NULL," +
            "FOREIGN KEY(unit_id) REFERENCES " + Unit.TABLE_NAME + "(id) ON DELETE CASCADE," +
            "FOREIGN KEY(ingredient_id) REFERENCES " + Ingredient.TABLE_NAME + "(" + Ingredient.INGREDIENT_ID + ") ON DELETE CASCADE," +
            "CHECK (" + "amount >=0" + ") " +
            ");";


    public Inventory() {}

    public Inventory(long id, double amount, String timestamp, long ingredient_id, long unit_id) {
        this.id = id;
        this.amount = amount;
        this.timestamp = timestamp;
        this.ingredient_id = ingredient_id;
        this.unit_id = unit_id;
    }

    /**
     * Sets last_updated but not unit_id, which stays 0.
     */
    public Inventory(long id, double amount, String timestamp, String last_updated, long ingredient_id) {
        this.id = id;
        this.amount = amount;
        this.timestamp = timestamp;
        this.last_updated = last_updated;
        this.ingredient_id = ingredient_id;
    }

    public Inventory(double amount, String timestamp, long ingredient_id, long unit_id) {
        this.amount = amount;
        this.timestamp = timestamp;
        this.ingredient_id = ingredient_id;
        this.unit_id = unit_id;
    }

    public Inventory(long id, double amount, long ingredient_id, long unit_id) {
        this.id = id;
        this.amount = amount;
        this.ingredient_id = ingredient_id;
        this.unit_id = unit_id;
    }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public void setAmount(double amount) { this.amount = amount; }

    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }

    public void setLast_updated(String last_updated) { this.last_updated = last_updated; }

    public void setIngredient_id(long ingredient_id) { this.ingredient_id = ingredient_id; }

    public void setUnit_id(long unit_id) { this.unit_id = unit_id; }

    public double getAmount() {
        return this.amount;
    }

    public String getTimeStamp() {
        return this.timestamp;
    }

    public String getLast_updated() { return this.last_updated; }

    /**
     * Returns the primitive field autoboxed as Long, so the result is never null.
     */
    public Long getIngredient_id() {
        return this.ingredient_id;
    }

    public Long getUnit_id() { return this.unit_id; }

    public void setDisplay_unit_label(String unit_label) { this.display_unit_label = unit_label; }

    public String getDisplay_unit_label() {
        return this.display_unit_label;
    }

    /**
     * Prints as its timestamp rather than its amount, and logs a warning with that timestamp on
     * every call, so each string conversion also writes to the log.
     */
    @Override
    public String toString() {
        Log.w(this.getClass().toString(),"Returning timestamp: "+timestamp);
        return this.timestamp;
    }

}
