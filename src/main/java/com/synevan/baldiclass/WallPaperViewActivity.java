/*
 * Shows one wallpaper from the shared AppState.wallpapers list, at the index given by the
 * "position" extra, and loads its image address through Fresco.
 */
package com.synevan.baldiclass;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.synevan.utils.AppState;

/**
 * The full image of the wallpaper at the "position" extra of AppState.wallpapers.
 */
public class WallPaperViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_view);
        // Index 0 is used when the extra is missing.
        int position = getIntent().getIntExtra("position", 0);
        SimpleDraweeView image = findViewById(R.id.iv_wall_view);
        // Spaces become %20 so Uri.parse gets an address with no raw spaces.
        image.setImageURI(Uri.parse(AppState.wallpapers.get(position).getImage().replace(" ", "%20")));
    }
}
