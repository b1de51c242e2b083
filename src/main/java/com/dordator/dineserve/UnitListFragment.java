/*
 * Lists every unit from the database under a Volumetric header and a Mass header, and reports the
 * id of a tapped unit to the host activity, which must implement OnUnitSelected. The rows are
 * built once in onCreate and handed to a private adapter whose own Section and Item classes mark
 * headers as disabled, so only unit rows can be clicked.
 */
package com.dordator.dineserve;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.dineserve.data.DatabaseHelper;
import com.dordator.dineserve.data.Unit;

import java.util.ArrayList;
import java.util.List;

public class UnitListFragment extends ListFragment {

   
    private UnitAdapter unitArrayAdapter;
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	List rows = new ArrayList<Row>();
    	List<Unit> unitList;
    	DatabaseHelper db;
    	boolean reachedNonVolumetric=false;
    	
        //Get all units from database
        db = new DatabaseHelper(this.getActivity());
    	unitList=db.getAllUnits();   	
    	// The units are fully read into a list, so the database is closed before the rows are
    	// built.
    	db.closeDB();
    	unitArrayAdapter = new UnitAdapter();    	  
    	
    	rows.add(0, new Section("Volumetric"));
    	
    	int i = 0;
    	// Expects the volumetric units first: the first non-volumetric unit opens the Mass header,
    	// and every unit after it goes under Mass whatever its type. Example: cup, gram, litre
    	// (volumetric, mass, volumetric) give Volumetric, cup, Mass, gram, litre. The Volumetric
    	// header is added even when the list is empty.
    	while(i < unitList.size()) {
    		if (unitList.get(i).isVolumetric() || reachedNonVolumetric) {
    			rows.add(new Item(unitList.get(i).getName(), unitList.get(i)));
    		}
    		else {
    			rows.add(new Section("Mass"));
    			rows.add(new Item(unitList.get(i).getName(), unitList.get(i)));
    			reachedNonVolumetric=true;
    		}
    		i++;
    	}

        unitArrayAdapter.setRows(rows);
    	
    	
        setListAdapter(unitArrayAdapter);
    }

    //Parent Activity must  implement this interface
 

    private OnUnitSelected callback;

    public interface OnUnitSelected{
    	public void onUnitSelected(long unit_id);
    }

  
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.callback = (OnUnitSelected) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnUnitSelected");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	// getItemId returns the position, so id indexes the rows directly.
    	Object selectedItem = getListAdapter().getItem((int) id);
        // Headers are disabled through isEnabled, but this type check still keeps a header from
        // being cast to Item.
        if (selectedItem instanceof Item) {
            Unit unit = (Unit) ((Item) selectedItem).getObject();
            this.callback.onUnitSelected(unit.getId());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;
    }


    
    /**
     * isEnabled is set by each subclass constructor and read by the adapter's isEnabled: false for
     * headers, true for units.
     */
    private abstract static class Row{ public boolean isEnabled; public abstract boolean isItemEnabled(); }

    private static final class Section extends Row{
        public final String text;
        public Section(String title) {
        	this.text = title;
        	this.isEnabled = false;
        }
        
        @Override
        public boolean isItemEnabled() {
			return this.isEnabled;
        }
    }

    private static final class Item extends Row{
        public final String text;
        public final Object object;

        public Item(String text, Object object) {
            this.text = text;
            this.object = object;
            this.isEnabled=true;
        }
        
        public Object getObject() {
        	return object;
        }

		@Override
		public boolean isItemEnabled() {
			return this.isEnabled;
		}
    }
	private class UnitAdapter extends BaseAdapter {
		private List rows;
		
		public void setRows(List rowList) {
			rows = rowList;
		}

		@Override
		public boolean isEnabled (int position) {
			return getItem(position).isItemEnabled();
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Row getItem(int i) {
			return (Row) rows.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
		
		@Override
		public int getViewTypeCount() {
			// Two layouts are used: row_item for units and row_header for headers.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// ListView treats -1 as an ignored type, so header views are not recycled, while unit
			// rows share type 0 and may reuse a convertView.
			return getItem(position) instanceof Section ? -1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// A reused view of type 0 always came from row_item, so only its text needs setting.
			if (getItemViewType(position) == 0) { // Item

				if (view == null)
					view = ((LayoutInflater) parent.getContext(). getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.row_item, parent, false);
				
				Item item = (Item) getItem(position);
				
				TextView textView = (TextView) view.findViewById(R.id.row_item_name);
				textView.setText(item.text);

			} else { // Section

				if (view == null)
					view = ((LayoutInflater) parent.getContext(). getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.row_header, parent, false);
				
				Section section = (Section) getItem(position);

				TextView textView = (TextView) view.findViewById(R.id.textView1);
				textView.setText(section.text);
			}

			return view;
		}
		
    }
}
