/*
 * Exercises the SQLite data store through DatabaseHelper on Robolectric's application context:
 * deleting an ingredient along with its counts and recipe lines, updating and deleting recipes and
 * their lines, upgrading a version-1 file, finding users by id, and the older ContentValues-based
 * mapper. Each test opens its own helper and closes it at the end. The assertions lean on the
 * contents the store starts with, such as recipe 1 holding six lines and the next ingredient
 * getting id 7, so changing that seed data breaks these numbers.
 */
package com.dordator.dineserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordator.dineserve.data.DatabaseHelper;
import com.dordator.dineserve.data.Ingredient;
import com.dordator.dineserve.data.Inventory;
import com.dordator.dineserve.data.Recipe;
import com.dordator.dineserve.data.RecipeIngredient;
import com.dordator.dineserve.data.Unit;
import com.dordator.dineserve.data.User;
import com.dordator.dineserve.data.deprecated.Database;
import com.dordator.dineserve.data.deprecated.IngredientTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The data store, users and the older table mapper. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
    /**
     * Every test opens its database files under this application's storage, so the helper and the
     * older mapper read and write there.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deletingAnIngredientTakesItsCountsAndRecipeLinesAlong() {
        DatabaseHelper db = new DatabaseHelper(context);
        db.addIngredient(new Ingredient("Basil", "fresh", Unit.G_ID, 0.02));
        // The new ingredient is expected at id 7, which fixes how many ingredient rows the store
        // must hold before the insert.
        Ingredient basil = db.getIngredient(7);
        assertEquals("Basil", basil.getName());
        Recipe pesto = db.addRecipe(new Recipe("Pesto", "blend"));
        db.addRecipeIngredient(new RecipeIngredient(basil.id, pesto.id, 50.0, Unit.G_ID));
        db.addInventory(new Inventory(3.0, "today", basil.id, Unit.G_ID));
        // a negative count is refused by the table
        db.addInventory(new Inventory(-1.0, "today", basil.id, Unit.G_ID));
        // Only the 3.0 count was stored, since the -1.0 insert was refused, so exactly one row is
        // found.
        assertEquals(1, db.getInventoryForIngredientId(basil.id).size());
        assertEquals(3.0, db.getLastInventoryForIngredientId(basil.id).getAmount(), 0);
        assertEquals(1, db.getRecipeIngredientsForIngredientId(basil.id).size());

        // The delete has to remove the ingredient's inventory rows and recipe lines too, or the
        // two isEmpty checks below fail.
        db.deleteIngredient(basil);

        assertNull(db.getIngredient(basil.id));
        assertTrue(db.getInventoryForIngredientId(basil.id).isEmpty());
        assertTrue(db.getRecipeIngredientsForRecipeId(pesto.id).isEmpty());
        // The delete removes only lines that point at this ingredient, so all six of recipe 1's
        // lines survive.
        assertEquals(6, db.getRecipeIngredientsForRecipeId(1).size()); // the sample recipe keeps its lines
        db.closeDB();
    }

    @Test
    public void recipesAreUpdatedAndDeletedWithTheirLines() {
        DatabaseHelper db = new DatabaseHelper(context);
        Recipe recipe = db.getRecipe(1);
        recipe.notes = "";
        recipe.imageUri = "file:///tmp/soup.png";
        // The recipe that updateRecipe returns must already carry the new image URI; the test does
        // not reread it from the database.
        Recipe updated = db.updateRecipe(recipe);
        assertEquals("file:///tmp/soup.png", updated.imageUri);
        assertNull(db.getRecipe(1).notes); // empty notes read back as none

        List<RecipeIngredient> lines = db.getRecipeIngredientsForRecipeId(1);
        RecipeIngredient line = lines.get(0);
        line.amount = 10.0;
        db.updateRecipeIngredient(line);
        assertEquals(10.0, db.getRecipeIngredientsForRecipeId(1).get(0).amount, 0);
        // Removing one of recipe 1's six lines should leave five.
        db.deleteRecipeIngredientForId(lines.get(1).id);
        assertEquals(5, db.getRecipeIngredientsForRecipeId(1).size());

        // Deleting a recipe must also delete its lines, as the empty line list for id 1 shows.
        db.deleteRecipe(recipe);
        assertNull(db.getRecipe(1));
        assertTrue(db.getRecipeIngredientsForRecipeId(1).isEmpty());
        db.closeDB();
    }

    @Test
    public void upgradeFromVersionOneAddsTheRecipeImageColumn() {
        // Writes a file named chef by hand with the version-1 recipe table, which has no image
        // column, so DatabaseHelper has to open that same file name and run its upgrade from
        // version 1.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("chef"), null);
        old.execSQL("CREATE TABLE recipe (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, notes TEXT);");
        old.execSQL("INSERT INTO recipe (name, notes) VALUES ('Gazpacho', 'cold');");
        old.setVersion(1);
        old.close();

        DatabaseHelper db = new DatabaseHelper(context);
        // The row written before the upgrade is still id 1, so the upgrade keeps existing rows
        // instead of rebuilding the table from the seed data.
        Recipe recipe = db.getRecipe(1);
        assertEquals("Gazpacho", recipe.name);
        recipe.imageUri = "file:///tmp/gazpacho.png";
        db.updateRecipe(recipe);
        assertEquals("file:///tmp/gazpacho.png", db.getRecipe(1).imageUri);
        db.closeDB();
    }

    @Test
    public void aUserWithoutAnIdGetsOneAndIsFoundAgain() {
        DatabaseHelper db = new DatabaseHelper(context);
        // A user added with a null id is expected to receive the string id "1".
        db.addUser(new User(null, "chef@example.com", "secret"));
        User found = db.getUser(new User("1", null, null));
        assertNotNull(found);
        assertEquals("1", found.getId());
        assertEquals("chef@example.com", found.getEmail());
        assertEquals("secret", found.getPassword());
        assertNull(db.getUser(new User("2", null, null)));
        db.closeDB();
    }

    @Test
    public void theOlderMapperInsertsUpdatesAndSelectsById() {
        IngredientTable table = new IngredientTable(context);
        // The older mapper keeps its rows in a separate file, dineserve.db, which the last
        // assertion checks.
        Database database = new Database(context, table);
        ContentValues row = new ContentValues();
        row.put("name", "Leek");
        database.insert(IngredientTable.INGREDIENT_TABLE, row);
        // put replaces the name in the same ContentValues, so the second insert writes Onion and
        // it becomes row 2.
        row.put("name", "Onion");
        database.insert(IngredientTable.INGREDIENT_TABLE, row);

        ContentValues change = new ContentValues();
        change.put("notes", "sweet");
        database.update(IngredientTable.INGREDIENT_TABLE, 2, change);
        database.openTable(table); // update closes the connection

        Cursor cursor = database.selectRowById(IngredientTable.INGREDIENT_TABLE, 2);
        assertTrue(cursor.moveToFirst());
        assertEquals("Onion", cursor.getString(cursor.getColumnIndex("name")));
        assertEquals("sweet", cursor.getString(cursor.getColumnIndex("notes")));
        cursor.close();
        // Both inserted rows are counted, and the update did not add one.
        assertEquals(2, database.selectAll(IngredientTable.INGREDIENT_TABLE, null).getCount());
        assertTrue(context.getDatabasePath("dineserve.db").exists());
        database.close();
    }
}
