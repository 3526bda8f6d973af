/*
 * Lists categories in a three-column grid. With a network, a background task posts a
 * "get_category" request and parses each "HD_WALLPAPER" entry with HomeLoadTask.parseCategory.
 * Back on the UI thread, a non-empty result replaces the local category table; without a network,
 * that table is read instead. Both paths end in showCategories, which refills the single list the
 * adapter holds. A tap turns the position into a category id through the adapter and opens
 * CategoryWallsFragment through MainActivity.openSection, and the search box filters the adapter
 * as the text changes.
 */
package com.synevan.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synevan.adapter.CategoryListAdapter;
import com.synevan.asynctask.HomeLoadTask;
import com.synevan.baldiclass.MainActivity;
import com.synevan.baldiclass.R;
import com.synevan.model.Category;
import com.synevan.utils.ActivityHelper;
import com.synevan.utils.AppState;
import com.synevan.utils.HttpClient;
import com.synevan.utils.RecyclerItemClickListener;
import com.synevan.utils.WallpaperDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Every category, from the server (kept in the "cat" table) or offline from that table, with a
 * name filter; a tap opens that category's wallpapers.
 */
public class CategoriesFragment extends Fragment {
    /**
     * The adapter holds this list by reference, so showCategories refills it in place instead of
     * replacing it.
     */
    private final ArrayList<Category> categories = new ArrayList<>();
    private CategoryListAdapter adapter;
    private WallpaperDatabase database;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        // The shared wallpaper layout's colour bar and progress bar are not used for categories.
        view.findViewById(R.id.layout_colors).setVisibility(View.GONE);
        view.findViewById(R.id.pb_wall).setVisibility(View.GONE);
        emptyText = view.findViewById(R.id.tv_empty_wall);
        database = new WallpaperDatabase(getActivity());
        RecyclerView recyclerView = view.findViewById(R.id.rv_wall);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new CategoryListAdapter(getActivity(), categories);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter maps the tapped position to an id, and openCategory then searches
                // this list for that id.
                openCategory(adapter.getCategoryId(position));
            }
        }));
        final ActivityHelper helper = new ActivityHelper(getActivity());
        if (helper.isNetworkAvailable()) {
            new AsyncTask<String, String, ArrayList<Category>>() {
                @Override
                protected ArrayList<Category> doInBackground(String... params) {
                    ArrayList<Category> loaded = new ArrayList<>();
                    try {
                        // Only the action name and page 0 are filled in; every other request field
                        // is an empty string.
                        JSONArray items = new JSONObject(HttpClient.post(AppState.serverUrl, helper.buildRequest("get_category",
                                0, "", "", "", "", "", "", "", "", "", "", "", ""))).getJSONArray("HD_WALLPAPER");
                        for (int i = 0; i < items.length(); i++) {
                            loaded.add(HomeLoadTask.parseCategory(items.getJSONObject(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return loaded;
                }

                @Override
                protected void onPostExecute(ArrayList<Category> loaded) {
                    // The stored table is replaced only when something loaded, so a failed fetch
                    // keeps the previous offline copy, though the empty result is still shown.
                    if (!loaded.isEmpty()) {
                        database.clearCategories();
                        for (Category category : loaded) {
                            database.insertCategory(category);
                        }
                    }
                    showCategories(loaded);
                }
            }.execute();
        } else {
            // Offline, the grid shows whatever the last successful fetch stored.
            showCategories(database.getCategories());
        }
        setHasOptionsMenu(true);
        return view;
    }

    private void showCategories(ArrayList<Category> loaded) {
        categories.clear();
        categories.addAll(loaded);
        adapter.notifyDataSetChanged();
        // The empty-state text appears when no categories are held, for example after a failed
        // fetch with nothing stored.
        emptyText.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A linear search by id; when no category matches, nothing opens. The new fragment receives
     * cid, cname and from as arguments.
     */
    private void openCategory(String cid) {
        for (Category category : categories) {
            if (category.getId().equals(cid)) {
                CategoryWallsFragment fragment = new CategoryWallsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("cid", cid);
                bundle.putString("cname", category.getName());
                bundle.putString("from", getString(R.string.categories));
                fragment.setArguments(bundle);
                ((MainActivity) getActivity()).openSection(fragment, category.getName());
                return;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Existing items are cleared so that only the search menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // happens on each text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }
}
