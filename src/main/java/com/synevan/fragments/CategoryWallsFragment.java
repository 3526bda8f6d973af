/*
 * Shows one category's wallpapers page by page in a grid: two columns for the landscape wall type,
 * three otherwise, with a footer cell that spans the row. Online, loadWallpapers builds a
 * "get_category_wallpaper" request from the current page, wall type, category id and selected
 * colours, and a WallpaperLoader returns each page. Each page is appended to the list the adapter
 * shares and is also stored in the "catlist" table. Offline, that table is read instead. The page
 * and endReached fields steer the endless scroll: further loads are blocked while a request is
 * pending and stop after an empty page.
 */
package com.synevan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synevan.adapter.ColorListAdapter;
import com.synevan.adapter.WallpaperAdapter;
import com.synevan.asynctask.WallpaperLoader;
import com.synevan.baldiclass.R;
import com.synevan.baldiclass.WallPaperDetailsActivity;
import com.synevan.interfaces.IndexCallback;
import com.synevan.interfaces.LoadCallback;
import com.synevan.model.Wallpaper;
import com.synevan.utils.ActivityHelper;
import com.synevan.utils.AdManager;
import com.synevan.utils.AppState;
import com.synevan.utils.EndlessScrollListener;
import com.synevan.utils.RecyclerItemClickListener;
import com.synevan.utils.WallpaperDatabase;

import java.util.ArrayList;

/**
 * One category's wallpapers (arguments cid, cname, from) for the wall type, page by page with the
 * colour filter, kept in the "catlist" table for offline use.
 */
public class CategoryWallsFragment extends Fragment {
    private final ArrayList<Wallpaper> wallpapers = new ArrayList<>();
    private WallpaperDatabase database;
    private ActivityHelper helper;
    private WallpaperAdapter adapter;
    private TextView emptyText;
    /**
     * selectedColor starts empty, meaning no colour filter; it is sent as a request field and also
     * passed to the offline query.
     */
    private String cid, wallType, selectedColor = "";
    /**
     * The next page to request, starting at 1 and advanced after each result.
     */
    private int page = 1;
    /**
     * True while a request is pending, after an empty page, or when offline; it stops onLoadMore
     * from fetching.
     */
    private boolean endReached = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        cid = getArguments().getString("cid");
        wallType = new AdManager(getActivity()).getWallType();
        database = new WallpaperDatabase(getActivity());
        helper = new ActivityHelper(getActivity());
        emptyText = view.findViewById(R.id.tv_empty_wall);
        view.findViewById(R.id.pb_wall).setVisibility(View.GONE);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), wallType.equals(getString(R.string.landscape)) ? 2 : 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer position takes the whole span count so it sits alone on its row;
                // every other cell takes one column.
                return adapter.isFooterPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.rv_wall);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WallpaperAdapter(getActivity(), wallType, wallpapers, new IndexCallback() {
            @Override
            public void onIndexSelected(int index) {
                // The details screen receives only the index, so the current list is copied into
                // the shared AppState list first.
                AppState.wallpapers.clear();
                AppState.wallpapers.addAll(wallpapers);
                startActivity(new Intent(getActivity(), WallPaperDetailsActivity.class).putExtra("pos", index));
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int next, int totalItemsCount) {
                if (!endReached) {
                    loadWallpapers();
                } else {
                    // There is nothing more to load, so the footer progress is hidden.
                    adapter.hideProgressBar();
                }
            }
        });
        // The colour bar appears only when the server enabled colours and at least one colour was
        // loaded.
        if (AppState.colorsEnabled && AppState.colors.size() > 0) {
            RecyclerView colorsList = view.findViewById(R.id.rv_wall_colors);
            colorsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            final ColorListAdapter colorAdapter = new ColorListAdapter(getActivity(), AppState.colors);
            colorsList.setAdapter(colorAdapter);
            colorsList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    colorAdapter.toggleSelection(position);
                }
            }));
            view.findViewById(R.id.button_colors_go).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = colorAdapter.getSelectedColors();
                    // A new colour choice restarts from page 1 with an empty list and endReached
                    // cleared.
                    wallpapers.clear();
                    page = 1;
                    endReached = false;
                    loadWallpapers();
                }
            });
        } else {
            view.findViewById(R.id.layout_colors).setVisibility(View.GONE);
        }
        loadWallpapers();
        return view;
    }

    private void loadWallpapers() {
        if (!helper.isNetworkAvailable()) {
            // Offline, the whole stored list for this category, type and colour replaces the
            // current one and marks the end, so scrolling does not try again.
            wallpapers.clear();
            wallpapers.addAll(database.getCatlistWallpapers(cid, wallType, selectedColor));
            endReached = true;
            showWallpapers();
            return;
        }
        // Set before the request so that scroll events during it do not start another one.
        endReached = true;
        new WallpaperLoader(new LoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String success, String response, String message, ArrayList<Wallpaper> loaded) {
                // The fragment may be detached by the time the result arrives; the result is then
                // dropped.
                if (getActivity() == null) {
                    return;
                }
                // The first page replaces this category's stored rows and later pages add to them:
                // page 1 deletes the cid's rows and inserts its items, then page 2 only inserts.
                if (page == 1) {
                    database.deleteByCid("catlist", cid);
                }
                for (Wallpaper wallpaper : loaded) {
                    database.insertWallpaperInto(wallpaper, "catlist");
                }
                wallpapers.addAll(loaded);
                // An empty page ends the scrolling, while any non-empty page allows the next load.
                endReached = loaded.isEmpty();
                page++;
                showWallpapers();
            }
        }, helper.buildRequest("get_category_wallpaper", page, "", wallType, "", "", "", "", cid, "", "", "", selectedColor, "")).execute();
    }

    private void showWallpapers() {
        adapter.refresh();
        if (endReached) {
            adapter.hideProgressBar();
        }
        emptyText.setVisibility(wallpapers.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
