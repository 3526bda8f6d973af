// Stand-in for the enchanted-viewpager library (no registry serves it): a ViewPager whose side
// pages are drawn smaller (useScale) and fainter (useAlpha) than the centred one.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager implements ViewPager.PageTransformer {
    private boolean scale;
    private boolean alpha;

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, this);
    }

    public void useScale() {
        scale = true;
    }

    public void useAlpha() {
        alpha = true;
    }

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(1f, Math.abs(position));
        page.setScaleY(scale ? 1f - 0.1f * offset : 1f);
        page.setAlpha(alpha ? 1f - 0.5f * offset : 1f);
    }
}
