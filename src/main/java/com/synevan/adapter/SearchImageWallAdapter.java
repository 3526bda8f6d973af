/*
 * Shows animated-image tiles in the wall grid's layout, with no footer row, and narrows them by a
 * text query on each item's name. wallpapers holds the rows on screen and is what counting,
 * binding, tap handling and getWallpaperId use. filtered keeps the full list from the constructor,
 * and each query searches that list. Liking writes to the local favorites store. A tapped tile
 * reports its current position through IndexCallback, and getWallpaperId turns that position into
 * an item id.
 */
package com.synevan.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synevan.baldiclass.R;
import com.synevan.interfaces.IndexCallback;
import com.synevan.model.GifItem;
import com.synevan.utils.ActivityHelper;
import com.synevan.utils.WallpaperDatabase;
import com.facebook.drawee.view.SimpleDraweeView;
import com.like.LikeButton;

import java.util.ArrayList;

public class SearchImageWallAdapter extends RecyclerView.Adapter {

    /**
     * Every row uses this single view type.
     */
    private final int viewType = 1;
    /**
     * These are the rows on screen. The filter replaces this list with either a narrowed copy or
     * the full list.
     */
    private ArrayList<GifItem> wallpapers;
    /**
     * This holds the full list from the constructor and is never reassigned. Each query therefore
     * searches every item rather than the previous result.
     */
    private ArrayList<GifItem> filtered;
    private Context context;
    private WallpaperDatabase favorites;
    private ActivityHelper helper;
    private WallpaperFilter filter;
    private IndexCallback clickListener;
    private int itemWidth = 0;
    private int itemHeight = 0;

    public SearchImageWallAdapter(
            Context context,
            ArrayList<GifItem> items,
            IndexCallback clickListener) {
        wallpapers = items;
        filtered = items;
        this.context = context;
        favorites = new WallpaperDatabase(context);
        helper = new ActivityHelper(context);
        itemWidth = helper.getColumnWidth(3, 3);
        // Tiles are 1.55 times as tall as they are wide, matching the wall grid: a 300-pixel
        // column gives 465 pixels.
        itemHeight = (int) (1.55 * itemWidth);
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // The count follows the list on screen, so it shrinks after a narrowing query.
        return wallpapers.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_image_wall, parent, false);
        return new SearchImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchImageViewHolder viewHolder = (SearchImageViewHolder) holder;

        viewHolder.likeButton.setLiked(favorites.isGifSaved(wallpapers.get(position).getId()));
        // INVISIBLE hides the label but keeps its space, so setting its text next does not change
        // what is shown.
        viewHolder.categoryLabel.setVisibility(View.INVISIBLE);
        viewHolder.categoryLabel.setText(wallpapers.get(position).getCategoryName());
        // This bottom-aligned overlay is 40 percent of the tile height, so a 465-pixel tile gives
        // 186 pixels.
        viewHolder.divider.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        itemWidth,
                        (int) (0.4 * itemHeight)
                ) {{
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }}
        );
        viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewHolder.image.setLayoutParams(
                new RelativeLayout.LayoutParams(itemWidth, itemHeight));
        viewHolder.image.setImageURI(Uri.parse(wallpapers.get(position).getUrl()));

        viewHolder.likeButton.setOnLikeListener(new com.like.OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // The position is read at tap time, so the favorite written is the item currently
                // shown, even after a filter has replaced the list.
                favorites.insertGif(wallpapers.get(holder.getAdapterPosition()));
                helper.showSnackBar(
                        ((SearchImageViewHolder) holder).container,
                        context.getString(R.string.added_to_fav)
                );
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                favorites.deleteGif(wallpapers.get(holder.getAdapterPosition()).getId());
                helper.showSnackBar(
                        ((SearchImageViewHolder) holder).container,
                        context.getString(R.string.removed_from_fav)
                );
            }
        });

        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position refers to the current filtered rows, which is the list
                // getWallpaperId reads.
                clickListener.onIndexSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class SearchImageViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryLabel;
        private View divider;
        private LikeButton likeButton;
        private SimpleDraweeView image;
        private RelativeLayout container;

        private SearchImageViewHolder(View itemView) {
            super(itemView);
            categoryLabel = itemView.findViewById(R.id.tv_wall_cat);
            divider = itemView.findViewById(R.id.view_wall);
            container = itemView.findViewById(R.id.rootlayout);
            likeButton = itemView.findViewById(R.id.button_wall_fav);
            image = itemView.findViewById(R.id.my_image_view);
        }
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new WallpaperFilter();
        }
        return filter;
    }

    private class WallpaperFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Lower-casing both sides makes matching case-insensitive. For example, the query
            // "Cat" matches "Black cat" and "Catnip".
            CharSequence filterString = charSequence.toString().toLowerCase();
            FilterResults results = new FilterResults();

            if (filterString.toString().length() > 0) {
                final ArrayList<GifItem> temp = new ArrayList<>();
                for (int x = 0, l = filtered.size(); x < l; x++) {
                    if (filtered.get(x).getName().toLowerCase().contains(filterString)) {
                        temp.add(filtered.get(x));
                    }
                }
                results.count = temp.size();
                results.values = temp;
            } else {
                // An empty query hands back the full list itself, so after publishing, wallpapers
                // and filtered are the same list again.
                synchronized (this) {
                    results.values = filtered;
                    results.count = filtered.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Filter calls this on the UI thread after filtering on a worker thread. Swapping the
            // list before notifying keeps the count and the bound rows consistent.
            wallpapers = (ArrayList<GifItem>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    public String getWallpaperId(int position) {
        // The position indexes the rows on screen. If a query leaves two matches, position 1 is
        // the second match.
        return wallpapers.get(position).getId();
    }
}
