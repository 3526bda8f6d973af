/*
 * Builds the wallpaper app's home screen: a featured pager, horizontal rows of recent, latest and
 * popular wallpapers and a row of categories, all filtered by one wall type (Portrait, Landscape
 * or Square). onCreateView works out the wall type from the enabled types and the stored choice,
 * wires the views and buttons, sizes the pager and side strips with applyLayoutParams, then calls
 * loadHomeData. loadHomeData fills the shared list fields from the network task or the local
 * database, then setupAdapters binds them and updateSectionVisibility hides empty sections. Taps
 * pass a section tag to ActivityHelper, whose listener copies that section into
 * AppState.wallpapers or opens another fragment. The wall type button cycles the type and reruns
 * the layout and load steps in that order.
 */
package com.synevan.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.synevan.adapter.HomeImageAdapter;
import com.synevan.adapter.SimpleCategoryAdapter;
import com.synevan.asynctask.HomeLoadTask;
import com.synevan.baldiclass.MainActivity;
import com.synevan.baldiclass.R;
import com.synevan.baldiclass.SearchWallActivity;
import com.synevan.baldiclass.WallPaperDetailsActivity;
import com.synevan.interfaces.HomeLoadCallback;
import com.synevan.interfaces.ImageClickListener;
import com.synevan.interfaces.IndexCallback;
import com.synevan.model.Category;
import com.synevan.model.ColorItem;
import com.synevan.model.Wallpaper;
import com.synevan.utils.ActivityHelper;
import com.synevan.utils.AdManager;
import com.synevan.utils.AppState;
import com.synevan.utils.RecyclerItemClickListener;
import com.synevan.utils.WallpaperDatabase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.like.LikeButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;
import com.tiagosantos.enchantedviewpager.EnchantedViewPagerAdapter;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    /**
     * Narrow strips at the end of the recent, latest and popular rows; applyLayoutParams gives all
     * three the same size for the current wall type.
     */
    private View popularView,latestView,recentView;
    /**
     * True when at most one wall type is enabled. The type button is then hidden and the delayed
     * hint in setupAdapters is skipped. onCreateView sets it again each time the view is built.
     */
    private Boolean singleWallType;
    /**
     * Created on the first setupAdapters call and then reused, so later loads only notify it and
     * rewind the pager.
     */
    private FeaturedPagerAdapter featuredAdapter;
    /**
     * Rebuilt on every setupAdapters call, each over the list field it shows at that moment.
     */
    private HomeImageAdapter recentAdapter, latestAdapter, popularAdapter;
    private com.synevan.adapter.SimpleCategoryAdapter categoryAdapter;
    /**
     * Used in this class only to read and store the chosen wall type. Every sizing, icon, request
     * and database query takes the type from here.
     */
    private AdManager wallTypePrefs;
    private FloatingActionButton wallTypeFab;
    private LinearLayout mainLayout;
    private LinearLayout adContainer;
    private Button recentAllButton, latestAllButton, popularAllButton,catAllButton;
    private LinearLayout recentLayout, latestLayout, popularLayout, catLayout;
    private RecyclerView recentList, latestList, popularList, catList;
    private EnchantedViewPager featuredPager;
    private CircularProgressBar progressBar;
    private ActivityHelper navigator;
    private ShowcaseView showcase;
    /**
     * The network path clears and refills these lists in place. The offline path replaces them
     * with new lists from the database. The click listener copies from whichever list the field
     * holds when the tap happens.
     */
    private ArrayList<Wallpaper> recentWalls, latestWalls, popularWalls, featuredWalls;
    private ArrayList<Category> categories;
    private WallpaperDatabase database;
    /**
     * Counts calls to loadHomeData so a network result can tell whether a newer load has started
     * since.
     */
    private int homeLoads;

    public HomeFragment() {
        // Only a default; onCreateView sets the real value before anything reads it.
        singleWallType = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // Kept for the whole view: the offline path, the recent row and the featured favourite
        // buttons all read and write through it.
        database = new WallpaperDatabase(getActivity());
        database.loadAbout();

        wallTypePrefs = new AdManager(getActivity());

        // The listener receives a position and a section tag. The tags used here must match the
        // ones that setupAdapters, the category row and the featured pager pass to
        // showInterstitialAd.
        navigator = new ActivityHelper(getActivity(), new ImageClickListener() {
            @Override
            public void onImageClick(int position, String from) {
                // Closes any wall type hint before leaving the screen, so it does not stay over
                // the next one.
                dismissShowcase();

                Intent i;
                // The "from" tag picks the list copied into AppState.wallpapers, and "pos"
                // indexes into that copy. The list is cleared first so it holds only the tapped
                // section. An unknown tag does nothing.
                switch (from) {
                    case "featured":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppState.wallpapers.clear();
                        AppState.wallpapers.addAll(featuredWalls);
                        i.putExtra("pos", position);
                        startActivity(i);
                        break;
                    case "cat":
                        CategoryWallsFragment wallsFragment = new CategoryWallsFragment();

                        Bundle bundle = new Bundle();
                        // Here the position indexes categories, the list bound to the category
                        // row, not any wallpaper list.
                        bundle.putString("cid", categories.get(position).getId());
                        bundle.putString("cname", categories.get(position).getName());
                        bundle.putString("from","");
                        wallsFragment.setArguments(bundle);

                        // Hides the fragment whose index in getFragments() equals the back-stack
                        // count, which this code treats as the one on screen. It then adds the
                        // category fragment over frame_layout. The same pattern appears in the
                        // four "all" buttons.
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                        fragmentTransaction.add(R.id.frame_layout, wallsFragment, categories.get(position).getName());
                        // Uses the category name for both the fragment tag and the back-stack
                        // entry, so Back removes this fragment and shows the hidden one again.
                        fragmentTransaction.addToBackStack(categories.get(position).getName());
                        fragmentTransaction.commit();
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(categories.get(position).getName());
                        break;
                    case "recent":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppState.wallpapers.clear();
                        AppState.wallpapers.addAll(recentWalls);
                        i.putExtra("pos", position);
                        startActivity(i);
                        break;
                    case "latest":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppState.wallpapers.clear();
                        AppState.wallpapers.addAll(latestWalls);
                        i.putExtra("pos", position);
                        startActivity(i);
                        break;
                    case "popular":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppState.wallpapers.clear();
                        AppState.wallpapers.addAll(popularWalls);
                        i.putExtra("pos", position);
                        startActivity(i);
                        break;
                }
            }
        });

        featuredWalls = new ArrayList<>();
        recentWalls = new ArrayList<>();
        latestWalls = new ArrayList<>();
        popularWalls = new ArrayList<>();
        categories = new ArrayList<>();

        wallTypeFab = (FloatingActionButton) root.findViewById(R.id.fab_wallType);

        // Stays empty if no type is enabled. The final else then finds no match, so the empty
        // string is what gets stored.
        String wallType = "";
        // The first clause is already covered by the second, so this branch runs whenever portrait
        // plus at least one other type is enabled. In that case the stored type is kept, unless it
        // is now turned off.
        if((AppState.portraitEnabled && AppState.landscapeEnabled && AppState.squareEnabled) ||
               (AppState.portraitEnabled && AppState.landscapeEnabled) ||
               (AppState.portraitEnabled && AppState.squareEnabled)){
            singleWallType = false;
            wallType = wallTypePrefs.getWallType();
            if ((wallType.equals("Landscape") && !AppState.landscapeEnabled) || (wallType.equals("Square") && !AppState.squareEnabled)) {
                wallType = "Portrait";
            }

        }else if((AppState.squareEnabled && AppState.landscapeEnabled)){
            singleWallType = false;
            if (wallTypePrefs.getWallType().equals("Portrait")) {
                wallType = "Landscape";
            }else{
                wallType = wallTypePrefs.getWallType();
            }

        }else{
            singleWallType = true;
            if (AppState.portraitEnabled) {
                wallType = "Portrait";
            }else if ((AppState.landscapeEnabled)) {
                wallType = "Landscape";
            }else if ((AppState.squareEnabled)) {
                wallType = "Square";
            }

            wallTypeFab.setVisibility(View.GONE);
        }


        // Stores the resolved type so every later getWallType call sees a valid choice. For
        // example, with portrait and square on and "Landscape" stored, "Portrait" is saved here.
        wallTypePrefs.setWallType(wallType);

        // Must come after setWallType, since it reads the stored type.
        updateFabIcon();

        wallTypeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShowcase();

                // Moves to the next enabled type in the order Portrait, Landscape, Square. With
                // all three on the cycle is Portrait → Landscape → Square → Portrait; with only
                // portrait and square on it is Portrait → Square → Portrait. If no other type is
                // on, the type stays the same but the reload below still runs.
                switch (wallTypePrefs.getWallType()) {

                    case "Portrait":
                        if(AppState.landscapeEnabled){
                            wallTypePrefs.setWallType("Landscape");
                        }else if((AppState.squareEnabled)){
                            wallTypePrefs.setWallType("Square");
                        }
                        break;
                    case "Landscape":
                        if(AppState.squareEnabled){
                            wallTypePrefs.setWallType("Square");
                        }else if((AppState.portraitEnabled)){
                            wallTypePrefs.setWallType("Portrait");
                        }
                        break;
                    case "Square":
                        if(AppState.portraitEnabled){
                            wallTypePrefs.setWallType("Portrait");
                        }else if((AppState.landscapeEnabled)){
                            wallTypePrefs.setWallType("Landscape");
                        }

                        break;
                }

                // The order matters: the icon and sizes follow the new type first, then
                // loadHomeData fetches wallpapers of that type.
                updateFabIcon();
                applyLayoutParams();
                loadHomeData();
            }
        });

        recentLayout = (LinearLayout) root.findViewById(R.id.ll_recent);
        latestLayout = (LinearLayout) root.findViewById(R.id.ll_latest);
        popularLayout = (LinearLayout) root.findViewById(R.id.ll_popular);
        catLayout = (LinearLayout) root.findViewById(R.id.ll_cat);

        catAllButton = (Button) root.findViewById(R.id.button_cat_all);
        recentAllButton = (Button) root.findViewById(R.id.button_recent_all);
        latestAllButton = (Button) root.findViewById(R.id.button_latest_all);
        popularAllButton = (Button) root.findViewById(R.id.button_popular_all);

        recentView = root.findViewById(R.id.view_recent);
        latestView = root.findViewById(R.id.view_latest);
        popularView = root.findViewById(R.id.view_popular);

        adContainer = (LinearLayout) root.findViewById(R.id.ll_adView1);
        // The banner is placed in ll_adView1 once, when the view is built.
        navigator.showBannerAd(adContainer);

        recentList = (RecyclerView) root.findViewById(R.id.rv_home_recent);
        // Each of the four rows gets its own horizontal LinearLayoutManager, because a
        // RecyclerView cannot share a layout manager with another list.
        recentList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recentList.setLayoutManager(layoutManager);

        latestList = (RecyclerView) root.findViewById(R.id.rv_home_latest);
        latestList.setHasFixedSize(true);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        latestList.setLayoutManager(layoutManager2);

        popularList = (RecyclerView) root.findViewById(R.id.rv_home_popular);
        popularList.setHasFixedSize(true);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        popularList.setLayoutManager(layoutManager3);

        catList = (RecyclerView) root.findViewById(R.id.rv_home_cat);
        catList.setHasFixedSize(true);
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        catList.setLayoutManager(layoutManager4);

        mainLayout = (LinearLayout) root.findViewById(R.id.ll_main_home);
        progressBar = (CircularProgressBar) root.findViewById(R.id.pb_home);

        // Cleared each time this view is built.
        AppState.refreshNeeded = false;

        recentAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "all" screen for recent wallpapers gets the int 3 under "pos". Latest passes
                // 0 and popular passes 1 to the same fragment class.
                WallpaperFragment2 frag = new WallpaperFragment2();

                Bundle bundle = new Bundle();
                bundle.putInt("pos", 3);
                frag.setArguments(bundle);

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                // The string resource is used as the fragment tag, the back-stack name and the
                // action bar title, so all three stay in step.
                fragmentTransaction.add(R.id.frame_layout, frag, getString(R.string.recent_wallpaper));
                fragmentTransaction.addToBackStack(getString(R.string.recent_wallpaper));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.recent_wallpaper));
            }
        });

        latestAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperFragment2 frag = new WallpaperFragment2();

                Bundle bundle = new Bundle();
                bundle.putInt("pos", 0);
                frag.setArguments(bundle);

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.frame_layout, frag, getString(R.string.latest));
                fragmentTransaction.addToBackStack(getString(R.string.latest));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
            }
        });

        popularAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperFragment2 frag = new WallpaperFragment2();

                Bundle bundle = new Bundle();
                bundle.putInt("pos", 1);
                frag.setArguments(bundle);

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.frame_layout, frag, getString(R.string.popular));
                fragmentTransaction.addToBackStack(getString(R.string.popular));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.popular));
            }
        });

        catAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Categories open in CategoriesFragment with no arguments, unlike the three
                // wallpaper rows.
                CategoriesFragment frag3 = new CategoriesFragment();

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.frame_layout, frag3, getString(R.string.categories));
                fragmentTransaction.addToBackStack(getString(R.string.categories));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.categories));
            }
        });

        // Category taps come through a touch listener on the RecyclerView, not through an adapter
        // callback as the wallpaper rows do. They pass the "cat" tag.
        catList.addOnItemTouchListener(new com.synevan.utils.RecyclerItemClickListener(getActivity(), new com.synevan.utils.RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                navigator.showInterstitialAd(position, "cat");
            }
        }));

        featuredPager = (EnchantedViewPager) root.findViewById(R.id.infinitViewPager);

        // Turns on the library's scale and alpha effects, so pages away from the centre are drawn
        // smaller and faded.
        featuredPager.useScale();
        featuredPager.useAlpha();

        // Sizes the pager and strips for the resolved type before the first load fills them.
        applyLayoutParams();

        loadHomeData();

        // Without this call the fragment is not asked for onCreateOptionsMenu, and the search item
        // would not appear.
        setHasOptionsMenu(true);

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Removes items already in the menu, so only the search menu from this fragment is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // Shows the item when there is room, with its action view collapsed until it is tapped.
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView;

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query travels through the shared AppState field, not as an Intent extra.
            AppState.searchQuery = query;
            Intent intent = new Intent(getActivity(), SearchWallActivity.class);
            HomeFragment.this.startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default handling; a search runs
            // only on submit.
            return false;
        }
    };

    private void updateFabIcon() {
        // A stored type that matches none of the three cases leaves the current icon in place.
        switch (wallTypePrefs.getWallType()) {
            case "Square":
                wallTypeFab.setImageDrawable(getResources().getDrawable(R.drawable.square));
                break;
            case "Portrait":
                wallTypeFab.setImageDrawable(getResources().getDrawable(R.drawable.portrait));
                break;
            case "Landscape":
                wallTypeFab.setImageDrawable(getResources().getDrawable(R.drawable.landscape));
                break;
        }
    }

    private void applyLayoutParams() {

        Resources r = getResources();
        LinearLayout.LayoutParams featuredParam;
        int viewHeight;

        // Unlike the rest of this class, these branches compare the type against string resources,
        // not literals. A type matching none of them gets the portrait sizes.
        if (wallTypePrefs.getWallType().equals(getString(R.string.landscape))) {
            // Landscape gives the pager 30% of the screen height and the strips 120dp. For
            // example, a 2000px-tall screen gives a 600px pager, and 120dp at density 3 gives
            // 360px.
            featuredParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (navigator.getScreenHeight() * 0.3));
            viewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, r.getDisplayMetrics());
        } else if (wallTypePrefs.getWallType().equals(getString(R.string.square))) {
            // Square gives the pager the screen width minus 200px, so 1080px wide gives 880px. The
            // strips get 160dp.
            featuredParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigator.getScreenWidth() - 200);
            viewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, r.getDisplayMetrics());
        } else if (wallTypePrefs.getWallType().equals(getString(R.string.portrait))) {
            // Portrait gives 55% of the screen height, so 2000px gives 1100px. The strips get
            // 230dp.
            featuredParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (navigator.getScreenHeight() * 0.55));
            viewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, r.getDisplayMetrics());
        } else {
            featuredParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (navigator.getScreenHeight() * 0.55));
            viewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, r.getDisplayMetrics());
        }

        // Margins are raw pixels, not dp: 50px above and below the pager on every screen.
        featuredParam.setMargins(0, 50, 0, 50);

        featuredPager.setLayoutParams(featuredParam);

        // The strip is 90px wide and as tall as the row's images for this type. It is pinned to
        // the end edge, with ALIGN_PARENT_RIGHT added as well for right-to-left and left-to-right
        // layouts alike.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(90, viewHeight);
        param.addRule(RelativeLayout.ALIGN_PARENT_END);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // All three views receive the same params object.
        popularView.setLayoutParams(param);
        latestView.setLayoutParams(param);
        recentView.setLayoutParams(param);
    }

    private void loadHomeData() {

        // With a network the home request is fetched. Without one, every section is rebuilt from
        // the local database. Only the latest load fills the sections.
        final int load = ++homeLoads;
        if (navigator.isNetworkAvailable()) {
            new HomeLoadTask(getActivity(), new HomeLoadCallback() {
                @Override
                public void onLoadStart() {
                    // Empties every section and the shared colors before the request, hiding the
                    // main layout behind the progress bar until the results come back.
                    AppState.colors.clear();
                    featuredWalls.clear();
                    recentWalls.clear();
                    latestWalls.clear();
                    popularWalls.clear();
                    categories.clear();

                    // The pager adapter reads featuredWalls directly, so after the clear it must
                    // be told its count is now zero.
                    if (featuredAdapter != null)
                        featuredAdapter.notifyDataSetChanged();

                    mainLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFinished(String message, ArrayList<Wallpaper> featuredWalls, ArrayList<Wallpaper> latestWallpapers, ArrayList<Wallpaper> popularWalls, ArrayList<Category> categories, ArrayList<ColorItem> colors) {

                    // When getActivity() is null the results are dropped and updateSectionVisibility is not
                    // reached, so the progress bar stays visible. So are the results of a load that
                    // a later one replaced.
                    if (getActivity() != null && load == homeLoads) {
                        HomeFragment.this.featuredWalls.addAll(featuredWalls);
                        latestWalls.addAll(latestWallpapers);
                        HomeFragment.this.popularWalls.addAll(popularWalls);
                        HomeFragment.this.categories.addAll(categories);

                        try {
                            // Recent wallpapers come from the local database even when online,
                            // passing "10" as the last argument. If the query throws, the error is
                            // printed and recent stays empty, so updateSectionVisibility hides
                            // that row.
                            recentWalls.addAll(database.getRecentByType(wallTypePrefs.getWallType(), "", "10"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        AppState.colors.addAll(colors);
                        // setupAdapters also calls updateSectionVisibility, which is the only step
                        // here that hides the progress bar again.
                        setupAdapters();
                    }

                }
            }, navigator.buildRequest("get_home", 0, "", wallTypePrefs.getWallType(), "", "", "", "", "", "", "", "", "", "")).execute();
        } else {
        	// Offline, every section comes from the database and onLoadStart never runs, so the
        	// progress bar is not shown and the colors are left as they were.
        	recentWalls = database.getRecentByType(wallTypePrefs.getWallType(), "", "10");
        	featuredWalls = database.getSortedWallpapers("featured", "", wallTypePrefs.getWallType(), "");
            latestWalls = database.getSortedWallpapers("latest", "", wallTypePrefs.getWallType(), "");
            // Popular reuses the "latest" query with "views" as the second argument; featured and
            // latest leave that argument empty.
            popularWalls = database.getSortedWallpapers("latest", "views", wallTypePrefs.getWallType(), "");
            categories = database.getCategories();
            // Runs right away on this thread, because no task is involved on this path.
            setupAdapters();
        }
        
    }

    private void setupAdapters() {
        // Each tap goes to showInterstitialAd with the row's tag, matching a case in the listener
        // given to ActivityHelper.
        recentAdapter = new HomeImageAdapter(getActivity(), wallTypePrefs.getWallType(), recentWalls, new IndexCallback() {
            @Override
            public void onIndexSelected(int position) {
                navigator.showInterstitialAd(position, "recent");
            }
        });

        // Fades items in only on their first appearance, over 500ms, with a slight overshoot
        // (tension 0.9). The three rows below use the same settings.
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(recentAdapter);
        alphaInAnimationAdapter.setFirstOnly(true);
        alphaInAnimationAdapter.setDuration(500);
        alphaInAnimationAdapter.setInterpolator(new OvershootInterpolator(.9f));
        recentList.setAdapter(alphaInAnimationAdapter);

        latestAdapter = new HomeImageAdapter(getActivity(), wallTypePrefs.getWallType(), latestWalls, new IndexCallback() {
            @Override
            public void onIndexSelected(int position) {
                navigator.showInterstitialAd(position, "latest");
            }
        });
        AlphaInAnimationAdapter latestAnimationAdapter = new AlphaInAnimationAdapter(latestAdapter);
        latestAnimationAdapter.setFirstOnly(true);
        latestAnimationAdapter.setDuration(500);
        latestAnimationAdapter.setInterpolator(new OvershootInterpolator(.9f));
        latestList.setAdapter(latestAnimationAdapter);

        popularAdapter = new HomeImageAdapter(getActivity(), wallTypePrefs.getWallType(), popularWalls, new IndexCallback() {
            @Override
            public void onIndexSelected(int position) {
                navigator.showInterstitialAd(position, "popular");
            }
        });
        AlphaInAnimationAdapter popularAnimationAdapter = new AlphaInAnimationAdapter(popularAdapter);
        popularAnimationAdapter.setFirstOnly(true);
        popularAnimationAdapter.setDuration(500);
        popularAnimationAdapter.setInterpolator(new OvershootInterpolator(.9f));
        popularList.setAdapter(popularAnimationAdapter);

        // Category taps are handled by the listener added in onCreateView, so this adapter gets no
        // callback.
        categoryAdapter = new com.synevan.adapter.SimpleCategoryAdapter(getActivity(), categories);
        AlphaInAnimationAdapter catAnimationAdapter = new AlphaInAnimationAdapter(categoryAdapter);
        catAnimationAdapter.setFirstOnly(true);
        catAnimationAdapter.setDuration(500);
        catAnimationAdapter.setInterpolator(new OvershootInterpolator(.9f));
        catList.setAdapter(catAnimationAdapter);

        if (featuredAdapter == null) {
            featuredAdapter = new FeaturedPagerAdapter();
            // The adapter is told about the current list before it is attached, so the pager
            // builds its pages from the loaded featured list.
            featuredAdapter.notifyDataSetChanged();
            featuredPager.setAdapter(featuredAdapter);
        } else {
            featuredAdapter.notifyDataSetChanged();
            // After a reload the pager goes back to the first page, since the old position may not
            // exist in the new list.
            featuredPager.setCurrentItem(0);
        }

        // Runs after all adapters are set, showing the main layout and hiding the progress bar.
        // Empty sections are hidden.
        updateSectionVisibility();

        if (!singleWallType) {

            // Hint on the wall type button after a short delay
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The user may have left the screen in the meantime.
                    if (!isAdded()) {
                        return;
                    }

                    String secondWallType = "";
                    switch (wallTypePrefs.getWallType()) {

                        case "Portrait":
                            // The hint names the type the button would switch to next, using the
                            // same order as the button's click handler.
                            if (AppState.landscapeEnabled) {
                                secondWallType = getString(R.string.click_chage_landscape);
                            } else if (AppState.squareEnabled) {
                                secondWallType = getString(R.string.click_chage_square);
                            }
                            showcase = new ShowcaseView.Builder(getActivity())
                                    .withMaterialShowcase().setStyle(R.style.CustomShowcaseTheme)
                                    .setTarget(new ViewTarget(wallTypeFab))
                                    .setContentTitle(getString(R.string.toggle_wall_type))
                                    .setContentText(secondWallType)
                                    .hideOnTouchOutside().singleShot(111L)
                                    .build();
                            break;
                        case "Landscape":
                            if (AppState.squareEnabled) {
                                secondWallType = getString(R.string.click_chage_square);
                            } else if (AppState.portraitEnabled) {
                                secondWallType = getString(R.string.click_chage_portrait);
                            }
                            showcase = new ShowcaseView.Builder(getActivity())
                                    .withMaterialShowcase().setStyle(R.style.CustomShowcaseTheme)
                                    .setTarget(new ViewTarget(wallTypeFab))
                                    .setContentTitle(getString(R.string.toggle_wall_type))
                                    .setContentText(secondWallType)
                                    .hideOnTouchOutside().singleShot(222L)
                                    .build();
                            break;
                        case "Square":
                            if (AppState.portraitEnabled) {
                                secondWallType = getString(R.string.click_chage_portrait);
                            } else if (AppState.landscapeEnabled) {
                                secondWallType = getString(R.string.click_chage_landscape);
                            }
                            showcase = new ShowcaseView.Builder(getActivity())
                                    .withMaterialShowcase().setStyle(R.style.CustomShowcaseTheme)
                                    .setTarget(new ViewTarget(wallTypeFab))
                                    .setContentTitle(getString(R.string.toggle_wall_type))
                                    .setContentText(secondWallType)
                                    .hideOnTouchOutside().singleShot(333L)
                                    .build();
                            break;
                        default:
                            // Returning here keeps showcase.hideButton() from running when the stored type
                            // matches no case.
                            return;
                    }

                    // Removes the hint's own button; the hint closes when the user touches outside
                    // it, or through dismissShowcase.
                    showcase.hideButton();
                    showcase.forceTextPosition(1);
                }
            }, 2000);
        }

    }


    /**
     * Builds one page per featured wallpaper. It reads the featuredWalls field on every call, so
     * it always shows whatever list that field holds at the time.
     */
    private class FeaturedPagerAdapter extends EnchantedViewPagerAdapter {

        private LayoutInflater inflater;

        FeaturedPagerAdapter() {
            super(featuredWalls);
            // Uses the fragment's inflater, taken when the adapter is built.
            inflater = getLayoutInflater();
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so every notifyDataSetChanged drops all pages and
            // builds them again from the current list.
            return -2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View imageLayout = inflater.inflate(R.layout.layout_viewpager_home, container, false);
            RoundedImageView imageView = (RoundedImageView) imageLayout.findViewById(R.id.iv_vp_home);
            TextView catName = (TextView) imageLayout.findViewById(R.id.tv_pager_cat);
            final RelativeLayout rootLayout = (RelativeLayout) imageLayout.findViewById(R.id.rl);
            LikeButton favButton = (LikeButton) imageLayout.findViewById(R.id.button_pager_fav);

            // The heart starts from the database's favourite state for this wallpaper's id. Liking
            // inserts the whole wallpaper; unliking deletes by id. Each change shows a snackbar in
            // this page's layout.
            favButton.setLiked(database.isFavorite(featuredWalls.get(position).getId()));

            favButton.setOnLikeListener(new com.like.OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    database.insertFav(featuredWalls.get(position));
                    navigator.showSnackBar(rootLayout, getActivity().getString(R.string.added_to_fav));
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    database.deleteFav(featuredWalls.get(position).getId());
                    navigator.showSnackBar(rootLayout, getActivity().getString(R.string.removed_from_fav));
                }
            });
            catName.setText(featuredWalls.get(position).getCategoryName());

            // The URL is built from the image name plus the home string joined with the current
            // wall type. The placeholder shows until Picasso loads the image.
            Picasso.get()
                    .load(navigator.getImageUrl(featuredWalls.get(position).getImage(), HomeFragment.this.getString(R.string.home).concat(wallTypePrefs.getWallType())))
                    .placeholder(R.drawable.placeholder_wall)
                    .into(imageView);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the pager's current item, not this page's position, so a tap on a
                    // side page opens the centred wallpaper.
                    navigator.showInterstitialAd(featuredPager.getCurrentItem(), "featured");
                }
            });

            // The tag has the "ENCHANTED_VIEWPAGER_POSITION" prefix followed by the page number,
            // the form the pager uses to find page views for its effects.
            imageLayout.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object passed in is the view that instantiateItem returned, which is why
            // isViewFromObject compares by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Reads the field, so after the offline path swaps the list, the count follows the new
            // list.
            return featuredWalls.size();
        }

    }

    private void updateSectionVisibility() {

        // Also undoes onLoadStart, which hid the main layout and showed the progress bar.
        mainLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // The recent row needs at least two wallpapers, while the other sections need one. For
        // example, one recent wallpaper hides the row.
        if (recentWalls.size() < 2) {
            recentLayout.setVisibility(View.GONE);
        } else {
            recentLayout.setVisibility(View.VISIBLE);
        }

        if (latestWalls.size() == 0) {
            latestLayout.setVisibility(View.GONE);
        } else {
            latestLayout.setVisibility(View.VISIBLE);
        }

        if (popularWalls.size() == 0) {
            popularLayout.setVisibility(View.GONE);
        } else {
            popularLayout.setVisibility(View.VISIBLE);
        }

        if (categories.size() == 0) {
            catLayout.setVisibility(View.GONE);
        } else {
            catLayout.setVisibility(View.VISIBLE);
        }

        if (featuredWalls.size() == 0) {
            featuredPager.setVisibility(View.GONE);
        } else {
            featuredPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called before every navigation and type switch. Errors from hiding the hint are printed, so
     * they cannot stop the action that follows.
     */
    private void dismissShowcase() {
        try {
            if (showcase != null && showcase.isShowing()) {
                showcase.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
