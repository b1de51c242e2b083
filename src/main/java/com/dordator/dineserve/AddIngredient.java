/*
 * Creates or edits one ingredient record. onCreate loads all units into a spinner. When the intent
 * carries INGREDIENT_ID, it fills the name, notes, unit, price and image from the stored
 * ingredient and sets the editing flag. The save action runs doneButtonPressed, which validates
 * the name, converts the entered price to a base price through ConversionModel, then inserts or
 * updates the row and tracks the event in Mixpanel. A camera photo's URI is held until save.
 * Delete goes through a confirmation dialog fragment that calls back into this activity.
 */
package com.dordator.dineserve;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.dineserve.data.ConversionModel;
import com.dordator.dineserve.data.DatabaseHelper;
import com.dordator.dineserve.data.Ingredient;
import com.dordator.dineserve.data.Unit;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class AddIngredient extends Activity {

	private EditText nameEditText;
	private EditText notesEditText;
	private EditText priceEditText;
	private Spinner unitSpinner;
	private TextView priceLabelTextView;
	private TextView addPhotoTextView;
	private ImageView ingredientImage;
	/**
	 * Comes from the database in edit mode or is a fresh Ingredient in add mode; doneButtonPressed
	 * fills it and deleteIngredient removes it.
	 */
	private Ingredient currentIngredient;
	/**
	 * Becomes true only at the end of the edit branch in onCreate; it decides update versus
	 * insert, whether the delete menu item shows and whether save returns an EDITED extra.
	 */
	private boolean editing = false;
	/**
	 * Stays null unless a camera photo arrived, so saving without a new photo keeps the
	 * ingredient's existing image_uri.
	 */
	private String imageUriString;
	private ImageLoader imageLoader;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_ingredient);
		if (getResources().getBoolean(R.bool.portrait_only)) {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);

		nameEditText = (EditText)findViewById(R.id.nameEditText);
		notesEditText = (EditText)findViewById(R.id.noteEditText);
		unitSpinner = (Spinner)findViewById(R.id.spinner);
		priceLabelTextView = (TextView)findViewById(R.id.price_label);
		priceEditText = (EditText)findViewById(R.id.price);
		ingredientImage = (ImageView)findViewById(R.id.imageView);
		addPhotoTextView = (TextView)findViewById(R.id.textView2);

		// Units are read once and the helper is closed before the adapter is built; the spinner
		// holds the Unit objects themselves, which is why getSelectedItem can be cast to Unit.
		DatabaseHelper db = new DatabaseHelper(this);
		List<Unit> units = db.getAllUnits();
		db.closeDB();
		ArrayAdapter<Unit> arrayAdapter = new ArrayAdapter<Unit>(this, android.R.layout.simple_spinner_item, units);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		unitSpinner.setAdapter(arrayAdapter);
		
	
		unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
	            Unit selectedUnit = (Unit)unitSpinner.getItemAtPosition(i);
	            // The label follows the unit; for a unit named "kg" it reads "per kg". The
	            // selection made later in onCreate also triggers this.
	            priceLabelTextView.setText("per "+ selectedUnit.getName());
	            
	        }
	        
	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	            
	        }
	    });
		
		// Tapping either the image or the add-photo text starts the same camera request.
		ingredientImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchCamera();
				
			}
		});
		
		addPhotoTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchCamera();
				
			}
			
		});
		imageLoader = ImageLoader.getInstance();

		//See if the ingredient id is passed to the activity
		long id = getIntent().getLongExtra("INGREDIENT_ID", -1);
		
		// If not, we are creating a new ingredient item
		if (id == -1) {
			// Add mode, reached when the extra is absent and the -1 default comes back.
			currentIngredient = new Ingredient();

			setTitle("Add New Ingredient");
			
			// Preselects the unit with one fixed UUID; the loop has no break, so the last match
			// wins, and with no match the spinner stays on its first item.
			for(int i =0; i<arrayAdapter.getCount(); i++){
			    if(arrayAdapter.getItem(i).UUID.contentEquals("6fb7bb06-cb17-4bce-9ec8-ab52e0b50f70")){
			        unitSpinner.setSelection(i);
			    }
			}
			
			// A rounded placeholder drawable stands in until a photo is taken.
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.gold_mint);
			ingredientImage.setImageBitmap(Utilities.getRoundedShape(bm));
			
		} else { //We are editing an existing ingredient
			currentIngredient  = db.getIngredient(id);
			Unit unit = db.getUnit(currentIngredient.getUnitID());
			
			nameEditText.setText(currentIngredient.getName());
			notesEditText.setText(currentIngredient.getNotes());
			if(unit != null){
			    // Units are matched by UUID, not object identity, because the looked-up unit and
			    // the adapter's units are separate objects.
			    for(int i =0; i<unitSpinner.getAdapter().getCount(); i++){
			        if(unit.UUID.compareTo(((Unit)unitSpinner.getAdapter().getItem(i)).UUID)==0){
			            unitSpinner.setSelection(i);
			            
			        }
			    }
			}else{
			    Log.w(this.getClass().toString(), "Unit is not being fetched for this ingredient - error occurred in database");
			}
			
			// A stored price of -1 or 0 counts as no price and leaves the field empty.
			if(currentIngredient.price > 0){
			    double converted_price = ConversionModel.getPriceFromIngredientGramsToUnit(currentIngredient, unit);
			    // Rounds to two decimals: 3.14159 becomes round(314.159) = 314, shown as 3.14.
			    priceEditText.setText(Double.toString(Math.round(100*converted_price)/100.0));
	        }
			
			try {
			    if(currentIngredient.image_uri != null){
	                // Loading is asynchronous; when it completes, the listener swaps in the
	                // rounded photo and hides the add-photo text.
	                ImageLoader.getInstance().loadImage(currentIngredient.image_uri, new SimpleImageLoadingListener() {
	                    @Override
	                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                        ingredientImage.setImageBitmap(Utilities.getRoundedShape(loadedImage));
	                        ingredientImage.setVisibility( View.VISIBLE);
	                        addPhotoTextView.setVisibility(View.INVISIBLE);
	                    
	                    }
	                });
			    }else{
			        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.gold_mint);
	                ingredientImage.setImageBitmap(Utilities.getRoundedShape(bm));
			    }
			} catch (Exception e) {
			}
			  

			// Set only after the fields are filled, so the listener and menu see edit mode from
			// here on.
			editing = true;

			setTitle("Back");
			db.closeDB();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int returnValue = -1;
		switch(item.getItemId())
		{
		case android.R.id.home:
			finish();
			break;
		case R.id.save_item:
			// doneButtonPressed returns -1 for an empty name, so the activity stays open showing
			// the red hint.
			returnValue = doneButtonPressed();
			//If the name is empty, don't close out
			if (returnValue == -1) {
				return false;
			}
			
			if (editing)
			{
				Intent returnIntent = new Intent();
				returnIntent.putExtra("EDITED", 1);
				// When hosted inside a parent activity, the result goes to the parent instead.
				if(getParent() == null)
				{
					setResult(RESULT_OK,returnIntent);
				}
				else
				{
					getParent().setResult(RESULT_OK, returnIntent);
				}
			}

			finish();
			break;
		case R.id.delete_item:
			// Only shows the confirmation; deletion happens in the dialog's OK handler.
			FragmentManager fm = getFragmentManager();
			AreYouSureDialogFragment deleteRecipeDialog = new AreYouSureDialogFragment();
			deleteRecipeDialog.show(fm, "doubleCheck");
			break;
		}


		return super.onOptionsItemSelected(item);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_add_item_actionbar, menu);

		// The delete item is visible only when editing is true.
		if (!editing) {
			menu.findItem(R.id.delete_item).setVisible(false);
		} else {
			menu.findItem(R.id.delete_item).setVisible(true);
		}

		return true;
	}

	/**
	 * Returns 0 after storing the ingredient and -1 when the name is empty. Name and notes get
	 * their first character upper-cased before trimming. For example, " basil" stays " basil",
	 * because upper-casing a space changes nothing, then trims to "basil".
	 */
	private int doneButtonPressed() {
		// Get the name from the input box. If it's null or zero-length,
		// don't create a new item.
		String name = nameEditText.getText().toString();
		String notes = notesEditText.getText().toString();
		if ((name != null) && (name.length() > 0)) {
			name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		
		    if(notes !=null && notes.length() > 0){
    			notes = Character.toUpperCase(notes.charAt(0)) + notes.substring(1);
    			Log.w("doneButtonPressed", notes);
		    }
			
		
			double unconverted_price;
			Unit unit = (Unit) unitSpinner.getSelectedItem();

			
			// Add mode always starts from a fresh Ingredient, even if one already exists.
			if ((currentIngredient == null) || (!editing)) {
				currentIngredient = new Ingredient();
			}

			currentIngredient.name = name.trim();
			currentIngredient.notes = notes.trim();
			// Relies on the spinner having a selected Unit.
			currentIngredient.unit_id = unit.getId();
			
			// Replaces the image only when a new photo was taken.
			if(imageUriString != null){
			    currentIngredient.image_uri = imageUriString; 
			}
		
			// An empty field, or text that is not a number such as a lone ".", stores -1, which
			// onCreate treats as no price through its price > 0 check.
			if (priceEditText.length() > 0) {
			    try {
			        unconverted_price = Double.valueOf(priceEditText.getText().toString());
			        // Turns the price per selected unit into the stored base price, which onCreate
			        // converts back with getPriceFromIngredientGramsToUnit.
			        currentIngredient.price = ConversionModel.convertToBasePrice(unconverted_price, unit);
			    } catch (NumberFormatException e) {
			        currentIngredient.price = -1;
			    }
			} else {
			    currentIngredient.price= -1;
			}
			
			MixpanelAPI mMixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
			
			DatabaseHelper db = new DatabaseHelper(this);
			// The editing flag chooses between updating the existing row and inserting a new one,
			// each with its own tracked event name.
			if (editing) {
				db.updateIngredient(currentIngredient);
				mMixpanel.track("Ingredient updated", null);
			} else {
				db.addIngredient(currentIngredient);
				mMixpanel.track("Ingredient added", null);
			}
			db.closeDB();

			mMixpanel.flush();
			return 0;
		} else {
			//Call out that the Name field is required
			nameEditText.setHint("Name required");
			nameEditText.setHintTextColor(getResources().getColor(android.R.color.holo_red_light));
			return -1;
		}
	}

	/**
	 * Static so the framework can recreate it. It reaches its host through getActivity cast to
	 * AddIngredient, so it works only inside this activity.
	 */
	public static class AreYouSureDialogFragment extends DialogFragment {
		private Button cancelButton;
		private Button okButton;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Set the dialog title
			getDialog().setTitle("Delete Ingredient");

			// Inflate the layout for the fragment
			View view = inflater.inflate(R.layout.are_you_sure_dialog_fragment, container, false);
			// Buttons are found here, and their listeners are attached in onActivityCreated.
			cancelButton = (Button) view.findViewById(R.id.cancel_button);
			okButton = (Button) view.findViewById(R.id.ok_button);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// Captured so the anonymous listener can dismiss this dialog.
			final DialogFragment fragment = this;

			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					fragment.dismiss();
				}
			});

			okButton.setOnClickListener(new View.OnClickListener() {

				// Deletes first, then closes with a DELETED result, so the caller sees the row
				// already gone.
				@Override
				public void onClick(View v) {
					((AddIngredient)getActivity()).deleteIngredient();
					((AddIngredient)getActivity()).closeActivityWithDelete();
				}
			});
		}

	}

	/**
	 * Reports DELETED = 1 with RESULT_OK, to the parent when embedded, then finishes.
	 */
	private void closeActivityWithDelete() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("DELETED", 1);
		if(getParent() == null)
		{
			setResult(RESULT_OK,returnIntent);
		}
		else
		{
			getParent().setResult(RESULT_OK, returnIntent);
		}
		finish();
	}

	/**
	 * Package-private so the dialog fragment can call it; does nothing to the database when there
	 * is no current ingredient.
	 */
	void deleteIngredient() {
		DatabaseHelper db = new DatabaseHelper(this);
		if (currentIngredient != null) {
			db.deleteIngredient(currentIngredient);
		} 
		db.closeDB();
	}
	
	/**
	 * Only remembers the URI and updates the preview. The URI reaches the ingredient only when the
	 * user saves. A null intent, or a result with neither a URI nor a picture, ends in the catch
	 * and shows a toast.
	 */
	private void updateIngredientImage(Intent data) {
        try {
            Uri imageUri = Utilities.getPhotoUri(this, data);
            imageUriString = imageUri.toString();

            imageLoader.loadImage(imageUriString,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            ingredientImage.setImageBitmap(Utilities
                                    .getRoundedShape(loadedImage));
                            addPhotoTextView.setVisibility(View.INVISIBLE);

                        }
                    });
        } catch (Exception e) {
            Toast.makeText(this, "Couldn't save image.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Request code 100 must match the check in onActivityResult.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled captures and other request codes are ignored.
        if( resultCode == RESULT_OK && requestCode == 100) {
            updateIngredientImage(data);
        }
    
    }

}
