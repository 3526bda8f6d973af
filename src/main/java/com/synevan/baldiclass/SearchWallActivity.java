/*
 * Searches the server's wallpapers for AppState.searchQuery in the wall type stored by AdManager
 * and shows them in a WallpaperAdapter2 grid. search is the hook a subclass overrides to run a
 * different kind of search on the same screen. A tap copies the results into the shared
 * AppState.wallpapers list and opens WallPaperDetailsActivity at the tapped index.
 */
package com.synevan.baldiclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synevan.adapter.WallpaperAdapter2;
import com.synevan.asynctask.WallpaperLoader;
import com.synevan.interfaces.IndexCallback;
import com.synevan.interfaces.LoadCallback;
import com.synevan.model.Wallpaper;
import com.synevan.utils.ActivityHelper;
import com.synevan.utils.AdManager;
import com.synevan.utils.AppState;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

/**
 * The server's wallpapers for AppState.searchQuery and the current wall type.
 */
public class SearchWallActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar_search);
        // The toolbar title is the search text itself.
        toolbar.setTitle(AppState.searchQuery);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Called once from onCreate, so each launch runs exactly one search.
        search(findViewById(R.id.rv_search), findViewById(R.id.tv_empty_search), new ActivityHelper(this));
    }

    /** Runs the search and shows its results, or the empty text. */
    protected void search(final RecyclerView results, final TextView emptyText, ActivityHelper helper) {
        // The wall type sets both the grid's columns and the request's type, so the tiles fit
        // their columns.
        final String wallType = new AdManager(this).getWallType();
        // Two columns for landscape and three otherwise, matching the tile widths WallpaperAdapter
        // computes.
        results.setLayoutManager(new GridLayoutManager(this, wallType.equals(getString(R.string.landscape)) ? 2 : 3));
        new WallpaperLoader(new LoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String success, String response, String message, final ArrayList<Wallpaper> wallpapers) {
                // Results arrive all at once, so the empty text is shown only when nothing came
                // back.
                emptyText.setVisibility(wallpapers.isEmpty() ? View.VISIBLE : View.GONE);
                results.setAdapter(new WallpaperAdapter2(SearchWallActivity.this, wallType, wallpapers, new IndexCallback() {
                    @Override
                    public void onIndexSelected(int index) {
                        // The shared list is refilled at tap time, so the detail screen's "pos"
                        // index points into exactly these results.
                        AppState.wallpapers.clear();
                        AppState.wallpapers.addAll(wallpapers);
                        startActivity(new Intent(SearchWallActivity.this, WallPaperDetailsActivity.class).putExtra("pos", index));
                    }
                }));
            }
        }, helper.buildRequest("search_wallpaper", 1, "", wallType, AppState.searchQuery, "", "", "", "", "", "", "", "", "")).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts as back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
