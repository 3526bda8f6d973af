/*
 * Shows a paged wallpaper grid for the sort mode in "pos": 0 latest, 1 most viewed, 2 most rated,
 * 3 recent entries read only from the local database. Online pages come from WallpaperLoader,
 * filtered by the saved orientation and the selected colors. Every page received is also written
 * into the database's "latest" table, which is what the offline path reads back, sorted by views
 * or rating as needed. An optional color bar lets the user pick colors and reload from page 1. A
 * search menu item hands the query to SearchWallActivity through AppState.
 */
package com.synevan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import com.synevan.adapter.ColorListAdapter;
import com.synevan.adapter.WallpaperAdapter;
import com.synevan.asynctask.WallpaperLoader;
import com.synevan.baldiclass.R;
import com.synevan.baldiclass.SearchWallActivity;
import com.synevan.baldiclass.WallPaperDetailsActivity;
import com.synevan.interfaces.ImageClickListener;
import com.synevan.interfaces.IndexCallback;
import com.synevan.interfaces.LoadCallback;
import com.synevan.model.Wallpaper;
import com.synevan.utils.ActivityHelper;
import com.synevan.utils.AdManager;
import com.synevan.utils.AppState;
import com.synevan.utils.EndlessScrollListener;
import com.synevan.utils.RecyclerItemClickListener;
import com.synevan.utils.WallpaperDatabase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

public class WallpaperFragment2 extends Fragment {

    private WallpaperDatabase database;
    private ActivityHelper apiClient;

    private GridLayoutManager layoutManager;
    private WallpaperAdapter wallpaperAdapter;
    private AdManager preferences;

    private ArrayList<Wallpaper> wallpapers;

    private CircularProgressBar progressBar;
    private TextView emptyText;
    private RecyclerView recyclerView;

    private FloatingActionButton fab;
    /**
     * page is the next server page, starting at 1 and advancing only on non-empty results. Without
     * arguments, sortMode keeps its default of 0.
     */
    private int page = 1, sortMode;

    /**
     * endReached stops further page requests from scrolling. loading makes setupAdapter refresh
     * the adapter it already has instead of building a new one.
     */
    private Boolean endReached = false, loading = false;

    /**
     * orientation is read once per view from the wall-type preference. selectedColor starts empty
     * and changes only when the color bar's Go button is pressed; it is sent as is in every
     * request and database query.
     */
    private String orientation, selectedColor = "";
    private RecyclerView colorsRecycler;
    private ColorListAdapter colorAdapter;
    private Button colorsGoButton;
    private RelativeLayout colorsLayout;

    // search listener
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            AppState.searchQuery = query;
            Intent mIntent = new Intent(getActivity(), SearchWallActivity.class);
            WallpaperFragment2.this.startActivity(mIntent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        preferences = new AdManager(getActivity());
        orientation = preferences.getWallType();

        layoutManager = new GridLayoutManager(getActivity(), 3);

        // Landscape wallpapers use two columns; any other type uses three.
        if (orientation.equals(getString(R.string.landscape))) {
            layoutManager.setSpanCount(2);
        } else {
            layoutManager.setSpanCount(3);
        }

        if (getArguments() != null) {
            sortMode = getArguments().getInt("pos");
        }

        ImageClickListener listener = new ImageClickListener() {
            @Override
            public void onImageClick(int position, String imageUrl) {

                Intent intent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                intent.putExtra("pos", position);
                // The detail screen works from the shared AppState list, so it is refilled with
                // this fragment's current list and the tapped position indexes into it.
                AppState.wallpapers.clear();
                AppState.wallpapers.addAll(wallpapers);
                startActivity(intent);
            }
        };

        database = new WallpaperDatabase(getActivity());

        apiClient = new ActivityHelper(getActivity(), listener);
        wallpapers = new ArrayList<>();

        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_wall);
        emptyText = (TextView) view.findViewById(R.id.tv_empty_wall);

        colorsLayout = (RelativeLayout) view.findViewById(R.id.layout_colors);
        // The color bar is wired up only when colors are enabled and at least one exists;
        // otherwise it is hidden and its button and adapter are never created.
        if (AppState.colorsEnabled && AppState.colors.size() > 0) {
            colorsGoButton = (Button) view.findViewById(R.id.button_colors_go);
            colorsRecycler = (RecyclerView) view.findViewById(R.id.rv_wall_colors);
            colorsRecycler.setHasFixedSize(true);

            LinearLayoutManager colorsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            colorsRecycler.setLayoutManager(colorsLayoutManager);

            colorsRecycler.setNestedScrollingEnabled(false);

            colorAdapter = new ColorListAdapter(getActivity(), AppState.colors);
            colorsRecycler.setAdapter(colorAdapter);

            // go button
            colorsGoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = colorAdapter.getSelectedColors();
                    // Clearing the list and refreshing the adapter empties the grid before the
                    // filtered reload fills it again.
                    wallpapers.clear();

                    if (wallpaperAdapter != null) {
                        wallpaperAdapter.refresh();
                    }

                    // Paging is reset so the filtered results start from page 1; mode 3 reads the
                    // database instead and uses no pages.
                    if (sortMode != 3) {
                        page = 1;
                        loading = false;
                        endReached = false;
                    }

                    loadWallpapers();
                }
            });

            // click listener
            colorsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Taps only toggle a color's selection; nothing reloads until Go is pressed.
                    colorAdapter.toggleSelection(position);
                }
            }));
        } else {
            colorsLayout.setVisibility(View.GONE);
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_wall);
        recyclerView.setHasFixedSize(true);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter's footer row spans the full row width, which is two or three columns
                // depending on orientation.
                return wallpaperAdapter.isFooterPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // endless scroll
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's own page argument is ignored; the field page goes into the
                // request, and loading is set first so the result refreshes the adapter rather
                // than replacing it.
                if (!endReached) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading = true;
                            loadWallpapers();
                        }
                    }, 0L);
                } else {
                    wallpaperAdapter.hideProgressBar();
                }
            }
        });

        // hide show fab
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager.findFirstVisibleItemPosition() > 6) {
                    fab.show();
                } else {
                    fab.hide();
                }
            }
        });

        // go to top
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        });

        // The first load runs whenever the view is created; no visibility check gates it.
        loadWallpapers();

        // Without this, onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Takes one of three paths. Mode 3 appends recent database entries for the current type and
     * color. Online, it sends an asynchronous request and returns early, leaving all view work to
     * the callback. Offline, it loads cached "latest" rows sorted for the mode. The first and
     * third paths then share the tail, which builds the adapter and marks the list as ended.
     */
    private void loadWallpapers() {

        if (sortMode == 3) {
            // This path makes no network request; the shared tail below sets endReached, so
            // scrolling never loads more in this mode.
            wallpapers.addAll(database.getRecentByType(preferences.getWallType(), selectedColor, "30"));

        } else {
            if (apiClient.isNetworkAvailable()) {

                RequestBody request = null;

                // Each server mode sends the page, the orientation and the selected colors; a
                // sortMode outside 0 to 2 leaves the request null.
                if (sortMode == 0) {
                    request = apiClient.buildRequest(
                            "get_latest", page, "", orientation, "", "", "", "", "", "", "", "", selectedColor, "");
                } else if (sortMode == 1) {
                    request = apiClient.buildRequest(
                            "get_wallpaper_most_viewed", page, "", orientation, "", "", "", "", "", "", "", "", selectedColor, "");
                } else if (sortMode == 2) {
                    request = apiClient.buildRequest(
                            "get_wallpaper_most_rated", page, "", orientation, "", "", "", "", "", "", "", "", selectedColor, "");
                }

                WallpaperLoader loader = new WallpaperLoader(new LoadCallback() {
                    @Override
                    public void onStart() {
                        // An empty list means the first page or a reload after Go. In latest mode
                        // that is when the "latest" table is cleared, so the cache is rebuilt from
                        // the pages that follow.
                        if (wallpapers.size() == 0) {
                            if (sortMode == 0) {
                                database.clearTable("latest");
                            }
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onResult(String success, String response, String message, ArrayList<Wallpaper> wallpapers) {
                        if (getActivity() != null) {
                            if (success.equals("1")) {
                                if (response.equals("-1")) {
                                    apiClient.showDialog(getString(R.string.error_unauth_access), message);
                                } else {
                                    if (wallpapers.size() != 0) {

                                        for (int i = 0; i < wallpapers.size(); i++) {
                                            // Every mode's pages go into the same "latest" table,
                                            // so the offline path can read any mode back from it,
                                            // sorted by views or rate.
                                            database.insertWallpaperInto(wallpapers.get(i), "latest");
                                        }
                                        // For example, a full page 1 moves the next request to
                                        // page 2; an empty page never advances the counter.
                                        page = page + 1;
                                        WallpaperFragment2.this.wallpapers.addAll(wallpapers);
                                        setupAdapter();
                                    } else {
                                        endReached = true;
                                        // If the very first page is empty there is no adapter yet,
                                        // and the catch lets the empty state still be shown.
                                        try {
                                            wallpaperAdapter.hideProgressBar();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        updateEmptyState();
                                    }
                                }
                            } else {
                                // A reply whose success is not "1" adds nothing; the grid stays if
                                // earlier pages were loaded.
                                updateEmptyState();
                            }

                            // Reached for every reply while the fragment is attached, including
                            // the unauthorized-access case.
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, request);
                loader.execute();

                return; // exit
            } else {

                // Offline, the list object is replaced rather than appended to, and the tail marks
                // it as ended. The adapter is then built anew over the new list.
                loading = false;
                // The sort argument picks the ordering of the cached rows: empty for latest, then
                // views and rate for the other two modes.
                if (sortMode == 0) { // latest
                    this.wallpapers = database.getSortedWallpapers("latest", "", orientation, selectedColor);
                } else if (sortMode == 1) { // most viewed
                    this.wallpapers = database.getSortedWallpapers("latest", "views", orientation, selectedColor);
                } else if (sortMode == 2) { // most rated
                    this.wallpapers = database.getSortedWallpapers("latest", "rate", orientation, selectedColor);
                }
            }
        }

        // Reached by mode 3 and by the offline path. Because loading can still be true from a
        // scroll in mode 3, this may refresh the adapter rather than build a new one.
        setupAdapter();
        endReached = true;
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * With loading false, it builds a new WallpaperAdapter for the current orientation over the
     * wallpapers list, wraps it in a scale-in animation of 500 ms with overshoot tension 0.9, and
     * sets it on the grid. Otherwise it refreshes the adapter it already has.
     */
    public void setupAdapter() {

        if (!loading) {

            wallpaperAdapter = new WallpaperAdapter(getActivity(), orientation, wallpapers, new IndexCallback() {
                @Override
                public void onIndexSelected(int index) {
                    // Selecting an item index is forwarded to the interstitial-ad helper together
                    // with that index.
                    apiClient.showInterstitialAd(index, "");
                }
            });

            AnimationAdapter mAdapter = new ScaleInAnimationAdapter(wallpaperAdapter);
            mAdapter.setFirstOnly(true);
            mAdapter.setDuration(500);
            mAdapter.setInterpolator(new OvershootInterpolator(0.9f));

            recyclerView.setAdapter(mAdapter);
            updateEmptyState();
        } else {
            wallpaperAdapter.refresh();
        }
    }

    private void updateEmptyState() {
        // Unlike the GIF grid, this also hides the spinner, so an empty reply cannot leave it
        // showing.
        progressBar.setVisibility(View.INVISIBLE);

        if (wallpapers.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items already placed in the menu are removed, so only what menu_search inflates remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // The search item sits in the bar when there is room and can collapse its action view.
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }
}
