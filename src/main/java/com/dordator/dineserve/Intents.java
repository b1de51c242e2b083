/*
 * Shared integer codes 0 to 7 for ingredient and recipe kinds and their edited, deleted and new
 * outcomes.
 */
package com.dordator.dineserve;

public class Intents {
    public static final int INGREDIENT = 0;
    public static final int INGREDIENT_EDITED_CODE = 1;
    public static final int INGREDIENT_DELETED_CODE = 2;
    public static final int INGREDIENT_NEW_CODE = 3;
    public static final int RECIPE_EDITED_CODE = 4;
    public static final int RECIPE_DELETED_CODE = 5;
    public static final int RECIPE_NEW_CODE = 6;
    public static final int RECIPE = 7;
}
