/*
 * Converts amounts between grams and units and derives ingredient prices, building each BigDecimal
 * from a double's string form to avoid binary rounding noise. Unit.amount serves as grams per
 * unit, and Ingredient.price is scaled by it to a per-unit price. The Context methods fetch rows
 * through DatabaseHelper, close it, then do the arithmetic.
 */
package com.dordator.dineserve.data;

import android.content.Context;

import java.math.BigDecimal;
import java.math.MathContext;

public class ConversionModel {

    /**
     * Multiplies by grams per unit, e.g. 2 units of amount 500 gives 1000 grams.
     */
    public static double getGramsFromAmount(double amount, Unit unit){
        BigDecimal bd = new BigDecimal(String.valueOf(amount));
        BigDecimal bd2 = new BigDecimal(String.valueOf(unit.amount));
        double returnVal = bd.multiply(bd2).doubleValue();
        return returnVal;
    }

    /**
     * DECIMAL32 keeps 7 significant digits; without a MathContext, a non-terminating quotient such
     * as 1/3 makes divide throw. A unit amount of zero throws ArithmeticException.
     */
    public static double getAmountFromGrams(double amount, Unit unit){
        BigDecimal bd = new BigDecimal(String.valueOf(amount));
        BigDecimal bd2 = new BigDecimal(String.valueOf(unit.amount));
        double returnVal = bd.divide(bd2, MathContext.DECIMAL32).doubleValue();
        return returnVal;
    }


    public static double getPriceFromIngredientGramsToUnit(Ingredient ingredient, Unit unit){
        BigDecimal bd = new BigDecimal(String.valueOf(ingredient.price));
        BigDecimal bd2 = new BigDecimal(String.valueOf(unit.amount));
        double returnVal = bd.multiply(bd2, MathContext.DECIMAL32).doubleValue();//This gives us price per unit*
        return returnVal;
    }

    /**
     * Worked example: 250 grams, unit amount 500, price 0.01 gives 0.5 units times 5 per unit, so
     * 2.5.
     */
    public static double getPriceForRecipeIngredient(RecipeIngredient recipeIngredient, Context context){
        DatabaseHelper db = new DatabaseHelper(context);
        Ingredient ingredient = db.getIngredient(recipeIngredient.owner);
        Unit unit = db.getUnit(ingredient.unit_id);

        // Closed before the arithmetic, which needs only the fetched objects.
        db.closeDB();

        double converted_amount = ConversionModel.getAmountFromGrams(recipeIngredient.amount, unit);
        double converted_price = ConversionModel.getPriceFromIngredientGramsToUnit(ingredient, unit);

        BigDecimal bd = new BigDecimal(String.valueOf(converted_amount));
        BigDecimal bd2 = new BigDecimal(String.valueOf(converted_price));
        double returnVal = bd.multiply(bd2).doubleValue();

        return returnVal;
    }

    public static double getPriceForIngredientAndAmount(Ingredient ingredient, double amount, Context context){
        DatabaseHelper db = new DatabaseHelper(context);
        Unit unit = db.getUnit(ingredient.unit_id);

        db.closeDB();

        double pricePerUnit = ConversionModel.getPriceFromIngredientGramsToUnit(ingredient, unit);
        double convertedAmount = ConversionModel.getAmountFromGrams(amount, unit);

        BigDecimal bd = new BigDecimal(String.valueOf(pricePerUnit));
        BigDecimal bd2 = new BigDecimal(String.valueOf(convertedAmount));

        double returnVal = bd.multiply(bd2).doubleValue();

        return returnVal;
    }

    /**
     * Reverses the per-unit scaling: price 5 with amount 500 becomes 0.01 per gram.
     */
    public static double convertToBasePrice(double price, Unit unit){
        BigDecimal bd = new BigDecimal(String.valueOf(price));
        BigDecimal bd2 = new BigDecimal(String.valueOf(unit.amount));
        double returnVal = bd.divide(bd2, MathContext.DECIMAL32).doubleValue();
        return returnVal;
    }

}
