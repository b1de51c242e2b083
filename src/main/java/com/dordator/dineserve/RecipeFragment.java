package com.dordator.dineserve;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

/**
 * Shows one recipe inside a host activity, which chooses the recipe through loadRecipe. The root
 * view is hidden while no recipe is set.
 */
public class RecipeFragment extends Fragment{
	
	private Recipe currentRecipe;
	private String mName;
	private String mNotes;
	private String mCost;
	
	private long cachedRecipeId;
	
	private TextView recipeNameTextView;
	private TextView recipeNotesTextView;
	private TextView recipeCostTextView;
	
	private TextView recipeNotesCaption;
	private TextView recipeCostCaption;
	private TextView listViewCaption;
	private LinearLayout recipeIngredientLinearLayout;
	
	private ListView recipeIngredientListView;
	
	private List<RecipeIngredient> recipeIngredientList;
	private MultiTextViewAdapter ingredientAmountAdapter;
	
	private ArrayList<IngredientAndAmountRow> ingredientAndAmountList;
	
	private ImageView recipeImage;
	
	public final static int RECIPE_EDITED = 1;
	public final static int RECIPE_DELETED = 1;
	
	/**
	 * Root view; it stays null until onCreateView, and until then blankFields and updateTextFields
	 * do nothing.
	 */
	private View view;
	
	public RecipeFragment () {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
	}



	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		this.view = inflater.inflate(R.layout.fragment_recipe, container, false);
		
		recipeNameTextView = (TextView) this.view.findViewById(R.id.recipe_name);
		recipeNotesTextView = (TextView) this.view.findViewById(R.id.instructions);
		recipeIngredientListView = (ListView) this.view.findViewById(R.id.recipe_ingredients_list);
		recipeCostTextView = (TextView) this.view.findViewById(R.id.recipe_cost);
		
		
		recipeNotesCaption = (TextView) this.view.findViewById(R.id.instruction_caption);
		recipeCostCaption = (TextView) this.view.findViewById(R.id.recipe_cost_caption);
		listViewCaption = (TextView) this.view.findViewById(R.id.listview_caption);
		recipeIngredientLinearLayout = (LinearLayout) this.view.findViewById(R.id.recipeingredient_linearlayout);
		
		recipeImage =  (ImageView) this.view.findViewById(R.id.imageView);
		
		recipeIngredientList = new ArrayList<RecipeIngredient>();
		
		// Runs after the view is attached. If loadRecipe ran before the view existed, the fields
		// were not filled then, so they are filled here; with no recipe the view is hidden.
		this.view.post(new Runnable() {
			public void run() {
				if(currentRecipe == null) {
					RecipeFragment.this.view.setVisibility(View.INVISIBLE);
				}
				else
				{
					RecipeFragment.this.view.setVisibility(View.VISIBLE);
					updateTextFields();
				}
				
			}
		});
		

		return this.view;
	}
	
	/**
	 * 	Loads a recipe via ID
	 * 	Call this method to change fragment to a new recipe.
	 *  
	 * 	@param recipeId id of the recipe to load. A value of 0 will reload the current id.
	 */
	public void loadRecipe(long recipeId) {
		
		if(recipeId >= 0 )
		{
			blankFields();
			
			// getActivity() is null while detached, so this must run only while the fragment is
			// attached.
			DatabaseHelper db = new DatabaseHelper(getActivity());
			if(recipeId == 0)
			{
				// 0 re-reads the recipe already shown, so currentRecipe must be non-null here.
				currentRecipe = db.getRecipe(currentRecipe.id);
			}
			else {
				currentRecipe = db.getRecipe(recipeId);
			}
			
			db.closeDB();
			
			// An unknown id blanks the fields but leaves the view's visibility and the old image
			// as they were.
			if(currentRecipe == null)
			{
				blankFields();
				return;
			}
			
			mName = currentRecipe.name;
			if(currentRecipe.notes == null)
			{
				mNotes = null;
			}
			else
			{
				mNotes = currentRecipe.notes;
			}
			
			// Uses currentRecipe.id rather than recipeId, so a reload with 0 still queries the
			// real recipe.
			boolean possibleCalculateCost = populateIngredientUseageListView(currentRecipe.id);
			
			if(possibleCalculateCost)
			{
				mCost = "$" + determineCost() + " per recipe";
			}
			else if (ingredientAndAmountList.size() > 0)
			{
				mCost = "Can't calculate cost. An ingredient is missing a price";
			}
			else 
			{
				mCost = null;
			}
			
			// currentRecipe is non-null here, so the catch only covers failures in starting the
			// image load or decoding the default image.
			try {
				if(currentRecipe.imageUri != null)
				{
					ImageLoader.getInstance().loadImage(currentRecipe.imageUri, new SimpleImageLoadingListener() {
		                @Override
		                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		                	recipeImage.setImageBitmap(Utilities.getRoundedShape(loadedImage));
		                	recipeImage.setVisibility(View.VISIBLE);
		                }
					});
					
	      	  
				}
				else {
					// Null imageUri falls back to the bundled default picture.
					Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.turnips);
	      	      	recipeImage.setImageBitmap(Utilities.getRoundedShape(bm));
				}
			} catch(Exception e) {
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.turnips);
      	      	recipeImage.setImageBitmap(Utilities.getRoundedShape(bm));
			}
			
			cachedRecipeId = recipeId;
			updateTextFields();
			
		} 
		else
		{
			// A negative id clears the recipe and hides the whole view.
			this.view.setVisibility(View.INVISIBLE);
			currentRecipe = null;
			blankFields();
		}
	}
	
	/**
	 * Goes through all the ingredients and (if they have an identifable price) it 
	 * will calculate the price the recipe will cost.
	 * 
	 * @return double
	 * 			The cost of the recipe. Returns -1 if there is no ingredient list.
	 */
	public double determineCost()
	{
		// Returns -1 only before the row list was ever built; an empty list gives 0. The sum is
		// rounded to cents once, so 0.333 + 0.333 gives 0.67.
		double costPerRecipe;
		
		if (ingredientAndAmountList == null) {
			costPerRecipe = -1;
		} else {
			costPerRecipe = 0;
			
			for(int i = 0; i < ingredientAndAmountList.size(); i++)
			{
				costPerRecipe = costPerRecipe + ConversionModel.getPriceForIngredientAndAmount(ingredientAndAmountList.get(i).ingredient, ingredientAndAmountList.get(i).amount, getActivity());
			}	
			// Fix rounding
			costPerRecipe = Math.round(costPerRecipe * 100);
			costPerRecipe = costPerRecipe / 100;
		}
		
		return costPerRecipe;
		
	}
	
	/**
	 * <p><b>populateIngredientUseageListView</b> will build the adapter for the ingredient ListView of the recipe
	 * 
	 * @param recipeId
	 * 			id of the recipe whose ingredients are loaded
	 * @return boolean
	 * 			true if the cost can be calculated.
	 * 			This will be false if there are 0 ingredients in the recipe, or an ingredient is missing or has no price
	 */
	public boolean populateIngredientUseageListView(long recipeId)
	{
		// Missing ingredients become id -1 placeholder rows with amount 0; an ingredient price of
		// -1 means no price. Either case, or having no ingredients at all, returns false.
		boolean costPossibleToCalculate = true;
		
		double amount;
		Ingredient ingredient;
		
		DatabaseHelper db = new DatabaseHelper(getActivity());
		
		if(recipeIngredientList != null)
		{
			recipeIngredientList.clear();
		}
		
		recipeIngredientList = db.getRecipeIngredientsForRecipeId(recipeId);    
		
		// Reused list; adapters built earlier still point at it, so clearing empties their data as
		// well.
		if(ingredientAndAmountList == null)
		{
			ingredientAndAmountList = new ArrayList<IngredientAndAmountRow>();
		}
		else
		{
			ingredientAndAmountList.clear();
		}
		
		// Check if data was retrieved (if so, add it to ingredientAndAmountList)
		if(recipeIngredientList.size() > 0)
		{
			for(int i = 0; i < recipeIngredientList.size(); i++)
			{
				RecipeIngredient objRecipeIngredient = recipeIngredientList.get(i);
				ingredient = db.getIngredient(objRecipeIngredient.owner);
				Unit unit = null;
				if(ingredient == null) {
					// Id -1 is what the adapter checks to leave the amount blank.
					ingredient = new Ingredient(-1, "Ingredient missing/deleted", "");
					amount = 0;
					costPossibleToCalculate = false;
				} else {
					// Only existing ingredients get a unit; placeholder rows keep a null unit.
					unit = db.getUnit(recipeIngredientList.get(i).display_unit_id);
					amount = objRecipeIngredient.amount;
					if(ingredient.price == -1) {
						costPossibleToCalculate = false;
					}
				}
				IngredientAndAmountRow ingredientUnitRow = new IngredientAndAmountRow(ingredient, amount, unit);
				this.ingredientAndAmountList.add(ingredientUnitRow);
				
				
			}
		}
		else
		{
			costPossibleToCalculate = false;
		}
		   		
		ingredientAmountAdapter = new MultiTextViewAdapter();
		ingredientAmountAdapter.setIngredientUnitAmountRowlist(ingredientAndAmountList);
		
		db.closeDB();
		
		return costPossibleToCalculate;
	}
	
	/**
	 *  Blanks all the information in the fragment 
	 *  (does not check if they are null)
	 */
	private void blankFields()
	{
		// Called before onCreateView the view fields are still null, so nothing is touched.
		if(this.view != null) {
			mName = null;
			mNotes = null;
			mCost = null;
			
			// blank captions
			recipeCostCaption.setTextColor(getResources().getColor(R.color.darkgray));
			recipeNotesCaption.setTextColor(getResources().getColor(R.color.darkgray));
			listViewCaption.setTextColor(getResources().getColor(R.color.darkgray));
			
			recipeIngredientLinearLayout.setAlpha(1f);
			
			recipeNameTextView.setText("");
			recipeCostTextView.setText("");
			recipeNotesTextView.setText("");
			
			recipeCostTextView.setText("");
		}
		
	}
	
	/**
	 *  A wrapper function to just update the fields in the fragment
	 *  <p> Since many fields have unknown states, the program will check if the value to fill in the field is null
	 *  <p> If it is null, it will grey out that field's caption.
	 */
	private void updateTextFields()
	{
		// Null values show as empty text and dim their captions; after filling, a hidden view is
		// made visible.
		if(this.view != null) {
			if(mNotes == null) {
				recipeNotesCaption.setTextColor(getResources().getColor(R.color.lightgray));
				
			}
			if(mCost == null) {
				recipeCostCaption.setTextColor(getResources().getColor(R.color.lightgray));
			}
			// With no rows the caption is dimmed and the new, empty adapter replaces the one set
			// earlier, whose rows were cleared.
			if(ingredientAmountAdapter == null || ingredientAmountAdapter.getCount() == 0)
			{
				listViewCaption.setTextColor(getResources().getColor(R.color.lightgray));
				recipeIngredientListView.setAdapter(ingredientAmountAdapter);
			}
			else
			{
				recipeIngredientListView.setAdapter(ingredientAmountAdapter);
			}
			
			recipeNameTextView.setText(mName);
			recipeNotesTextView.setText(mNotes);
			recipeCostTextView.setText(mCost);
			
			if(this.view.getVisibility() == View.INVISIBLE)
			{
				this.view.setVisibility(View.VISIBLE);
			}	

		}
		
	}
	
	/**
	 * Started from the fragment, so the result comes back to this fragment's onActivityResult.
	 */
	public void editRecipe() {
		if(currentRecipe != null) {
			Intent i = new Intent(getActivity(), AddRecipe.class);
			i.putExtra("recipe_id", currentRecipe.id);
			startActivityForResult(i, RECIPE_EDITED);
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);
	     switch(requestCode) {
	     	case RECIPE_EDITED:
	     		// check result
	     		if(resultCode == Activity.RESULT_OK) {
	     			if(data.getIntExtra("EDITED", -1) == 1 || data.getIntExtra("NEW", -1) == 1){
	     			}
	     			else if(data.getIntExtra("DELETED", -1) == 1)
	     			{
	     			}
	     		}
	     		break;
	     }
	}
	
	private static class IngredientAndAmountRow
	{
		public Ingredient ingredient;
		public double amount;
		public String unitDisplay;
		public Unit unit;
		
		public IngredientAndAmountRow(Ingredient ingredient, double amount, Unit unit)
		{
			this.ingredient = ingredient;
			this.amount = amount;
			// missing ingredients have no unit
			this.unitDisplay = unit != null ? unit.name : null;
			this.unit = unit;
		}
	}
	
	/**
	 * Read-only list of ingredient rows; every row is disabled, and an item's id is its position.
	 */
	public static class MultiTextViewAdapter extends BaseAdapter {
		private List<IngredientAndAmountRow> ingredientUnitAmountRowlist;
		
		public MultiTextViewAdapter () {
		}

		public void setIngredientUnitAmountRowlist(List<IngredientAndAmountRow> list)
		{
			// Stores the caller's list without copying, so later changes to that list show here.
			if(ingredientUnitAmountRowlist  == null)
			{
				ingredientUnitAmountRowlist = list;
			}
			else
			{
				ingredientUnitAmountRowlist = list;
			}
		}
		public void insert(IngredientAndAmountRow row)
		
		{
			if(ingredientUnitAmountRowlist == null)
			{
				ingredientUnitAmountRowlist = new ArrayList<IngredientAndAmountRow>();
			}
			ingredientUnitAmountRowlist.add(row);
		}

		@Override
		public int getCount() {
			return ingredientUnitAmountRowlist==null ? 0: ingredientUnitAmountRowlist.size();
		}

		@Override
		public IngredientAndAmountRow getItem(int position) {
			return ingredientUnitAmountRowlist.get(position);
		}
	  
		@Override
		public long getItemId(int position) {
			return position;
		}
	 
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public boolean isEnabled (int position)
		{
			// prevents list being clicked
			return false;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflate the two-textview list item xml
				view = inflater.inflate(R.layout.two_textview_list_item, parent, false);
			}
			
			TextView textView1 = (TextView) view.findViewById(R.id.textView1);
			TextView textView2 = (TextView) view.findViewById(R.id.textView2);
			
			textView1.setText(ingredientUnitAmountRowlist.get(position).ingredient.getName());
			
			// Placeholder rows get an empty amount, which also clears text left over in a recycled
			// view.
			if(ingredientUnitAmountRowlist.get(position).ingredient.getId() != -1)
			{
				double ingredient_amount = ConversionModel.getAmountFromGrams(ingredientUnitAmountRowlist.get(position).amount, ingredientUnitAmountRowlist.get(position).unit);
				String unit_display = ingredientUnitAmountRowlist.get(position).unitDisplay;
				// Rounds to four decimals, e.g. 2.000049 becomes 2.0.
				textView2.setText(" : " + String.valueOf(Math.round(ingredient_amount*10000)/10000D) + " " + unit_display);
			}
			else {
				textView2.setText("");
			}
			
			return view;
		}
	}
}
