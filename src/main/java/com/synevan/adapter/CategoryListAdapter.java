/*
 * Shows categories as square tiles, each with a bold name, an item count and a remote image, and
 * lets a text query narrow the visible set. The two list fields start as the same list. Every
 * query searches original, while binding, counting and getCategoryId read displayed. Filter
 * results replace displayed and trigger a full rebind, so a position from the filtered grid maps
 * straight to getCategoryId.
 */
package com.synevan.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synevan.baldiclass.R;
import com.synevan.model.Category;
import com.synevan.utils.ActivityHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * These are the rows on screen. Each published filter result replaces the whole list, so it is
     * either a narrowed copy or original itself.
     */
    private ArrayList<Category> displayed;
    /**
     * This list is never reassigned, so each query matches against the full set from the
     * constructor rather than against the previous result.
     */
    private ArrayList<Category> original;
    private ActivityHelper helper;
    private CategoryFilter filter;
    private int itemWidth = 0;

    public CategoryListAdapter(Context context, ArrayList<Category> items) {
        this.displayed = items;
        this.original = items;
        this.context = context;
        helper = new ActivityHelper(context);
        // The value is computed once and used as both width and height of every tile in
        // onBindViewHolder, which keeps the tiles square.
        itemWidth = helper.getColumnWidth(3, 10);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_categories, parent, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, itemWidth);
        // These margins are in pixels, and the right margin is wider than the other three.
        params.setMargins(20, 20, 30, 20);
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        viewHolder.container.setLayoutParams(params);
        viewHolder.title.setTypeface(viewHolder.title.getTypeface(), Typeface.BOLD);
        viewHolder.title.setText(displayed.get(position).getName());
        viewHolder.count.setText("Items (" + displayed.get(position).getTotal() + ")");
        // Spaces in the stored file name are percent-encoded before the URL is built, so "Red
        // Car.png" becomes "Red%20Car.png". The placeholder shows until the load completes.
        Picasso.get().load(
                 helper.getImageUrl(
                        displayed.get(position).getImage().replace(" ", "%20"),
                        context.getString(R.string.categories)
                ))
                .placeholder(R.drawable.placeholder_cat)
                .into(viewHolder.image);

    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so after filtering the same id can belong to a different
        // category.
        return i;
    }

    @Override
    public int getItemCount() {
        return displayed.size();
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new CategoryFilter();
        }
        return filter;
    }

    private class CategoryFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence charSequence) {
            // Both the query and each name are lower-cased, which makes matching case-insensitive.
            // For example, "AR" becomes "ar" and matches "Cars" and "Garden".
            CharSequence filterString = charSequence.toString().toLowerCase();
            Filter.FilterResults results = new Filter.FilterResults();

            if (filterString.toString().length() > 0) {
                final ArrayList<Category> temp = new ArrayList<>();
                for (int x = 0, l = original.size(); x < l; x++) {
                    if (original.get(x).getName().toLowerCase().contains(filterString)) {
                        temp.add(original.get(x));
                    }
                }
                results.count = temp.size();
                results.values = temp;
            } else {
                // An empty query hands back original itself, which undoes any earlier narrowing.
                synchronized (this) {
                    results.values = original;
                    results.count = original.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
            // Filter calls this on the UI thread after running performFiltering on a worker
            // thread. Swapping the list and then notifying keeps the item count and the bound rows
            // in step.
            displayed = (ArrayList<Category>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    public String getCategoryId(int index) {
        // The index is a position in the visible, possibly filtered, list. If the query "ar"
        // leaves only "Cars", index 0 returns the id of Cars.
        return displayed.get(index).getId();
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private RoundedImageView image;
        private TextView title;
        private TextView count;

        private CategoryViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rl_cat);
            image = itemView.findViewById(R.id.iv_cat);
            title = itemView.findViewById(R.id.tv_cat_title);
            count = itemView.findViewById(R.id.tv_cat_number);
        }
    }
}
