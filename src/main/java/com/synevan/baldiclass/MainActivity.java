/*
 * Hosts the app's sections as fragments stacked in R.id.frame_layout under a navigation drawer. On
 * create it fetches the app details when online, saving the about data when the request succeeds,
 * or loads the stored copy when offline. Only after that does it add HomeFragment, so Home appears
 * once that step ends. Each drawer choice adds a section over the visible one and records its
 * title as the back-stack entry name. A back-stack listener turns the top entry's name into the
 * toolbar title, falling back to Home when the stack is empty.
 */
package com.synevan.baldiclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.synevan.fragments.CategoriesFragment;
import com.synevan.fragments.FavouriteFragment;
import com.synevan.fragments.GifFragment;
import com.synevan.fragments.HomeFragment;
import com.synevan.fragments.WallpaperFragment2;
import com.synevan.listeners.AppDetailsListener;
import com.synevan.tasks.AppDetailsTask;
import com.synevan.utils.ActivityHelper;
import com.synevan.utils.AppState;
import com.synevan.utils.WallpaperDatabase;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The main screen: Home first, every other section added on top of it in R.id.frame_layout with
 * its title as the back-stack name, and a drawer that reaches each section.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawer;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        // Syncs the toggle's icon with the drawer's current open or closed state.
        toggle.syncState();
        final NavigationView navigation = findViewById(R.id.nav_view);
        navigation.setNavigationItemSelectedListener(this);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();
                int count = manager.getBackStackEntryCount();
                // Titles come from back-stack names: with two sections open, count is 2 and the
                // name of entry 1 is shown; with none, Home.
                getSupportActionBar().setTitle(count == 0 ? getString(R.string.home) : manager.getBackStackEntryAt(count - 1).getName());
            }
        });
        final WallpaperDatabase database = new WallpaperDatabase(this);
        ActivityHelper helper = new ActivityHelper(this);
        if (helper.isNetworkAvailable()) {
            new AppDetailsTask(new AppDetailsListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String errorCode, String status, String message) {
                    // The about data is saved only when the reply was read and its status is not
                    // "-1"; Home is shown in every case.
                    if (errorCode.equals("1") && !status.equals("-1")) {
                        database.saveAbout();
                    }
                    showHome(navigation);
                }
            }, helper.buildRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "")).execute();
        } else {
            // Offline, the stored about data is loaded instead of fetched.
            database.loadAbout();
            showHome(navigation);
        }
    }

    private void showHome(NavigationView navigation) {
        // A commit after state has been saved would throw, and a finishing activity needs no Home,
        // so both cases skip it.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        // The GIFs entry shows only when AppState.gifsEnabled is set, so it reflects whatever the
        // details step left there.
        navigation.getMenu().findItem(R.id.nav_gifs).setVisible(AppState.gifsEnabled);
        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, new HomeFragment(), getString(R.string.home)).commit();
        getSupportActionBar().setTitle(getString(R.string.home));
    }

    /** Shows a section over the one shown now, with its title as the back-stack name. */
    public void openSection(Fragment fragment, String title) {
        FragmentManager manager = getSupportFragmentManager();
        // Hides the fragment at the index equal to the back-stack count: with Home alone the count
        // is 0, so Home (index 0) is hidden; after one section the count is 1 and that section is
        // hidden.
        manager.beginTransaction()
                .hide(manager.getFragments().get(manager.getBackStackEntryCount()))
                .add(R.id.frame_layout, fragment, title)
                .addToBackStack(title)
                .commit();
        getSupportActionBar().setTitle(title);
    }

    private void openWallpapers(int mode, int title) {
        WallpaperFragment2 fragment = new WallpaperFragment2();
        Bundle bundle = new Bundle();
        // Tells WallpaperFragment2 which list to show: 0 latest, 1 popular, 2 most rated.
        bundle.putInt("pos", mode);
        fragment.setArguments(bundle);
        openSection(fragment, getString(title));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            // Pops every entry, reversing each add and hide so Home shows again, and the listener
            // then sets the title to Home.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (id == R.id.nav_latest) {
            openWallpapers(0, R.string.latest);
        } else if (id == R.id.nav_popular) {
            openWallpapers(1, R.string.popular);
        } else if (id == R.id.nav_rated) {
            openWallpapers(2, R.string.most_rated);
        } else if (id == R.id.nav_categories) {
            openSection(new CategoriesFragment(), getString(R.string.categories));
        } else if (id == R.id.nav_gifs) {
            openSection(new GifFragment(), getString(R.string.gifs));
        } else if (id == R.id.nav_favourites) {
            openSection(new FavouriteFragment(), getString(R.string.favourites));
        } else if (id == R.id.nav_about) {
            // About opens as its own activity, so it adds no back-stack entry.
            startActivity(new Intent(this, AboutActivity.class));
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise it pops the top section or leaves the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
