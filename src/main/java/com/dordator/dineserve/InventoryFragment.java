/*
 * Shows the inventory history of one ingredient. updateInventoryIngredient reads the ingredient
 * and its Inventory entries from DatabaseHelper, looks up each entry's Unit name, and hands the
 * list to a private read-only adapter that renders a timestamp and an amount with its unit per
 * row. An id of -1 hides the detail layout instead. Because it touches the views found in
 * onCreateView, it can only be called once the view exists.
 */
package com.dordator.dineserve;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.dineserve.data.DatabaseHelper;
import com.dordator.dineserve.data.Ingredient;
import com.dordator.dineserve.data.Inventory;
import com.dordator.dineserve.data.Unit;

import java.util.List;

public class InventoryFragment extends Fragment {
    private TextView nameTextView;
    private TextView inventoryCaptionsTextView;

    private Ingredient currentIngredient;
    private InventoryCountAdapter inventoryArrayAdapter;

    private ListView inventoryCountListView;
    private LinearLayout linearLayout1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_inventory_item, container, false);
        nameTextView = (TextView) view.findViewById(R.id.inventory_ingredient_name);
        inventoryCaptionsTextView = (TextView) view.findViewById(R.id.inventory_counts_caption);
        inventoryCountListView = (ListView) view.findViewById(R.id.item_count);

        linearLayout1   = (LinearLayout) view.findViewById(R.id.linearLayout1);

        //no ingredient selected
        if (currentIngredient == null) {
            // currentIngredient outlives the view, so a rebuilt view after an ingredient was
            // loaded gets neither this placeholder nor a name until the next update.
            nameTextView.setText("Choose an item on the left.");
        }
        return view;
    }


    public void updateInventoryIngredient(long ingredient_id) {
        // Restores full opacity on each call, since a previous ingredient with no entries may have
        // left the caption dimmed.
        inventoryCaptionsTextView.setAlpha(1);
        if (ingredient_id == -1) {
            // INVISIBLE keeps the layout's space and its old rows; only the visibility changes.
            linearLayout1.setVisibility(View.INVISIBLE);
        } else {
            linearLayout1.setVisibility(View.VISIBLE);
            //setup the new list of inventory
            DatabaseHelper db = new DatabaseHelper(getActivity());
            currentIngredient = db.getIngredient(ingredient_id);

            //add in the new things
            nameTextView.setText(currentIngredient.getName());
            List<Inventory> inventories = db.getInventoryForIngredientId(currentIngredient.getId());
            if (inventories.size() > 0) {
                for (int i = 0; i < inventories.size(); i++) {
                    // One unit lookup per entry; the name is stored on the entry so getView can
                    // print it without database access.
                    Unit unit = db.getUnit(inventories.get(i).getUnit_id());
                    inventories.get(i).setDisplay_unit_label(unit.getName());
                }
            }

            // Each ingredient gets a new adapter rather than reusing setRows.
            inventoryArrayAdapter = new InventoryCountAdapter(inventories);
            inventoryCountListView.setAdapter(inventoryArrayAdapter);

            if (inventoryArrayAdapter.getCount() <= 0) {
                // Dims the caption to a quarter opacity when the ingredient has no entries.
                inventoryCaptionsTextView.setAlpha((float) 0.25);
            }
            db.closeDB();
        }
    }

    private class InventoryCountAdapter extends BaseAdapter {
        private List<Inventory> rows;

        public void setRows(List newRows) {
            rows = newRows;
        }

        public InventoryCountAdapter(List inventoryList) {
            rows = inventoryList;
        }

        public boolean isEnabled(int position) {
            return false;
        } //makes it unselectable and unclickable

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Inventory getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index serves as the id.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses a recycled row view when the ListView offers one, and inflates list_v only
            // otherwise.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_v, parent, false);
            }

            final Inventory row = getItem(position);
            final TextView dateTextView = (TextView) view.findViewById(R.id.date);

            dateTextView.setText(row.getTimeStamp());
            final TextView countTextView = (TextView) view.findViewById(R.id.count);
            // The amount text and the unit label are joined with a single space.
            countTextView.setText(String.valueOf(row.getAmount()) + " " + row.getDisplay_unit_label());

            return view;


        }

    }
}
