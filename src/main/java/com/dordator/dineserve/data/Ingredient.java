/*
 * Represents one ingredient row in memory and carries the SQL that creates the ingredients table,
 * whose column names are shared as constants. Constructors fill different subsets of id, name,
 * notes, unit_id, image_uri and price, and any field not passed keeps its default: 0 for id and
 * unit_id, null for the strings, -1.0 for price. Instances sort by name through compareTo and
 * print as their name.
 */
package com.dordator.dineserve.data;

public class Ingredient implements Comparable {

    public static final String TABLE_NAME = "ingredients";

    public static final String INGREDIENT_ID = "id";
    public static final String INGREDIENT_UNIT_ID = "unit_id";
    public static final String INGREDIENT_NOTES = "notes";
    public static final String INGREDIENT_NAME = "name";

    /**
     * Besides the mapped fields this declares default_unit_uuid, image_uri and price columns, and
     * default_unit_uuid has no matching field here. The unit_id foreign key points at the unit
     * table's id and names no ON DELETE action.
     */
    public static final String INGREDIENT_CREATE_QUERY = "CREATE TABLE " + TABLE_NAME + " ( " +
            INGREDIENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"+ ", " +
            INGREDIENT_NAME + " TEXT NOT NULL" + ", " +
            INGREDIENT_UNIT_ID + " INTEGER" + ", " +
            INGREDIENT_NOTES + " TEXT" + ", " +
            "default_unit_uuid TEXT" + ", " +
            "image_uri TEXT" + ", " +
            "price REAL" + ", " +
            "FOREIGN KEY(" + INGREDIENT_UNIT_ID + ") " +
            "REFERENCES " + Unit.TABLE_NAME + "(id) " +
            ");";

    public long id;
    public String name;
    public String notes;
    public long unit_id;
    public String image_uri;
    /**
     * Constructors that take no price argument leave this at -1.0, not 0.
     */
    public double price=-1.0;

    public Ingredient() {

    }

    public Ingredient(long k, String n, String m) {
        this.id = k;
        this.name = n;
        this.notes = m;
    }

    /**
     * Argument order differs between overloads: here unit comes before notes, while the
     * six-argument form takes notes before unit.
     */
    public Ingredient(long k, String n, long u,
                      String o, double p) {
        this.id = k;
        this.name = n;
        this.notes = o;
        this.unit_id = u;
        this.price = p;
    }

    public Ingredient(long k, String n, long u, String o) {
        this.id = k;
        this.name = n;
        this.notes = o;
        this.unit_id = u;
    }

    public Ingredient(long k, String n, String o,
                      long u, String i, double p) {
        this.id = k;
        this.name = n;
        this.notes = o;
        this.unit_id = u;
        this.image_uri = i;
        this.price = p;
    }

    public Ingredient(String n) {
        this.name = n;
    }

    public Ingredient(String n, String m) {
        this.name = n;
        this.notes = m;
    }

    public Ingredient(String n,String o, long u, double p) {
        this.name = n;
        this.notes = o;
        this.unit_id = u;
        this.price = p;
    }

    public Ingredient(long k, String n, String m, long u, String i) {
        this.id = k;
        this.name = n;
        this.notes = m;
        this.unit_id = u;
        this.image_uri = i;
    }

    public Ingredient(String n, String o, long u) {
        this.name = n;
        this.notes = o;
        this.unit_id = u;
    }

    public Ingredient(String n,String o, long u, String i) {
        this.name = n;
        this.notes = o;
        this.unit_id = u;
        this.image_uri = i;
    }

    public Ingredient(String n,String o, long u, String i, double p) {
        this.name = n;
        this.notes = o;
        this.unit_id = u;
        this.image_uri = i;
        this.price = p;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setId(long k) {
        this.id = k;
    }

    public void setName(String n) {
        this.name = n;
    }

    public void setNotes(String s) {
        this.notes = s;
    }

    /**
     * Takes a boxed Long, so passing null throws NullPointerException when it unboxes into the
     * primitive field.
     */
    public void setUnitID(Long id) {
        this.unit_id = id;
    }

    public long getUnitID() {
        return this.unit_id;
    }

    public String toString() {
        return this.getName();
    }

    /**
     * Orders by String.compareTo on name, which is case-sensitive. For example, "Zucchini" against
     * "apple" compares 'Z' (90) with 'a' (97), gives -7, normalizes to -1, and so sorts first. A
     * non-Ingredient argument throws ClassCastException, and a null name on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(Object another) {
        // normalized to -1, 0 or 1
        return this.name.compareTo(((Ingredient)another).name) > 0 ? 1
                : this.name.compareTo(((Ingredient)another).name) < 0 ? -1 : 0;
    }
}
