/*
 * Shows one ingredient's details in a full-screen activity: its name, notes, cost per unit, an
 * image and the recipes that use it. onCreate reads "ingredient_id" from the launching Intent and
 * closes when it is absent. Otherwise updateIngredient loads the ingredient, its unit and the
 * recipes linked through recipe-ingredient rows, fills the m* string fields, and updateTextFields
 * copies those fields into the views. blankTextFields and resetCaptionColors clear the previous
 * display before each load. The edit menu item opens AddIngredient for a result; onActivityResult
 * reloads the ingredient when "EDITED" is 1 and closes the screen when "DELETED" is 1.
 */
package com.dordator.dineserve;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.dineserve.data.ConversionModel;
import com.dordator.dineserve.data.DatabaseHelper;
import com.dordator.dineserve.data.Ingredient;
import com.dordator.dineserve.data.Recipe;
import com.dordator.dineserve.data.RecipeIngredient;
import com.dordator.dineserve.data.Unit;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class IngredientActivity extends Activity {

	private String mName;
	private String mNotes;
    private String mDate;
	/**
	 * Formatted cost text. It stays null when the price is negative, which greys out the cost
	 * caption.
	 */
	private String mCost;

	private TextView nameTextView;
	private TextView notesTextView;

	private TextView notesCaption;
	private TextView costCaption;
	private TextView recipesCaption;

	private TextView costTextView;

	private Ingredient ingredient;

    private ImageView ingredientImage;

	/**
	 * Adapter over the recipes that use the ingredient. It stays null when no recipe does, which
	 * fades the recipe section.
	 */
	private ArrayAdapter recipeListAdapter = null;

	private ListView usedInRecipeListView;

    private LinearLayout recipeIngredientLinearLayout;


	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.fragment_ingredient);


		nameTextView          = (TextView) findViewById(R.id.name);
		notesTextView         = (TextView) findViewById(R.id.notes);
		notesCaption = (TextView) findViewById(R.id.notes_title);
		costTextView          = (TextView) findViewById(R.id.ingredient_cost);
		usedInRecipeListView  = (ListView) findViewById(R.id.list_of_recipes);
        recipeIngredientLinearLayout = (LinearLayout) findViewById(R.id.recipe_ingredients_list_container);
        ingredientImage         = (ImageView) findViewById(R.id.imageView);

		notesCaption = (TextView) findViewById(R.id.notes_title);
		recipesCaption = (TextView) findViewById(R.id.recipes_label);
        costCaption = (TextView) findViewById(R.id.ingredient_cost_label);

		// Get ID of ingredient  from the Intent
		long id = getIntent().getLongExtra("ingredient_id", -1);
		// -1 is the default when the Intent carries no id; with nothing to show, the activity
		// closes.
		if (id != -1) {
			updateIngredient(id);
		
		} else {
			finish();
		}
        // The up arrow enabled here is handled by the android.R.id.home case in
        // onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);

	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ingredient, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle your other action bar items...

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.edit:
                // Edit the displayed ingredient
                editIngredient();

                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

	/**
	 * An id of 0 reloads the current ingredient after an edit, and a positive id loads that
	 * ingredient. The load is skipped when the same id is already shown, so repeated calls do no
	 * database work.
	 */
	public void updateIngredient(long id) {
		// Don't update the list view if nothing was selected (id == -1 indicates this)
		if (id >= 0 && (ingredient == null || ingredient.getId() != id)) {
			
			// Clears old values and caption colours first, so fields the new ingredient lacks
			// don't keep the previous ingredient's text.
			blankTextFields();
			
			DatabaseHelper db = new DatabaseHelper(this);
			if (id == 0) {
				// The Ingredient has been edited and we just want to reupdate the fragment's text fields since the id has not changed
			
				ingredient = db.getIngredient(ingredient.getId());
			}
			else {
				ingredient = db.getIngredient(id);
			}

            // ConversionModel uses this unit, the ingredient's own, to turn the stored price into
            // the price shown.
            Unit unit = db.getUnit(ingredient.unit_id);

            mName = ingredient.name;

			 mNotes = ingredient.notes;

            if (ingredient.price >= 0) {

                double converted_price = ConversionModel.getPriceFromIngredientGramsToUnit(ingredient, unit);
                // For example, a converted price of 2.5 with a unit whose toString is "Cup" gives
                // "$2.5 per cup".
                mCost = "$"+ converted_price + " per " + unit.toString().toLowerCase();
            }

			// Get all Recipe IDs and Names from DB that contain this ingredient
			
			List<RecipeIngredient> listRecipeIngredients = db.getRecipeIngredientsForIngredientId(ingredient.getId());
			List<Recipe> listRecipes = new ArrayList<Recipe>();
			// The adapter is built only when at least one recipe uses the ingredient. Each recipe
			// is fetched by the recipeId in its recipe-ingredient row.
			if (listRecipeIngredients != null && listRecipeIngredients.size() > 0) {
				
				for (int i = 0; i < listRecipeIngredients.size(); i++) {
					listRecipes.add(db.getRecipe(listRecipeIngredients.get(i).recipeId));
				}
	
			    ArrayAdapter<Recipe> adapter = new ArrayAdapter<Recipe>(this, R.layout.item_detail_list_item,
			        listRecipes) {
	
			        // Items are display-only; disabling them keeps the list from reacting to taps.
			        @Override
			        public boolean isEnabled(int position) {
			            // List items are not selectable
			            return false;
			        }
			
			    };

				recipeListAdapter = adapter;
			}

            // A stored image URI is loaded asynchronously and shown rounded once loading
            // completes. Without one, a bundled default image is rounded and shown. Any exception
            // here is swallowed, so the text fields below are still filled.
            try {
                if (ingredient.image_uri != null) {
                    ImageLoader.getInstance().loadImage(ingredient.image_uri, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            ingredientImage.setImageBitmap(Utilities.getRoundedShape(loadedImage));

                            ingredientImage.setVisibility(View.VISIBLE);
                        }
                    });

                } else {
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.gold_mint);
                    ingredientImage.setImageBitmap(Utilities.getRoundedShape(bm));
                }
            } catch (Exception e) {
            }

			updateTextFields();
			
			// Closed only after every query above, including the per-recipe lookups.
			db.closeDB();
		}
	}
	
	/**
	 * Empty notes or cost grey out their captions, and an empty recipe list fades its section to
	 * 0.21 opacity. Nothing here restores those styles, so blankTextFields must run first to reset
	 * them.
	 */
	public void updateTextFields() {
		nameTextView.setText(mName);

		if (mNotes == null || mNotes.length() == 0) {
			notesCaption.setTextColor(getResources().getColor(R.color.lightgray));
		}

        if (mCost == null || mCost.length() == 0) {
            costCaption.setTextColor(getResources().getColor(R.color.lightgray));
        }

		if (recipeListAdapter == null || recipeListAdapter.getCount() == 0) {
            recipeIngredientLinearLayout.setAlpha((float) .21);
			
		}
		
		notesTextView.setText(mNotes);
		
		costTextView.setText(mCost);

        usedInRecipeListView.setAdapter(recipeListAdapter);

        // The screen title becomes the ingredient's name.
        setTitle(mName);
	
	}
		
	public void blankTextFields() {
		
		nameTextView.setText(null);
		notesTextView.setText(null);
		
		costTextView.setText(null);
		
		recipeListAdapter = null;
		
		mName = null;
		mNotes = null;
		mCost = null;
		
		resetCaptionColors();
		
	}
		
	/**
	 * Restores the dark captions and full opacity that updateTextFields may have dimmed.
	 */
	public void resetCaptionColors() {
		notesCaption.setTextColor(getResources().getColor(R.color.darkgray));
		notesCaption.setVisibility(View.VISIBLE);

        costCaption.setTextColor(getResources().getColor(R.color.darkgray));
        costCaption.setVisibility(View.VISIBLE);

        recipesCaption.setTextColor(getResources().getColor(R.color.darkgray));
        recipeIngredientLinearLayout.setAlpha((float) 1.0);
		recipesCaption.setVisibility(View.VISIBLE);
	}
	
	public void editIngredient() {
		Intent intent = new Intent(this, AddIngredient.class);
		intent.putExtra("INGREDIENT_ID", ingredient.getId());
		// Request code 0 is the value onActivityResult checks to recognise this edit's result.
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {

                // Edited; reload the ingredient
                int edited = data.getIntExtra("EDITED", -1);

                if (edited == 1) {
                    // Passing 0 forces a reload of the current ingredient even though its id has
                    // not changed.
                    updateIngredient(0);
                } else {
                    int deleted = data.getIntExtra("DELETED", -1);

                    if (deleted == 1) {
                        // A deleted ingredient leaves nothing to show, so the activity closes.
                        finish();

                    }
                }
            }
        }
	}
}
