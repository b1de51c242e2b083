/*
 * Table subclass that describes the ingredients table, giving its name and a column definition
 * with a required name column and an optional notes text column.
 */
package com.dordator.dineserve.data.deprecated;

import android.content.Context;
import android.util.Log;

public class IngredientTable extends Table {

    public static final String INGREDIENT_TABLE = "ingredients";
    private static final String INGREDIENT_NAME = "name";
    private static final String INGREDIENT_NOTES = "notes";

    public IngredientTable(Context c) {
        super(c);
        Log.w("IngredientTable", "creating ingredient table");
    }

    @Override
    public String defineTableNameToCreate() {
        return INGREDIENT_TABLE;
    }

    @Override
    public String defineTableColumnsToCreate() {
        // Yields the comma-separated column list "name TEXT NOT NULL, notes TEXT ".
        return INGREDIENT_NAME + " TEXT NOT NULL, " +
                INGREDIENT_NOTES + " TEXT ";
    }

}
