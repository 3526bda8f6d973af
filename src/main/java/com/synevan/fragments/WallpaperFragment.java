/*
 * Lists favourite wallpapers from WallpaperDatabase in a grid, with an optional colour filter,
 * live search filtering and a scroll-to-top button. setupAdapter appends database rows to the
 * wallpapers list, then either builds the animated adapter or signals a data change. The colour Go
 * button clears that list and reloads it using the selected colours. Adapter index callbacks go to
 * ActivityHelper.showInterstitialAd. imageClickListener, which is handed to that helper, copies
 * the list into AppState.wallpapers and opens WallPaperDetailsActivity at the matching index.
 */
package com.synevan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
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
import com.synevan.adapter.WallpaperAdapter2;
import com.synevan.baldiclass.R;
import com.synevan.baldiclass.WallPaperDetailsActivity;
import com.synevan.interfaces.ImageClickListener;
import com.synevan.interfaces.IndexCallback;
import com.synevan.model.Wallpaper;
import com.synevan.utils.ActivityHelper;
import com.synevan.utils.AdManager;
import com.synevan.utils.AppState;
import com.synevan.utils.RecyclerItemClickListener;
import com.synevan.utils.WallpaperDatabase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class WallpaperFragment extends Fragment {
    private TextView emptyView;
    private RecyclerView wallRecyclerView;
    /**
     * Read from AdManager.getWallType. It picks the grid span and is also passed to the adapter
     * and the database query.
     */
    private String orientation;
    /**
     * The adapter keeps this list object, so reloads clear it and refill it in place. Replacing it
     * (as onCreateView does) requires resetting wallpaperAdapter to null.
     */
    private ArrayList<Wallpaper> wallpapers;
    private WallpaperAdapter2 wallpaperAdapter;
    private ActivityHelper helper;
    private GridLayoutManager gridManager;
    private WallpaperDatabase favouriteStore;
    private FloatingActionButton scrollFab;
    private SearchView searchView;
    //colors
    private RecyclerView colorsRecyclerView;
    private ColorListAdapter colorAdapter;
    private RelativeLayout colorsLayout;
    private Button colorsGoButton;
    /**
     * Colour selection passed to the database query. It is replaced by the colour adapter's
     * selection whenever Go is tapped.
     */
    private String colorFilter = "";

    /**
     * Shows the empty message instead of the grid when the list holds no wallpapers. setupAdapter
     * calls it after every load.
     */
    private void updateEmptyState() {
        if (wallpapers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            wallRecyclerView.setVisibility(View.GONE);
        } else {
            wallRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends to the list rather than replacing it, so callers clear the list before a reload or
     * entries repeat. The first call for a view builds and attaches the adapter; later calls only
     * signal a data change.
     */
    private void setupAdapter() {
        wallpapers.addAll(favouriteStore.getSortedWallpapers("fav", "", orientation, colorFilter));
        if (wallpaperAdapter == null) {
            wallpaperAdapter = new WallpaperAdapter2(getActivity(), orientation, wallpapers, new IndexCallback() {
                @Override
                public void onIndexSelected(int position) {
                    // Forwards the tapped adapter position to the helper, which was built with
                    // imageClickListener.
                    helper.showInterstitialAd(position, "");
                }
            });

            // wrap the adapter so items animate in
            AnimationAdapter animationAdapter = new ScaleInAnimationAdapter(wallpaperAdapter);
            // The scale-in animation plays only the first time an item appears, not each time it
            // is rebound while scrolling.
            animationAdapter.setFirstOnly(true);
            animationAdapter.setDuration(500);
            // A tension of 0.9 makes items grow slightly past full size before settling back.
            animationAdapter.setInterpolator(new OvershootInterpolator(.9f));
            wallRecyclerView.setAdapter(animationAdapter);
        } else {
            wallpaperAdapter.notifyDataChanged();
        }
        updateEmptyState();
    }

    /**
     * Linear search by wallpaper id. An unknown id yields 0, so the first entry opens; it must not be
     * null.
     */
    private int findPosition(String cid) {
        for (int i = 0; i < wallpapers.size(); i++) {
            if (cid.equals(wallpapers.get(i).getId()))
                return i;
        }
        return 0;
    }


    /**
     * Stores the pager position in the arguments under "pos".
     */
    static WallpaperFragment newInstance(int pos) {
        WallpaperFragment f = new WallpaperFragment();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        AdManager adManager = new AdManager(getActivity());
        orientation = adManager.getWallType();
        // Landscape wallpapers get 2 columns and all other orientations get 3; the 3 passed here
        // is overwritten just below.
        gridManager = new GridLayoutManager(getActivity(), 3);
        if (orientation.equals(getString(R.string.landscape))) {
            gridManager.setSpanCount(2);
        } else {
            gridManager.setSpanCount(3);
        }
        wallpapers = new ArrayList<>();

        colorsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_colors);
        // The colour strip is set up only when colours are enabled and the list is non-empty.
        // Otherwise it is hidden, and colorAdapter, the Go button and the touch listener are never
        // set up.
        if (AppState.colorsEnabled && AppState.colors.size() > 0) {
            colorsRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_wall_colors);
            colorsRecyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            colorsRecyclerView.setLayoutManager(layoutManager);
            colorsRecyclerView.setNestedScrollingEnabled(false);

            colorsGoButton = (Button) rootView.findViewById(R.id.button_colors_go);
            colorsGoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing and notifying first empties the grid; setupAdapter then refills it
                    // with rows that match the new colours and notifies again.
                    colorFilter = colorAdapter.getSelectedColors();
                    wallpapers.clear();
                    if (wallpaperAdapter != null)
                        wallpaperAdapter.notifyDataChanged();
                    setupAdapter();
                }
            });

            colorsRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A tap only toggles a colour's selection. The wallpaper list reloads only
                    // when Go is tapped.
                    colorAdapter.toggleSelection(position);
                }
            }));

            // The listeners above read colorAdapter only in response to taps, which come after
            // this assignment.
            colorAdapter = new ColorListAdapter(getActivity(), AppState.colors);
            colorsRecyclerView.setAdapter(colorAdapter);

        } else {
            colorsLayout.setVisibility(View.GONE);
        }

        ImageClickListener imageClickListener = new ImageClickListener() {
            @Override
            public void onImageClick(int position, String type) {
                // The adapter position may not match the list index once a search filter is
                // applied, so the entry is found in the full list by wallpaper id.
                position = findPosition(wallpaperAdapter.getWallpaperCid(position));
                Intent detailIntent = new Intent(getActivity(), WallPaperDetailsActivity.class);
                // This index points into AppState.wallpapers, which is refilled with the full list
                // just below. For example, if a search leaves 2 of 10 items and the second shown
                // item sits at list index 7, the extra is 7.
                detailIntent.putExtra("pos", position);
                AppState.wallpapers.clear();
                AppState.wallpapers.addAll(wallpapers);
                startActivity(detailIntent);
            }
        };
        // Must exist before setupAdapter runs below, since every load queries it.
        favouriteStore = new WallpaperDatabase(getActivity());
        helper = new ActivityHelper(getActivity(), imageClickListener);
        wallpapers = new ArrayList<>();
        // A view built anew gets its own adapter over the new list.
        wallpaperAdapter = null;
        ProgressBar progressView;
        progressView = (ProgressBar) rootView.findViewById(R.id.pb_wall);
        // Rows come straight back from the database call in setupAdapter, so the progress bar is
        // hidden right away.
        progressView.setVisibility(View.GONE);


        emptyView = (TextView) rootView.findViewById(R.id.tv_empty_wall);
        scrollFab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        wallRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_wall);
        wallRecyclerView.setHasFixedSize(true);
        wallRecyclerView.setLayoutManager(gridManager);
        // Runs only after the database, helper, empty view, recycler view and layout manager are
        // all set, because setupAdapter uses each of them.
        setupAdapter();

        wallRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first visible position is the start of the top row. With 3 columns it goes
                // 0, 3, 6, 9, so the button shows once three rows have scrolled off; with 2
                // columns it shows at 8, after four rows.
                if (gridManager.findFirstVisibleItemPosition() > 6)
                    scrollFab.show();
                else
                    scrollFab.hide();
            }
        });
        scrollFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wallRecyclerView.smoothScrollToPosition(0);
            }
        });
        setHasOptionsMenu(true);

        return rootView;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Kept in a field because queryListener checks whether this view is iconified.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newText) {
            // Submit does nothing extra; results already follow each text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Text changes that arrive while the search view is iconified are ignored, so the grid
            // is filtered only while the box is open.
            if (!searchView.isIconified()) {
                if (wallpaperAdapter != null) {
                    // Filtering goes through the adapter's Filter and leaves the full wallpapers
                    // list unchanged, which is why onImageClick maps taps back by id.
                    wallpaperAdapter.getFilter().filter(query);
                    wallpaperAdapter.notifyDataChanged();
                }
            }
            return true;
        }
    };
}
