/*
 * Shows wallpapers in one of three tile shapes, each with its category name, an image and a like
 * button backed by a local favorites store. The orientation string given at construction chooses
 * the row layout and is also passed when each image URL is built. Liking or unliking writes to the
 * store and shows a snackbar on the row. Tapping an image reports the row's current position
 * through the IndexCallback.
 */
package com.synevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synevan.baldiclass.R;
import com.synevan.interfaces.IndexCallback;
import com.synevan.model.Wallpaper;
import com.synevan.utils.ActivityHelper;
import com.synevan.utils.WallpaperDatabase;
import com.like.LikeButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeImageAdapter extends RecyclerView.Adapter {

    private ArrayList<Wallpaper> images;
    private Context context;
    /**
     * This must equal the portrait, landscape or square string resource, because
     * onCreateViewHolder inflates a layout only for those three values.
     */
    private String orientation;
    private WallpaperDatabase favorites;
    private ActivityHelper helper;
    private IndexCallback clickListener;

    public HomeImageAdapter(
            Context context,
            String orientation,
            ArrayList<Wallpaper> items,
            IndexCallback clickListener) {
        this.images = items;
        this.context = context;
        this.orientation = orientation;
        favorites = new WallpaperDatabase(context);
        helper = new ActivityHelper(context);
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;

        // The comparison is against string resources, so the caller should pass a value read from
        // the same resources.
        if (orientation.equals(context.getString(R.string.portrait))) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_image_home, parent, false);
        } else if (orientation.equals(context.getString(R.string.landscape))) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_image_home_l, parent, false);
        } else if (orientation.equals(context.getString(R.string.square))) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_image_home_s, parent, false);
        }

        return new HomeImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HomeImageViewHolder viewHolder = (HomeImageViewHolder) holder;
        // The like state is set from the store on every bind, so a recycled row never keeps the
        // previous item's heart.
        viewHolder.likeButton.setLiked(favorites.isFavorite(images.get(position).getId()));
        viewHolder.categoryLabel.setText(images.get(position).getCategoryName());

        String url = helper.getImageUrl(images.get(position).getImage(), orientation);

        // Picasso throws on an empty path, so an empty URL is swapped for a non-empty string. That
        // string fails to load and leaves the placeholder in place.
        if (url.equals("")) {
            url = "null";
        }

        Picasso.get()
                .load(url)
                .placeholder(R.drawable.placeholder_wall)
                .into(viewHolder.image);

        // A listener is set on every bind and replaces the one attached for the holder's previous
        // item.
        viewHolder.likeButton.setOnLikeListener(new com.like.OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // The position is read at tap time rather than captured at bind time. That way the
                // favorite written is the item the holder shows now, even if rows have shifted
                // since binding.
                favorites.insertFav(images.get(holder.getAdapterPosition()));
                // The snackbar is anchored to the row's root layout.
                helper.showSnackBar(
                        ((HomeImageViewHolder) holder).container,
                        context.getString(R.string.added_to_fav)
                );
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                favorites.deleteFav(images.get(holder.getAdapterPosition()).getId());
                helper.showSnackBar(
                        ((HomeImageViewHolder) holder).container,
                        context.getString(R.string.removed_from_fav)
                );
            }
        });

        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback receives only a position, so the receiver must look the wallpaper
                // up in the same list this adapter shows.
                clickListener.onIndexSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions.
        return i;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    private class HomeImageViewHolder extends RecyclerView.ViewHolder {

        private TextView categoryLabel;
        private LikeButton likeButton;
        private RoundedImageView image;
        private RelativeLayout container;

        private HomeImageViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rootlayout);
            image = itemView.findViewById(R.id.iv_home_latest);
            likeButton = itemView.findViewById(R.id.button_home_fav);
            categoryLabel = itemView.findViewById(R.id.tv_home_cat);
        }
    }
}
