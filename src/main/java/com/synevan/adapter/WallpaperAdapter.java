/*
 * Shows a list of wallpapers as a RecyclerView grid whose last row is a progress-spinner footer.
 * The constructor fixes one tile size from the orientation string. Each image row is bound with
 * its thumbnail, category label and favourite state, and taps on the image go out through
 * IndexCallback as adapter positions. The footer's spinner is kept when its holder is created so
 * hideProgressBar can hide it later. Callers add rows to the shared list and then call refresh,
 * while like and unlike write straight to WallpaperDatabase.
 */
package com.synevan.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.like.LikeButton;
import com.synevan.baldiclass.R;
import com.synevan.interfaces.IndexCallback;
import com.synevan.model.Wallpaper;
import com.synevan.utils.ActivityHelper;
import com.synevan.utils.WallpaperDatabase;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Wallpaper grid for one wall type, followed by a footer row with a progress spinner.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_PROGRESS = 0;
    private static final int VIEW_TYPE_IMAGE = 1;
    protected ArrayList<Wallpaper> wallpapers;
    private final Context context;
    private final String orientation;
    private final WallpaperDatabase favorites;
    private final ActivityHelper helper;
    private final IndexCallback clickListener;
    /**
     * Every image tile gets the same size, worked out once in the constructor, so all rows in the
     * grid line up.
     */
    private final int itemWidth, itemHeight;
    /**
     * Stays null until the footer's holder is created, which is why hideProgressBar checks it
     * first.
     */
    private CircularProgressBar footerProgress;

    public WallpaperAdapter(Context context, String orientation, ArrayList<Wallpaper> items, IndexCallback clickListener) {
        this.context = context;
        this.orientation = orientation;
        this.wallpapers = items;
        this.clickListener = clickListener;
        favorites = new WallpaperDatabase(context);
        helper = new ActivityHelper(context);
        boolean landscape = orientation.equals(context.getString(R.string.landscape));
        // Landscape tiles sit two to a row and every other orientation three, matching the column
        // counts the search screen gives its grid.
        itemWidth = helper.getColumnWidth(landscape ? 2 : 3, 3);
        // Height follows the orientation: for a 300-pixel width, landscape gives 180, square gives
        // 300 and any other value gives 465.
        if (landscape) {
            itemHeight = (int) (0.6 * itemWidth);
        } else if (orientation.equals(context.getString(R.string.square))) {
            itemHeight = itemWidth;
        } else {
            itemHeight = (int) (1.55 * itemWidth);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so even an empty list has one row, the spinner at position
        // 0.
        return wallpapers.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last wallpaper is the footer; subclasses can override
        // isFooterPosition to drop it.
        return isFooterPosition(position) ? VIEW_TYPE_PROGRESS : VIEW_TYPE_IMAGE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_IMAGE) {
            return new WallpaperViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image_wall, parent, false));
        }
        View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
        // Kept so the spinner can be hidden once loading is over, without looking up the footer
        // row.
        footerProgress = footer.findViewById(R.id.progressBar);
        return new RecyclerView.ViewHolder(footer) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The footer holder has nothing to bind.
        if (!(holder instanceof WallpaperViewHolder)) {
            return;
        }
        final WallpaperViewHolder viewHolder = (WallpaperViewHolder) holder;
        Wallpaper wallpaper = wallpapers.get(position);
        viewHolder.likeButton.setLiked(favorites.isFavorite(wallpaper.getId()));
        viewHolder.categoryLabel.setText(wallpaper.getCategoryName());
        // Sets the fixed tile size on the image so thumbnails of any shape fill the same cell.
        viewHolder.image.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
        // Spaces in the thumbnail path are escaped as %20 before parsing, because Uri.parse does
        // not encode them.
        viewHolder.image.setImageURI(Uri.parse(helper.getImageUrl(wallpaper.getImageThumb().replace(" ", "%20"), orientation)));
        // Listeners are set again on every bind because holders are reused, and they read the
        // position at tap time so they act on the row shown now.
        viewHolder.likeButton.setOnLikeListener(new com.like.OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                favorites.insertFav(wallpapers.get(holder.getAdapterPosition()));
                helper.showSnackBar(viewHolder.container, context.getString(R.string.added_to_fav));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                favorites.deleteFav(wallpapers.get(holder.getAdapterPosition()).getId());
                helper.showSnackBar(viewHolder.container, context.getString(R.string.removed_from_fav));
            }
        });
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onIndexSelected(holder.getAdapterPosition());
            }
        });
    }

    public boolean isFooterPosition(int position) {
        // With 10 wallpapers, positions 0 to 9 are images and position 10 is the footer.
        return position == wallpapers.size();
    }

    public void hideProgressBar() {
        if (footerProgress != null) {
            footerProgress.setVisibility(View.GONE);
        }
    }

    /** Shows rows added to the list since the last refresh. */
    public void refresh() {
        // Rebinds every row, footer included, so rows added to the shared list appear.
        notifyDataSetChanged();
    }

    private static class WallpaperViewHolder extends RecyclerView.ViewHolder {
        private final TextView categoryLabel;
        private final LikeButton likeButton;
        private final SimpleDraweeView image;
        private final RelativeLayout container;

        private WallpaperViewHolder(View itemView) {
            super(itemView);
            categoryLabel = itemView.findViewById(R.id.tv_wall_cat);
            container = itemView.findViewById(R.id.rootlayout);
            likeButton = itemView.findViewById(R.id.button_wall_fav);
            image = itemView.findViewById(R.id.my_image_view);
        }
    }
}
