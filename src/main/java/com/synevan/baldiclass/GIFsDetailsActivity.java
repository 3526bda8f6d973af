/*
 * Shows a swipeable pager of the GIFs held in AppState.gifs, starting at the index passed as
 * "pos", with stats, tags, rating, favorite, report, download and share actions for the page in
 * view. Every action finds its GIF through viewPager.getCurrentItem() and the shared AppState.gifs
 * list, so that list is the state all parts share. On each page change the cached stats are shown
 * at once, and DetailsTask then fetches fresh ones from the server and writes them back to the
 * list and the favorites store. Download and share first pass the storage permission check, then
 * an interstitial ad whose callback starts DownloadTask with "save" or "share".
 */
package com.synevan.baldiclass;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.synevan.utils.AppState;
import com.synevan.utils.HttpClient;
import com.synevan.utils.RecyclerItemClickListener;
import com.synevan.utils.WallpaperDatabase;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GIFsDetailsActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private Toolbar toolbar;
    private LinearLayout downloadLayout, shareLayout, rateLayout, favLayout, setAsLayout;
    private RelativeLayout rootLayout;
    private TextView viewsText, sizeText, downloadsText, resolutionText;
    /**
     * Backing list of tagsAdapter. It is cleared and refilled in place on each page change, so the
     * adapter keeps pointing at the same list object.
     */
    private ArrayList<String> tags;
    private LikeButton reportButton, favButton;
    private WallpaperDatabase favorites;
    private TagsAdapter tagsAdapter;

    /**
     * ANDROID_ID of the device, sent in the rating requests built by rateGif and showRatingDialog.
     */
    private String deviceId;
    /**
     * Start index read from the intent in onCreate. It is not updated on page changes; later code
     * reads the pager's current item instead.
     */
    private int position;
    /**
     * Shared loading dialog shown and dismissed by sendReport's callback. rateGif uses its own
     * local dialog instead.
     */
    private ProgressDialog progressDialog;
    private BottomSheetDialog reportSheet;
    /**
     * Request code passed to requestPermissions for the storage permission.
     */
    private final int permissionRequestCode = 102;
    /**
     * Helper used for snackbars, ads, request bodies and network checks. It is created in
     * onCreate, so nothing that uses it may run before that.
     */
    private ActivityHelper feedback;
    /**
     * Set by showRatingDialog and dismissed in rateGif's callback, so rateGif must only run while
     * a rating dialog has been built.
     */
    private Dialog ratingDialog;
    private RatingBar ratingBar;
    private RecyclerView tagsList;


    public GIFsDetailsActivity() {
    }

    /**
     * Posts the rating for the current page's GIF. The GIF id and the rate string fill their slots
     * in the request body, and the deviceId goes with them.
     */
    private void rateGif(final String rate) {
        // A local dialog, separate from the progressDialog field, so a rating request and a report
        // request do not share one dialog.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        new ServerRequestTask(new RateResultListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String result, String res, float rating) {
                // "true" means the server answered. Its message (res) is shown either way, and any
                // other result shows the no-connection text instead.
                if (result.equals("true")) {
                    feedback.showSnackBar(rootLayout, res);
                    // A reply containing "already" leaves the local ratings untouched. Otherwise
                    // the submitted value, for example 4.0, is stored as both the user and the
                    // average rating of the current item and shown on the page's rating bar.
                    if (!res.contains("already")) {
                        AppState.gifs.get(viewPager.getCurrentItem()).setUserRating(String.valueOf(rating));
                        AppState.gifs.get(viewPager.getCurrentItem()).setAverageRating(String.valueOf(rating));
                        ratingBar.setRating(rating);
                    }
                } else {
                    feedback.showSnackBar(rootLayout, getResources().getString(R.string.server_no_conn));
                }
                // The dialog closes on success and on failure, so a new rating needs a fresh
                // showRatingDialog call.
                ratingDialog.dismiss();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, feedback.buildRequest("gif_rate", 0, deviceId, "", "", "", AppState.gifs.get(viewPager.getCurrentItem()).getId(), rate, "", "", "", "", "", ""))
                .execute(new String[0]);
    }

    /**
     * Starts DetailsTask with an empty action. That makes it add one local view to the item at
     * pos. When offline nothing is fetched, and the cached values stay on screen.
     */
    private void fetchDetails(int pos) {
        try {
            if (feedback.isNetworkAvailable()) {
                new DetailsTask("", pos, feedback.buildRequest("get_single_gif", 0, "", "", "", "", AppState.gifs.get(pos).getId(), "", "", "", "", "", "", "")).execute(new String[0]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses as a double, so both "1200" and "1200.0" are accepted. A non-numeric or null value is
     * only logged, and the text keeps its old value.
     */
    private void setViewCount(String viewCount) {
        try {
            double views = Double.parseDouble(viewCount);
            viewsText.setText(feedback.formatNumber(views));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same parsing as setViewCount, applied to the downloads text. An empty count from a failed
     * lookup is only logged.
     */
    private void setDownloadCount(String downCount) {
        try {
            double down = Double.parseDouble(downCount);
            downloadsText.setText(feedback.formatNumber(down));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new rating dialog on each call and stores it in ratingDialog. The submit button
     * hands off to rateGif.
     */
    private void showRatingDialog() {
        ratingDialog = new Dialog(this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.layout_rating);
        ImageView rateCloseBtn = ratingDialog.findViewById(R.id.iv_rate_close);
        final RatingBar dialogratingBar = ratingDialog.findViewById(R.id.rating_add);
        // One star is preselected until a stored or fetched rating replaces it.
        dialogratingBar.setRating(1);
        Button rateSubmitBtn = ratingDialog.findViewById(R.id.button_submit_rating);
        final TextView rateText = ratingDialog.findViewById(R.id.tv_rate_dialog);
        // A stored user rating of "0" means none is known locally, so the server is asked. A
        // non-zero rating from it is shown together with the thank-you text.
        if (AppState.gifs.get(viewPager.getCurrentItem()).getUserRating().equals("0")) {
            new RatingFetchTask(new RatingFetchListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String result, String res, float rating) {
                    if (rating != 0 && result.equals("true")) {
                        dialogratingBar.setRating(rating);
                        rateText.setText(getString(R.string.thanks_for_rating));
                    } else {
                        rateText.setText(getString(R.string.rate_this_gif));
                    }
                }
            }, feedback.buildRequest("get_gif_rate", 0, deviceId, "", "", "", AppState.gifs.get(viewPager.getCurrentItem()).getId(), "", "", "", "", "", "", ""))
                    .execute(new String[0]);
        } else {
            // Any other stored value must parse as a float, for example "3.5", or Float.parseFloat
            // throws here.
            rateText.setText(getString(R.string.thanks_for_rating));
            dialogratingBar.setRating(Float.parseFloat(AppState.gifs.get(viewPager.getCurrentItem()).getUserRating()));
        }

        rateCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratingDialog.dismiss();
            }
        });
        rateSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A zero rating is refused with a toast. An offline device gets a snackbar and no
                // request.
                if (dialogratingBar.getRating() != 0) {
                    if (feedback.isNetworkAvailable()) {
                        rateGif(String.valueOf(dialogratingBar.getRating()));
                    } else {
                        feedback.showSnackBar(rootLayout, getResources().getString(R.string.internet_not_connected));
                    }
                } else {
                    Toast.makeText(GIFsDetailsActivity.this, getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The transparent background lets the dialog layout's own drawing show. The window
        // animation comes from R.style.DialogAnimation.
        ratingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ratingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        ratingDialog.show();
        // Full width is applied to the window after show(), with the height following the content.
        ratingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Inflates the report form into a new bottom sheet each time and stores it in reportSheet,
     * which sendReport's callback dismisses on success.
     */
    private void showReportSheet() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        assert layoutInflater != null;
        View view = layoutInflater.inflate(R.layout.layout_report, null);
        reportSheet = new BottomSheetDialog(this);
        reportSheet.setContentView(view);
        // Clears the background of the bottom sheet container, which the Material library provides
        // as design_bottom_sheet.
        View bottomSheet = reportSheet.getWindow().findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackgroundResource(android.R.color.transparent);
        reportSheet.show();
        Button submitbtn = reportSheet.findViewById(R.id.button_report_submit);
        final EditText message = reportSheet.findViewById(R.id.et_report);
        TextView textView = reportSheet.findViewById(R.id.tv_report);
        textView.setText(getString(R.string.report_gif_));
        submitbtn.setBackground(feedback.createRoundedBackground(getResources().getColor(R.color.colorPrimary)));
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed only for this blank check. The untrimmed text is what gets
                // sent.
                if (message.getText().toString().trim().isEmpty()) {
                    Toast.makeText(GIFsDetailsActivity.this, getString(R.string.enter_report), Toast.LENGTH_SHORT).show();
                } else {
                    // Users who are not logged in are sent to login, and the sheet stays open with
                    // their text.
                    if (AppState.isLogged) {
                        sendReport(message.getText().toString());
                    } else {
                        feedback.openLogin();
                    }

                }
            }
        });
    }

    private void updateReportVisibility() {
        // The report button is hidden while reports are off (AppState.isReportEnabled). It is checked again in
        // onResume so a change made elsewhere shows on return.
        if (!AppState.isReportEnabled) {
            reportButton.setVisibility(View.GONE);
        } else {
            reportButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports the current GIF with the logged-in user's id and the type "gif", so
     * AppState.userInfo must be set; showReportSheet calls this only when AppState.isLogged is
     * true. A result of "1" means the server replied. Only a success value of "1" closes the sheet
     * and shows the server's message; any other value leaves the sheet open with nothing shown.
     */
    public void sendReport(String report) {
        if (feedback.isNetworkAvailable()) {
            new ApiHelper(new ForgotPasswordListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onEnd(String result, String success, String message) {
                    progressDialog.dismiss();
                    if (result.equals("1")) {
                        if (success.equals("1")) {
                            reportSheet.dismiss();
                            Toast.makeText(GIFsDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(GIFsDetailsActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }, feedback.buildRequest("user_report", 0, "", "", "", report, AppState.gifs.get(viewPager.getCurrentItem()).getId(), "", "", "", "", "", AppState.userInfo.getId(), "gif"))
                    .execute(new String[0]);
        } else {
            Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the base context with ViewPump, so its interceptors apply to the views inflated by
     * this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Sets favButton from whether the current GIF's id is in the local favorites store. It is
     * called on creation and on each page change.
     */
    public void updateLikeState() {
        favButton.setLiked(favorites.isGifSaved(AppState.gifs.get(viewPager.getCurrentItem()).getId()));
    }

    /**
     * Returns true when the write permission is already granted, or on devices below M, where it
     * is granted at install. On M and above it starts the permission request and returns false, so
     * the click does nothing and the user must tap again after granting.
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_gif_details);
        // Device id used to tie rating requests to this device.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        favorites = new WallpaperDatabase(this);
        // Receives the callback of feedback.showInterstitialAd and starts a download for the
        // current page. The key picks "save" or "share".
        feedback = new ActivityHelper(this, new ImageClickListener() {
            @Override
            public void onImageClick(int i, String s) {
                // These keys must match the strings passed to feedback.showInterstitialAd by the
                // download and share buttons.
                switch (s) {
                    case "download":
                        new DownloadTask("save").execute(new String[]{AppState.gifs.get(viewPager.getCurrentItem()).getImage()});
                        break;
                    case "share":
                        new DownloadTask("share").execute(new String[]{AppState.gifs.get(viewPager.getCurrentItem()).getImage()});
                        break;
                }
            }
        });
        feedback.setupStatusBar(getWindow());
        toolbar = findViewById(R.id.toolbar_wall_details);
        // With a layout-fullscreen, transparent status bar, the content draws under the status
        // bar. The toolbar is pushed down by a fixed 55 px top margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 55;
            toolbar.setLayoutParams(layoutParams);
        }
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The up arrow is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // "pos" indexes AppState.gifs and picks the first page shown. It defaults to 0.
        position = getIntent().getIntExtra("pos", 0);
        final LinearLayout linearLayout = findViewById(R.id.ll_adView);
        reportButton = findViewById(R.id.fav_report);
        rootLayout = findViewById(R.id.rl);
        downloadLayout = findViewById(R.id.ll_download);
        favButton = findViewById(R.id.button_gif_fav);
        shareLayout = findViewById(R.id.ll_share);
        rateLayout = findViewById(R.id.ll_rate);
        favLayout = findViewById(R.id.ll_fav);
        setAsLayout = findViewById(R.id.ll_setas);
        viewsText = findViewById(R.id.tv_wall_details_views);
        resolutionText = findViewById(R.id.tv_details_resolution);
        sizeText = findViewById(R.id.tv_details_size);
        downloadsText = findViewById(R.id.tv_wall_details_downloads);
        ratingBar = findViewById(R.id.rating_wall_details);
        // Runs before viewPager is assigned below. The task's result is delivered on the main
        // thread only after onCreate returns, when applyResult reads viewPager.
        fetchDetails(position);
        feedback.showBannerAd(linearLayout);
        favLayout.setVisibility(View.VISIBLE);
        setAsLayout.setVisibility(View.GONE);
        tagsList = findViewById(R.id.rv_tags);
        tagsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tagsList.setItemAnimator(new DefaultItemAnimator());
        // Tags come as one comma-separated string, so "funny,cat" gives two chips. An empty string
        // gives one empty tag.
        tags = new ArrayList<>(Arrays.asList(AppState.gifs.get(position).getTags().split(",")));
        tagsAdapter = new TagsAdapter(tags);
        tagsList.setAdapter(tagsAdapter);
        setViewCount(AppState.gifs.get(position).getTotalViews());
        // The average rating must parse as a float, or creation fails here.
        ratingBar.setRating(Float.parseFloat(AppState.gifs.get(position).getAverageRating()));
        viewPager = findViewById(R.id.vp_wall_details);
        // The adapter must be set before setCurrentItem, otherwise the pager has no pages to move
        // to.
        viewPager.setAdapter(new GifPagerAdapter());

        viewPager.setCurrentItem(position);
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission comes first, then the interstitial. The download itself starts in the
                // ImageClickListener callback with the matching key.
                if (checkStoragePermission()) {
                    feedback.showInterstitialAd(0, "download");
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    feedback.showInterstitialAd(0, "share");
                }
            }
        });
        // Favorites follow the page in view at the time of the tap. A like stores the whole GIF
        // object, and an unlike removes it by id.
        favButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                favorites.insertGif(AppState.gifs.get(viewPager.getCurrentItem()));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                favorites.deleteGif(AppState.gifs.get(viewPager.getCurrentItem()).getId());
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingDialog();
            }
        });

        // Sets the heart for the first page, since onPageSelected does not fire for the initial
        // setCurrentItem.
        updateLikeState();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int paramInt) {
                // Cached values from AppState.gifs are shown first. fetchDetails then replaces
                // downloads, resolution and size once the server answers, and adds one local view
                // to this page.
                int currentPage = viewPager.getCurrentItem();
                updateLikeState();
                ratingBar.setRating(Float.parseFloat(AppState.gifs.get(currentPage).getAverageRating()));
                setViewCount(AppState.gifs.get(currentPage).getTotalViews());
                resolutionText.setText(AppState.gifs.get(currentPage).getResolution());
                sizeText.setText(AppState.gifs.get(currentPage).getSize());
                fetchDetails(currentPage);
                // Cleared and refilled in place, because tagsAdapter holds this same list;
                // notifyDataSetChanged then redraws the chips.
                tags.clear();
                tags.addAll(Arrays.asList(AppState.gifs.get(currentPage).getTags().split(",")));
                tagsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The position here is the tag's index in the chip list, not the pager page.
        tagsList.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String tag = tags.get(position);
                // The chosen tag is passed to the search screen through the shared
                // AppState.searchQuery, not through the intent.
                AppState.searchQuery = tag;
                Intent intent = new Intent(GIFsDetailsActivity.this, SearchGIFActivity.class);
                startActivity(intent);
            }
        }));

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportSheet();
            }
        });
        // Sets the report button for the current state of AppState.isReportEnabled.
        updateReportVisibility();
    }

    /**
     * Reuses the wallpaper menu with its set-wallpaper item hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wallpaper, menu);
        menu.findItem(R.id.menu_setwall).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The toolbar's home arrow acts as back. Other items fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode && grantResults.length > 0) {
        }
    }

    @Override
    protected void onResume() {
        // The null check keeps this step from running before the report button has been found.
        if (reportButton != null) updateReportVisibility();
        super.onResume();
    }

    /**
     * Builds one page per entry of AppState.gifs. Each page loads a static image with Picasso,
     * then sizes the view from the GIF's aspect ratio in the background, then switches it to an
     * animated Fresco controller.
     */
    private class GifPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        GifPagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public Object instantiateItem(ViewGroup paramContainer, final int position) {
            // Inflated without attaching. The view is added to the container near the end of
            // instantiateItem and returned as the page key.
            View view = inflater.inflate(R.layout.layout_vp_gif, paramContainer, false);
            assert view != null;
            final SimpleDraweeView imageView = view.findViewById(R.id.imagegif);
            // Picasso fills the view at once, before the animated controller is set in applyRatio.
            Picasso.get().load(AppState.gifs.get(position).getImage()).into(imageView);


            new AsyncTask() {
                float ratio;

                // Runs on the background thread. The page index arrives as a string and is
                // returned unchanged, so applyRatio knows which item to load.
                protected String computeRatio(String... paramVarArgs) {
                    // With no stored resolution, the image is fetched synchronously with Picasso's
                    // get() on this thread to measure it, and spaces in the URL are encoded as
                    // %20.
                    if (AppState.gifs.get(Integer.parseInt(paramVarArgs[0])).getResolution().equals("")) {
                        try {
                            Picasso picasso = Picasso.get();
                            Bitmap bitmap = picasso.load(AppState.gifs.get(Integer.parseInt(paramVarArgs[0])).getImage().replace(" ", "%20")).get();
                            // If the fetch throws, ratio stays at 0, and applyRatio takes its
                            // portrait branch.
                            ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // Resolution is width "X" height with a capital X, for example "480X270",
                        // which gives 480 / 270 ≈ 1.78.
                        String resolution[] = AppState.gifs.get(Integer.parseInt(paramVarArgs[0])).getResolution().split("X");
                        ratio = Float.parseFloat(resolution[0]) / Float.parseFloat(resolution[1]);
                    }
                    return paramVarArgs[0];
                }

                protected void applyRatio(String result) {

                    RelativeLayout.LayoutParams lp;
                    // Landscape GIFs (ratio above 1, for example 1.78) fill the width and wrap the
                    // height. Square or portrait ones fill the height and wrap the width. Both are
                    // centered.
                    if (ratio > 1) {
                        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    imageView.setLayoutParams(lp);
                    // The Drawee view derives its missing side from this ratio.
                    imageView.setAspectRatio(ratio);
                    // The same %20 encoding as in computeRatio. Autoplay starts the animation as
                    // soon as Fresco has decoded the GIF.
                    Uri uri = Uri.parse(AppState.gifs.get(Integer.parseInt(result)).getImage().replace(" ", "%20"));
                    DraweeController dc = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
                    imageView.setController(dc);
                    super.onPostExecute(result);
                }

                @Override
                protected Object doInBackground(Object[] objects) {
                    return computeRatio((String[]) objects);
                }

                @Override
                protected void onPostExecute(Object o) {
                    applyRatio((String) o);
                }
            }.execute(new String[]{String.valueOf(position)});
            // Opens GIFsViewActivity with this page's index as "position".
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GIFsDetailsActivity.this, GIFsViewActivity.class);
                    intent.putExtra("position",position);
                    startActivity(intent);
                }
            });
            // Adds the page to the container. The returned view is also the key that
            // isViewFromObject compares against.
            paramContainer.addView(view, 0);
            return view;
        }

        /**
         * The key object is the page view itself, so it is removed directly.
         */
        @Override
        public void destroyItem(ViewGroup paramContainer, int paramInt, Object paramObject) {
            paramContainer.removeView((View) paramObject);
        }

        @Override
        public boolean isViewFromObject(View paramView, Object paramObject) {
            return paramView.equals(paramObject);
        }

        @Override
        public int getCount() {
            // The pager reads AppState.gifs directly, so the list must not change size while this
            // screen is open without notifying the adapter.
            return AppState.gifs.size();
        }
    }

    /**
     * Fetches one GIF's stats from the server in the background, then writes downloads, resolution
     * and size into AppState.gifs and the favorites store on the main thread. Unless the action is
     * "download", it also adds one view to the local count.
     */
    private class DetailsTask extends AsyncTask {
        /**
         * Request body built by the caller, carrying the action and the GIF id.
         */
        RequestBody request;
        /**
         * The stat fields stay empty strings when the reply has no entries. Those empty values are
         * still written into the item and the store.
         */
        String downloadscount = "";
        String action = "";
        String resolution = "";
        String size = "";
        /**
         * Page index the request was made for. It can differ from the page in view by the time the
         * reply arrives.
         */
        int position;

        DetailsTask(String action, int position, RequestBody request) {
            this.action = action;
            this.position = position;
            this.request = request;
        }

        protected String loadInfo(String... paramVarArgs) {
            // A synchronous POST, run on the background thread through doInBackground.
            String result = HttpClient.post(AppState.serverUrl, request);
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("HD_WALLPAPER");
                // Only the last entry of "HD_WALLPAPER" is kept. If the request or parsing fails,
                // the result is null and the item, its counts and the favorites store stay as they
                // were.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    downloadscount = object.getString("total_download");
                    resolution = object.getString("resolution");
                    size = object.getString("size");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }


            // The index goes back as a string. A null return is the failure signal read by
            // applyResult.
            return String.valueOf(position);
        }

        /**
         * Runs on the main thread. The on-screen stats change only if the page is still in view,
         * so a quick swipe does not show another GIF's numbers. The cached item is updated in
         * either case.
         */
        protected void applyResult(String result) {
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            // Always equals the position field, since loadInfo returns that value.
            int effectivePosition = Integer.parseInt(result);
            AppState.gifs.get(effectivePosition).setTotalDownload(downloadscount);
            if (position == viewPager.getCurrentItem()) {
                setDownloadCount(downloadscount);
            }
            // Page views pass an empty action, so "41" becomes "42". A download refresh passes
            // "download" and leaves the view count as it is. The stored count must parse as an int
            // here.
            if (!action.equals("download")) {
                int downs = Integer.parseInt(AppState.gifs.get(effectivePosition).getTotalViews());
                AppState.gifs.get(effectivePosition).setTotalViews(String.valueOf(downs + 1));

            }
            if (position == viewPager.getCurrentItem()) {
                resolutionText.setText(resolution);
                sizeText.setText(size);
            }

            // Storing the server's resolution lets a later page build use the split branch of
            // computeRatio instead of fetching the bitmap.
            AppState.gifs.get(effectivePosition).setResolution(resolution);
            AppState.gifs.get(effectivePosition).setSize(size);
            // Passes the refreshed views, downloads, resolution and size for this id to the
            // favorites store.
            favorites.updateGifStats(AppState.gifs.get(effectivePosition).getId(), AppState.gifs.get(effectivePosition).getTotalViews(), AppState.gifs.get(effectivePosition)
                    .getTotalDownload(), AppState.gifs.get(effectivePosition).getResolution(), AppState.gifs.get(effectivePosition).getSize());
        }


        @Override
        protected Object doInBackground(Object[] objects) {
            return loadInfo((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Downloads the GIF at the given URL into a folder on external storage, then either confirms
     * the save or opens the share chooser. doInBackground returns "1" for a new download, "2" for
     * a file already present and "0" on failure.
     */
    public class DownloadTask extends AsyncTask {

        /**
         * Created and shown in onPreExecute, and dismissed in onDownloadDone.
         */
        private ProgressDialog progress;
        URL url;
        /**
         * Target file set during the download. onDownloadDone reads it to build the share URI, so
         * sharing works both for a new download and for a file already present.
         */
        File file;
        Bitmap bitmap = null;
        String action;

        DownloadTask(String act) {
            this.action = act;
        }

        // Returns "1" when downloaded, "2" when the file already exists, "0" on failure
        protected String downloadFile(String... paramVarArgs) {

            // The outer catch covers URL and path errors. The inner catch covers connection and
            // write errors. Both end in "0".
            try {
                String downloadLink = paramVarArgs[0];
                if ("http://server.example/gifs/".contains("https://")) {
                    downloadLink = downloadLink.replace("http://", "https://");
                }
                url = new URL(downloadLink);
                // The file name is the last path segment, so ".../gifs/cat.gif" gives "cat.gif".
                // GIFs with the same last segment share one file.
                String fileName = url.getPath();
                fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                // The target folder is <external storage>/<app name>/GIFs.
                File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)
                        + "/GIFs");

                // The result of mkdirs is not checked. If the folder cannot be made, opening the
                // output stream fails and the inner catch returns "0".
                folder.mkdirs();
                file = new File(folder, fileName);
                // An existing file is never downloaded again. It is reported as "2", and share
                // reuses it.
                if (!file.exists()) {
                    try {

                        InputStream input;

                        // The connection type follows the same https check used on the link above.
                        if ("http://server.example/gifs/".contains("https://")) {
                            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                            httpsURLConnection.setDoInput(true);
                            httpsURLConnection.connect();
                            input = httpsURLConnection.getInputStream();

                        } else {
                            HttpURLConnection c = (HttpURLConnection) url.openConnection();
                            c.setDoInput(true);
                            c.connect();
                            input = c.getInputStream();
                        }
                        FileOutputStream output = new FileOutputStream(file);
                        // Copies in 4 KB chunks until read returns -1 at end of stream.
                        byte[] bytes = new byte[4096];
                        int read;
                        while ((read = input.read(bytes)) != -1) {
                            // On cancellation both streams close and the partial file is deleted
                            // before returning null.
                            if (isCancelled()) {
                                input.close();
                                output.close();
                                file.delete();
                                return null;
                            }
                            output.write(bytes, 0, read);
                        }
                        output.flush();
                        output.close();
                        input.close();
                        // Only saved files are passed to the media scanner, so they show up in
                        // gallery apps. The completion callback does nothing.
                        if (action.equals("save")) {
                            MediaScannerConnection.scanFile(GIFsDetailsActivity.this,
                                    new String[]{file.getAbsolutePath()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String s, Uri uri) {
                                        }
                                    });

                        }
                        return "1";

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A broken download leaves no partial file to be taken as saved later.
                        file.delete();
                    }

                } else {
                    if (action.equals("set")) {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                    return "2";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "0";


        }

        /**
         * Runs on the main thread. "1" and "2" count as success for both actions, and anything
         * else shows a retry snackbar.
         */
        protected void onDownloadDone(String result) {

            // Any action other than "save", including "share", ends in the default branch and
            // opens the share chooser.
            if (!result.equals("1") && !result.equals("2")) {
                feedback.showSnackBar(rootLayout, getResources().getString(R.string.please_try_again));
            } else {
                switch (action) {
                    case "save":
                        // A file already present is not re-downloaded and does not refresh the
                        // server's download count.
                        if (result.equals("2")) {
                            feedback.showSnackBar(rootLayout, getResources().getString(R.string.gif_already_saved));
                        } else {
                            if (feedback.isNetworkAvailable()) {
                                // After a new save, DetailsTask with "download" refreshes the
                                // download count shown for the current page without adding a view.
                                new DetailsTask("download", viewPager.getCurrentItem(), feedback.buildRequest("download_gif", 0, "", "", "", "", AppState.gifs.get(viewPager.getCurrentItem()).getId(), "", "", "", "", "", "", ""))
                                        .execute(new String[0]);
                            }
                            feedback.showSnackBar(rootLayout, getResources().getString(R.string.gif_saved));
                        }
                        break;
                    default:
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/gif");
                        // The authority, package name plus ".fileprovider", must match the
                        // FileProvider declared for the app. The read grant lets the receiving app
                        // open the file.
                        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(GIFsDetailsActivity.this, getPackageName() + ".fileprovider", file));
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Adds a line of text with the app name and its Play Store link, built
                        // from the package name.
                        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_more_gif) + "\n" + getString(R.string.app_name)
                                + " - https://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_wallpaper)));
                        progress.dismiss();
                        break;
                }
            }
            // Reached on every path, failure included, so the dialog never stays open after the
            // task ends.
            progress.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return downloadFile((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onDownloadDone((String) o);
        }

        /**
         * Runs on the main thread before doInBackground. Saving shows the downloading text, and
         * sharing shows the please-wait text.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(GIFsDetailsActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            if (action.equals("save")) {
                progress.setMessage(getResources().getString(R.string.downloading_gif));
            } else {
                progress.setMessage(getResources().getString(R.string.please_wait));
            }
            // The dialog has no progress bar; it stays until onDownloadDone dismisses it.
            progress.setIndeterminate(false);
            progress.show();
        }
    }
}
