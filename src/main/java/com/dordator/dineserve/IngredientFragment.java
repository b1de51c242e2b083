/*
 * Shows an ingredient's details inside a fragment, driven by the host calling updateIngredient
 * rather than by an Intent. The panel stays hidden until an ingredient is loaded. onCreateView
 * posts a check that hides the view when no ingredient is set and otherwise refreshes it. A
 * non-negative id loads the ingredient, its unit, its image and the recipes that use it into the
 * m* fields, which updateTextFields then copies into the views and reveals. A negative id hides
 * the panel and clears all state. Results from the AddIngredient edit screen either reload the
 * ingredient or hide the panel after a delete.
 */
package com.dordator.dineserve;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class IngredientFragment extends Fragment {
	
	/**
	 * Root view from onCreateView, and null until then. updateTextFields, blankTextFields and
	 * resetCaptionColors do nothing while it is null.
	 */
	private View view = null;
	
	private String mName;
	private String mNotes;
	private String mCost;

	private TextView nameTextView;
	private TextView notesTextView;
	
	private TextView notesCaption;
	private TextView costCaption;
	private TextView recipesCaption;
	
	private TextView costTextView;
	
	private Ingredient ingredient;
    private ImageView ingredientImage;

	
	private ArrayAdapter recipeListAdapter = null;

	private ListView usedInRecipeListView;

    private LinearLayout recipeIngredientLinearLayout;

	/**
	 * True once an ingredient has been loaded, and false again after it is cleared or found
	 * missing.
	 */
	private boolean selected;
	
	long defid;
	static final int INGREDIENT_EDITED = 1;
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_ingredient, container, false);
		
		nameTextView          = (TextView) view.findViewById(R.id.name);
		notesTextView         = (TextView) view.findViewById(R.id.notes);
		notesCaption = (TextView) view.findViewById(R.id.notes_title);
		costTextView          = (TextView) view.findViewById(R.id.ingredient_cost);
		usedInRecipeListView  = (ListView) view.findViewById(R.id.list_of_recipes);
        recipeIngredientLinearLayout = (LinearLayout) view.findViewById(R.id.recipe_ingredients_list_container);
		
		notesCaption = (TextView) view.findViewById(R.id.notes_title);
		recipesCaption = (TextView) view.findViewById(R.id.recipes_label);
        costCaption = (TextView) view.findViewById(R.id.ingredient_cost_label);
        ingredientImage         = (ImageView) view.findViewById(R.id.imageView);

        // The runnable goes on the UI thread's queue and runs after onCreateView returns. An
        // ingredient the host sets in the meantime is therefore shown, and with none the panel is
        // hidden.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (ingredient == null ) {
                    view.setVisibility(View.INVISIBLE);
                    selected = false;
                }
                else {
                    view.setVisibility(View.VISIBLE);
                    updateTextFields();

                }
            }
        });
		
		return view;
	}	


	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
	
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	
	public void updateIngredient(long id) {
		// Don't update the list view if nothing was selected (id == -1 indicates this)
		if (id >= 0) {
			// Reloading the id already on display is skipped, but an id of 0 always passes this
			// check because it means "reload the current ingredient".
			if (ingredient == null || ingredient.getId() != id) {
		
				blankTextFields();
				
				DatabaseHelper db = new DatabaseHelper(getActivity());
				if (id == 0) {
					// The Ingredient has been edited and we just want to reupdate the fragment's text fields since the id has not changed
				
					ingredient = db.getIngredient(ingredient.getId());
				}
				else {
					ingredient = db.getIngredient(id);
				}

                // The ingredient's own unit, used below to convert the stored price into the
                // displayed cost.
                Unit unit = db.getUnit(ingredient.unit_id);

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


				mName = ingredient.name;
				
				 mNotes = ingredient.notes;
				
				 if (ingredient.price >= 0) {

                     double converted_price = ConversionModel.getPriceFromIngredientGramsToUnit(ingredient, unit);
				     // For example, a converted price of 0.4 with a unit whose toString is "Gram"
				     // yields "$0.4 per gram". A negative price leaves mCost null.
				     mCost = "$"+ converted_price + " per " + unit.toString().toLowerCase();
                 }

	
				// Get all Recipe IDs and Names from DB that contain this ingredient
				
				List<RecipeIngredient> listRecipeIngredients = db.getRecipeIngredientsForIngredientId(ingredient.getId());
				List<Recipe> listRecipes = new ArrayList<Recipe>();
				if (listRecipeIngredients != null && listRecipeIngredients.size() > 0) {
					
					for (int i = 0; i < listRecipeIngredients.size(); i++) {
						listRecipes.add(db.getRecipe(listRecipeIngredients.get(i).recipeId));
					}

				    // Built only when at least one recipe uses the ingredient; otherwise the
				    // adapter stays null and the section is faded.
				    ArrayAdapter<Recipe> adapter = new ArrayAdapter<Recipe>(getActivity(),
				        R.layout.item_detail_list_item, listRecipes) {
				

				        @Override
				        public boolean isEnabled(int position) {
				            // List items are not selectable
				            return false;
				        }
				
				    };
	
					recipeListAdapter = adapter;
				}
				if (selected == false) {
					selected = true;
				}
				
				updateTextFields();
				
				db.closeDB();
			}
		}
		else {
			
            // A negative id, including the -1 sent after a delete, hides the panel and drops the
            // ingredient, so the next load of any id runs. getView() must be non-null here, so
            // this branch needs onCreateView to have run.
            getView().setVisibility(View.INVISIBLE);
			ingredient = null;
			selected = false;
			blankTextFields();
		}
	}
	
	/**
	 * Copies the m* fields into the views, greys out empty captions, fades an empty recipe section
	 * to 0.25 opacity, and makes a hidden panel visible.
	 */
	public void updateTextFields() {
		if (view != null) {
			nameTextView.setText(mName);

			if (mNotes == null || mNotes.length() == 0) {
				notesCaption.setTextColor(getResources().getColor(R.color.lightgray));
			}

            if (mCost == null || mCost.length() == 0) {
                costCaption.setTextColor(getResources().getColor(R.color.lightgray));
            }


			if (recipeListAdapter == null || recipeListAdapter.getCount() == 0) {
                recipeIngredientLinearLayout.setAlpha((float) .25);
				
			}
			
			notesTextView.setText(mNotes);
			
			costTextView.setText(mCost);
		
			usedInRecipeListView.setAdapter(recipeListAdapter);
			
			if (view.getVisibility() == View.INVISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}
		
	public void blankTextFields() {
		if (view != null) {
			nameTextView.setText(null);
			notesTextView.setText(null);

            costTextView.setText(null);
			
			recipeListAdapter = null;
			
			mName = null;
			mNotes = null;
			mCost = null;
			
			resetCaptionColors();
		}
	}
		
	public void resetCaptionColors() {
		if (view != null) {
			notesCaption.setTextColor(getResources().getColor(R.color.darkgray));
			notesCaption.setVisibility(View.VISIBLE);

            costCaption.setTextColor(getResources().getColor(R.color.darkgray));
            costCaption.setVisibility(View.VISIBLE);
		

			recipesCaption.setTextColor(getResources().getColor(R.color.darkgray));
            recipeIngredientLinearLayout.setAlpha((float) 1.0);
			recipesCaption.setVisibility(View.VISIBLE);
		}
	}
	
	public void editIngredient() {
		
		Intent intent = new Intent(getActivity(), AddIngredient.class);
		intent.putExtra("INGREDIENT_ID", ingredient.getId());
		// Started from the fragment, so the result comes back to this fragment's onActivityResult
		// with request code 0.
		startActivityForResult(intent, 0);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {

				// Edited; reload the ingredient
				int edited = data.getIntExtra("EDITED", -1);
				
				if (edited == 1) {
					updateIngredient(0);
				}
				else {
					int deleted = data.getIntExtra("DELETED", -1);
					
					if (deleted == 1) {
						// After a delete, -1 takes the negative-id branch, which hides the panel
						// and clears the fields.
						updateIngredient(-1);
					}
				}

		         
			}
		}
	}
}
