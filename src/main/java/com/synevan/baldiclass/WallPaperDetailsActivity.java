/*
 * Shows the wallpapers held in AppState.wallpapers in a swipeable pager, opening at the index
 * passed as the "pos" extra, and keeps the stats, tags, rating bar and favourite button in step
 * with the current page. The page index is the shared key throughout: most handlers read
 * AppState.wallpapers at viewPager.getCurrentItem(), and results are written back into that same
 * list. fetchWallpaperDetails records the entry as recent and, when online, starts a
 * WallpaperDetailsFetchTask that copies server stats into the list and the local database.
 * Download, share and set first pass checkStoragePermission, then call
 * ActivityHelper.showInterstitialAd with a tag. The ImageClickListener handed to ActivityHelper
 * maps each of those tags to a WallpaperDownloadTask. Rating and reporting use server request
 * tasks whose listeners update the UI and AppState.
 */
package com.synevan.baldiclass;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.synevan.adapter.TagsAdapter;
import com.synevan.asynctask.ApiHelper;
import com.synevan.asynctask.RatingFetchTask;
import com.synevan.asynctask.ServerRequestTask;
import com.synevan.interfaces.ForgotPasswordListener;
import com.synevan.interfaces.ImageClickListener;
import com.synevan.interfaces.RateResultListener;
import com.synevan.interfaces.RatingFetchListener;
import com.synevan.utils.ActivityHelper;
import com.synevan.utils.AdManager;
import com.synevan.utils.AppState;
import com.synevan.utils.HttpClient;
import com.synevan.utils.RecyclerItemClickListener;
import com.synevan.utils.WallpaperDatabase;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.like.LikeButton;
import com.like.OnLikeListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no wallpaper data of its own; every per-page value is read from AppState.wallpapers, so
 * that list must hold an entry at every index the pager can show.
 */
public class WallPaperDetailsActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions and compared in onRequestPermissionsResult.
     */
    final int storagePermissionRequest;
    ActivityHelper activityHelper;
    RelativeLayout mainLayout;
    /**
     * Device id sent with the rating requests, so the server can tell whether this device has
     * already rated a wallpaper.
     */
    String androidId;
    LikeButton favButton;
    Toolbar toolbar;
    ViewPager viewPager;
    /**
     * Local database used for favourites, recently viewed entries and cached view, download,
     * resolution and size stats.
     */
    WallpaperDatabase favorites;
    /**
     * Activity-wide loading dialog, used by submitReport; rateWallpaper and WallpaperDownloadTask
     * each build their own dialog instead.
     */
    ProgressDialog progressDialog;
    LikeButton reportBtn;
    BottomSheetDialog reportBottomSheet;
    TextView viewsText, downloadsText;
    LinearLayout llDownload, llShare, llRate, llSetAs, adView;
    /**
     * Index of the first page to show, taken from the "pos" intent extra.
     */
    int position;
    TextView categoryText;
    TextView resolutionText, sizeText;
    RatingBar averageRatingBar;
    /**
     * Recreated by every showRatingDialog call; rateWallpaper's callback dismisses whichever
     * instance is current.
     */
    Dialog ratingDialog;
    TagsAdapter tagsAdapter;
    LinearLayoutManager tagsLayoutManager;
    /**
     * Backing list of tagsAdapter; page changes clear and refill this same instance, so the
     * adapter keeps seeing the list it was built with.
     */
    ArrayList<String> tagList;
    RecyclerView tagsRecyclerView;
    AdManager adManager;

    public WallPaperDetailsActivity() {
        storagePermissionRequest = 102;
    }

    /**
     * Sends a "wallpaper_rate" request carrying the device id, the current wallpaper id and
     * rate_value, the RatingBar value as text (for example "4.0"). A local progress dialog opens
     * in onStart and closes in onEnd.
     */
    private void rateWallpaper(final String rate_value) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getResources().getString(R.string.loading));
        new ServerRequestTask(new RateResultListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String rate_status, String message, float global_rate) {
                // Any status other than "true" is reported as a lost connection, and the local
                // stats stay unchanged.
                if (!rate_status.equals("true")) {
                    WallPaperDetailsActivity.this.activityHelper.showSnackBar(WallPaperDetailsActivity.this.mainLayout, WallPaperDetailsActivity.this.getResources().getString(R.string.server_no_conn));
                }
                else {
                    WallPaperDetailsActivity.this.activityHelper.showSnackBar(WallPaperDetailsActivity.this.mainLayout, message);
                    // A message containing "already" means the server did not count this vote, so
                    // the average, the count and the user rate are left as they were.
                    if (!message.contains("already")) {
                        AppState.wallpapers.get(viewPager.getCurrentItem()).setAverageRate(String.valueOf(global_rate));
                        // The rating count is kept as a string: "12" parses to 12 and is stored
                        // back as "13". A non-integer string would throw here.
                        AppState.wallpapers.get(viewPager.getCurrentItem()).setTotalRate(String.valueOf(Integer.parseInt(AppState.wallpapers.get(viewPager.getCurrentItem()).getTotalRate()) + 1));
                        // Storing the user's rate makes the next showRatingDialog skip the server
                        // lookup and show this value directly.
                        AppState.wallpapers.get(viewPager.getCurrentItem()).setUserRate(String.valueOf(rate_value));
                        WallPaperDetailsActivity.this.averageRatingBar.setRating(global_rate);
                    }
                }
                // The rating dialog closes on success and on failure alike.
                WallPaperDetailsActivity.this.ratingDialog.dismiss();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, this.activityHelper.buildRequest("wallpaper_rate", 0, this.androidId, "", "", "", AppState.wallpapers.get(this.viewPager.getCurrentItem()).getId(), rate_value, "", "", "", "", "", "")).execute(new String[0]);
    }

    /**
     * Inserts the entry into recents even when offline; only the server stats fetch needs the
     * network. Any exception, including an index outside the list, is printed and ignored.
     */
    private void fetchWallpaperDetails(int pos) {
        try {
            this.favorites.insertRecent(AppState.wallpapers.get(pos));
            if (this.activityHelper.isNetworkAvailable()) {
                // An empty action marks this as a view fetch, so the task's onPostExecute also
                // adds one to the local view count.
                new WallpaperDetailsFetchTask("", pos, this.activityHelper.buildRequest("get_single_wallpaper", 0, "", "", "", "", AppState.wallpapers.get(pos).getId(), "", "", "", "", "", "", "")).execute(new String[0]);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the heart to match whether the current wallpaper's id is stored as a favourite in the
     * local database.
     */
    public void refreshLikeState() {
        this.favButton.setLiked(this.favorites.isFavorite(AppState.wallpapers.get(this.viewPager.getCurrentItem()).getId()));
    }

    /**
     * Parses the count as a double before formatting, so "1500" and "1500.0" both work.
     * Non-numeric text leaves the old label in place and only prints the exception.
     */
    private void showViewCount(final String tViews) {
        try {
            this.viewsText.setText(this.activityHelper.formatNumber(Double.valueOf(Double.parseDouble(tViews))));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same parsing and formatting as showViewCount, applied to the downloads label.
     */
    private void showDownloadCount(final String tDownloads) {
        try {
            this.downloadsText.setText(this.activityHelper.formatNumber(Double.valueOf(Double.parseDouble(tDownloads))));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a fresh rating dialog on each call and fills it from the current wallpaper. The
     * server is asked for an existing rating only when no user rate is stored locally.
     */
    private void showRatingDialog() {
        this.ratingDialog = new Dialog(this);
        // No title; it must be requested before setContentView.
        this.ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.ratingDialog.setContentView(R.layout.layout_rating);
        final ImageView imageView = this.ratingDialog.findViewById(R.id.iv_rate_close);
        final RatingBar ratingBar = this.ratingDialog.findViewById(R.id.rating_add);
        // Starts at one star, so the zero-rating check on submit triggers only if the user drags
        // the bar down to zero.
        ratingBar.setRating(1.0f);
        final Button button = this.ratingDialog.findViewById(R.id.button_submit_rating);
        final TextView textView = this.ratingDialog.findViewById(R.id.tv_rate_dialog);
        // "0" means the user has not rated this wallpaper yet
        if (AppState.wallpapers.get(this.viewPager.getCurrentItem()).getUserRate().equals("0")) {
            // Asks the server, keyed by device id and wallpaper id, whether this device already
            // rated the wallpaper. The reply only changes the dialog text and stars; it is not
            // stored in AppState.
            new RatingFetchTask(new RatingFetchListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(final String status, final String message, final float rating) {
                    // A zero rating or a status other than "true" both mean no earlier rating was
                    // found, so the invitation text is shown.
                    if (rating == 0.0f || !status.equals("true")) {
                        textView.setText(WallPaperDetailsActivity.this.getString(R.string.rate_this_wall));
                    }
                    else {
                        ratingBar.setRating(rating);
                        textView.setText(WallPaperDetailsActivity.this.getString(R.string.thanks_for_rating));
                    }
                }
            }, this.activityHelper.buildRequest("get_wallpaper_rate", 0, this.androidId, "", "", "", AppState.wallpapers.get(this.viewPager.getCurrentItem()).getId(), "", "", "", "", "", "", "")).execute(new String[0]);
        }
        else {
            textView.setText(this.getString(R.string.thanks_for_rating));
            // The stored user rate is text such as "3.5", which parses to 3.5f for the bar.
            ratingBar.setRating(Float.parseFloat(AppState.wallpapers.get(this.viewPager.getCurrentItem()).getUserRate()));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                WallPaperDetailsActivity.this.ratingDialog.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A zero rating is refused with a toast, and no request is sent.
                if (ratingBar.getRating() == 0.0f) {
                    Toast.makeText(WallPaperDetailsActivity.this, WallPaperDetailsActivity.this.getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
                }
                else if (WallPaperDetailsActivity.this.activityHelper.isNetworkAvailable()) {
                    // The float rating becomes the request value, for example 4.0f gives "4.0".
                    WallPaperDetailsActivity.this.rateWallpaper(String.valueOf(ratingBar.getRating()));
                }
                else {
                    WallPaperDetailsActivity.this.activityHelper.showSnackBar(WallPaperDetailsActivity.this.mainLayout, WallPaperDetailsActivity.this.getResources().getString(R.string.internet_not_connected));
                }
            }
        });
        // A transparent window lets only the layout's own background show.
        this.ratingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The animation style is set on the window attributes before show(), so the entry
        // animation applies.
        this.ratingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        this.ratingDialog.show();
        // Full width and content height, applied after show().
        this.ratingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Inflates the report form into a new bottom sheet on each call. The sheet is kept in a field
     * so submitReport's callback can dismiss it after a successful report.
     */
    private void showReportSheet() {
        final View inflate = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_report, null);
        (this.reportBottomSheet = new BottomSheetDialog(this)).setContentView(inflate);
        // design_bottom_sheet is the Material bottom sheet container; making it transparent lets
        // the inflated layout's own background show.
        this.reportBottomSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        this.reportBottomSheet.show();
        // The button and text field are looked up through the sheet after setContentView, so they
        // come from the inflated report layout.
        final Button button = this.reportBottomSheet.findViewById(R.id.button_report_submit);
        final EditText editText = this.reportBottomSheet.findViewById(R.id.et_report);
        button.setBackground(this.activityHelper.createRoundedBackground(this.getResources().getColor(R.color.colorPrimary)));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Text that is empty or only whitespace is refused, but non-blank text is sent
                // untrimmed.
                if (editText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(WallPaperDetailsActivity.this, WallPaperDetailsActivity.this.getString(R.string.enter_report), Toast.LENGTH_SHORT).show();
                }
                else if (AppState.isLogged) {
                    WallPaperDetailsActivity.this.submitReport(editText.getText().toString());
                }
                else {
                    WallPaperDetailsActivity.this.activityHelper.openLogin();
                }
            }
        });
    }

    /**
     * Shows or hides the report button according to the global AppState.isReportEnabled flag.
     */
    private void refreshReportButton() {
        this.reportBtn.setVisibility(AppState.isReportEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts a "user_report" request with the report text, the current wallpaper id, the logged-in
     * user's id and the type "wallpaper". It reads AppState.userInfo, so it relies on the caller
     * having checked AppState.isLogged.
     */
    public void submitReport(final String s) {
        if (this.activityHelper.isNetworkAvailable()) {
            new ApiHelper(new ForgotPasswordListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onEnd(final String status, final String success, final String message) {
                    progressDialog.dismiss();
                    // Status "1" means a usable reply arrived. Within that, a success flag other
                    // than "1" returns silently, leaving the sheet open with no message.
                    if (status.equals("1")) {
                        if (!success.equals("1")) {
                            return;
                        }
                        // Dismissal is wrapped so that a sheet that can no longer be dismissed
                        // does not stop the toast below.
                        try {
                            reportBottomSheet.dismiss();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Toast.makeText(WallPaperDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(WallPaperDetailsActivity.this, WallPaperDetailsActivity.this.getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }, this.activityHelper.buildRequest("user_report", 0, "", "", "", s, AppState.wallpapers.get(this.viewPager.getCurrentItem()).getId(), "", "", "", "", "", AppState.userInfo.getId(), "wallpaper")).execute(new String[0]);
        }
        else {
            Toast.makeText(this, this.getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the base context with ViewPump, so views inflated in this activity pass through its
     * inflation interceptors.
     */
    @Override
    protected void attachBaseContext(final Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    /**
     * Returns true when write access is already granted, or on API levels below 23 where nothing
     * can be requested at run time. Otherwise it asks for the permission and returns false, so the
     * tapped action does not start until the user taps again.
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, this.storagePermissionRequest);
                return false;
            }
            return true;
        }
        else {
            return true;
        }
    }

    /**
     * Setup order matters. activityHelper must exist before fetchWallpaperDetails and showBannerAd
     * use it. The first page's fields are filled from position before viewPager exists, and
     * refreshLikeState waits until the pager is assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wallpaper_details);
        // The device id is read once here and reused for every rating request.
        this.androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.toolbar = findViewById(R.id.toolbar_wall_details);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Content draws under the status bar made transparent next. The 55 px top margin keeps
            // the toolbar clear of it.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 55;
            this.toolbar.setLayoutParams(layoutParams);
        }
        (this.progressDialog = new ProgressDialog(this)).setMessage(this.getString(R.string.loading));
        this.favorites = new WallpaperDatabase(this);
        this.adManager = new AdManager(this);
        // Maps the tags passed to showInterstitialAd to download actions for the current page:
        // "download" becomes "save", while "share" and "set" keep their names. Each call starts a
        // new WallpaperDownloadTask with the full-size image URL.
        this.activityHelper = new ActivityHelper(this, new ImageClickListener() {
            @Override
            public void onImageClick(final int n, final String s) {
                switch (s) {
                    case "download": {
                        // The full image URL from getImage is downloaded, not the thumbnail the
                        // pager displays.
                        new WallpaperDownloadTask("save").execute(AppState.wallpapers.get(viewPager.getCurrentItem()).getImage());
                        break;
                    }
                    case "share": {
                        new WallpaperDownloadTask("share").execute(AppState.wallpapers.get(viewPager.getCurrentItem()).getImage());
                        break;
                    }
                    case "set": {
                        new WallpaperDownloadTask("set").execute(AppState.wallpapers.get(viewPager.getCurrentItem()).getImage());
                        break;
                    }
                }
            }
        });
        this.activityHelper.setupStatusBar(this.getWindow());
        this.activityHelper.setupNavigationBar(this.getWindow());
        this.toolbar.setTitle((CharSequence)"");
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Defaults to the first wallpaper when the extra is missing.
        this.position = this.getIntent().getIntExtra("pos", 0);
        this.adView = this.findViewById(R.id.ll_adView);
        this.reportBtn = this.findViewById(R.id.fav_report);
        this.mainLayout = this.findViewById(R.id.rl);
        this.favButton = this.findViewById(R.id.button_wall_fav);
        this.llDownload = this.findViewById(R.id.ll_download);
        this.llShare = this.findViewById(R.id.ll_share);
        this.llRate = this.findViewById(R.id.ll_rate);
        this.llSetAs = this.findViewById(R.id.ll_setas);
        this.viewsText = this.findViewById(R.id.tv_wall_details_views);
        this.downloadsText = this.findViewById(R.id.tv_wall_details_downloads);
        this.categoryText = this.findViewById(R.id.tv_details_cat);
        this.resolutionText = this.findViewById(R.id.tv_details_resolution);
        this.sizeText = this.findViewById(R.id.tv_details_size);
        this.averageRatingBar = this.findViewById(R.id.rating_wall_details);
        // Runs before viewPager is assigned; this is allowed because fetchWallpaperDetails uses
        // the index directly, and the task reads viewPager only in onPostExecute, on the main
        // thread after onCreate returns.
        this.fetchWallpaperDetails(this.position);
        this.activityHelper.showBannerAd(this.adView);
        this.tagsRecyclerView = this.findViewById(R.id.rv_tags);
        // Tags scroll sideways.
        this.tagsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.tagsRecyclerView.setLayoutManager(this.tagsLayoutManager);
        this.tagsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tags are stored as one comma-separated string, so "sky,night" becomes two tags, "sky"
        // and "night".
        this.tagList = new ArrayList<String>(Arrays.asList(AppState.wallpapers.get(this.position).getTags().split(",")));
        this.tagsAdapter = new TagsAdapter(this.tagList);
        this.tagsRecyclerView.setAdapter(this.tagsAdapter);
        this.showViewCount(AppState.wallpapers.get(this.position).getTotalViews());
        this.categoryText.setText(AppState.wallpapers.get(this.position).getCategoryName());
        // The average rate is stored as text and parsed here, for example "4.5" gives 4.5f.
        this.averageRatingBar.setRating(Float.parseFloat(AppState.wallpapers.get(this.position).getAverageRate()));
        final WallpaperPagerAdapter mAdapter = new WallpaperPagerAdapter();
        (this.viewPager = this.findViewById(R.id.vp_wall_details)).setAdapter(mAdapter);
        // The page-change listener is attached only later, so the first page is not set up through
        // onPageSelected; the lines above fill its fields directly.
        this.viewPager.setCurrentItem(this.position);
        this.llDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // When the permission is still missing the click does nothing further; the
                // permission prompt is the only effect.
                if (checkStoragePermission()) {
                    activityHelper.showInterstitialAd(0, "download");
                }
            }
        });
        this.llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (checkStoragePermission()) {
                    activityHelper.showInterstitialAd(0, "share");
                }
            }
        });
        this.llRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                WallPaperDetailsActivity.this.showRatingDialog();
            }
        });
        this.llSetAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (checkStoragePermission()) {
                    activityHelper.showInterstitialAd(0, "set");
                }
            }
        });
        // Liking stores the whole current wallpaper entry, while unliking removes it by id.
        this.favButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(final LikeButton likeButton) {
                favorites.insertFav(AppState.wallpapers.get(viewPager.getCurrentItem()));
            }

            @Override
            public void unLiked(final LikeButton likeButton) {
                favorites.deleteFav(AppState.wallpapers.get(viewPager.getCurrentItem()).getId());
            }
        });
        // Called once the pager exists, because refreshLikeState reads its current item.
        this.refreshLikeState();
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int n) {
                // Reads getCurrentItem rather than the callback argument; both name the newly
                // selected page.
                final int currentItem = viewPager.getCurrentItem();
                refreshLikeState();
                averageRatingBar.setRating(Float.parseFloat(AppState.wallpapers.get(currentItem).getAverageRate()));
                showViewCount(AppState.wallpapers.get(currentItem).getTotalViews());
                categoryText.setText(AppState.wallpapers.get(currentItem).getCategoryName());
                resolutionText.setText(AppState.wallpapers.get(currentItem).getResolution());
                sizeText.setText(AppState.wallpapers.get(currentItem).getSize());
                // Each page selection starts a fetch, so returning to a page already seen counts
                // one more local view.
                fetchWallpaperDetails(currentItem);
                // Clears and refills the same list so the adapter, which holds this instance,
                // shows the new page's tags after notifyDataSetChanged.
                tagList.clear();
                final List<String> asList = Arrays.asList(AppState.wallpapers.get(currentItem).getTags().split(","));
                tagList.addAll(asList);
                tagsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int n, float n2, int n3) {
            }

            @Override
            public void onPageScrollStateChanged(int n) {
            }
        });
        // Tapping a tag stores it as the global search query and opens the search screen.
        this.tagsRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int n) {
                // The tapped tag reaches the search screen through AppState.searchQuery.
                AppState.searchQuery = tagList.get(n);
                Intent intent = new Intent(WallPaperDetailsActivity.this, SearchWallActivity.class);
                WallPaperDetailsActivity.this.startActivity(intent);
            }
        }));
        this.reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WallPaperDetailsActivity.this.showReportSheet();
            }
        });
        this.refreshReportButton();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow enabled in onCreate acts like back.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Nothing is started here when the permission is granted; the user taps the action again, and
     * checkStoragePermission then returns true.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == this.storagePermissionRequest && grantResults.length > 0) {
        }
    }

    /**
     * Reapplies the report flag on return, so a change made to AppState.isReportEnabled while
     * another screen was in front takes effect.
     */
    @Override
    protected void onResume() {
        if (this.reportBtn != null) {
            this.refreshReportButton();
        }
        super.onResume();
    }

    /**
     * Downloads an image URL into an app folder on external storage, then saves, shares or opens
     * it for setting, depending on action. doInBackground returns "1" for a new download, "2" when
     * the file already existed and "0" on error. It returns null when cancelled, in which case
     * AsyncTask calls onCancelled instead of onPostExecute.
     */
    public class WallpaperDownloadTask extends AsyncTask<String, Integer, String> {
        String action;
        /**
         * Set in doInBackground and read on the main thread in onFileDownloaded by the share and
         * set branches.
         */
        File file;
        URL url;
        /**
         * This task's own dialog, separate from the activity field with the same name.
         */
        private ProgressDialog progressDialog;

        WallpaperDownloadTask(final String action) {
            this.action = action;
        }

        @Override
        protected String doInBackground(final String... array) {
            try {
                String s = array[0];
                // Switch to https when the server address uses it
                if ("http://wallpapers.example/files/".contains("https://")) {
                    s = s.replace("http://", "https://");
                }
                this.url = new URL(s);
                // Only the path of the URL is used to name the file; the query string is dropped.
                final String path = this.url.getPath();
                // The last path segment is the file name: "/files/abc.jpg" gives "abc.jpg". With
                // no slash, -1 + 1 gives 0 and the whole path is used.
                final String substring = path.substring(path.lastIndexOf('/') + 1);
                // The folder is <external storage>/<app name>/Wallpapers. mkdirs returns false
                // when it already exists, and that result is ignored.
                final File dir = new File(Environment.getExternalStorageDirectory() + "/" + WallPaperDetailsActivity.this.getString(R.string.app_name) + "/Wallpapers");
                dir.mkdirs();
                this.file = new File(dir, substring);
                // A file with the same name already on disk is reused without downloading, and the
                // result is "2".
                if (!this.file.exists()) {
                    InputStream inputStream;
                    if ("http://wallpapers.example/files/".contains("https://")) {
                        final HttpsURLConnection httpsURLConnection = (HttpsURLConnection)this.url.openConnection();
                        httpsURLConnection.setDoInput(true);
                        httpsURLConnection.connect();
                        inputStream = httpsURLConnection.getInputStream();
                    }
                    else {
                        final HttpURLConnection httpURLConnection = (HttpURLConnection)this.url.openConnection();
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.connect();
                        inputStream = httpURLConnection.getInputStream();
                    }
                    final FileOutputStream fileOutputStream = new FileOutputStream(this.file);
                    // The stream is copied in 4096-byte chunks until read returns -1.
                    final byte[] buffer = new byte[4096];
                    while (true) {
                        final int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        // Cancellation is checked after each chunk read; a cancelled copy closes
                        // both streams, deletes the partial file and returns null.
                        if (this.isCancelled()) {
                            inputStream.close();
                            fileOutputStream.close();
                            this.file.delete();
                            return null;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();
                    if (this.action.equals("save")) {
                        // Only saved files are passed to the media scanner, so they appear in
                        // gallery apps; files fetched for share or set also stay in the folder but
                        // are not scanned.
                        MediaScannerConnection.scanFile(WallPaperDetailsActivity.this, new String[] { this.file.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(final String s, final Uri uri) {
                            }
                        });
                    }
                    return "1";
                }
                return "2";
            }
            catch (Exception ex) {
                ex.printStackTrace();
                // Once the file is named, only its download can throw, so a broken download
                // leaves no partial file to be taken as complete later.
                if (this.file != null) {
                    this.file.delete();
                }
                return "0";
            }
        }

        /**
         * Receives the result of doInBackground. "0" shows a retry message; "1" and "2" both carry
         * on with the action, because the file is on disk in either case.
         */
        protected void onFileDownloaded(final String s) {
            if (!s.equals("1") && !s.equals("2")) {
                activityHelper.showSnackBar(mainLayout, getResources().getString(R.string.please_try_again));
            }
            else {
                switch (this.action) {
                    case "save": {
                        if (s.equals("2")) {
                            activityHelper.showSnackBar(mainLayout, getResources().getString(R.string.wallpaper_already_saved));
                            break;
                        }
                        // A new save also reports the download to the server. That fetch runs with
                        // the action "download", so it refreshes the download count without adding
                        // a view.
                        if (activityHelper.isNetworkAvailable()) {
                            new WallpaperDetailsFetchTask("download", viewPager.getCurrentItem(), activityHelper.buildRequest("download_wallpaper", 0, "", "", "", "", AppState.wallpapers.get(viewPager.getCurrentItem()).getId(), "", "", "", "", "", "", "")).execute(new String[0]);
                        }
                        // The saved message shows whether or not the count request could be sent.
                        activityHelper.showSnackBar(mainLayout, getResources().getString(R.string.wallpaper_saved));
                        break;
                    }
                    case "set": {
                        // The file and its Uri are handed to SetWallpaperActivity through AppState
                        // rather than through intent extras.
                        AppState.wallpaperUri = Uri.fromFile(AppState.wallpaperFile = this.file);
                        final Intent intent = new Intent(WallPaperDetailsActivity.this, SetWallpaperActivity.class);
                        startActivity(intent);
                        break;
                    }
                    default: {
                        // The default branch serves "share" and any other action that is neither
                        // "save" nor "set".
                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        // The authority is the package name plus ".fileprovider", which must match
                        // the provider declared for this app. The read grant flag lets the
                        // receiving app open the content Uri.
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(WallPaperDetailsActivity.this, getPackageName() + ".fileprovider", this.file));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The share text ends with a Play Store link built from this app's package
                        // name.
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_more_wall) + "\n" + getString(R.string.app_name) + " - " + "https://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_wallpaper)));
                        this.progressDialog.dismiss();
                        break;
                    }
                }
            }
            // Dismisses the download dialog on every outcome, including the retry message.
            this.progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(final String s) {
            this.onFileDownloaded(s);
        }

        /**
         * Opens a progress dialog before the download starts, showing a downloading message for
         * saves and a generic wait message otherwise.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(WallPaperDetailsActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            ProgressDialog progressDialog;
            Resources res;
            int n;
            if (this.action.equals("save")) {
                progressDialog = this.progressDialog;
                res = WallPaperDetailsActivity.this.getResources();
                n = R.string.downloading_wallpaper;
            }
            else {
                progressDialog = this.progressDialog;
                res = WallPaperDetailsActivity.this.getResources();
                n = R.string.please_wait;
            }
            progressDialog.setMessage(res.getString(n));
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.show();
        }
    }

    /**
     * Fetches one wallpaper's download count, resolution and size from the server. The values are
     * written into AppState.wallpapers at the given index and then into the local database, and
     * the labels are updated only if that page is still shown.
     */
    private class WallpaperDetailsFetchTask extends AsyncTask<String, Integer, String> {
        RequestBody request;
        String action, downloadCount, resolution, fileSize;
        int index;

        WallpaperDetailsFetchTask(final String action, final int index, final RequestBody request) {
            // Fields start as empty strings, so a reply with an empty HD_WALLPAPER array still
            // returns the index, and these empty values are written to the list and database.
            this.downloadCount = "";
            this.action = "";
            this.resolution = "";
            this.fileSize = "";
            this.action = action;
            this.index = index;
            this.request = request;
        }

        @Override
        protected String doInBackground(final String... array) {
            // The POST runs on the background thread; the response is parsed straight away, and
            // any failure falls to the catch below.
            final String response = HttpClient.post(AppState.serverUrl, this.request);
            try {
                final JSONArray jsonArray = new JSONObject(response).getJSONArray("HD_WALLPAPER");
                // If the array has several objects, the values from the last one win.
                for (int i = 0; i < jsonArray.length(); ++i) {
                    final JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    this.downloadCount = jsonObject2.getString("total_download");
                    this.resolution = jsonObject2.getString("resolution");
                    this.fileSize = jsonObject2.getString("size");
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            // The page index goes back to onPostExecute as the result string. When the request or
            // JSON parse failed, null goes back instead and the list and database stay as they were.
            return String.valueOf(this.index);
        }

        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);
            if (s == null) {
                return;
            }
            // The result is the page index as text, for example "5" becomes 5.
            final int int1 = Integer.parseInt(s);
            AppState.wallpapers.get(int1).setTotalDownloads(this.downloadCount);
            // The labels change only if the user is still on the page this fetch was started for;
            // the list entry is updated regardless.
            if (this.index == viewPager.getCurrentItem()) {
                downloadsText.setText(this.downloadCount);
                showDownloadCount(this.downloadCount);
            }
            if (!this.action.equals("download")) {
                // The view count is text: "41" becomes "42". A non-integer value would throw here.
                AppState.wallpapers.get(int1).setTotalViews("" + (Integer.parseInt(AppState.wallpapers.get(int1).getTotalViews()) + 1));
            }
            if (this.index == viewPager.getCurrentItem()) {
                resolutionText.setText(this.resolution);
                sizeText.setText(this.fileSize);
            }
            AppState.wallpapers.get(int1).setResolution(this.resolution);
            AppState.wallpapers.get(int1).setSize(this.fileSize);
            // Persists the merged stats for this wallpaper id, so the database copy matches the
            // list entry.
            favorites.updateWallpaperStats(AppState.wallpapers.get(int1).getId(), AppState.wallpapers.get(int1).getTotalViews(), AppState.wallpapers.get(int1).getTotalDownloads(), AppState.wallpapers.get(int1).getResolution(), AppState.wallpapers.get(int1).getSize());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Creates one page per entry in AppState.wallpapers, reading the list each time a page is
     * built; getCount is the list size.
     */
    private class WallpaperPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        WallpaperPagerAdapter() {
            this.inflater = WallPaperDetailsActivity.this.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return AppState.wallpapers.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup viewGroup, final int position) {
            // Inflated without attaching, then added to the container below, so the pager controls
            // when the page joins the view tree.
            final View inflate = this.inflater.inflate(R.layout.layout_vp_wall, viewGroup, false);
            assert inflate != null;
            final SimpleDraweeView simpleDraweeView = inflate.findViewById(R.id.my_image_view);
            final CircularProgressBar circularProgressBar = inflate.findViewById(R.id.pb_wall_details);
            // Loads the thumbnail through getImageUrl with the "details" string; the listener
            // below hides the spinner whichever way loading ends.
            simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(activityHelper.getImageUrl(AppState.wallpapers.get(position).getImageThumb(),
                            WallPaperDetailsActivity.this.getString(R.string.details)))).setCallerContext("ZoomableApp-MyPagerAdapter")
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    // Hides the spinner once the final image is shown.
                    circularProgressBar.setVisibility(View.GONE);
                    super.onFinalImageSet(id, imageInfo, animatable);
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    // Also hides the spinner on failure, so it does not keep turning over a blank
                    // page.
                    circularProgressBar.setVisibility(View.GONE);
                    super.onFailure(id, throwable);
                }
            }).build());
            simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Tapping a page opens the full viewer with that page's index as the
                    // "position" extra.
                    final Intent intent = new Intent(WallPaperDetailsActivity.this, WallPaperViewActivity.class);
                    intent.putExtra("position", position);
                    WallPaperDetailsActivity.this.startActivity(intent);
                }
            });
            // The page view itself is returned as the key object, which isViewFromObject compares
            // against.
            viewGroup.addView(inflate, 0);
            return inflate;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object o) {
            // Works because instantiateItem returns the inflated view as the key.
            return view.equals(o);
        }

        @Override
        public void destroyItem(final ViewGroup viewGroup, final int n, final Object o) {
            // Removes the view that instantiateItem added for this page.
            viewGroup.removeView((View)o);
        }
    }
}
