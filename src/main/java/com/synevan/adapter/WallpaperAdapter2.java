/*
 * Shows wallpapers in WallpaperAdapter's tiles without the footer row, and adds a text filter over
 * category names and tags. The list passed in is kept in all. The filter swaps the inherited
 * wallpapers list for either that list or a new list of matches. Positions given to the click
 * callback and to getWallpaperCid therefore index the filtered rows.
 */
package com.synevan.adapter;

import android.content.Context;
import android.widget.Filter;

import com.synevan.interfaces.IndexCallback;
import com.synevan.model.Wallpaper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The wallpaper grid without a footer, with a filter on category name and tags. Positions refer to
 * the filtered rows; getWallpaperCid gives the wallpaper's id.
 */
public class WallpaperAdapter2 extends WallpaperAdapter {
    /**
     * The unfiltered rows; each filter pass searches this list, never the rows shown now.
     */
    private final ArrayList<Wallpaper> all;
    private Filter filter;

    public WallpaperAdapter2(Context context, String orientation, ArrayList<Wallpaper> items, IndexCallback clickListener) {
        super(context, orientation, items, clickListener);
        all = items;
    }

    @Override
    public int getItemCount() {
        // No footer, so the count is exactly the rows shown, and with isFooterPosition false every
        // row gets the image view type.
        return wallpapers.size();
    }

    @Override
    public boolean isFooterPosition(int position) {
        return false;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public String getWallpaperCid(int position) {
        return wallpapers.get(position).getId();
    }

    public Filter getFilter() {
        // Built on first use and reused, so repeated calls share one Filter and its queue of
        // pending queries.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence query) {
                    // Runs on Filter's background thread; lower-casing both sides with Locale.ROOT
                    // makes the match ignore case.
                    String text = query.toString().toLowerCase(Locale.ROOT);
                    ArrayList<Wallpaper> found = new ArrayList<>();
                    for (Wallpaper wallpaper : all) {
                        // Category and tags are joined with a comma and searched as one string, so
                        // the query "sky" matches category "Nature" with tags "sky,clouds".
                        if ((wallpaper.getCategoryName() + "," + wallpaper.getTags()).toLowerCase(Locale.ROOT).contains(text)) {
                            found.add(wallpaper);
                        }
                    }
                    FilterResults results = new FilterResults();
                    // An empty query gives back the full list itself rather than a copy of the
                    // matches.
                    results.values = text.isEmpty() ? all : found;
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence query, FilterResults results) {
                    // Runs on the UI thread and replaces the rows shown, so later positions refer
                    // to this list.
                    wallpapers = (ArrayList<Wallpaper>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
