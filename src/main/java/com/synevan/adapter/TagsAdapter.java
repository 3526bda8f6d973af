/*
 * Shows tag strings, one text row per tag, bound straight from the list given to the constructor.
 */
package com.synevan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synevan.baldiclass.R;

import java.util.ArrayList;

public class TagsAdapter extends RecyclerView.Adapter {

    private ArrayList<String> tags;

    public TagsAdapter(ArrayList<String> items) {
        // The list is kept by reference, so later changes to it show only once the adapter is
        // notified.
        this.tags = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tags, parent, false);
        return new TagViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TagViewHolder) holder).tagText.setText(tags.get(position));
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions.
        return i;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    private class TagViewHolder extends RecyclerView.ViewHolder {

        private TextView tagText;

        private TagViewHolder(View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tv_tags);
        }
    }
}
