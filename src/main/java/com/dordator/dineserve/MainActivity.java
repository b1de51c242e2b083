/*
 * Hosts four tab sections. Each tab choice runs showSection, which puts fresh list and detail
 * fragments into the transaction the action bar hands it and keeps the live ones in fields. The
 * options menu and its actions read section and those fields, and invalidateOptionsMenu after
 * every switch keeps the menu in step. The list fragments call back through the four listener
 * methods: beside a detail pane they drive that pane, and on a phone they start IngredientActivity
 * or RecipeActivity. A result from the inventory count screen refreshes the inventory pane.
 */
package com.dordator.dineserve;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.dordator.dineserve.data.Ingredient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Home screen, opened by StartActivity. The action bar's tabs switch between the Ingredients,
 * Recipes, Inventory and Units sections; each shows its list in the list pane and, where it has
 * them, the chosen item's details in the detail pane. On a phone a chosen ingredient or recipe
 * opens its own screen instead.
 */
public class MainActivity extends Activity implements IngredientListFragment.OnIngredientSelected,
        RecipeListFragment.RecipeSelectedListener, InventoryListFragment.OnInventoryItemSelected,
        UnitListFragment.OnUnitSelected {

    /**
     * These are tab positions. SECTION_NAMES lists the titles in the same order, since the tab at
     * index i shows section i.
     */
    private static final int INGREDIENTS = 0;
    private static final int RECIPES = 1;
    private static final int INVENTORY = 2;
    private static final int UNITS = 3;
    private static final String[] SECTION_NAMES = {"Ingredients", "Recipes", "Inventory", "Units"};

    /**
     * Read once in onCreate from the portrait_only resource; it decides whether choices open
     * screens or fill the detail pane.
     */
    private boolean phone;
    private int section;
    private View detailPane;

    /**
     * Each is non-null only while its section shows and only when showSection created it; on a
     * phone ingredientFragment and recipeFragment stay null.
     */
    private IngredientFragment ingredientFragment;
    private RecipeFragment recipeFragment;
    private InventoryListFragment inventoryListFragment;
    private InventoryFragment inventoryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Every screen loads its pictures through the one ImageLoader, set up here.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        //Set orientation depending on device type
        phone = getResources().getBoolean(R.bool.portrait_only);
        if (phone) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        detailPane = findViewById(R.id.detail_pane);

        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // The first tab added becomes selected, which calls onTabSelected and so runs showSection
        // for Ingredients.
        for (int i = 0; i < SECTION_NAMES.length; i++) {
            final int tabSection = i;
            actionBar.addTab(actionBar.newTab().setText(SECTION_NAMES[i]).setTabListener(new ActionBar.TabListener() {
                @Override
                public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                    // The action bar commits ft itself, so showSection only adds steps to it.
                    showSection(tabSection, ft);
                }

                // The next tab's showSection replaces both panes, so leaving a tab needs no work;
                // choosing the same tab again keeps its fragments.
                @Override
                public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                }

                @Override
                public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                }
            }));
        }
    }

    /**
     * Puts the section's list, and its detail fragment if it has one, into the panes.
     */
    private void showSection(int newSection, FragmentTransaction ft) {
        // Cleared first so that a callback or menu action never reaches a fragment of the section
        // being left.
        section = newSection;
        ingredientFragment = null;
        recipeFragment = null;
        inventoryListFragment = null;
        inventoryFragment = null;

        Fragment list;
        Fragment detail = null;
        switch (section) {
            case INGREDIENTS:
                IngredientListFragment ingredientList = new IngredientListFragment();
                if (phone) {
                    // Single choice would open the first ingredient's screen whenever the list resumes.
                    ingredientList.setChoiceMode(ListView.CHOICE_MODE_NONE);
                } else {
                    detail = ingredientFragment = new IngredientFragment();
                }
                list = ingredientList;
                break;
            case RECIPES:
                RecipeListFragment recipeList = new RecipeListFragment();
                if (phone) {
                    recipeList.setChoiceMode(ListView.CHOICE_MODE_NONE);
                } else {
                    detail = recipeFragment = new RecipeFragment();
                }
                list = recipeList;
                break;
            // Inventory has a detail pane on a phone too, so its choices never open a screen.
            case INVENTORY:
                list = inventoryListFragment = new InventoryListFragment();
                detail = inventoryFragment = new InventoryFragment();
                break;
            default:
                list = new UnitListFragment();
                break;
        }

        // The details go in first, so that their views exist when the list reports its first choice.
        Fragment oldDetail = getFragmentManager().findFragmentById(R.id.detail_pane);
        // When the new section has no detail, the old one is removed rather than left behind the
        // hidden pane.
        if (detail != null) {
            ft.replace(R.id.detail_pane, detail);
        } else if (oldDetail != null) {
            ft.remove(oldDetail);
        }
        ft.replace(R.id.list_pane, list);
        detailPane.setVisibility(detail == null ? View.GONE : View.VISIBLE);
        // Rebuilds the menu, since add and edit depend on section and on the fragment fields just
        // set.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.add).setVisible(section != UNITS);
        // Only a detail pane beside the list has something to edit; a phone edits from the detail screen.
        menu.findItem(R.id.edit).setVisible(ingredientFragment != null || recipeFragment != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add:
                if (section == INGREDIENTS) {
                    // The request codes are only told apart in onActivityResult, which acts on
                    // Intents.INGREDIENT alone.
                    startActivityForResult(new Intent(this, AddIngredient.class), Intents.INGREDIENT_NEW_CODE);
                } else if (section == RECIPES) {
                    startActivityForResult(new Intent(this, AddRecipe.class), Intents.RECIPE_NEW_CODE);
                } else if (section == INVENTORY) {
                    // Null when no ingredient is chosen yet; AddInventoryCount then gets -1.
                    Ingredient ingredient = inventoryListFragment.getCurrentIngredient();
                    Intent intent = new Intent(this, AddInventoryCount.class);
                    intent.putExtra("INGREDIENT_ID", ingredient == null ? -1 : ingredient.getId());
                    // Sent with Intents.INGREDIENT so that onActivityResult knows the count screen
                    // answered.
                    startActivityForResult(intent, Intents.INGREDIENT);
                }
                return true;
            case R.id.edit:
                // The ingredient pane is visible only while it shows an ingredient.
                if (ingredientFragment != null && ingredientFragment.isVisible()) {
                    ingredientFragment.editIngredient();
                } else if (recipeFragment != null) {
                    recipeFragment.editRecipe();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new count shows at once in the counts of the ingredient it was added to.
        if (requestCode == Intents.INGREDIENT && resultCode == RESULT_OK && inventoryFragment != null
                && data.getBooleanExtra("new_inventory", false)) {
            inventoryFragment.updateInventoryIngredient(inventoryListFragment.getCurrentIngredient().getId());
        }
    }

    @Override
    public void onIngredientSelected(long id) {
        // Beside a detail pane, ingredientFragment exists, since showSection made it whenever
        // phone is false.
        if (!phone) {
            ingredientFragment.updateIngredient(id);
        } else if (id != -1) {
            Intent intent = new Intent(this, IngredientActivity.class);
            intent.putExtra("ingredient_id", id);
            startActivity(intent);
        }
    }

    @Override
    public void onRecipeSelected(long recipe_id) {
        if (!phone) {
            recipeFragment.loadRecipe(recipe_id);
        } else if (recipe_id != -1) {
            Intent intent = new Intent(this, RecipeActivity.class);
            intent.putExtra("recipe_id", recipe_id);
            startActivity(intent);
        }
    }

    @Override
    public void onItemSelected(long id) {
        // inventoryFragment is created together with the inventory list, so it is set whenever
        // this list calls.
        inventoryFragment.updateInventoryIngredient(id);
    }

    @Override
    public void onUnitSelected(long unit_id) {
        // No screen of the app opens a unit.
    }
}
