/*
 * Hosts a favourites pager with wallpapers on page 0 and favourite GIFs on page 1, plus two text
 * tabs kept in step with it. A tab tap calls selectTab and then moves the pager. A swipe reaches
 * selectTab through the page-change listener. When AppState.gifsEnabled is false, pageCount drops
 * to 1 and the tab strip is hidden, so only the wallpaper page exists. The adapter reads pageCount
 * in getCount, so pageCount has to be settled before the adapter is attached.
 */
package com.synevan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.synevan.baldiclass.R;
import com.synevan.utils.AppState;

public class FavouriteFragment extends Fragment {
    private TextView wallTab, gifTab;
    /**
     * Number of pages reported by the adapter. It starts at 2 and is lowered to 1 in onCreateView
     * when GIFs are off.
     */
    private int pageCount = 2;


    /**
     * Position 0 highlights the wallpaper tab and any other value highlights the GIF tab, swapping
     * accent and white text and the selected and unselected backgrounds. Both tab fields must
     * already be found, so this only works after onCreateView has assigned them.
     */
    private void selectTab(int position) {
        if (position == 0) {
            wallTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            gifTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            wallTab.setBackgroundResource(R.drawable.bg_tab_fav_selected);
            gifTab.setBackgroundResource(R.drawable.bg_tab_fav_unselected);
        } else {
            gifTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            wallTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            gifTab.setBackgroundResource(R.drawable.bg_tab_fav_selected);
            wallTab.setBackgroundResource(R.drawable.bg_tab_fav_unselected);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favourite, container, false);
        LinearLayout tabsFavContainer = (LinearLayout) rootView.findViewById(R.id.ll_fav);
        // Must run before setAdapter below, because getCount returns pageCount and the pager asks
        // for the count when the adapter is attached.
        if (!AppState.gifsEnabled) {
            pageCount = 1;
            tabsFavContainer.setVisibility(View.GONE);
        }
        FavouritePagerAdapter mSectionsPagerAdapter = new FavouritePagerAdapter(getChildFragmentManager());
        ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.container_fav);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 3 is more than the at most two pages, so both pages stay alive once created.
        mViewPager.setOffscreenPageLimit(3);

        wallTab = (TextView) rootView.findViewById(R.id.tv_tab_wall);
        gifTab = (TextView) rootView.findViewById(R.id.tv_tabs_gif);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab look in step when the user swipes instead of tapping.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        wallTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight is set first. If the page actually changes, onPageSelected then
                // repeats the same selectTab call.
                selectTab(0);
                mViewPager.setCurrentItem(0);
            }
        });
        gifTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                mViewPager.setCurrentItem(1);
            }
        });
        return rootView;

    }


    /**
     * Builds the child fragments for the pager, using the outer fragment's pageCount as its size.
     */
    public class FavouritePagerAdapter extends FragmentPagerAdapter {

        FavouritePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the wallpaper list and position 1 the favourite GIFs. The default
            // branch is a wallpaper page, though getCount never allows a position above 1.
            switch (position) {

                case 0:
                    return WallpaperFragment.newInstance(position);
                case 1:
                    return FavouriteGifFragment.newInstance(position);
                default:
                    return WallpaperFragment.newInstance(position);
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
