/*
 * Runs the app under Robolectric the way a phone user would. Each test starts screens through
 * Robolectric controllers, acts through views, menu items and results handed back with shadowOf,
 * then checks the rows, texts and database contents that follow. The helpers at the end turn those
 * steps into user terms: rendering list rows, tapping, filling dialogs and choosing menu items.
 * The tests expect the seeded database in each run, so ids follow the seed: Salt is 6, Salmarejo
 * is recipe 1, and the first new ingredient or recipe gets the next id. Work on other threads is
 * awaited by polling with waitFor, never by a single idle.
 */
package com.dordator.dineserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dordator.dineserve.data.DatabaseHelper;
import com.dordator.dineserve.data.Ingredient;
import com.dordator.dineserve.data.Inventory;
import com.dordator.dineserve.data.Recipe;
import com.dordator.dineserve.data.RecipeIngredient;
import com.dordator.dineserve.data.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app on a phone, driven through MainActivity and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The tab positions of MainActivity, passed to section to switch tabs.
     */
    static final int INGREDIENTS = 0, RECIPES = 1, INVENTORY = 2, UNITS = 3;
    /**
     * The Robolectric application, used to open DatabaseHelper and to read colours.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startOpensTheMainScreenLaterOnTheFirstLaunchAndSeedsTheDatabase() throws Exception {
        // The first launch must hold the start screen at least five seconds before it opens
        // MainActivity; waitForStart polls up to 200 times at 50 ms, about ten seconds.
        long began = System.currentTimeMillis();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // setup alone records the first start, before any wait.
        assertTrue(start.getSharedPreferences(StartActivity.PREFERENCES_FILE, 0).getBoolean("firstStartActivated", false));
        Intent next = waitForStart(start);
        assertTrue(System.currentTimeMillis() - began >= 5000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // StartActivity closes itself once it has started MainActivity.
        waitFor(start::isFinishing);

        // With the preference already set, a second launch must open MainActivity within four
        // seconds.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        began = System.currentTimeMillis();
        waitForStart(again);
        assertTrue(System.currentTimeMillis() - began < 4000);

        // Checks the seed: 16 units, Salmarejo as the first recipe, and six lines for recipe 1.
        DatabaseHelper db = new DatabaseHelper(context);
        assertEquals(16, db.getAllUnits().size());
        assertEquals("Salmarejo", db.getAllRecipes().get(0).name);
        assertEquals(6, db.getRecipeIngredientsForRecipeId(1).size());

        // Starting MainActivity with the intent StartActivity sent shows four tabs, with
        // Ingredients selected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(4, main.getActionBar().getTabCount());
        assertEquals("Ingredients", main.getActionBar().getSelectedTab().getText());
    }

    @Test
    public void ingredientsAreListedUnderLettersFilteredAndOpened() {
        // Sage is added first so that the S header has two items for the filter to find.
        new DatabaseHelper(context).addIngredient(new Ingredient("Sage", "", Unit.G_ID, 0.05));
        MainActivity main = main().get();
        ListView list = list(main);
        // Every letter header appears once, before its items, and Sage sorts before Salt.
        assertEquals(Arrays.asList("G", "Garlic", "O", "Olive oil", "S", "Sage", "Salt", "T", "Tomatoes", "V",
                "Vinegar", "W", "White Bread"), rows(list));
        assertFalse(list.getAdapter().isEnabled(0));
        assertNull(shadowOf(main).getNextStartedActivity()); // a phone opens nothing by itself

        SearchView search = (SearchView) main.findViewById(R.id.search_view);
        // The search filter runs on another thread, so the result is awaited; "SA" keeps only the
        // S group.
        search.setQuery("SA", false);
        waitFor(() -> rows(list).equals(Arrays.asList("S", "Sage", "Salt")));
        // An empty query brings back all 13 rows: 7 items and 6 headers.
        search.setQuery("", false);
        waitFor(() -> rows(list).size() == 13);

        // On a phone a tap opens IngredientActivity rather than filling a detail pane.
        tap(list, "Salt");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(IngredientActivity.class.getName(), opened.getComponent().getClassName());
        IngredientActivity detail = open(IngredientActivity.class, opened);
        assertEquals("Salt", text(detail, R.id.name));
        // Salt's seeded price shows per kg, and the recipes that use it and its picture are shown
        // too.
        assertEquals("$3.49 per kg", text(detail, R.id.ingredient_cost));
        assertEquals("Salmarejo", ((ListView) detail.findViewById(R.id.list_of_recipes)).getAdapter().getItem(0).toString());
        assertNotNull(((ImageView) detail.findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void anIngredientIsAddedOnlyWithAName() {
        ActivityController<MainActivity> controller = main();
        // With the Ingredients tab showing, add starts AddIngredient under INGREDIENT_NEW_CODE.
        IntentForResult started = choose(controller.get(), R.id.add);
        assertEquals(Intents.INGREDIENT_NEW_CODE, started.requestCode);
        AddIngredient add = open(AddIngredient.class, started.intent);
        assertEquals("Kg", ((Spinner) add.findViewById(R.id.spinner)).getSelectedItem().toString());

        EditText name = (EditText) add.findViewById(R.id.nameEditText);
        // Saving with no name is refused: the item returns false, the hint asks for a name, the
        // screen stays open and the database keeps its 6 ingredients.
        assertFalse(add.onOptionsItemSelected(new RoboMenuItem(R.id.save_item)));
        assertEquals("Name required", name.getHint().toString());
        assertFalse(add.isFinishing());
        assertEquals(6, new DatabaseHelper(context).getAllIngredients().size());

        name.setText("basil");
        ((EditText) add.findViewById(R.id.noteEditText)).setText("fresh");
        ((EditText) add.findViewById(R.id.price)).setText("12");
        // The saved fields come back capitalised, and 12 typed against Kg is stored as 0.012.
        add.onOptionsItemSelected(new RoboMenuItem(R.id.save_item));
        assertTrue(add.isFinishing());
        Ingredient basil = new DatabaseHelper(context).getIngredient(7);
        assertEquals("Basil", basil.name);
        assertEquals("Fresh", basil.notes);
        assertEquals(Unit.KG_ID, basil.unit_id);
        assertEquals(0.012, basil.price, 1e-12);
        // The save also queues an analytics event, which another thread writes.
        waitFor(() -> tracked("Ingredient added"));

        // Pausing and resuming reloads the list, so Basil now leads under a new B header.
        controller.pause().resume();
        assertEquals("B", rows(list(controller.get())).get(0));
        assertEquals("Basil", rows(list(controller.get())).get(1));
    }

    @Test
    public void anIngredientIsEditedThenDeletedWithItsCountsAndRecipeLines() {
        // Ingredient 6 is Salt in the seed; edit on its screen starts AddIngredient filled from
        // it.
        IngredientActivity detail = open(IngredientActivity.class, new Intent().putExtra("ingredient_id", 6L));
        IntentForResult started = choose(detail, R.id.edit);
        AddIngredient edit = open(AddIngredient.class, started.intent);
        assertEquals("Salt", text(edit, R.id.nameEditText));
        assertEquals("3.49", text(edit, R.id.price));
        ((EditText) edit.findViewById(R.id.price)).setText("4.5");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.save_item));
        // Handing the edit screen's result back makes the detail screen reload and show the new
        // price.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("$4.5 per kg", text(detail, R.id.ingredient_cost));
        waitFor(() -> tracked("Ingredient updated"));

        DatabaseHelper db = new DatabaseHelper(context);
        edit = open(AddIngredient.class, choose(detail, R.id.edit).intent);
        ((EditText) edit.findViewById(R.id.price)).setText(".");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.save_item));
        assertEquals(-1, db.getIngredient(6).price, 0); // not a number: saved with no price
        // A count for Salt is added so the delete can be seen to remove it.
        db.addInventory(new Inventory(2.0, "today", 6, Unit.KG_ID));
        started = choose(detail, R.id.edit);
        AddIngredient delete = open(AddIngredient.class, started.intent);
        // Delete first asks in a dialog tagged doubleCheck; OK then removes Salt, its counts and
        // its line in recipe 1, which drops from six lines to five.
        DialogFragment ask = ask(delete);
        assertNotNull(db.getIngredient(6)); // nothing goes before the answer
        ask.getView().findViewById(R.id.ok_button).performClick();
        assertNull(db.getIngredient(6));
        assertTrue(db.getInventoryForIngredientId(6).isEmpty());
        assertEquals(5, db.getRecipeIngredientsForRecipeId(1).size());
        // The delete screen's result makes the detail screen, which now has nothing to show,
        // finish.
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(delete).getResultIntent());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void recipesAreListedAndShowTheirLinesAndCost() {
        // Soup joins Salmarejo under the one S header.
        new DatabaseHelper(context).addRecipe(new Recipe("Soup", null));
        MainActivity main = main().get();
        section(main, RECIPES);
        ListView list = list(main);
        assertEquals(Arrays.asList("S", "Salmarejo", "Soup"), rows(list));

        tap(list, "Salmarejo");
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The phone passes the chosen recipe's id, 1, to RecipeActivity.
        assertEquals(1L, opened.getLongExtra("recipe_id", -1));
        RecipeActivity detail = open(RecipeActivity.class, opened);
        assertEquals("Salmarejo", text(detail, R.id.recipe_name));
        assertTrue(text(detail, R.id.instructions).startsWith("Chill the finished"));
        assertEquals("$2.8 per recipe", text(detail, R.id.recipe_cost));
        ListView lines = (ListView) detail.findViewById(R.id.recipe_ingredients_list);
        // Each line shows ingredient, amount and unit, in the order of the recipe's lines.
        assertEquals(Arrays.asList("Tomatoes : 1.0 lb", "Garlic : 0.26 g", "White Bread : 50.0 g", "Vinegar : 30.0 mL",
                "Olive oil : 15.0 mL", "Salt : 0.5 g"), rows(lines));

        DatabaseHelper db = new DatabaseHelper(context);
        Ingredient garlic = db.getIngredient(2);
        // A price of -1 counts as none, so the cost can't be worked out when the screen opens
        // again.
        garlic.price = -1;
        db.updateIngredient(garlic);
        detail = open(RecipeActivity.class, opened);
        assertEquals("Can't calculate cost. An ingredient is missing a price", text(detail, R.id.recipe_cost));
    }

    @Test
    public void aRecipeIsBuiltFromChosenIngredientsWithARunningTotal() {
        // Water is added with no price, to drive the "Price missing" total.
        new DatabaseHelper(context).addIngredient(new Ingredient("Water", null, Unit.L_ID));
        MainActivity main = main().get();
        section(main, RECIPES);
        IntentForResult started = choose(main, R.id.add);
        assertEquals(Intents.RECIPE_NEW_CODE, started.requestCode);
        AddRecipe add = open(AddRecipe.class, started.intent);
        // Saving an unnamed recipe is refused, as it is for ingredients.
        assertFalse(add.onOptionsItemSelected(new RoboMenuItem(R.id.save_item)));
        assertEquals("Name required", ((EditText) add.findViewById(R.id.recipe_name)).getHint().toString());

        View dialog = addIngredient(add, "Tomatoes", "lb", "");
        EditText amount = (EditText) dialog.findViewById(R.id.amount_edit_text);
        assertEquals("Amount", amount.getHint().toString());
        // The empty amount's hint is red before anything is typed.
        assertEquals(context.getColor(R.color.red), amount.getCurrentHintTextColor());
        amount.setText(".");
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals("", text(dialog, R.id.amount_edit_text)); // not a number: the dialog stays open
        amount.setText("2");
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
        assertEquals("Total: $4.96", text(add, R.id.total));
        addIngredient(add, "Water", "litre", "1");
        assertEquals("Price missing", text(add, R.id.total));
        ListView lines = (ListView) add.findViewById(R.id.ingredient_recipe_list);
        // The trailing Delete is the row's button label, read along with the rest of the row.
        assertEquals(Arrays.asList("Tomatoes : 2.0 lbDelete", "Water : 1.0 litreDelete"), rows(lines));
        row(lines, 1).findViewById(R.id.delete_recipe_ingredient_button).performClick();
        assertEquals("Total: $4.96", text(add, R.id.total));
        // The lines are now Tomatoes, Water, Water, Salt.
        addIngredient(add, "Water", "litre", "1");
        addIngredient(add, "Water", "litre", "1");
        addIngredient(add, "Salt", "kg", "1");
        assertEquals("Price missing", text(add, R.id.total)); // while any line has no price
        // Deleting row 1 leaves Tomatoes, Water, Salt; changing row 1 to Salt gives 4.96 plus two
        // kg of Salt at 3.49, which is $11.94.
        row(lines, 1).findViewById(R.id.delete_recipe_ingredient_button).performClick();
        change(add, lines, 1, "Salt", "kg", "1"); // the last unpriced line gets a price
        assertEquals("Total: $11.94", text(add, R.id.total));
        // Turning row 2 into Water brings back the missing price; deleting it leaves Tomatoes and
        // one kg of Salt, 4.96 + 3.49 = $8.45.
        change(add, lines, 2, "Water", "litre", "1"); // a priced line loses its price
        assertEquals("Price missing", text(add, R.id.total));
        row(lines, 2).findViewById(R.id.delete_recipe_ingredient_button).performClick();
        assertEquals("Total: $8.45", text(add, R.id.total));

        ((EditText) add.findViewById(R.id.recipe_name)).setText("gazpacho");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.save_item));
        assertTrue(add.isFinishing());
        // The result carries NEW as 1, and the recipe is saved as Gazpacho with id 2 and its two
        // lines.
        assertEquals(1, shadowOf(add).getResultIntent().getIntExtra("NEW", -1));
        DatabaseHelper db = new DatabaseHelper(context);
        assertEquals("Gazpacho", db.getRecipe(2).name);
        List<RecipeIngredient> saved = db.getRecipeIngredientsForRecipeId(2);
        assertEquals(2, saved.size());
        assertEquals(1, saved.get(0).owner);
        // The amount is stored converted rather than as the 2 typed, while display_unit_id keeps
        // lb for showing.
        assertEquals(907.184, saved.get(0).amount, 1e-9);
        assertEquals(Unit.LB_ID, saved.get(0).display_unit_id);
        waitFor(() -> tracked("Recipe added"));
    }

    @Test
    public void aRecipeIsEditedRowByRowThenDeleted() {
        // Recipe 1, Salmarejo, opens with its six lines and a total of $2.8.
        RecipeActivity detail = open(RecipeActivity.class, new Intent().putExtra("recipe_id", 1L));
        IntentForResult started = choose(detail, R.id.edit);
        AddRecipe edit = open(AddRecipe.class, started.intent);
        ListView lines = (ListView) edit.findViewById(R.id.ingredient_recipe_list);
        assertEquals(6, lines.getAdapter().getCount());
        assertEquals("Total: $2.8", text(edit, R.id.total));

        // Tapping a line opens its dialog, filled with the line's amount and unit.
        lines.performItemClick(row(lines, 0), 0, 0);
        idle();
        View dialog = dialog(edit);
        assertEquals("1.0", text(dialog, R.id.amount_edit_text));
        assertEquals("Lb", ((Spinner) dialog.findViewById(R.id.unit_selection_spinner)).getSelectedItem().toString());
        ((EditText) dialog.findViewById(R.id.amount_edit_text)).setText("2");
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
        // The tomatoes go from 1 to 2 lb, adding the $2.48 that one lb costs: 2.8 + 2.48 = $5.28.
        assertEquals("Total: $5.28", text(edit, R.id.total));
        // Row 5, the Salt line, is deleted before saving.
        row(lines, 5).findViewById(R.id.delete_recipe_ingredient_button).performClick();
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.save_item));

        DatabaseHelper db = new DatabaseHelper(context);
        List<RecipeIngredient> saved = db.getRecipeIngredientsForRecipeId(1);
        assertEquals(5, saved.size());
        assertEquals(907.184, saved.get(0).amount, 1e-9);
        assertEquals(1, saved.get(0).id); // the row was updated in place
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // The detail screen reloads from the returned result.
        assertEquals("$5.28 per recipe", text(detail, R.id.recipe_cost));
        waitFor(() -> tracked("Recipe updated"));

        started = choose(detail, R.id.edit);
        AddRecipe delete = open(AddRecipe.class, started.intent);
        // Deleting the recipe removes its lines too.
        ask(delete).getView().findViewById(R.id.ok_button).performClick();
        assertNull(db.getRecipe(1));
        assertTrue(db.getRecipeIngredientsForRecipeId(1).isEmpty());
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(delete).getResultIntent());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void countsAreAddedForTheChosenIngredientAndShownNewestFirst() {
        MainActivity main = main().get();
        section(main, INVENTORY);
        ListView list = list(main);
        // The inventory list has no headers and keeps the seed order.
        assertEquals(Arrays.asList("Tomatoes", "Garlic", "White Bread", "Vinegar", "Olive oil", "Salt"), rows(list));
        tap(list, "Salt");
        // Even on a phone, the choice fills the inventory pane beside the list.
        assertEquals("Salt", text(main, R.id.inventory_ingredient_name));
        ListView counts = (ListView) main.findViewById(R.id.item_count);
        assertEquals(0, counts.getAdapter().getCount());

        // An empty count is refused, then 3 and 5.5 are saved, each through a fresh count screen.
        for (String amount : new String[] {"", "3", "5.5"}) {
            IntentForResult started = choose(main, R.id.add);
            // The count screen gets the id of Salt, the chosen ingredient.
            assertEquals(6L, started.intent.getLongExtra("INGREDIENT_ID", -1));
            AddInventoryCount add = open(AddInventoryCount.class, started.intent);
            assertEquals("Salt", text(add, R.id.inventory_ingredient_add_count_name));
            assertEquals("In kg", text(add, R.id.unit_display));
            EditText count = (EditText) add.findViewById(R.id.inventory_counter_edit_text);
            count.setText(amount);
            boolean saved = add.onOptionsItemSelected(new RoboMenuItem(R.id.save_item));
            if (amount.isEmpty()) {
                assertFalse(saved);
                assertFalse(add.isFinishing());
                assertEquals(context.getColor(R.color.red), count.getCurrentHintTextColor());
                assertTrue(new DatabaseHelper(context).getInventoryForIngredientId(6).isEmpty());
            } else {
                // Handing the result to MainActivity runs its onActivityResult, which refreshes
                // the counts.
                shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
            }
        }
        List<String> shown = rows(counts);
        assertEquals(2, shown.size());
        // Counts show newest first, and 3 is shown as 3.0.
        assertEquals("5.5 kg", text(counts.getAdapter().getView(0, null, counts), R.id.count));
        assertEquals("3.0 kg", text(counts.getAdapter().getView(1, null, counts), R.id.count));
        waitFor(() -> tracked("Inventory counted"));
    }

    @Test
    public void unitsAreListedUnderVolumetricAndMass() {
        MainActivity main = main().get();
        section(main, UNITS);
        ListView list = list(main);
        List<String> shown = rows(list);
        // 16 units plus the Volumetric and Mass headers make 18 rows.
        assertEquals(18, shown.size());
        assertEquals(Arrays.asList("Volumetric", "tsp", "tbsp"), shown.subList(0, 3));
        assertEquals(Arrays.asList("dL", "Mass", "lb"), shown.subList(10, 13));
        // Row 11 is the Mass header, and it can't be chosen.
        assertFalse(list.getAdapter().isEnabled(11));
        // Units have no detail pane, so the pane stays hidden after a tap.
        tap(list, "cup");
        assertEquals(View.GONE, main.findViewById(R.id.detail_pane).getVisibility());
    }

    @Test
    public void aPhotoFromTheCameraIsShownRoundedAndKept() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        Files.copy(Paths.get("src/main/res/drawable/gold_mint.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // picture returns the photo file's URI and is used for the recipe below.
        Intent picture = new Intent().setData(Uri.fromFile(photo));
        // what a camera app returns when given no place to write to: the small picture alone
        Intent thumbnail = new Intent().putExtra("data", BitmapFactory.decodeFile(photo.getPath()));

        MainActivity main = main().get();
        AddIngredient add = open(AddIngredient.class, choose(main, R.id.add).intent);
        // Tapping the picture text asks for ACTION_IMAGE_CAPTURE with a result.
        add.findViewById(R.id.textView2).performClick();
        IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, thumbnail);
        // The text hides once the picture has loaded on another thread.
        waitFor(() -> add.findViewById(R.id.textView2).getVisibility() == View.INVISIBLE);
        ((EditText) add.findViewById(R.id.nameEditText)).setText("Saffron");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.save_item));
        // The thumbnail was written to a file, and the ingredient's image_uri points at it.
        assertTrue(new File(Uri.parse(new DatabaseHelper(context).getIngredient(7).image_uri).getPath()).isFile());

        IngredientActivity detail = open(IngredientActivity.class, new Intent().putExtra("ingredient_id", 7L));
        ImageView image = (ImageView) detail.findViewById(R.id.imageView);
        // The detail screen loads the picture on another thread, so the test waits for it.
        waitFor(() -> image.getDrawable() != null);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        section(main, RECIPES);
        AddRecipe recipe = open(AddRecipe.class, choose(main, R.id.add).intent);
        recipe.findViewById(R.id.imageView).performClick();
        // The recipe takes the URI result, which needs no file written.
        shadowOf(recipe).receiveResult(shadowOf(recipe).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picture);
        waitFor(() -> recipe.findViewById(R.id.textView2).getVisibility() == View.INVISIBLE);
        ((EditText) recipe.findViewById(R.id.recipe_name)).setText("Paella");
        recipe.onOptionsItemSelected(new RoboMenuItem(R.id.save_item));
        // Paella is recipe 2, the first after the seed.
        RecipeActivity shown = open(RecipeActivity.class, new Intent().putExtra("recipe_id", 2L));
        ImageView recipeImage = (ImageView) shown.findViewById(R.id.imageView);
        waitFor(() -> recipeImage.getDrawable() != null);
    }

    // ---- helpers: the app driven as a user drives it

    static ActivityController<MainActivity> main() {
        // setup runs create, start and resume, so the screen is shown as a user would see it.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void section(MainActivity main, int tab) {
        // Selecting the tab runs showSection; idle lets the transaction it queued take effect.
        main.getActionBar().setSelectedNavigationItem(tab);
        idle();
    }

    static ListView list(MainActivity main) {
        return RunApp.findList(main.findViewById(R.id.list_pane));
    }

    /** The text each row shows. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built with a null convertView, so every row is read, whether it is on
            // screen or not.
            rows.add(RunApp.shownText(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    /** The row's view on screen, scrolled to. */
    static View row(ListView list, int position) {
        // Only on-screen rows are children, so the list scrolls to the row first, and its child
        // index is the position minus the first visible one.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void tap(ListView list, String row) {
        int position = rows(list).indexOf(row);
        // No view is passed; the list's click listener gets the position and the adapter's id.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Chooses an action bar item and returns the screen it opened. */
    static IntentForResult choose(Activity screen, int item) {
        screen.onOptionsItemSelected(new RoboMenuItem(item));
        // This returns only screens started for a result; plain startActivity calls are read with
        // getNextStartedActivity instead.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Chooses delete and returns the dialog that asks first. */
    static DialogFragment ask(Activity screen) {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.delete_item));
        idle();
        return (DialogFragment) screen.getFragmentManager().findFragmentByTag("doubleCheck");
    }

    static View dialog(AddRecipe screen) {
        return ((DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog")).getView();
    }

    /** Opens the ingredient dialog, fills it in and chooses OK. */
    static View addIngredient(AddRecipe screen, String ingredient, String unit, String amount) {
        screen.findViewById(R.id.add_delete_ingredient_textview).performClick();
        idle();
        return fill(dialog(screen), ingredient, unit, amount);
    }

    /** Opens the line's dialog, fills it in and chooses OK. */
    static void change(AddRecipe screen, ListView lines, int position, String ingredient, String unit, String amount) {
        // The position is passed with the row's view, as a user's tap would pass it.
        lines.performItemClick(row(lines, position), position, 0);
        idle();
        fill(dialog(screen), ingredient, unit, amount);
    }

    static View fill(View dialog, String ingredient, String unit, String amount) {
        select((Spinner) dialog.findViewById(R.id.ingredient_selection_spinner), ingredient);
        select((Spinner) dialog.findViewById(R.id.unit_selection_spinner), unit);
        // Lets the main looper run what the spinner selections queued before the amount is typed.
        idle();
        ((EditText) dialog.findViewById(R.id.amount_edit_text)).setText(amount);
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
        return dialog;
    }

    static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matching ignores case, so "lb" finds Lb; if several items match, the last one wins.
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(item)) spinner.setSelection(i);
        }
    }

    /** Whether the Mixpanel client's worker thread has queued the event in its database. */
    static boolean tracked(String event) {
        // The queue database exists only after the client first writes, so until then the event
        // counts as not tracked.
        File queue = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel");
        if (!queue.exists()) return false;
        // The try closes the database and cursor; an SQLiteException while the table isn't written
        // yet means not tracked, and waitFor asks again.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(queue.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor events = db.rawQuery("SELECT data FROM events", null)) {
            while (events.moveToNext()) {
                // Each row's data holds the event's JSON, and the name is matched as its "event"
                // field.
                if (events.getString(0).contains("\"event\":\"" + event + "\"")) return true;
            }
        } catch (SQLiteException notYetWritten) {
        }
        return false;
    }

    static Intent waitForStart(StartActivity start) throws InterruptedException {
        // These are real sleeps, because the start delay runs in real time: 200 tries of 50 ms
        // give about ten seconds.
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(start).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        throw new AssertionError("StartActivity opened nothing");
    }

    static void idle() {
        // Runs everything queued on the main looper, including posted Runnables and fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work on other threads (the search filter, the image loader) to show. */
    static void waitFor(BooleanSupplier shown) {
        // Runs 250 rounds of idle and a 20 ms sleep, about five seconds, before failing with never
        // shown.
        for (int i = 0; i < 250; i++) {
            idle();
            if (shown.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("never shown");
    }
}
