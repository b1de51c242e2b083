/*
 * Shows a dialog for choosing an ingredient, a unit and an amount, and reports the choice to the
 * hosting AddRecipe activity. onCreate loads all ingredients, sorted, and all units from the
 * database into adapters. onActivityCreated then binds those adapters to the spinners found in
 * onCreateView, so it depends on both having run first. The spinner listeners keep the unit and
 * ingredient fields current, and the OK handler reads them. When the arguments carry an
 * ingredient_id other than -1, the dialog enters editing mode: it preselects the stored unit and
 * ingredient, shows the stored amount converted from grams, and reports through
 * onIngredientChanged instead of onIngredientAdded.
 */
package com.dordator.dineserve;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.dineserve.data.ConversionModel;
import com.dordator.dineserve.data.DatabaseHelper;
import com.dordator.dineserve.data.Ingredient;
import com.dordator.dineserve.data.Unit;

import java.util.Collections;
import java.util.List;

public class ChooseIngredientDialogFragment extends DialogFragment {

    private Spinner ingredientSpinner;
    private Spinner unitSpinner;
    private 	Button okButton;
    private Button cancelButton;
    private TextView measuredInTextView;
    private EditText amountEditText;
    /**
     * Set only in onActivityCreated when the arguments supply an ingredient id. It picks which
     * AddRecipe callback the OK button calls.
     */
    private boolean editing;
    private Ingredient ingredient;

    /**
     * Amount read from the arguments when editing. setAmount treats it as grams and converts it
     * into the chosen unit for display.
     */
    private double amount;

    private Unit unit;

    private ArrayAdapter<Ingredient> ingredientArrayAdapter;

    private ArrayAdapter<Unit>       unitArrayAdapter;

    /**
     * -1 means a new entry. Any other value read from the arguments switches the dialog to editing
     * mode.
     */
    private long ingredient_id;
    private long unit_id;
    private long recipeingredient_id;
    /**
     * List position read from the "position" argument (default -1) and passed back unchanged to
     * onIngredientChanged.
     */
    private int position;
    public ChooseIngredientDialogFragment() {
        ingredient_id = -1;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_ingredient_to_recipe_dialog, container, false);

        ingredientSpinner = (Spinner) view.findViewById(R.id.ingredient_selection_spinner);
        unitSpinner       = (Spinner) view.findViewById(R.id.unit_selection_spinner);
        measuredInTextView = (TextView) view.findViewById(R.id.measured_in_textview);
        amountEditText     = (EditText) view.findViewById(R.id.amount_edit_text);
        okButton           = (Button) view.findViewById(R.id.ok_button);
        cancelButton       = (Button) view.findViewById(R.id.cancel_button);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Populate spinners
        DatabaseHelper db = new DatabaseHelper(getActivity());
        // Both lists are fetched before the database is closed. The adapters below are built on
        // these lists.
        List<Ingredient> ingredientList = db.getAllIngredients();

        List<Unit> unitList = db.getAllUnits();

        db.closeDB();

        // Uses Ingredient's natural ordering, so the spinner lists ingredients in that order.
        Collections.sort(ingredientList);

        ingredientArrayAdapter = new ArrayAdapter<Ingredient>(getActivity(),android.R.layout.simple_list_item_1, ingredientList);
        unitArrayAdapter       = new ArrayAdapter<Unit>(getActivity(),android.R.layout.simple_list_item_1, unitList);

        // With no ingredients the dialog closes at once, since the OK handler needs a selected
        // ingredient to read its id.
        if (ingredientList != null && ingredientList.size() <= 0) {
            Toast.makeText(getActivity(), "No ingredients exist. Create some to use in a recipe", 4).show();
            dismiss();
        }

    }


    public void onStart() {
        super.onStart();

    }

    /**
     * Writes the unit's name into the amount caption; for example, a unit named cup gives "Amount
     * (in cup)". A null TextView is skipped.
     */
    private void setUnitAndCaption(Unit unit, TextView tv) {
        if (tv != null) {
            String caption = "Amount (in " + unit.getName() + ")";
            tv.setText(caption);
        }
    }

    /**
     * Converts a weight held in grams into argUnit through ConversionModel, then writes the result
     * as text, so the user edits the amount in the displayed unit.
     */
    private void setAmount(double grams, TextView et, Unit argUnit) {
        // Convert amount
        if (et != null) {
            double converted_amount = ConversionModel.getAmountFromGrams(grams, argUnit);
            et.setText(String.valueOf(converted_amount));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be an AddRecipe activity, because the OK handler reports its result
        // through it.
        final AddRecipe parentActivity = ((AddRecipe) getActivity());

         /* Set adapters and selection listeners */
        if (ingredientArrayAdapter != null && ingredientArrayAdapter.getCount() > 0) {
            ingredientSpinner.setAdapter(ingredientArrayAdapter);
        }

        unitSpinner.setAdapter(unitArrayAdapter);

        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Stores the chosen unit for the OK handler and renames the caption to match it.
                unit = ((ArrayAdapter<Unit>)unitSpinner.getAdapter()).getItem(position);
                if (unit != null) {
                    setUnitAndCaption(unit, measuredInTextView);
                }



            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        ingredientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Stores the chosen ingredient; the OK handler sends its id to the activity.
                ingredient = ((ArrayAdapter<Ingredient>)ingredientSpinner.getAdapter()).getItem(position);
                if (ingredient == null) {
                    // We should not be able to do anything with this screen if there are no ingredients to choose from.
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        // Captured so the anonymous click listeners can dismiss this fragment.
        final ChooseIngredientDialogFragment fragment = this;

        // A blank amount, or one that is not a number such as a lone ".", only turns the hint red
        // and keeps the dialog open. Otherwise the amount is reported and the dialog closes.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Check that amount is not blank
                if (amountEditText.length() == 0) {
                    amountEditText.setHintTextColor(getResources().getColor(R.color.red));
                    amountEditText.setHint("Amount");
                } else {
                    // This local shadows the amount field, so what gets reported is the value
                    // typed now, not the one from the arguments.
                    double amount;
                    try {
                        amount = Double.valueOf(amountEditText.getText().toString());
                    } catch (NumberFormatException e) {
                        amountEditText.setText("");
                        amountEditText.setHintTextColor(getResources().getColor(R.color.red));
                        amountEditText.setHint("Amount");
                        return;
                    }
                    // A new entry passes -1 as its recipe-ingredient id. Editing passes the stored
                    // recipe-ingredient id and list position taken from the arguments.
                    if (editing == false)
                        parentActivity.onIngredientAdded(-1, ingredient.getId(), amount, unit.id);
                    else {
                        parentActivity.onIngredientChanged(recipeingredient_id, ingredient.getId(), amount, unit.id, position);
                    }

                    fragment.dismiss();
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.dismiss();
            }
        });

        // Check to see if an ingredient was selected for editing
        if (getArguments() != null) {
            // A missing key yields -1, which keeps the dialog in add mode.
            ingredient_id = getArguments().getLong("ingredient_id", -1);
        }

        // Set the unit id and amount fields if editing
        if (ingredient_id != -1) {
            // These keys are read only when an ingredient id was supplied, and each missing one
            // defaults to -1.
            unit_id = getArguments().getLong("unit_id", -1);
            amount = getArguments().getDouble("amount", -1);
            recipeingredient_id = getArguments().getLong("recipeingredient_id", -1);
            position = getArguments().getInt("position", -1);
            editing = true;
        }

        if (editing == true) {
            // Choose the correct data from adapter to display
            for (int i = 0; i < unitArrayAdapter.getCount(); i++) {
                if (unitArrayAdapter.getItem(i).id == (unit_id)) {
                    unitSpinner.setSelection(i);
                }

            }

            for (int i = 0; i < ingredientArrayAdapter.getCount(); i++) {
                if (ingredientArrayAdapter.getItem(i).getId() == (ingredient_id)) {
                    ingredientSpinner.setSelection(i);
                }
            }

            // Reads the unit straight from the spinner instead of waiting for the selection
            // listener, so the caption and the converted amount use it immediately.
            unit = (Unit) unitSpinner.getSelectedItem();

            setUnitAndCaption(unit, measuredInTextView);
            setAmount(amount, amountEditText, unit);
        }

        getDialog().setTitle("Add Ingredient to Recipe");

    }
}
