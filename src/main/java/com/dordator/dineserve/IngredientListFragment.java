/*
 * Shows every ingredient from DatabaseHelper as an alphabetical list split by letter headers, with
 * a SearchView that filters it, and reports the chosen ingredient id to the host activity through
 * OnIngredientSelected, using -1 for no selection. setupIngredientList sorts the ingredients,
 * turns them into Section and Item rows, and builds or refreshes the adapter; loadItemFromPosition
 * then resolves current_item_position to an Item and notifies the host. The position survives
 * recreation under the "curChoice" bundle key. onResume must run setupIngredientList before
 * setupSearchView and the selection step, because both use the adapter it creates.
 */
package com.dordator.dineserve;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.dordator.dineserve.data.DatabaseHelper;
import com.dordator.dineserve.data.Ingredient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IngredientListFragment extends Fragment implements ItemList {
    /**
     * Set in onAttach; attaching fails with ClassCastException unless the host activity implements
     * OnIngredientSelected.
     */
    OnIngredientSelected callback;
    public LinearLayout container;
    private AlphabetScrollerAdapter adapter;
    private ListView listView;
    private SearchView searchView;
    /**
     * The ListView reads this only when it is first wired in setupIngredientList, so setChoiceMode
     * reaches it only if called before the first onResume; it also decides whether the selection
     * is reloaded on resume and cleared on search.
     */
    private int choiceMode = ListView.CHOICE_MODE_SINGLE;
    /**
     * Adapter row index of the selection, header rows included; -1 means nothing chosen.
     */
    private int current_item_position = -1;

    public interface OnIngredientSelected {
        public void onIngredientSelected(long id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_alphabet, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        searchView = (SearchView) view.findViewById(R.id.search_view);
        return view;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            //restore the previously chosen position
            current_item_position = savedInstanceState.getInt("curChoice", -1);
        }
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
            callback = (OnIngredientSelected) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnIngredientSelected");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", current_item_position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds or refreshes the adapter first, since setupSearchView's listeners and
        // loadItemFromPosition both dereference it.
        setupIngredientList();
        setupSearchView();
        if (choiceMode == ListView.CHOICE_MODE_SINGLE) {
            loadItemFromPosition();
        }

        //If the search view is expanded, clear its text and collapse it
        if (searchView != null) {
            if (!searchView.isIconified()) {
                searchView.setQuery("", false);
                searchView.setIconified(true);
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setChoiceMode(int choice_mode) {
        choiceMode = choice_mode;
    }

    public void setupIngredientList() {
        DatabaseHelper db = new DatabaseHelper(getActivity());
        List<Ingredient> ingredients = db.getAllIngredients();

        // The sort is what makes the grouping in convertIngredientListToRows work, because that
        // method opens a new section only when the first letter rises.
        Collections.sort(ingredients);

        // An empty database drops any saved position, so loadItemFromPosition does not walk a
        // stale index.
        if (ingredients.size() <= 0) {
            current_item_position = -1;
        }

        if (adapter != null) {
            // On later calls only the rows change, and the listener, choice mode and adapter
            // instance stay as first set; with no ingredients the rows passed are null.
            adapter.setRows(convertIngredientListToRows(ingredients));
            //tell the adapter to change all the data in it
            adapter.notifyDataSetChanged();
        } else {
            adapter = new AlphabetScrollerAdapter();
            adapter.setRows(convertIngredientListToRows(ingredients));

            listView.setItemsCanFocus(true);
            //some might want multi choice (they'll set this), but we always want single to be chosen at first
            listView.setChoiceMode(choiceMode);
            listView.setAdapter(adapter);
            //click anywhere
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if ((adapter.getItem((int) id) instanceof Item)) {
                        // In single mode a tap on the row already chosen does nothing, while in
                        // any other mode every tap on an item reloads and notifies the host.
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
     * Resolves the selection and pushes it to the host. A saved position that now lands on a
     * header moves forward to the next Item, so 3 becomes 4 when row 4 is an Item; running past
     * the last row sends -1 and resets the position. With no saved position and at least two rows,
     * index 1 is chosen, because the rows always start with a header followed by an item.
     * current_item_position stays -1 in that branch, so a later tap on that row still counts as a
     * change.
     */
    private void loadItemFromPosition() {
        if (current_item_position != -1) {
            //skip section headers until an item is found
            while (adapter.getCount() > current_item_position
                    && !(adapter.getItem(current_item_position) instanceof Item)) {
                current_item_position++;
            }
            //populate it
            if (adapter.getCount() > current_item_position && adapter.getItem(current_item_position) instanceof Item) {
                Ingredient selectedIngredient = (Ingredient) ((Item) adapter.getItem(current_item_position)).object;
                callback.onIngredientSelected(selectedIngredient.getId());
                listView.setItemChecked(current_item_position, true);
            } else {
                //don't populate anything
                callback.onIngredientSelected(-1L);
                current_item_position = -1;
            }
        } else if (adapter.getCount() > 1) {
            //automatically select first item
            Ingredient selectedIngredient = (Ingredient) ((Item) adapter.getItem(1)).object;
            callback.onIngredientSelected(selectedIngredient.id);
            listView.setItemChecked(1, true);
        }
    }

    /**
     * Must run after setupIngredientList, as both listeners call into the adapter; each call on
     * resume replaces the listeners set before.
     */
    public void setupSearchView() {
        searchView.setFocusable(true);
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // perform query here
                adapter.getFilter().filter(query);
                // Returning false leaves the submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke; an empty string is also filtered but leaves
                // the checked row alone.
                adapter.getFilter().filter(newText);
                if (!newText.isEmpty()) {
                    //unselect everything
                    listView.setItemChecked(-1, true);
                    //unless we are in multi mode then leave it
                    if (choiceMode == ListView.CHOICE_MODE_SINGLE) {
                        // Tells the host nothing is selected while a non-empty filter is active,
                        // and forgets the position, so tapping the same row again selects it.
                        callback.onIngredientSelected(-1);
                        current_item_position = -1;
                    }
                }
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search replaces the rows with a fresh read from the database.
                setupIngredientList();
                return false;
            }
        });


    }

    /**
     * Each name must be non-empty, because its first character is taken with substring(0, 1); an
     * empty list returns null rather than an empty list.
     */
    public List<Row> convertIngredientListToRows(List<Ingredient> list) {
        List<Row> rows = new ArrayList<Row>();

        if (list.size() > 0) {
            // The first row is always a Section and the second always an Item, which
            // loadItemFromPosition relies on when it auto-selects index 1.
            Section currentsection = new Section(list.get(0).getName().substring(0, 1));
            Item currentItem = new Item(list.get(0).getName(), list.get(0));
            rows.add(currentsection);
            rows.add(currentItem);
            for (int i = 1; i < list.size(); i++) {
                // A new Section opens only when the next name's first character sorts strictly
                // after the first character of the previous row's toString; compareTo is
                // case-sensitive, and with sorted input an equal letter joins the current section.
                if (rows.get(rows.size() - 1).toString().substring(0, 1).compareTo(list.get(i).getName().substring(0, 1)) < 0) {
                    Section section = new Section(list.get(i).getName().substring(0, 1));
                    Item item = new Item(list.get(i).getName(), list.get(i));
                    rows.add(section);
                    rows.add(item);

                } else {
                    Item item = new Item(list.get(i).getName(), list.get(i));
                    rows.add(item);
                }
            }
        } else {
            rows = null;
        }
        return rows;
    }

    @Override
    public void notifyDataChange() {
        // Refresh first, so loadItemFromPosition checks the saved position against the updated
        // rows.
        setupIngredientList();
        loadItemFromPosition();
    }

    /**
     * Reads the ListView's checked row rather than current_item_position; a checked header fails
     * the cast to Item, and any exception in the lookup yields null.
     */
    public Ingredient getCurrentIngredient() {
        Ingredient ingredient;
        //safety around the null set
        try {
            int position = listView.getCheckedItemPosition();
            Item item = (Item) listView.getAdapter().getItem(position);
            ingredient = (Ingredient) item.object;
        } catch (Exception e) {
            ingredient = null;
        }
        return ingredient;
    }
}
