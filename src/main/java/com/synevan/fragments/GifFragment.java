/*
 * Shows three GIF pages (latest, popular, rated) in a pager under three text tabs, with a search
 * box in the options menu. Each page is a GifFragment2 built with its index 0 to 2, and the tab
 * order must match those indexes. Tab taps and swipes both go through selectTab, so one tab is
 * highlighted at a time. A submitted query is stored in the shared AppState.searchQuery before
 * SearchGIFActivity starts. The intent carries no extras, so that static field is the only
 * hand-off of the query.
 */
package com.synevan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.synevan.baldiclass.R;
import com.synevan.baldiclass.SearchGIFActivity;
import com.synevan.utils.AppState;

public class GifFragment extends Fragment {
    /**
     * Set in onCreateView; selectTab and the click listeners read them afterwards.
     */
    private TextView latestTab, popularTab, ratedTab;
    private ViewPager gifPager;

    /**
     * 0 highlights latest, 1 highlights popular, and any other value highlights rated. Each branch
     * sets accent text and the selected background on one tab and resets the other two.
     */
    private void selectTab(int position) {
        if (position == 0) {
            latestTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            popularTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            ratedTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            latestTab.setBackgroundResource(R.drawable.bg_tab_gifs_selected);
            popularTab.setBackgroundResource(R.drawable.bg_tab_gifs);
            ratedTab.setBackgroundResource(R.drawable.bg_tab_gifs);
        } else if (position == 1) {
            popularTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            latestTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            ratedTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            popularTab.setBackgroundResource(R.drawable.bg_tab_gifs_selected);
            latestTab.setBackgroundResource(R.drawable.bg_tab_gifs);
            ratedTab.setBackgroundResource(R.drawable.bg_tab_gifs);
        } else {
            ratedTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
            popularTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            latestTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            ratedTab.setBackgroundResource(R.drawable.bg_tab_gifs_selected);
            popularTab.setBackgroundResource(R.drawable.bg_tab_gifs);
            latestTab.setBackgroundResource(R.drawable.bg_tab_gifs);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gif, container, false);
        // Uses the child fragment manager so the page fragments belong to this fragment and not to
        // the activity.
        GifPagerAdapter mSectionsPagerAdapter = new GifPagerAdapter(getChildFragmentManager());
        latestTab = (TextView) rootView.findViewById(R.id.tv_gif_latest);
        popularTab = (TextView) rootView.findViewById(R.id.tv_gif_popular);
        ratedTab = (TextView) rootView.findViewById(R.id.tv_gif_rated);
        gifPager = (ViewPager) rootView.findViewById(R.id.container_gifs);
        gifPager.setAdapter(mSectionsPagerAdapter);
        // With three pages and a limit of 3, no page is ever destroyed while swiping.
        gifPager.setOffscreenPageLimit(3);
        // The page listener is added further down, so the initial page 0 gets its highlight here
        // rather than through onPageSelected.
        selectTab(0);
        latestTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
                gifPager.setCurrentItem(0);
            }
        });
        popularTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                gifPager.setCurrentItem(1);
            }
        });
        ratedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
                gifPager.setCurrentItem(2);
            }
        });

        gifPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // A swipe to page i highlights tab i, matching the index passed on tab taps.
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Without this call the host never calls onCreateOptionsMenu, and the search box would not
        // appear.
        setHasOptionsMenu(true);
        return rootView;

    }

    /**
     * Search menu; a submitted query opens the GIF search screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so the search item is not added a second
        // time next to them.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // Shows the search item in the bar when there is room and lets its SearchView expand from
        // and collapse to an icon.
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Built as a field initializer, so it already exists by the time onCreateOptionsMenu attaches
     * it.
     */
    private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            AppState.searchQuery = query;
            Intent intent = new Intent(getActivity(), SearchGIFActivity.class);
            startActivity(intent);
            // Returning true marks the submit as handled, so SearchView does not run its own
            // default submit action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing alone does nothing here; returning false leaves the change to SearchView's
            // default behaviour.
            return false;
        }
    };


    /**
     * Every position yields the same fragment type and differs only in the index passed to
     * newInstance.
     */
    public class GifPagerAdapter extends FragmentPagerAdapter {
        GifPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return GifFragment2.newInstance(position);
        }

        @Override
        public int getCount() {
            // Fixed at three to match the three tabs; selectTab treats any index above 1 as the
            // rated tab.
            return 3;
        }
    }
}
