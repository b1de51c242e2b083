/*
 * Shows every recipe from the database as an alphabetical list with a letter header before each
 * group, filters it from a search box and reports the chosen recipe id to the host activity.
 * onResume rebuilds the rows, wires the search box and, in single-choice mode, re-selects the
 * stored row. Clicks, search changes and notifyDataChange all work through the same adapter and
 * current_item_position, which is saved across recreation, with -1 meaning no row is chosen yet.
 */
package com.dordator.dineserve;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.dordator.dineserve.data.DatabaseHelper;
import com.dordator.dineserve.data.Recipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecipeListFragment extends Fragment implements ItemList{

    //Parent Activity must  implement this interface
    public interface RecipeSelectedListener {
        /**
         * Receives the chosen recipe's id, or -1 when there are no recipes or a search clears the
         * selection.
         */
        public void onRecipeSelected(long recipe_id);
    }

    private RecipeSelectedListener callback;
    private AlphabetScrollerAdapter adapter;
    private ListView listView;
    private SearchView searchView;
    /**
     * List position of the selected row, counting section headers.
     */
    private int current_item_position = -1;
    /**
     * Applied to the ListView only when the adapter is first created; it also decides whether a
     * resume auto-selects a recipe and whether re-tapping the current row reports it again.
     */
    private int choiceMode = ListView.CHOICE_MODE_SINGLE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            current_item_position = savedInstanceState.getInt("position", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_alphabet, container, false);
        this.listView = (ListView) view.findViewById(R.id.list_view);
        this.searchView = (SearchView) view.findViewById(R.id.search_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host without the interface fails here at attach time rather than at the first
            // selection.
            this.callback = (RecipeSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        // The list must be built before loadItemFromPosition, which reads the adapter to pick the
        // row.
        super.onResume();

        //Setup Recipe List
        setupRecipeList();

        //Setup Search View
        setupSearchView();

        //Load first item on start.
        if (choiceMode == ListView.CHOICE_MODE_SINGLE) loadItemFromPosition();

        // Collapses a search left open and clears its text without submitting, so the box matches
        // the freshly rebuilt, unfiltered list.
        if(searchView !=null  && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position",current_item_position);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;
    }

    /**
     * Must be called before the first onResume to change the ListView's own mode, because that
     * mode is set only when the adapter is created.
     */
    public void setChoiceMode(int choice_mode) {
        this.choiceMode  = choice_mode;
    }

    /**
     * Sort and show recipe list
     */
    public void setupRecipeList() {
        //Sort
        DatabaseHelper db = new DatabaseHelper(getActivity());
        List<Recipe> list = db.getAllRecipes();
        Collections.sort(list);
        List<Row> rowList = convertRecipeListToRows(list);

        // Later calls keep the adapter, click listener and choice mode, and only swap in the new
        // rows.
        if (adapter!=null) {
            adapter.setRows(rowList);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new AlphabetScrollerAdapter();
            adapter.setRows(rowList);
            listView.setItemsCanFocus(true);
            listView.setChoiceMode(choiceMode);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only Item rows select a recipe; taps on section headers are ignored.
                    if(adapter.getItem((int) id) instanceof Item) {
                        // In single-choice mode a tap on the already selected row does nothing;
                        // other modes report every tap.
                        if (current_item_position != position || choiceMode != ListView.CHOICE_MODE_SINGLE) {
                            current_item_position = position;
                            loadItemFromPosition();
                        }
                    }
                }
            });
        }
        db.closeDB();
    }

    /**
     * With a stored position it moves forward past any headers to the next Item, for example from
     * a header at 3 to the recipe at 4, and reports nothing if that runs off the end. With no
     * stored position it picks row 1, the first recipe after the leading header; fewer than two
     * rows is reported as -1.
     */
    private void loadItemFromPosition() {

        //load existing
        if (current_item_position!=-1) {
            //If pointing to a section header, advance one
            if ( adapter.getCount() > current_item_position
                    && !(adapter.getItem(current_item_position) instanceof Item))
                while ( adapter.getCount() > current_item_position && !(adapter.getItem(current_item_position) instanceof  Item)) current_item_position++;

            //Current Position is in adapter range and points to an item
            if (adapter.getCount() > current_item_position && (adapter.getItem(current_item_position) instanceof Item)) {
                Recipe recipe = (Recipe) ((Item) adapter.getItem(current_item_position)).object;
                callback.onRecipeSelected(recipe.id);
                listView.setItemChecked(current_item_position,true);
            }
        }
        else {
            if (adapter.getCount() > 1) {
                Recipe recipe = ((Recipe) ((Item) adapter.getItem(1)).object);
                callback.onRecipeSelected(recipe.id);
                listView.setItemChecked(1,true);
            } else callback.onRecipeSelected(-1); //no recipe
        }
    }

    /**
     * Setup search view and listener that updates search adapter.
     */
    private void setupSearchView() {
        searchView.setFocusable(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the SearchView free to carry on with its default submit
                // handling after filtering.
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                // A non-empty query resets the checked row, because filtered rows no longer match
                // current_item_position. In single-choice mode it also tells the host that no
                // recipe is selected and forgets the position, so tapping the same row selects it.
                if (!newText.isEmpty()) {
                    listView.setItemChecked(-1, true);
                    if (choiceMode == ListView.CHOICE_MODE_SINGLE) {
                        callback.onRecipeSelected(-1);
                        current_item_position = -1;
                    }
                }
                return true;
            }
        });

        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus ends a search: the list is rebuilt from the database without the
                // filter, and the box is collapsed.
                if (!hasFocus) {
                    setupRecipeList();
                    searchView.clearFocus();
                    searchView.setIconified(true);
                }
            }
        });

    }

    /**
     * Convert a sorted recipe list to an list of Rows for the alphabet scroller
     * @param recipeList sorted recipes
     * @return rows with a section header per first letter, or null if the list is empty
     */
    public List<Row> convertRecipeListToRows(List<Recipe> recipeList) {
        //Set Recipes in tree Format
        List<Row> rowList = new ArrayList<Row>();
        // Row 0 is always the first letter's header and row 1 the first recipe, which
        // loadItemFromPosition relies on when no position is stored.
        if (recipeList.size()>0) {
            Section sectionStart = new Section(recipeList.get(0).name.substring(0, 1));
            Item itemStart = new Item(recipeList.get(0).name, recipeList.get(0));

            rowList.add(sectionStart);
            rowList.add(itemStart);

            //ITERATE Through sorted group list
            for (int i = 1; i < recipeList.size(); i++) {
                // Since the input is sorted, a recipe whose first letter does not sort after that
                // of the last row joins the current group. Example: the last row starts with "A"
                // and the next recipe is "Bread"; "A".compareTo("B") is -1, so a "B" Section is
                // added before the Item.
                if (rowList.get(rowList.size() - 1).toString().substring(0, 1).compareTo(recipeList.get(i).name.substring(0, 1)) >= 0) {
                    Item item = new Item(recipeList.get(i).name, recipeList.get(i));
                    rowList.add(item);
                } else {
                    Section section = new Section(recipeList.get(i).name.substring(0, 1));
                    Item item = new Item(recipeList.get(i).name, recipeList.get(i));
                    rowList.add(section);
                    rowList.add(item);
                }
            }
        } else rowList = null;

        return rowList;
    }

    @Override
    public void notifyDataChange() {
        // Rebuilds from the database, then re-selects the stored position, moving past a header if
        // the rows have shifted onto one.
        setupRecipeList();
        loadItemFromPosition();
    }
}
