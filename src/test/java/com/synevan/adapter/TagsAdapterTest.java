/*
 * Checks that TagsAdapter counts two tags and that binding position 1 puts "school" into the row's
 * tv_tags text, using a holder created under a FrameLayout on the Robolectric application.
 */
package com.synevan.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.synevan.baldiclass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TagsAdapterTest {

    @Test
    public void bindsEachTagIntoLayoutTags() {
        TagsAdapter adapter = new TagsAdapter(new ArrayList<>(Arrays.asList("cartoon", "school")));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        // Position 1 rather than 0 shows that the text follows the bound position and is not
        // simply the first tag.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(2, adapter.getItemCount());
        assertEquals("school", ((TextView) holder.itemView.findViewById(R.id.tv_tags)).getText().toString());
    }
}
