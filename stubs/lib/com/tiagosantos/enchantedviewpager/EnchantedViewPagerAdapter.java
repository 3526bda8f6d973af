// Stand-in for the enchanted-viewpager library (no registry serves it): a pager adapter over a list.
package com.tiagosantos.enchantedviewpager;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class EnchantedViewPagerAdapter extends PagerAdapter {
    private final List<?> items;

    public EnchantedViewPagerAdapter(List<?> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
