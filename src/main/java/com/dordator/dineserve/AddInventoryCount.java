/*
 * Records an inventory count for one ingredient. onCreate reads INGREDIENT_ID, loads the
 * ingredient and its unit, and shows their names. On save, saveCount parses the entered amount and
 * stores an Inventory row stamped with the current date-time text and the ingredient and unit ids.
 * It also tracks the count in Mixpanel, after which the activity returns RESULT_OK with
 * new_inventory = true. Without an id the activity backs out at once.
 */
package com.dordator.dineserve;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.dordator.dineserve.data.DatabaseHelper;
import com.dordator.dineserve.data.Ingredient;
import com.dordator.dineserve.data.Inventory;
import com.dordator.dineserve.data.Unit;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.DateFormat;
import java.util.Date;

public class AddInventoryCount extends Activity {
	private EditText inventoryCountEditText;
	private TextView errorNotification;
	/**
	 * Both stay null when the id is missing or a database lookup returns nothing.
	 */
	private Ingredient currentIngredient;
	private Unit currentUnit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_inventory_count);

		DatabaseHelper db = new DatabaseHelper(this);

		inventoryCountEditText = (EditText) findViewById(R.id.inventory_counter_edit_text);
		TextView ingredientNameTextView = (TextView) findViewById(R.id.inventory_ingredient_add_count_name);
		TextView unitNameTextView = (TextView) findViewById(R.id.unit_display);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		if (getResources().getBoolean(R.bool.portrait_only)) {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Get the ingredient ID from the intent
		long id = getIntent().getLongExtra("INGREDIENT_ID", -1);
		// No id: logs and calls onBackPressed; closeDB below still runs.
		if (id == -1) {
			Log.w(this.getClass().toString(),"unable to fetch ingredient. Passed id: " + id);
			onBackPressed();
		} else {

			currentIngredient = db.getIngredient(id);

			if (currentIngredient != null) {
				currentUnit = db.getUnit(currentIngredient.getUnitID());
				inventoryCountEditText.setHint("Amount (required)");
				ingredientNameTextView.setText(currentIngredient.getName());
			}

			// The unit label is filled only when the unit lookup succeeded.
			if (currentUnit != null) {
				unitNameTextView.setText("In " + currentUnit.getName());
			}

		}
		db.closeDB();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_add_without_delete_actionbar,
				menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Defaults to true, so menu items not handled below still report handled.
		boolean returnValue = true;
		int statusCode;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			returnValue = true;
			break;
		case R.id.save_item:
			statusCode = saveCount();
			if (statusCode != -1) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("new_inventory", true);
				setResult(RESULT_OK, returnIntent);
				finish();
				returnValue = true;
			} else {
				// False keeps the activity open for the user to correct the amount.
				returnValue = false;
			}
			break;
		}

		return returnValue;
	}
	
	/**
	 * This function builds an Inventory object from the information in the EditText 
	 * and the date as retrieved from the 
	 * DateFormat.getDateTimeInstance().format(new Date()); 
	 * function using the Ingredient and Unit id's available.
	 * @return -1 if exception was triggered or the EditText box is empty. Returns 0
	 * if completed successfully.
	 */
	public int saveCount() {
		// An empty field turns the hint red and stores nothing.
		if (inventoryCountEditText.length() <= 0) {
			inventoryCountEditText.setHintTextColor(getResources().getColor(R.color.red));
			return -1;
		}
		try {
			// Accepts text such as "2.5"; a lone "." throws and ends in the catch.
			double amount = Double.parseDouble(inventoryCountEditText.getText().toString());
			DateFormat dateFormat = DateFormat.getDateTimeInstance();
			// The time is stored as locale-formatted text, not as a numeric timestamp.
			String currentDateTimeString = dateFormat.format(new Date());
			Inventory inventory = new Inventory(amount, currentDateTimeString, currentIngredient.getId(), currentUnit.getId());
			DatabaseHelper database = new DatabaseHelper(this);
			database.addInventory(inventory);
			database.closeDB();
			MixpanelAPI mMixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
			mMixpanel.track("Inventory counted", null);
			mMixpanel.flush();
			return 0;
		} catch (NumberFormatException exception) {
			// Unparseable input replaces the field's text with this message and returns -1, so
			// save does not close the activity.
			inventoryCountEditText.setText("An internal error occurred, please relaunch the app.");
			return -1;
		}
	}

}
