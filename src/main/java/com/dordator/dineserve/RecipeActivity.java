/*
 * Shows one saved recipe: onCreate reads the "recipe_id" extra and calls loadRecipe, which reads
 * the recipe through DatabaseHelper, starts the image load, builds ingredient rows with
 * populateIngredientUseageListView and turns them into cost text with determineCost.
 * updateTextFields then copies the mName, mNotes and mCost strings and the adapter into the views.
 * ingredientAndAmountList is shared by the cost sum and the adapter, which holds the same list
 * object. The edit menu item opens AddRecipe for a result, and that result either reloads the
 * recipe through loadRecipe(0) or closes the screen.
 */
package com.dordator.dineserve;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class RecipeActivity extends Activity {
	
	/**
	 * Request code passed to startActivityForResult in editRecipe and matched again in
	 * onActivityResult.
	 */
	public final static int RECIPE_EDITED = 1;

	/**
	 * loadRecipe(0) rereads the recipe by this object's id, so a recipe must already be loaded
	 * before that call.
	 */
	private Recipe currentRecipe;
	/**
	 * A null in any of these display strings makes updateTextFields grey the matching caption.
	 */
	private String mName;
	private String mNotes;
	private String mCost;
	
	/**
	 * Holds the argument last passed to loadRecipe, so after a reload with 0 it is 0 rather than
	 * the recipe's id.
	 */
	private long cachedRecipeId;
	
	private TextView recipeNameTextView;
	private TextView recipeNotesTextView;
	private TextView recipeCostTextView;
	
	private TextView recipeNotesCaption;
	private TextView recipeCostCaption;
	private TextView listViewCaption;
	private LinearLayout recipeIngredientLinearLayout;
	
	private ListView recipeIngredientListView;
	
	/**
	 * Replaced by a fresh database result on each call to populateIngredientUseageListView.
	 */
	private List<RecipeIngredient> recipeIngredientList;
	private MultiTextViewAdapter ingredientAmountAdapter;
	
	/**
	 * Null until the first populate call, which lets determineCost return -1. The adapter stores
	 * this same list, so clearing it on the next load also empties the previous adapter's rows.
	 */
	private ArrayList<IngredientAndAmountRow> ingredientAndAmountList;
	
	private RelativeLayout usesAndIconLayout;
	private ImageView recipeImage;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_recipe);
		
		recipeNameTextView = (TextView) findViewById(R.id.recipe_name);
		recipeNotesTextView = (TextView) findViewById(R.id.instructions);
		recipeIngredientListView = (ListView) findViewById(R.id.recipe_ingredients_list);
		recipeCostTextView = (TextView) findViewById(R.id.recipe_cost);
		
		usesAndIconLayout = (RelativeLayout) findViewById(R.id.uses_and_icon);
		recipeImage = (ImageView) findViewById(R.id.imageView);
		
		
		recipeNotesCaption = (TextView) findViewById(R.id.instruction_caption);
		recipeCostCaption = (TextView) findViewById(R.id.recipe_cost_caption);
		listViewCaption = (TextView) findViewById(R.id.listview_caption);
		recipeIngredientLinearLayout = (LinearLayout) findViewById(R.id.recipeingredient_linearlayout);
		
		// Lets long notes scroll inside the TextView instead of growing the layout.
		recipeNotesTextView.setMovementMethod(new ScrollingMovementMethod());
		
		recipeIngredientList = new ArrayList<RecipeIngredient>();
		
		// The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes the
		// activity.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// grab recipe if given
		long id = getIntent().getLongExtra("recipe_id", -1l);
		// -1 is the default used when the extra is absent, and with no id there is nothing to
		// show.
		if(id != -1l)
		{
			loadRecipe(id);
		}
		else {
			finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.recipe, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.edit:
                editRecipe();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * 	Loads a recipe via ID
	 * 	Call this method to change the activity to a new recipe.
	 *  
	 * 	@param recipeId id of the recipe to load. A value of 0 will reload the current id.
	 */
	public void loadRecipe(long recipeId) {
		
		// Negative ids are ignored and leave the screen as it is.
		if(recipeId >= 0 )
		{
			// Returns the captions to dark gray first, so a caption greyed for the previous recipe
			// does not stay grey.
			blankFields();
			
			DatabaseHelper db = new DatabaseHelper(this);
			// 0 means reload the current recipe, which is used after it was edited.
			if(recipeId == 0)
			{
				currentRecipe = db.getRecipe(currentRecipe.id);
			}
			else {
				currentRecipe = db.getRecipe(recipeId);
			}
			
			// With a URI the image loads asynchronously and the listener sets the rounded bitmap
			// later. With no URI, or on any exception, the turnips drawable is used. If getRecipe
			// returned null, reading imageUri throws, the catch sets the placeholder, and the null
			// check below finishes the activity.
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
					Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.turnips);
					recipeImage.setImageBitmap(Utilities.getRoundedShape(bm));
				}
			} catch(Exception e) {
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.turnips);
				recipeImage.setImageBitmap(Utilities.getRoundedShape(bm));
			}
			
			db.closeDB();
			
			// No recipe with this id, so the screen is closed rather than shown empty.
			if(currentRecipe == null)
			{
				blankFields();
				finish();
				return;
			}
			else
			{
				mName = currentRecipe.name;
				if(currentRecipe.notes == null)
				{
					mNotes = null;
				}
				else
				{
					mNotes = currentRecipe.notes;
				}
			}

			boolean possibleCalculateCost;
			
			// False when there are no rows, an ingredient no longer exists, or a price is -1.
			possibleCalculateCost = populateIngredientUseageListView(currentRecipe.id);
			
			if(possibleCalculateCost)
			{
				// The double is concatenated as-is, so a cost of 12.5 reads "$12.5 per recipe" and
				// 3 reads "$3.0 per recipe".
				mCost = "$" + determineCost() + " per recipe";
			}
			else if (recipeIngredientList.size() != 0)
			{
				// Reached when rows exist but one is deleted or unpriced.
				mCost = "Can't calculate cost. An ingredient is missing a price";
			}
			else
			{
				// No ingredients at all: a null cost greys the cost caption.
				mCost = null;
			}
			
			cachedRecipeId = recipeId;
			updateTextFields();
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
		// rounded to cents once, e.g. 0.333 + 0.333 gives 0.67.
		double costPerRecipe;
		
		if (ingredientAndAmountList == null) {
			costPerRecipe = -1;
		} else {
			costPerRecipe = 0;			
			for(int i = 0; i < ingredientAndAmountList.size(); i++)
			{
				// Each row's price comes from ConversionModel using the ingredient and the stored
				// amount. Placeholder rows for deleted ingredients carry amount 0.
				costPerRecipe = costPerRecipe + ConversionModel.getPriceForIngredientAndAmount(ingredientAndAmountList.get(i).ingredient, ingredientAndAmountList.get(i).amount, this);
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
		boolean costPossibleToCalculate = true;
		
		double amount;
		Ingredient ingredient;
		
		DatabaseHelper db = new DatabaseHelper(this);
		
		if(recipeIngredientList != null)
		{
			recipeIngredientList.clear();
		}
		
		// Each call opens its own DatabaseHelper and closes it before returning.
		recipeIngredientList = db.getRecipeIngredientsForRecipeId(recipeId);    
		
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
				// Looks the ingredient up by the row's owner field. A null result becomes a
				// placeholder with id -1, amount 0 and no unit, which getView shows as the name
				// only.
				ingredient = db.getIngredient(objRecipeIngredient.owner);
				Unit unit = null;
				if(ingredient == null) {
					ingredient = new Ingredient(-1, "Ingredient missing/deleted", "");
					amount = 0;
					costPossibleToCalculate = false;
				} else {
					// The unit only affects how the amount is displayed, not the cost sum.
					unit = db.getUnit(recipeIngredientList.get(i).display_unit_id);
					amount = objRecipeIngredient.amount;
					// A price of -1 marks an ingredient with no price, which blocks the cost
					// total.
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
			// An empty recipe reports false, and loadRecipe's size check then sets a null cost.
			costPossibleToCalculate = false;
		}
		   		
		// A new adapter is made on every call but wraps the reused row list.
		ingredientAmountAdapter = new MultiTextViewAdapter();
		ingredientAmountAdapter.setIngredientUnitAmountRowlist(ingredientAndAmountList);
		
		db.closeDB();
		
		return costPossibleToCalculate;
	}
	
	/**
	 *  Blanks all the information in the activity 
	 *  (does not check if they are null)
	 */
	private void blankFields()
	{
		// The name view is not cleared here. updateTextFields overwrites it with mName.
		mName = null;
		mNotes = null;
		mCost = null;
		
		// blank captions
		recipeCostCaption.setTextColor(getResources().getColor(R.color.darkgray));
		recipeNotesCaption.setTextColor(getResources().getColor(R.color.darkgray));
		listViewCaption.setTextColor(getResources().getColor(R.color.darkgray));
		
		// Undoes the 0.21 dimming that updateTextFields applies to an empty ingredient block.
		recipeIngredientLinearLayout.setAlpha(1f);
		
		recipeCostTextView.setText("");
		recipeNotesTextView.setText("");
		
		recipeCostTextView.setText("");

	}
	
	/**
	 *  A wrapper function to just update the fields in the activity
	 *  <p> Since many fields have unknown states, the program will check if the value to fill in the field is null
	 *  <p> If it is null, it will grey out that field.
	 */
	private void updateTextFields()
	{
		// Captions only turn light gray here. blankFields must run first to restore dark gray for
		// fields that now have values.
		if(mNotes == null) {
			recipeNotesCaption.setTextColor(getResources().getColor(R.color.lightgray));
		}
		if(mCost == null) {
			recipeCostCaption.setTextColor(getResources().getColor(R.color.lightgray));
		}
		// With no rows the ingredient block is dimmed and the list is detached from any adapter.
		if(ingredientAmountAdapter == null || ingredientAmountAdapter.getCount() == 0)
		{
			recipeIngredientLinearLayout.setAlpha(0.21f);
			recipeIngredientListView.setAdapter(null);
		}
		else
		{
			recipeIngredientListView.setAdapter(ingredientAmountAdapter);
		}
		
		recipeNameTextView.setText(mName);
		recipeNotesTextView.setText(mNotes);
		recipeCostTextView.setText(mCost);
		
		setTitle(mName);

	}
	
	/**
	 * Does nothing until a recipe is loaded. The id goes under "recipe_id", the same key onCreate
	 * reads.
	 */
	public void editRecipe() {
		if(currentRecipe != null) {
			Intent i = new Intent(this, AddRecipe.class);
			i.putExtra("recipe_id", currentRecipe.id);
			startActivityForResult(i, RECIPE_EDITED);
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);
	     switch(requestCode) {
	     	case RECIPE_EDITED:
	     		// check result
	     		if(resultCode == RESULT_OK) {
	     			// The result intent flags changes with the value 1. Edited or new reloads by
	     			// id, and a deleted recipe closes this screen because there is nothing left to
	     			// show.
	     			if(data.getIntExtra("EDITED", -1) == 1 || data.getIntExtra("NEW", -1) == 1){
	     				loadRecipe(0);
	     			}
	     			else if(data.getIntExtra("DELETED", -1) == 1)
	     			{
	     				finish();
	     			}
	     		}
	     		break;
	     }
	}
	
	/**
	 * One display row. The amount is kept as stored in the recipe ingredient and converted only
	 * when drawn.
	 */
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
	 * Rows are drawn from whatever list reference it was given. getCount reports 0 while no list
	 * is set.
	 */
	public static class MultiTextViewAdapter extends BaseAdapter {
		private List<IngredientAndAmountRow> ingredientUnitAmountRowlist;
		
		public MultiTextViewAdapter () {
		}

		/**
		 * Keeps the caller's list reference, so later changes to that list appear in the adapter.
		 */
		public void setIngredientUnitAmountRowlist(List<IngredientAndAmountRow> list)
		{
			if(ingredientUnitAmountRowlist  == null)
			{
				ingredientUnitAmountRowlist = list;
			}
			else
			{
				ingredientUnitAmountRowlist = list;
			}
		}
		/**
		 * Creates its own list on the first insert if none was set.
		 */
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
			// Reuses a recycled row view when the ListView offers one, inflating only when needed.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflate the two-textview list item xml
				view = inflater.inflate(R.layout.two_textview_list_item, parent, false);
			}
			
			TextView textView1 = (TextView) view.findViewById(R.id.textView1);
			TextView textView2 = (TextView) view.findViewById(R.id.textView2);
			
			textView1.setText(ingredientUnitAmountRowlist.get(position).ingredient.getName());
			
			// Id -1 marks the placeholder for a deleted ingredient, which gets no amount text.
			if(ingredientUnitAmountRowlist.get(position).ingredient.getId() != -1)
			{
				double ingredient_amount = ConversionModel.getAmountFromGrams(ingredientUnitAmountRowlist.get(position).amount, ingredientUnitAmountRowlist.get(position).unit);
				String unit_display = ingredientUnitAmountRowlist.get(position).unitDisplay;
				// Rounds to four decimals, so 1.234567 becomes Math.round(12345.67) = 12346,
				// divided by 10000 gives 1.2346. The unit name is then appended after a space.
				textView2.setText(" : " + String.valueOf(Math.round(ingredient_amount*10000)/10000D) + " " + unit_display);
			}
			else {
				textView2.setText("");
			}
			
			return view;
		}
	}

}
