/*
 * Links an ingredient (owner) to a recipe with an amount and a display unit, matching one row of
 * the recipe_ingredient table whose SQL it carries. Constructors that omit id or amount leave them
 * at 0.
 */
package com.dordator.dineserve.data;

public class RecipeIngredient {

    public static String TABLE_NAME = "recipe_ingredient";

    public long id;
    public long owner;
    /**
     * Stored in the recipe_id column.
     */
    public long recipeId;
    public double amount;
    public long display_unit_id;

    public RecipeIngredient(long k, long o, long r, double a, long u) {
        this.id = k;
        this.owner = o;
        this.recipeId = r;
        this.amount = a;
        this.display_unit_id = u;
    }

    public RecipeIngredient(long o, long r, double a, long u) {
        this.owner = o;
        this.recipeId = r;
        this.amount = a;
        this.display_unit_id = u;
    }

    public RecipeIngredient(long o, long r, long u) {
        this.owner = o;
        this.recipeId = r;
        this.display_unit_id = u;
    }

    /**
     * Deleting the recipe or the owning ingredient removes this row, while deleting its display
     * unit only sets display_unit_id to null. The CHECK rejects negative amounts but lets a null
     * amount through.
     */
    public static String RECIPE_INGREDIENT_CREATE_QUERY =
            "CREATE TABLE " + TABLE_NAME + " ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "owner INTEGER NOT NULL," +
            "recipe_id INTEGER NOT NULL, " +
            "amount REAL," +
            "display_unit_id INTEGER," +
            "FOREIGN KEY(display_unit_id) REFERENCES " + Unit.TABLE_NAME + "(id) ON DELETE SET NULL," +
            "FOREIGN KEY(recipe_id)" + " REFERENCES " + Recipe.TABLE_NAME + "(id)" + " ON DELETE CASCADE, " +
            "FOREIGN KEY(owner)" + " REFERENCES " + Ingredient.TABLE_NAME + "(id)" + " ON DELETE CASCADE," +
            "CHECK (" + "amount>=0" + ") " +
            ");";
}
