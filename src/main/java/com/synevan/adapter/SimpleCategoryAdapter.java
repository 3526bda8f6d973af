/*
 * Shows categories with a bold name, an item count and a remote image. It uses the same row layout
 * as CategoryListAdapter but has no tile sizing or filtering, and rows come straight from the list
 * passed to the constructor.
 */
package com.synevan.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synevan.baldiclass.R;
import com.synevan.model.Category;
import com.synevan.utils.ActivityHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SimpleCategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Category> snapshot;
    private ArrayList<Category> items;
    private ActivityHelper helper;

    public SimpleCategoryAdapter(Context context, ArrayList<Category> items) {
        this.context = context;
        this.items = items;
        this.snapshot = items;
        helper = new ActivityHelper(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_categories, parent, false);
        return new SimpleCategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SimpleCategoryViewHolder viewHolder = (SimpleCategoryViewHolder) holder;
        viewHolder.title.setTypeface(viewHolder.title.getTypeface(), Typeface.BOLD);
        viewHolder.title.setText(items.get(position).getName());
        // A total of 5 shows as "Items (5)".
        viewHolder.count.setText("Items (" + items.get(position).getTotal() + ")");

        // Spaces in the file name are percent-encoded first, so "Blue Sky.png" becomes
        // "Blue%20Sky.png".
        String url = helper.getImageUrl(
                items.get(position).getImage().replace(" ","%20"),
                context.getString(R.string.categories)
        );

        // Picasso throws on an empty path, so an empty URL is swapped for a non-empty string. That
        // string fails to load and leaves the category placeholder showing.
        if (url.equals("")) {
            url = "null";
        }

        Picasso.get()
                .load(url)
                .placeholder(R.drawable.placeholder_cat)
                .into(viewHolder.image);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions.
        return i;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class SimpleCategoryViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView image;
        private TextView title;
        private TextView count;

        private SimpleCategoryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_cat);
            title = itemView.findViewById(R.id.tv_cat_title);
            count = itemView.findViewById(R.id.tv_cat_number);
        }
    }
}
