/*
 * Backs a ListView with a flat list of Row values in which each Section header comes before its
 * Item rows. allRows holds the full list from setRows and rows holds what is shown. The single
 * filter walks allRows on a worker thread, and publishResults points rows at the new list, so
 * getCount, getItem and getView always read rows.
 */
package com.dordator.dineserve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows Section and Item rows: items from row_item, letter headers from row_header. The filter
 * keeps the items whose text contains the typed text, each under its header; an empty text shows
 * every row again.
 */
public class AlphabetScrollerAdapter extends BaseAdapter implements Filterable {
    /**
     * Each filter pass starts from here, so widening the text again brings back rows an earlier
     * pass dropped.
     */
    private List<Row> allRows = new ArrayList<Row>();
    private List<Row> rows = allRows;
    private Filter filter;

    /**
     * null means no rows.
     */
    public void setRows(List<Row> rowList) {
        // The caller's list itself is kept, and any filtered view is dropped.
        allRows = rowList == null ? new ArrayList<Row>() : rowList;
        rows = allRows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Row getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position) instanceof Item;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 for items and 1 for headers; getViewTypeCount must cover both, since a ListView
        // recycles a convertView only into rows of the same type.
        return getItem(position) instanceof Section ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A non-null convertView has this row's type, so it came from the same layout.
        if (getItemViewType(position) == 0) { // Item
            if (view == null)
                view = inflater.inflate(R.layout.row_item, parent, false);
            ((TextView) view.findViewById(R.id.row_item_name)).setText(getItem(position).toString());
        } else { // Section
            if (view == null)
                view = inflater.inflate(R.layout.row_header, parent, false);
            ((TextView) view.findViewById(R.id.textView1)).setText(getItem(position).toString());
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        // One filter for the adapter, so that each new text replaces the one still pending.
        if (filter != null) return filter;
        filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint counts as empty; trimming and lower-casing make "SA " match
                // Sage and Salt.
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase();
                List<Row> filtered = new ArrayList<Row>();
                // This holds the latest header not yet written: "sa" over G, Garlic, S, Sage, Salt
                // gives S, Sage, Salt, and G is dropped because none of its items match.
                Section section = null;
                for (Row row : allRows) {
                    if (row instanceof Section) {
                        section = (Section) row;
                    } else if (row.toString().toLowerCase().contains(query)) {
                        // The header goes in once, before its first matching item.
                        if (section != null) {
                            filtered.add(section);
                            section = null;
                        }
                        filtered.add(row);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This runs on the main thread after performFiltering, which is where the list
                // reads rows.
                rows = (List<Row>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }
}
