/*
 * Shows color swatches tinted by their hex codes and records, by id, which ones the user has
 * picked. toggleSelection adds or removes a row's id and rebinds that row. onBindViewHolder reads
 * the same selected list to draw the tick and border. getSelectedColors joins the picked ids into
 * one comma-separated string in pick order.
 */
package com.synevan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synevan.baldiclass.R;
import com.synevan.model.ColorItem;
import com.synevan.utils.ActivityHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ColorListAdapter extends RecyclerView.Adapter {

    private ArrayList<ColorItem> colors;
    /**
     * Holds the ids of picked colors in pick order. toggleSelection checks contains before adding,
     * so an id is never held twice.
     */
    private ArrayList<String> selected = new ArrayList<>();
    private ActivityHelper helper;

    public ColorListAdapter(Context context, ArrayList<ColorItem> items) {
        colors = items;
        helper = new ActivityHelper(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_colors_list, parent, false);
        return new ColorViewHolder(itemView);
    }

    /**
     * Each ternary picks the same view on both branches, so only the second condition decides the
     * outcome. A selected id shows the tick and gives the swatch a white border. An unselected id
     * hides the tick with GONE and makes the border transparent.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((selected.contains(colors.get(position).getId())) ?
                ((ColorViewHolder) holder).tickImage
                : ((ColorViewHolder) holder).tickImage).setVisibility(
                        (selected.contains(colors.get(position).getId())) ?
                                View.VISIBLE
                                : View.GONE
        );

        ((selected.contains(colors.get(position).getId())) ?
                ((ColorViewHolder) holder).colorImage
                : ((ColorViewHolder) holder).colorImage).setBorderColor(
                        (selected.contains(colors.get(position).getId())) ?
                                Color.WHITE
                                : Color.TRANSPARENT
        );

        ColorViewHolder viewHolder = (ColorViewHolder) holder;
        // Color.parseColor throws IllegalArgumentException on text it cannot parse, so each hex
        // code must be in a form such as "#FF8800".
        viewHolder.colorImage.setColorFilter(Color.parseColor(colors.get(position).getHexCode()));

        Picasso.get()
                .load(colors.get(position).getHexCode())
                .placeholder(R.drawable.placeholder_cat)
                .into(viewHolder.colorImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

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
        return colors.size();
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView colorImage;
        private RoundedImageView tickImage;

        private ColorViewHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.iv_color);
            tickImage = itemView.findViewById(R.id.iv_color_tick);
        }
    }

    public String getSelectedColors() {
        // With nothing picked, the result stays the empty string.
        String clrParam = "";

        if (selected.size() > 0) {
            // The builder starts with the first id, and each later id is prefixed with a comma, so
            // no separator dangles at the end. Picks "4", "9", "2" give "4,9,2".
            StringBuilder colorParamBuilder = new StringBuilder(selected.get(0));
            for (int i = 1; i < selected.size(); i++) {
                colorParamBuilder.append(",")
                        .append(selected.get(i));
            }
            clrParam = colorParamBuilder.toString();
        }

        return clrParam;
    }

    public void toggleSelection(int position) {
        if (selected.contains(colors.get(position).getId())) {
            // The argument is a String, so this is remove(Object): it drops the matching id, not
            // an index.
            selected.remove(colors.get(position).getId());
        } else {
            selected.add(colors.get(position).getId());
        }
        // Only this row is rebound, which updates its tick and border without redrawing the rest.
        notifyItemChanged(position);
    }
}
