/*
 * Runs MainActivity under the sw600dp qualifier, where the detail pane sits beside the list, and
 * drives it with AppTest's helpers: choosing rows, narrowing and clearing the search, and starting
 * the edit screens. The edit screen's result is handed back with receiveResult, because
 * Robolectric does not pass results between activities by itself. The prices, ids and row counts
 * checked depend on the store's seed data.
 */
package com.dordator.dineserve;

import static com.dordator.dineserve.AppTest.choose;
import static com.dordator.dineserve.AppTest.list;
import static com.dordator.dineserve.AppTest.open;
import static com.dordator.dineserve.AppTest.section;
import static com.dordator.dineserve.AppTest.tap;
import static com.dordator.dineserve.AppTest.text;
import static com.dordator.dineserve.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.SearchView;

import com.dordator.dineserve.data.DatabaseHelper;
import com.dordator.dineserve.data.Recipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** On a tablet the details show beside the list and are edited from there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class TabletTest {

    @Test
    public void ingredientDetailsShowBesideTheListAndAreEditedThere() {
        MainActivity main = AppTest.main().get();
        IngredientFragment pane = (IngredientFragment) main.getFragmentManager().findFragmentById(R.id.detail_pane);
        assertEquals("Garlic", text(main, R.id.name)); // the first ingredient is chosen by itself
        // No activity was started, so the details stay in the pane instead of opening a separate
        // screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(pane.isVisible());
        tap(list(main), "Salt");
        SearchView search = (SearchView) main.findViewById(R.id.search_view);
        search.setQuery("oil", false);
        assertFalse(pane.isVisible()); // nothing is chosen while the search narrows the list
        search.setQuery("", false);
        // After the query is cleared, the test waits until all 12 rows are back before tapping
        // again.
        waitFor(() -> AppTest.rows(list(main)).size() == 12);

        tap(list(main), "Salt"); // the row chosen before the search
        assertTrue(pane.isVisible());
        assertEquals("Salt", text(main, R.id.name));
        assertEquals("$3.49 per kg", text(main, R.id.ingredient_cost));

        IntentForResult started = choose(main, R.id.edit);
        // The edit screen gets the ingredient id as a long under the key INGREDIENT_ID; the recipe
        // test pins recipe_id, so renaming either key breaks these tests.
        assertEquals(6L, started.intent.getLongExtra("INGREDIENT_ID", -1));
        AddIngredient edit = open(AddIngredient.class, started.intent);
        ((EditText) edit.findViewById(R.id.price)).setText("4.5");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.save_item));
        // Passes the edit screen's result to MainActivity as if it had returned, which makes the
        // pane reload the new price.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // The price shows as 4.5, not 4.50, the way the entered value was typed.
        assertEquals("$4.5 per kg", text(main, R.id.ingredient_cost));

        started = choose(main, R.id.edit);
        AddIngredient delete = open(AddIngredient.class, started.intent);
        // Deleting goes through a confirmation dialog; pressing its OK button deletes the
        // ingredient and sets the result.
        AppTest.ask(delete).getView().findViewById(R.id.ok_button).performClick();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(delete).getResultIntent());
        // A fresh helper reads the stored data, so ingredient 6 must be gone from the database
        // itself, not only from the screen.
        assertNull(new DatabaseHelper(RuntimeEnvironment.getApplication()).getIngredient(6));
        assertFalse(pane.isVisible());
    }

    @Test
    public void recipeDetailsShowBesideTheListAndAreEditedThere() {
        // The extra recipe is added before MainActivity starts, so it is already in the list when
        // the recipes section loads.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).addRecipe(new Recipe("Soup", null));
        MainActivity main = AppTest.main().get();
        section(main, AppTest.RECIPES);
        // Recipe 1, Salmarejo, is shown first once the recipes section has loaded.
        waitFor(() -> "Salmarejo".equals(text(main, R.id.recipe_name)));
        assertEquals("$2.8 per recipe", text(main, R.id.recipe_cost));
        IntentForResult started = choose(main, R.id.edit);
        assertEquals(AddRecipe.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1L, started.intent.getLongExtra("recipe_id", -1));

        RecipeFragment pane = (RecipeFragment) main.getFragmentManager().findFragmentById(R.id.detail_pane);
        pane.loadRecipe(0); // reloads the recipe shown
        assertEquals("$2.8 per recipe", text(main, R.id.recipe_cost));
        tap(list(main), "Soup"); // a recipe with no lines after one with lines
        assertEquals("Soup", text(main, R.id.recipe_name));
        // A recipe with no lines shows an empty cost instead of a zero price.
        assertEquals("", text(main, R.id.recipe_cost));
        SearchView search = (SearchView) main.findViewById(R.id.search_view);
        search.setQuery("sou", false);
        assertFalse(pane.isVisible());
        search.setQuery("", false);
        // Three rows come back once the query is cleared.
        waitFor(() -> AppTest.rows(list(main)).size() == 3);
        tap(list(main), "Soup"); // the row chosen before the search
        assertTrue(pane.isVisible());
    }
}
