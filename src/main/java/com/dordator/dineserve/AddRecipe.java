/*
 * Provides the screen for creating a new recipe or editing a stored one: a name, notes, a camera
 * photo, and a list of ingredient rows with a running price total, all saved through
 * DatabaseHelper. Every row lives in the adapter's list with its amount held in grams.
 * onIngredientAdded appends rows and onIngredientChanged replaces them, and onCreate itself reuses
 * onIngredientAdded to load stored rows. Deleting a row queues it in the adapter, and the queue is
 * applied to the database only when the recipe is saved. setTotal keeps the shown total and the
 * count of unpriced rows in step with every add, change and delete, and the screen closes with a
 * NEW, EDITED or DELETED result extra.
 */
package com.dordator.dineserve;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.dineserve.data.ConversionModel;
import com.dordator.dineserve.data.DatabaseHelper;
import com.dordator.dineserve.data.Ingredient;
import com.dordator.dineserve.data.Recipe;
import com.dordator.dineserve.data.RecipeIngredient;
import com.dordator.dineserve.data.Unit;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class AddRecipe extends Activity {

    private ImageView recipeImage;
    private EditText recipeNameEditText;
    private EditText recipeNotesEditText;
    private TextView addDeleteIngredient;
    private TextView addPhotoTextView;
    /**
     * Created in onCreate, and onIngredientAdded and onIngredientChanged act only once it is
     * non-null; the rows themselves are kept in the adapter's own list.
     */
    private ArrayList<IngredientAndAmountRow> ingredientAndAmountList;
    private ArrayList<IngredientAndAmountRow> ingredientAndAmountRowsToDelete;
    private MultiTextViewAdapter ingredientAndAmountAdapter;
    private ListView ingredientListView;

    /**
     * Holds the loaded record when editing, or a new Recipe otherwise; saving replaces it with
     * what addRecipe or updateRecipe returns, so its id is the stored one afterwards.
     */
    private Recipe recipe;
    private ImageLoader imageLoader;
    /**
     * Comes from the stored recipe or from a camera result, and is copied into the recipe on save
     * only when non-null, so a save without a new photo keeps the earlier uri.
     */
    private String imageUriString;

    /**
     * True only when a recipe_id extra was passed; it chooses update over insert on save, shows
     * the delete menu item, and picks the EDITED result extra instead of NEW.
     */
    private boolean editing = false;
    private boolean possiblePrice = true;
    public TextView totalTextView;
    /**
     * Sum of the prices of rows whose ingredient has a price. setTotal rounds it to cents only for
     * display.
     */
    public double total = 0.00;
    /**
     * Number of rows in the list whose ingredient price is negative, meaning it has no price;
     * while it is above zero, the total text shows "Price missing".
     */
    private int missingPriceCount = 0;
    private List<RecipeIngredient> recipeIngredientList;

    /**
     * Views, listeners and the adapter are set up before the recipe is loaded, because loading
     * goes through onIngredientAdded, which needs the adapter and the guard list to exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_recipe);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);

        recipeNameEditText = (EditText) findViewById(R.id.recipe_name);
        recipeNotesEditText = (EditText) findViewById(R.id.new_recipe_notes);
        addDeleteIngredient = (TextView) findViewById(R.id.add_delete_ingredient_textview);
        ingredientListView = (ListView) findViewById(R.id.ingredient_recipe_list);
        totalTextView = (TextView) findViewById(R.id.total);
        recipeImage = (ImageView) findViewById(R.id.imageView);
        recipeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera();
            }

        });
        addPhotoTextView = (TextView) findViewById(R.id.textView2);
        addPhotoTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                launchCamera();

            }

        });
        imageLoader = ImageLoader.getInstance();

        recipeNameEditText.setMovementMethod(new ScrollingMovementMethod());
        recipeNotesEditText.setMovementMethod(new ScrollingMovementMethod());
        recipeNameEditText.setHint("Name (required)");

        // Any fragment already tagged "dialog" is removed in the same transaction, so only one
        // chooser is open at a time; opened with no arguments, it picks a new ingredient.
        addDeleteIngredient.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                if (prev != null)
                    ft.remove(prev);

                DialogFragment dialog = new ChooseIngredientDialogFragment();
                dialog.show(ft, "dialog");
            }
        });
        // set up the ingredient list and its adapter
        ingredientAndAmountList = new ArrayList<IngredientAndAmountRow>();
        ingredientAndAmountAdapter = new MultiTextViewAdapter();
        // The adapter needs the activity because deleteRow updates the total through setTotal.
        ingredientAndAmountAdapter.setActivity(this);
        ingredientListView.setAdapter(ingredientAndAmountAdapter);

        // an existing recipe is edited if its id was passed as an intent extra
        long id = getIntent().getLongExtra("recipe_id", -1);
        // -1 is the default when no extra is present, so it marks a new recipe.
        if (id != -1) // load recipe and create list items
        {
            editing = true;
            DatabaseHelper db = new DatabaseHelper(this);
            recipe = db.getRecipe(id);
            recipeNameEditText.setText(recipe.name);
            recipeNotesEditText.setText(recipe.notes);
            imageUriString = recipe.imageUri;
            recipeIngredientList = db.getRecipeIngredientsForRecipeId(recipe.id);
            // Stored amounts are in grams; each one is turned into its display unit so that
            // onIngredientAdded can turn it back into grams. Loaded rows therefore take the same
            // path as new rows, which also adds their prices to the total and keeps each row's
            // stored id so that save updates it instead of inserting it.
            for (int i = 0; i < recipeIngredientList.size(); i++) {
                Unit unit = db.getUnit(recipeIngredientList.get(i).display_unit_id);
                onIngredientAdded(recipeIngredientList.get(i).id, recipeIngredientList.get(i).owner,
                        ConversionModel.getAmountFromGrams(recipeIngredientList.get(i).amount, unit),
                        unit.id);
            }
            // The image loads asynchronously, and errors are ignored, so a bad or absent uri
            // leaves the default image and the add-photo text in place.
            try {
                imageLoader.loadImage(imageUriString, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        recipeImage.setImageBitmap(Utilities.getRoundedShape(loadedImage));
                        addPhotoTextView.setVisibility(View.INVISIBLE);
                    }
                });
            } catch (Exception e) {
                // ignore
            }
            db.closeDB();
            setTitle("Back");
        } else {
            recipe = new Recipe();
            setTitle("Add New Recipe");
        }

        // Tapping a row opens the chooser filled with that row. position tells the change which
        // row to replace, and recipeingredient_id is sent only for rows that came from the
        // database.
        ingredientListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                if (prev != null)
                    ft.remove(prev);
                DialogFragment dialog;
                Bundle bundle = new Bundle();
                IngredientAndAmountRow ingredientAndAmountRow = ingredientAndAmountAdapter.getItem(position);
                bundle.putLong("ingredient_id", ingredientAndAmountRow.ingredient.id);
                bundle.putLong("unit_id", ingredientAndAmountRow.unit.id);
                // The row's amount is kept in grams, and that is the value passed here.
                bundle.putDouble("amount", ingredientAndAmountRow.amount);
                bundle.putInt("position", position);
                if (ingredientAndAmountRow.recipe_ingredient_id != -1)
                    bundle.putLong("recipeingredient_id", ingredientAndAmountRow.recipe_ingredient_id);
                dialog = new ChooseIngredientDialogFragment();
                dialog.setArguments(bundle);
                dialog.show(ft, "dialog");
            }
        });
    }

    /**
     * Resolves the photo uri from the camera result and keeps its string for the next save, then
     * shows the rounded bitmap once the loader finishes. Any exception, such as a null uri, shows
     * a toast and leaves the earlier uri unchanged.
     */
    private void updateIngredientImage(Intent data) {
        try {
            Uri imageUri = Utilities.getPhotoUri(this, data);
            imageUriString = imageUri.toString();
            imageLoader.loadImage(imageUriString, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    recipeImage.setImageBitmap(Utilities.getRoundedShape(loadedImage));
                    addPhotoTextView.setVisibility(View.INVISIBLE);
                }
            });
        } catch (Exception ex) {
            Toast.makeText(this, "Couldn't save image.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request code 100 is the one onActivityResult matches to route the result to
     * updateIngredientImage.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture gives no RESULT_OK, so the image is left as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case (100): {// load image from camera
                    updateIngredientImage(data);
                }
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_add_item_actionbar, menu);
        // Delete is offered only when editing, since a new recipe has no stored record to remove.
        if (!editing) {
            menu.findItem(R.id.delete_item).setVisible(false);
        } else {
            menu.findItem(R.id.delete_item).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.save_item:
                // -1 means the name was empty; returning false keeps the screen open with the red
                // hint that saveButtonPressed set.
                int err = saveButtonPressed();
                if (err == -1)
                    return false;
                Intent returnIntent = new Intent();
                if (editing)
                    returnIntent.putExtra("EDITED", 1);
                else
                    returnIntent.putExtra("NEW", 1);
                // When the activity is hosted inside a parent, the result is set on the parent so
                // that it reaches the caller.
                if (getParent() == null) {
                    setResult(Activity.RESULT_OK, returnIntent);
                } else {
                    getParent().setResult(Activity.RESULT_OK, returnIntent);
                }
                finish();
                ret = super.onOptionsItemSelected(item);
                break;
            // Nothing is deleted here; the confirmation dialog's OK button does the deletion and
            // closes the screen.
            case R.id.delete_item:
                FragmentManager fm = getFragmentManager();
                AreYouSureDialogFragment dialog = new AreYouSureDialogFragment();
                dialog.show(fm, "doubleCheck");
                ret = super.onOptionsItemSelected(item);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Updates the shown total and the missing-price count. A priced change is added to total, and
     * the total is shown rounded to cents: 3.14159 becomes 314.159, rounds to 314 and is shown as
     * 3.14. While any row is unpriced, "Price missing" is shown instead. A call with total_exists
     * false adds one to missingPriceCount.
     */
    private void setTotal(double add_amount, boolean total_exists, boolean decrement_count) {
        // Example: with two unpriced rows the count is 2. Deleting one calls setTotal(0, false,
        // true), which leaves the count at 1, so the else branch shows "Price missing" without
        // incrementing. Deleting the second brings the count to 0, total_exists becomes true, 0 is
        // added, and "Total: $..." is shown again.
        if (decrement_count) {
            missingPriceCount--;
            // don't need to do this, but what if missing price count is negative
            if (missingPriceCount <= 0) {
                total_exists = true;
            }
        }
        if (total_exists) {
            total += add_amount;
            totalTextView.setText(missingPriceCount > 0 ? "Price missing" : "Total: $" + Math.round(total * 100.0) / 100.0);
        } else {
            totalTextView.setText("Price missing");
            if (!decrement_count)
                missingPriceCount++;
        }
    }

    /**
     * existing_id is -1 for a row not yet stored. amount is in the unit given by unit_id and is
     * turned into grams for the row; the row is appended and then priced into the total, or
     * counted as missing a price when the ingredient's price is negative.
     */
    public void onIngredientAdded(long existing_id, long ingredient_id, double amount, long unit_id) {
        DatabaseHelper db = new DatabaseHelper(this);
        IngredientAndAmountRow ingredientAndAmountRow = new IngredientAndAmountRow();

        // An ingredient_id of -1 means nothing was chosen: no row is added, but the adapter is
        // still notified and the database is closed.
        if ((ingredient_id != -1) && ingredientAndAmountList != null && ingredientAndAmountAdapter != null) {
            ingredientAndAmountRow.ingredient = db.getIngredient(ingredient_id);
            ingredientAndAmountRow.unit = db.getUnit(unit_id);
            ingredientAndAmountRow.amount = ConversionModel.getGramsFromAmount(amount, ingredientAndAmountRow.unit);
            ingredientAndAmountRow.unitDisplay = ingredientAndAmountRow.unit.name;
            ingredientAndAmountRow.recipe_ingredient_id = existing_id;
            ingredientAndAmountAdapter.insert(ingredientAndAmountRow);
            if (ingredientAndAmountRow.ingredient.price >= 0.0)
                setTotal(ConversionModel.getPriceForIngredientAndAmount(ingredientAndAmountRow.ingredient, ingredientAndAmountRow.amount, this), true, false);
            else
                setTotal(0.0, false, false);
        }
        ingredientAndAmountAdapter.notifyDataSetChanged();
        db.closeDB();
    }

    /**
     * Replaces the row at position with a rebuilt one, taking the old row out of the total or the
     * missing count before adding the new row's share, so the total never counts both.
     */
    public void onIngredientChanged(long existing_id, long ingredient_id, double amount, long unit_id, int position) {
        DatabaseHelper db = new DatabaseHelper(this);
        IngredientAndAmountRow ingredientAndAmountRow = new IngredientAndAmountRow();

        if ((ingredient_id != -1) && ingredientAndAmountList != null && ingredientAndAmountAdapter != null) {
            ingredientAndAmountRow.ingredient = db.getIngredient(ingredient_id);
            ingredientAndAmountRow.unit = db.getUnit(unit_id);
            ingredientAndAmountRow.amount = ConversionModel.getGramsFromAmount(amount, ingredientAndAmountRow.unit);
            ingredientAndAmountRow.unitDisplay = ingredientAndAmountRow.unit.name;
            ingredientAndAmountRow.recipe_ingredient_id = existing_id;
            // grab the original and subtract it
            IngredientAndAmountRow temp = ingredientAndAmountAdapter.getItem(position);
            // The old row must be read before update below replaces it. Its price is subtracted
            // when it has one; an unpriced old row lowers the missing-price count instead.
            if (temp.ingredient.price >= 0.0)
                setTotal(-ConversionModel.getPriceForIngredientAndAmount(temp.ingredient, temp.amount, this), true, false);
            else
                setTotal(0.0, false, true);

            // update removes and re-adds at the same index, so the row keeps its place in the
            // list.
            ingredientAndAmountAdapter.update(ingredientAndAmountRow, position);
            ingredientAndAmountAdapter.notifyDataSetChanged();
            if (ingredientAndAmountRow.ingredient.price >= 0.0)
                setTotal(ConversionModel.getPriceForIngredientAndAmount(ingredientAndAmountRow.ingredient, ingredientAndAmountRow.amount, this), true, false);
            else
                setTotal(0.0, false, false);
        }
        db.closeDB();
    }

    /**
     * Returns 0 after writing the recipe, its rows and any queued row deletions, or -1 with
     * nothing written when the name is empty.
     */
    public int saveButtonPressed() {
        int err = 0;

        // get string data from editext widgets
        String name = recipeNameEditText.getText().toString();
        String notes = recipeNotesEditText.getText().toString();

        // check if the user entered a valid name
        if (name != null && name.length() > 0) {
            // capitalize first letters of recipe name/notes
            name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            if (notes != null && notes.length() > 0) {
                notes = Character.toUpperCase(notes.charAt(0)) + notes.substring(1);
            }
            if (imageUriString != null)
                recipe.imageUri = imageUriString;
            recipe.name = name;
            recipe.notes = notes;
            // When no row was ever inserted, the adapter's list is still null; the size call
            // inside each try block then throws, so no ingredient rows are written.
            List<IngredientAndAmountRow> localList = ingredientAndAmountAdapter.ingredientAndAmountList;
            DatabaseHelper db = new DatabaseHelper(this);
            if (!editing) {
                // addRecipe returns the recipe with its new id, which each RecipeIngredient below
                // needs as its recipe key.
                recipe = db.addRecipe(recipe);
                try {
                    for (int i = 0; i < localList.size(); i++) {
                        Ingredient ingredient = localList.get(i).ingredient;
                        Unit unit = localList.get(i).unit;
                        long owner = ingredient.getId();
                        double amount = localList.get(i).amount;
                        RecipeIngredient recipeIngredient = new RecipeIngredient(owner, recipe.id, amount, unit.id);
                        db.addRecipeIngredient(recipeIngredient);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Initialize Mixpanel analytics
                MixpanelAPI mMixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
                mMixpanel.track("Recipe added", null);
                mMixpanel.flush();
            } else {
                // Rows that carry a stored recipe_ingredient_id are updated; rows added during
                // this edit still have -1 and are inserted.
                recipe = db.updateRecipe(recipe);
                try {
                    for (int i = 0; i < localList.size(); i++) {
                        long id = localList.get(i).recipe_ingredient_id;
                        long ingredient_id = localList.get(i).ingredient.id;
                        double amount = localList.get(i).amount;
                        long unit_id = localList.get(i).unit.id;
                        long existing_id = localList.get(i).recipe_ingredient_id;
                        RecipeIngredient recipeIngredient = new RecipeIngredient(id, ingredient_id, recipe.id, amount, unit_id);
                        if (existing_id != -1) // it's an existing recipe_ingredient
                            db.updateRecipeIngredient(recipeIngredient);
                        else
                            db.addRecipeIngredient(recipeIngredient);
                    }
                } catch (Exception e) {
                }

                // use mixpanel to track that user updated a recipe
                MixpanelAPI mMixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
                mMixpanel.track("Recipe updated", null);
                mMixpanel.flush();
            }
            // if delete list was included, delete them
            List<IngredientAndAmountRow> deleteList = ingredientAndAmountAdapter.deleteIngredientAndAmountList;
            try {
                for (int i = 0; i < deleteList.size(); i++) {
                    if (deleteList.get(i).recipe_ingredient_id != -1)
                        db.deleteRecipeIngredientForId(deleteList.get(i).recipe_ingredient_id);
                }
            } catch (Exception e) {
            }
            db.closeDB();
        } else {
            // The red hint is the only sign of the failed check; err -1 tells
            // onOptionsItemSelected to keep the screen open.
            recipeNameEditText.setHint("Name required");
            recipeNameEditText.setHintTextColor(getResources().getColor(android.R.color.holo_red_light));
            err = -1;
        }
        return err;
    }

    //  ================================================== Group of methods associated with deleting
    private void closeActivityWithDelete() {
        // Sends the DELETED extra, to the parent when there is one, and closes the screen; it runs
        // after deleteRecipe has removed the record.
        Intent resultData = new Intent();
        resultData.putExtra("DELETED", 1);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, resultData);
        } else {
            getParent().setResult(Activity.RESULT_OK, resultData);
        }
        finish();
    }

    void deleteRecipe() {
        DatabaseHelper db = new DatabaseHelper(this);
        // recipe is set in every onCreate path, so this check guards only against calls made
        // before onCreate.
        if (recipe != null)
            db.deleteRecipe(recipe);
        db.closeDB();
    }

    // Dialog fragment
    public static class AreYouSureDialogFragment extends DialogFragment {
        private Button cancelButton;
        private Button okButton;

        /**
         * The dialog is a static class and reaches the screen by casting getActivity to AddRecipe,
         * so it works only when hosted by that activity. OK deletes the recipe and then closes the
         * screen with the DELETED result.
         */
        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            getDialog().setTitle("Delete Recipe");
            View view = inflater.inflate(R.layout.are_you_sure_dialog_fragment, container, false);
            cancelButton = (Button) view.findViewById(R.id.cancel_button);
            okButton = (Button) view.findViewById(R.id.ok_button);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // Listeners are attached here because the buttons exist only after onCreateView has
            // inflated the layout.
            super.onActivityCreated(savedInstanceState);
            final DialogFragment dialog = this;
            // Set the dialog button listeners
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            okButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AddRecipe) getActivity()).deleteRecipe();
                    ((AddRecipe) getActivity()).closeActivityWithDelete();
                }
            });
        }
    }

    //  ================================================== Multi View adapter
    private static class MultiTextViewAdapter extends BaseAdapter {
        /**
         * Together with the two lists below, this makes the adapter the owner of the shown rows
         * and the delete queue. Both lists are created lazily, on the first insert and the first
         * deleteRow.
         */
        private AddRecipe activity;
        private List<IngredientAndAmountRow> ingredientAndAmountList;
        private List<IngredientAndAmountRow> deleteIngredientAndAmountList;

        public MultiTextViewAdapter() {
            // empty
        }

        public void setIngredientAndAmountList(List<IngredientAndAmountRow> rows) {
            if (ingredientAndAmountList == null) {
                ingredientAndAmountList = rows;
            } else {
                ingredientAndAmountList = rows;
            }
        }

        public void setActivity(AddRecipe activity) {
            this.activity = activity;
        }

        /**
         * The first insert creates the list, so getCount reports 0 until then.
         */
        public void insert(IngredientAndAmountRow row) {
            if (ingredientAndAmountList == null) {
                ingredientAndAmountList = new ArrayList<IngredientAndAmountRow>();
            }
            ingredientAndAmountList.add(row);
        }

        /**
         * Removing and re-adding at the same index keeps the list order; position must be within
         * the current list.
         */
        public void update(IngredientAndAmountRow row, int position) {
            ingredientAndAmountList.remove(position);
            ingredientAndAmountList.add(position, row);
        }

        @Override
        public int getCount() {
            return ingredientAndAmountList == null ? 0 : ingredientAndAmountList.size();
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public IngredientAndAmountRow getItem(int position) {
            return ingredientAndAmountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is its position, so ids shift after a delete.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        // pressing delete button
        public void deleteRow(int position) {
            // The row's price, or its missing-price count, is taken out first, while the row is
            // still at position; the row is then queued for deletion on save and removed from the
            // shown list.
            if (deleteIngredientAndAmountList == null) {
                deleteIngredientAndAmountList = new ArrayList<IngredientAndAmountRow>();
            }
            if (ingredientAndAmountList.get(position).ingredient.price >= 0.0)
                activity.setTotal(-ConversionModel.getPriceForIngredientAndAmount(ingredientAndAmountList.get(position).ingredient, ingredientAndAmountList.get(position).amount, activity), true, false);
            else
                activity.setTotal(0.0, false, true);

            deleteIngredientAndAmountList.add(ingredientAndAmountList.get(position));
            ingredientAndAmountList.remove(position);

            notifyDataSetChanged();
        }

        // each row shows the ingredient name and amount and has a delete button
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled views keep an old delete listener, so a new one is attached on every call
            // to bind the current position.
            View view = convertView;

            // final copy of the position for the delete button listener
            final int finalposition = position;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.editable_twotextview_list_item, parent, false);
            }
            // Actual listview items
            TextView name = (TextView) view.findViewById(R.id.textView1);
            TextView amount = (TextView) view.findViewById(R.id.textView2);
            Button deleteButton = (Button) view.findViewById(R.id.delete_recipe_ingredient_button);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteRow(finalposition);
                }
            });
            name.setText(ingredientAndAmountList.get(position).ingredient.getName());
            // The row holds grams; this turns them back into the row's unit for display.
            double converted_ingredient_amount = ConversionModel.getAmountFromGrams(ingredientAndAmountList.get(position).amount, ingredientAndAmountList.get(position).unit);
            String unit_display = ingredientAndAmountList.get(position).unitDisplay;

            // attach
            amount.setText(" : " + String.valueOf(converted_ingredient_amount) + " " + unit_display);
            return view;
        }
    }

    /**
     * One shown ingredient line: amount is in grams, unit is the unit it was entered in,
     * unitDisplay is that unit's name, and recipe_ingredient_id stays -1 until the row comes from
     * a stored record.
     */
    private static class IngredientAndAmountRow {
        public Ingredient ingredient;
        public double amount;
        public Unit unit;
        public String unitDisplay;
        public long recipe_ingredient_id = -1; // used for updating existing recipe_ingredient on editing recipe

        // constructor, empty
        public IngredientAndAmountRow() {
        }
    }
}
