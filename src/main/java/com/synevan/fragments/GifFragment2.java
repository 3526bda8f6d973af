/*
 * Shows a paged grid of GIFs fetched from the server through GifLoader. The grid falls back to the
 * local database's GIFs when there is no network. Each result is appended to the gifs list, and
 * setupAdapter either builds a new adapter over that list or refreshes the existing one. The
 * loading flag decides which of the two happens. The endless-scroll listener requests the next
 * page until an empty page sets endReached. A tap copies the current list into AppState.gifs and
 * opens GIFsDetailsActivity at the tapped position.
 */
package com.synevan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import com.synevan.adapter.ImageWallAdapter;
import com.synevan.asynctask.GifLoader;
import com.synevan.baldiclass.GIFsDetailsActivity;
import com.synevan.baldiclass.R;
import com.synevan.interfaces.GifLoadCallback;
import com.synevan.interfaces.IndexCallback;
import com.synevan.interfaces.ImageClickListener;
import com.synevan.model.GifItem;
import com.synevan.utils.ActivityHelper;
import com.synevan.utils.EndlessScrollListener;
import com.synevan.utils.WallpaperDatabase;
import com.synevan.utils.AppState;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * Grid of GIFs for the sort mode in "pos": 0 latest, 1 most viewed, 2 most rated. The first load
 * waits until the fragment is both visible and has its view, and the requested flag allows it only
 * once per view.
 */
public class GifFragment2 extends Fragment {

    private WallpaperDatabase database;
    private ActivityHelper apiClient;

    private GridLayoutManager layoutManager;
    private ImageWallAdapter adapter;

    private ProgressBar progressBar;
    private TextView emptyText;
    private ArrayList<GifItem> gifs;
    private RecyclerView recyclerView;

    private FloatingActionButton fab;
    private RelativeLayout colorsLayout;

    /**
     * endReached stops the scroll listener from asking for more pages. loading is true for
     * scroll-driven loads so setupAdapter refreshes rather than rebuilds. requested guards the
     * first load of the current view. visible holds the last value given to setUserVisibleHint.
     */
    private Boolean endReached = false, loading = false, requested = false, visible = false;
    /**
     * page is the next server page to ask for; it advances only after a non-empty result. sortMode
     * is read from the "pos" argument.
     */
    private int page = 1, sortMode;

    /**
     * Online, this sends one asynchronous request for the current page and returns; the callback
     * then updates the list and views. Offline, it shows the cached GIFs and marks the list as
     * ended, so scrolling never asks for more.
     */
    private void loadGifs() {

        if (apiClient.isNetworkAvailable()) {

            // A sortMode outside 0 to 2 leaves this null, and the null request is still handed to
            // the loader.
            RequestBody request = null;

            if (sortMode == 0) {
                request = apiClient.buildRequest(
                        "get_latest_gif", page, "", "", "", "", "", "", "", "", "", "", "", "");
            } else if (sortMode == 1) {
                request = apiClient.buildRequest(
                        "get_gif_wallpaper_most_viewed", page, "", "", "", "", "", "", "", "", "", "", "", "");
            } else if (sortMode == 2) {
                request = apiClient.buildRequest(
                        "get_gif_wallpaper_most_rated", page, "", "", "", "", "", "", "", "", "", "", "", "");
            }

            GifLoader loader = new GifLoader(new GifLoadCallback() {
                @Override
                public void onStart() {
                    // The full-screen spinner appears only while the list is empty, so later pages
                    // load without it.
                    if (gifs.size() == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String success, String response, String message, ArrayList<GifItem> gifItems) {
                    // The result can arrive after the fragment has left its activity; in that case
                    // every view update is skipped.
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // A response of "-1" inside a successful reply shows an
                            // unauthorized-access dialog and leaves the list and page unchanged.
                            if (response.equals("-1")) {
                                apiClient.showDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                if (gifItems.size() != 0) {

                                    // For example, page 1 returning 20 items makes the next scroll
                                    // ask for page 2; an empty page never advances the counter.
                                    page = page + 1;
                                    gifs.addAll(gifItems);
                                    // On the first load loading is false, so a new adapter is
                                    // built; on scroll loads it is true, so the existing adapter
                                    // is refreshed over the grown list.
                                    setupAdapter();
                                } else {
                                    endReached = true;
                                    // If the very first page is empty, no adapter has been created
                                    // yet, and the catch keeps that case from stopping the
                                    // callback.
                                    try {
                                        adapter.hideProgressBar();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateEmptyState();
                                }
                            }
                        } else {
                            // A reply whose success is not "1" adds nothing; the empty text shows
                            // only if nothing was loaded before.
                            updateEmptyState();
                        }

                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, request);
            loader.execute();

            return; // exit
        } else {
            // The cached list replaces the field, so the adapter is built anew over it rather than
            // refreshed over the list it already holds.
            loading = false;
            gifs = database.getGifs();
        }

        // Reached only offline; the adapter is built here because no callback will do it.
        setupAdapter();
        endReached = true;
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows either the empty text or the grid, never both, based on how many GIFs are in the list.
     */
    private void updateEmptyState() {
        if (gifs.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * The sort mode travels in the arguments bundle, and view creation reads it from there without
     * a null check, so instances need to be made here.
     */
    static GifFragment2 newInstance(int pos) {
        GifFragment2 f = new GifFragment2();

        Bundle args = new Bundle();
        args.putInt("pos", pos);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        sortMode = getArguments().getInt("pos");

        ImageClickListener listener = new ImageClickListener() {
            @Override
            public void onImageClick(int position, String imageUrl) {

                Intent intent = new Intent(getActivity(), GIFsDetailsActivity.class);
                intent.putExtra("pos", position);
                // The detail screen reads the shared AppState list, so it is replaced with this
                // fragment's current list and the tapped position indexes into it.
                AppState.gifs.clear();
                AppState.gifs.addAll(gifs);
                startActivity(intent);
            }
        };

        database = new WallpaperDatabase(getActivity());

        apiClient = new ActivityHelper(getActivity(), listener);
        gifs = new ArrayList<>();
        // A view built anew starts the list over, so its first page loads again.
        page = 1;
        endReached = loading = requested = false;

        colorsLayout = (RelativeLayout) view.findViewById(R.id.layout_colors);
        colorsLayout.setVisibility(View.GONE);

        progressBar = (ProgressBar) view.findViewById(R.id.pb_wall);
        emptyText = (TextView) view.findViewById(R.id.tv_empty_wall);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_wall);
        recyclerView.setHasFixedSize(true);

        // Three columns per row.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter's footer row spans all three columns; every GIF cell takes one.
                return adapter.isFooterPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // endless scroll
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's own page argument is ignored; the field page is what goes into
                // the request.
                if (!endReached) {
                    Handler handler = new Handler();
                    // With a zero delay the load still runs on a later turn of the main loop, not
                    // inside the scroll callback.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set before loading so the result is appended through
                            // adapter.refresh() instead of replacing the adapter.
                            loading = true;
                            loadGifs();
                        }
                    }, 0L);
                } else {
                    adapter.hideProgressBar();
                }
            }
        });

        // hide show fab
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The button appears once the first visible item is past index 6, e.g. index 7
                // sits in the third row of the three-column grid.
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

        // Covers the case where the fragment was already marked visible before its view existed.
        if (visible && !requested) {
            loadGifs();
            requested = true;
        }

        return view;
    }

    /**
     * When loading is false, it wraps a new ImageWallAdapter in a scale-in animation adapter and
     * sets it on the grid; otherwise it only refreshes the adapter it already has.
     */
    public void setupAdapter() {

        if (!loading) {
            adapter = new ImageWallAdapter(getActivity(), gifs, new IndexCallback() {
                @Override
                public void onIndexSelected(int index) {
                    // Selecting an item index is forwarded to the interstitial-ad helper together
                    // with that index.
                    apiClient.showInterstitialAd(index, "");
                }
            });

            AnimationAdapter mAdapter = new ScaleInAnimationAdapter(adapter);
            // Only the first appearance of each cell is animated: 500 ms with an overshoot tension
            // of 0.9.
            mAdapter.setFirstOnly(true);
            mAdapter.setDuration(500);
            mAdapter.setInterpolator(new OvershootInterpolator(0.9f));

            recyclerView.setAdapter(mAdapter);
            updateEmptyState();
        } else {
            adapter.refresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        visible = isVisibleToUser;
        // Covers becoming visible after the view exists, provided isAdded() also holds. Together with
        // the check in view creation, the requested flag keeps the two paths from loading twice.
        if (isVisibleToUser && isAdded() && !requested) {
            loadGifs();
            requested = true;
        }
        // The flag and any load are handled before the platform's own handling of the hint.
        super.setUserVisibleHint(isVisibleToUser);
    }
}
