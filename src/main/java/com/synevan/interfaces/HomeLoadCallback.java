/*
 * Receives the whole home load in one call: a message, the featured, latest and popular
 * wallpapers, the categories and the colours.
 */
package com.synevan.interfaces;

import com.synevan.model.Category;
import com.synevan.model.ColorItem;
import com.synevan.model.Wallpaper;

import java.util.ArrayList;

public interface HomeLoadCallback {
    void onLoadStart();

    void onLoadFinished(String message, ArrayList<Wallpaper> featured, ArrayList<Wallpaper> latest,
                        ArrayList<Wallpaper> popular, ArrayList<Category> categories, ArrayList<ColorItem> colors);
}
