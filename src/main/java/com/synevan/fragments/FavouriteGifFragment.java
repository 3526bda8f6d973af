/*
 * Shows the GIFs saved in the local database in a three-column grid. onResume reloads the list and
 * sets a new adapter, so the grid matches the table each time the fragment resumes. A tap copies
 * the list into AppState.gifs and opens GIFsDetailsActivity with the tapped index.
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
import androidx.recyclerview.widget.RecyclerView;

import com.synevan.adapter.SearchImageWallAdapter;
import com.synevan.baldiclass.GIFsDetailsActivity;
import com.synevan.baldiclass.R;
import com.synevan.interfaces.IndexCallback;
import com.synevan.model.GifItem;
import com.synevan.utils.AppState;
import com.synevan.utils.WallpaperDatabase;

import java.util.ArrayList;

/**
 * The saved GIFs from the database; a tap opens their details, unliking removes one.
 */
public class FavouriteGifFragment extends Fragment {
    private final ArrayList<GifItem> gifs = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView emptyText;

    /**
     * A factory that stores the given position under "pos" in the arguments bundle.
     */
    static FavouriteGifFragment newInstance(int pos) {
        FavouriteGifFragment fragment = new FavouriteGifFragment();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        view.findViewById(R.id.layout_colors).setVisibility(View.GONE);
        view.findViewById(R.id.pb_wall).setVisibility(View.GONE);
        emptyText = view.findViewById(R.id.tv_empty_wall);
        emptyText.setText(R.string.nothing_found);
        recyclerView = view.findViewById(R.id.rv_wall);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        gifs.clear();
        // The table is read again on every resume rather than once in onCreateView.
        gifs.addAll(new WallpaperDatabase(getActivity()).getGifs());
        recyclerView.setAdapter(new SearchImageWallAdapter(getActivity(), gifs, new IndexCallback() {
            @Override
            public void onIndexSelected(int index) {
                // The details screen reads the shared AppState.gifs list, so it is made to match
                // this grid before the index is passed.
                AppState.gifs.clear();
                AppState.gifs.addAll(gifs);
                startActivity(new Intent(getActivity(), GIFsDetailsActivity.class).putExtra("pos", index));
            }
        }));
        // Shown when no GIFs are saved.
        emptyText.setVisibility(gifs.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
