/*
 * Shows a grid of fixed-size animated-image tiles with like buttons, followed by one extra footer
 * row holding a progress spinner. The footer always sits one past the last item. getItemViewType,
 * onCreateViewHolder and onBindViewHolder all branch on that slot through isFooterPosition. The
 * list from the constructor is kept by reference, so items the caller adds to it appear after
 * refresh. hideProgressBar hides the footer spinner.
 */
package com.synevan.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ImageWallAdapter extends RecyclerView.Adapter {
    /**
     * View type 1 is for image tiles and view type 0 is for the footer.
     */
    private final int viewTypeImage = 1;
    private final int viewTypeProgress = 0;
    private ArrayList<GifItem> wallpapers;
    private Context context;
    private WallpaperDatabase favorites;
    private ActivityHelper helper;
    private IndexCallback clickListener;
    private int itemWidth = 0;
    private int itemHeight = 0;

    public ImageWallAdapter(Context context, ArrayList<GifItem> items, final IndexCallback clickListener) {
        wallpapers = items;
        this.context = context;
        favorites = new WallpaperDatabase(context);
        helper = new ActivityHelper(context);
        this.clickListener = clickListener;
        itemWidth = helper.getColumnWidth(3, 3);
        // Tiles are 1.55 times as tall as they are wide. A 300-pixel column gives 465 pixels, with
        // any fraction dropped by the int cast.
        itemHeight = (int) (1.55 * itemWidth);
    }

    @Override
    public int getItemCount() {
        // The count is one more than the data size. Six items give 7, with position 6 as the
        // footer. An empty list still yields 1, the footer alone.
        return wallpapers.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterPosition(position) ? viewTypeProgress : viewTypeImage;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeImage) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_image_wall, parent, false);
            return new ImageWallViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_progressbar, parent, false);
            return new ProgressViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageWallViewHolder) {
            ImageWallViewHolder viewHolder = (ImageWallViewHolder) holder;
            viewHolder.likeButton.setLiked(favorites.isGifSaved(wallpapers.get(position).getId()));
            // INVISIBLE hides the label but keeps its space in the layout.
            viewHolder.categoryLabel.setVisibility(View.INVISIBLE);
            // This bottom-aligned overlay is 40 percent of the tile height, so a 465-pixel tile
            // gives 186. The double-brace subclass lets addRule run while the params are built.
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
            // The SimpleDraweeView loads the image itself from the parsed URL.
            viewHolder.image.setImageURI(Uri.parse(wallpapers.get(position).getUrl()));

            viewHolder.likeButton.setOnLikeListener(new com.like.OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // The position is read at tap time, so the favorite written is the item the
                    // holder currently shows.
                    favorites.insertGif(wallpapers.get(holder.getAdapterPosition()));
                    helper.showSnackBar(
                            ((ImageWallViewHolder) holder).container,
                            context.getString(R.string.added_to_fav)
                    );
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    favorites.deleteGif(wallpapers.get(holder.getAdapterPosition()).getId());
                    helper.showSnackBar(
                            ((ImageWallViewHolder) holder).container,
                            context.getString(R.string.removed_from_fav)
                    );
                }
            });

            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onIndexSelected(holder.getAdapterPosition());
                }
            });
        } else {
            // With an empty list the footer is the only row, so its spinner is hidden.
            if (getItemCount() == 1) ProgressViewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class ImageWallViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryLabel;
        private View divider;
        private LikeButton likeButton;
        private SimpleDraweeView image;
        private RelativeLayout container;

        private ImageWallViewHolder(View itemView) {
            super(itemView);
            categoryLabel = itemView.findViewById(R.id.tv_wall_cat);
            divider = itemView.findViewById(R.id.view_wall);
            container = itemView.findViewById(R.id.rootlayout);
            likeButton = itemView.findViewById(R.id.button_wall_fav);
            image = itemView.findViewById(R.id.my_image_view);
        }
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * This field is static, so all footer holders share one slot. Each new holder overwrites
         * it, and both the footer bind and hideProgressBar act on the most recently created bar.
         */
        private static CircularProgressBar progressBar;

        private ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * A footer holder must have been created first, because the shared bar field is set only in
     * that holder's constructor.
     */
    public void hideProgressBar() {
        ProgressViewHolder.progressBar.setVisibility(View.GONE);
    }

    /** Shows rows added to the list since the last refresh. */
    public void refresh() {
        notifyDataSetChanged();
    }

    public boolean isFooterPosition(int position) {
        // This is true only for the slot one past the last item, for example 6 when there are six
        // items.
        return position == wallpapers.size();
    }
}
