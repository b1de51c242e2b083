/*
 * Lists every ingredient from DatabaseHelper in a plain ArrayAdapter, each row showing the
 * ingredient's toString. A tap stores that ingredient and sends its id to the host activity, which
 * must implement OnInventoryItemSelected.
 */
package com.dordator.dineserve;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dordator.dineserve.data.DatabaseHelper;
import com.dordator.dineserve.data.Ingredient;

import java.util.List;

public class InventoryListFragment extends ListFragment implements ItemList {
    OnInventoryItemSelected callback;
    public Ingredient currentIngredient;
    private ArrayAdapter<Ingredient> adapter;

    public interface OnInventoryItemSelected {
        public void onItemSelected(long id);
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The list is loaded only here, and notifyDataChange does nothing, so later database
        // changes are not shown.
        setupIngredientList();
    }

    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // ArrayAdapter reports the position as the id, so this picks the tapped ingredient.
        currentIngredient = (Ingredient) getListAdapter().getItem((int) id);

        callback.onItemSelected(currentIngredient.getId());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //needed to modify ActionBar
        setHasOptionsMenu(true);
    }

    public void setupIngredientList(){
        DatabaseHelper db = new DatabaseHelper(getActivity());
        int layout = android.R.layout.simple_list_item_1;
        List<Ingredient> ingredients = db.getAllIngredients();
        // The ingredients are already read into memory, so the database is closed before the
        // adapter is built.
        db.closeDB();

        adapter = new ArrayAdapter<Ingredient>(getActivity(), layout, ingredients);
        setListAdapter(adapter);
    }
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (OnInventoryItemSelected) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnInventoryItemSelected");
        }
    }

    public Ingredient getCurrentIngredient(){
        return currentIngredient;
    }

    @Override
    public void notifyDataChange() {
    }
}
