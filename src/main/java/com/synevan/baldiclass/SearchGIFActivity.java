/*
 * Reuses SearchWallActivity's screen but runs a search_gif request for AppState.searchQuery and
 * shows the GIFs in a three-column grid. Tapping one copies the results into the shared
 * AppState.gifs list and opens GIFsDetailsActivity at that index.
 */
package com.synevan.baldiclass;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synevan.adapter.SearchImageWallAdapter;
import com.synevan.asynctask.GifLoader;
import com.synevan.interfaces.GifLoadCallback;
import com.synevan.interfaces.IndexCallback;
import com.synevan.model.GifItem;
import com.synevan.utils.ActivityHelper;
import com.synevan.utils.AppState;

import java.util.ArrayList;

/**
 * The server's GIFs for AppState.searchQuery, on the wallpaper search screen.
 */
public class SearchGIFActivity extends SearchWallActivity {

    @Override
    protected void search(final RecyclerView results, final TextView emptyText, ActivityHelper helper) {
        // GIFs always use three columns, whatever the wall type.
        results.setLayoutManager(new GridLayoutManager(this, 3));
        new GifLoader(new GifLoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String success, String response, String message, final ArrayList<GifItem> gifs) {
                // A server that can't be reached also leaves the list empty, so it shows the same
                // empty text.
                emptyText.setVisibility(gifs.isEmpty() ? View.VISIBLE : View.GONE);
                results.setAdapter(new SearchImageWallAdapter(SearchGIFActivity.this, gifs, new IndexCallback() {
                    @Override
                    public void onIndexSelected(int index) {
                        // The shared list is refilled at tap time, so the detail screen's "pos"
                        // index points into exactly these results.
                        AppState.gifs.clear();
                        AppState.gifs.addAll(gifs);
                        startActivity(new Intent(SearchGIFActivity.this, GIFsDetailsActivity.class).putExtra("pos", index));
                    }
                }));
            }
        }, helper.buildRequest("search_gif", 1, "", "", AppState.searchQuery, "", "", "", "", "", "", "", "", "")).execute();
    }
}
