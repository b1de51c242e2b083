/*
 * Maps a recipe row (id, name, notes, image URI) and holds the SQL for its table. Recipes print
 * and sort by name, with the same case-sensitive ordering and the same exceptions on null names or
 * foreign types as Ingredient's compareTo.
 */
package com.dordator.dineserve.data;

public class Recipe implements Comparable {
    public static String TABLE_NAME = "recipe";

    public long id;
    public String name;
    /**
     * The image_uri column maps to this field, which starts null; none of the constructors sets
     * it.
     */
    public String imageUri = null;
    public String notes;

    public Recipe() {
    }

    public Recipe(long k, String n, String m) {
        this.id = k;
        this.name = n;
        this.notes = m;
    }

    public Recipe(String n) {
        this.name = n;
    }

    public Recipe(String n, String m) {
        this.name = n;
        this.notes = m;
    }

    public String toString() {
        return this.name;
    }

    public static String RECIPE_CREATE_QUERY =
            "CREATE TABLE " + TABLE_NAME + " (  " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name TEXT NOT NULL, " +
            "notes TEXT," +
            "image_uri TEXT " +
            ");";

    @Override
    public int compareTo(Object another) {
        // normalized to -1, 0 or 1
        return this.name.compareTo(((Recipe)another).name) > 0 ? 1
                : this.name.compareTo(((Recipe)another).name) < 0 ? -1 : 0;
    }
}
