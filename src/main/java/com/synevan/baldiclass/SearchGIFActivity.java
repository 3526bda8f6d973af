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

import com.synevan.adapter.SearchImageWallAdapter;
import com.synevan.asynctask.GifLoader;
import com.synevan.interfaces.GifLoadCallback;
import com.synevan.interfaces.IndexCallback;
import com.synevan.model.GifItem;
import com.synevan.utils.ActivityHelper;
import com.synevan.utils.AppState;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

/**
 * The server's GIFs for AppState.searchQuery.
 */
public class SearchGIFActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar_search);
        toolbar.setTitle(AppState.searchQuery);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final RecyclerView results = findViewById(R.id.rv_search);
        final TextView emptyText = findViewById(R.id.tv_empty_search);
        results.setLayoutManager(new GridLayoutManager(this, 3));
        ActivityHelper helper = new ActivityHelper(this);
        new GifLoader(new GifLoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String success, String response, String message, final ArrayList<GifItem> gifs) {
                emptyText.setVisibility(gifs.isEmpty() ? View.VISIBLE : View.GONE);
                results.setAdapter(new SearchImageWallAdapter(SearchGIFActivity.this, gifs, new IndexCallback() {
                    @Override
                    public void onIndexSelected(int index) {
                        AppState.gifs.clear();
                        AppState.gifs.addAll(gifs);
                        startActivity(new Intent(SearchGIFActivity.this, GIFsDetailsActivity.class).putExtra("pos", index));
                    }
                }));
            }
        }, helper.buildRequest("search_gif", 1, "", "", AppState.searchQuery, "", "", "", "", "", "", "", "", "")).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
