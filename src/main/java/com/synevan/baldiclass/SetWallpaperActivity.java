/*
 * Decodes the image file named by the shared AppState.wallpaperFile into one Bitmap, shows it as a
 * preview, and passes that same Bitmap to the system WallpaperManager when the button is tapped.
 */
package com.synevan.baldiclass;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.synevan.utils.AppState;

import java.io.IOException;

/**
 * Shows the downloaded AppState.wallpaperFile and sets it as the device wallpaper.
 */
public class SetWallpaperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wallpaper);
        // The file is decoded once so the preview and the wallpaper use the same Bitmap;
        // BitmapFactory.decodeFile returns null when the file cannot be decoded.
        final Bitmap wallpaper = BitmapFactory.decodeFile(AppState.wallpaperFile.getAbsolutePath());
        ((ImageView) findViewById(R.id.iv_set_wallpaper)).setImageBitmap(wallpaper);
        findViewById(R.id.button_set_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    WallpaperManager.getInstance(SetWallpaperActivity.this).setBitmap(wallpaper);
                    Toast.makeText(SetWallpaperActivity.this, getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
                    // The screen closes only after the wallpaper was set; on IOException it stays
                    // open so the user can tap again.
                    finish();
                } catch (IOException e) {
                    Toast.makeText(SetWallpaperActivity.this, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
