/*
 * Bundles the helpers the screens call with one Context: form bodies for the API, the connectivity
 * check, snackbars, dialogs and ads, dp-to-pixel sizes, count formatting and the Base64 address
 * encoding. Ad switches, ids and pacing come from AppState's static fields. The tap counter is
 * static, so interstitial pacing counts taps across every screen and instance. showInterstitialAd
 * needs the constructor that takes an ImageClickListener.
 */
package com.synevan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.adnetwork.AdNetwork;
import com.google.android.material.snackbar.Snackbar;
import com.synevan.baldiclass.LoginActivity;
import com.synevan.baldiclass.R;
import com.synevan.interfaces.ImageClickListener;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * What the screens share: requests, network state, messages, sizes, image addresses, ads and the
 * window colours.
 */
public class ActivityHelper {
    /** The form keys of buildRequest's arguments, one per position. */
    private static final String[] REQUEST_KEYS = {"method_name", "page", "device_id", "wall_type", "search_text",
            "report", "post_id", "rate", "cat_id", "email", "password", "name", "ids", "report_type"};
    /**
     * Shared by all instances and never reset here, so the count runs on across screens for the
     * whole process.
     */
    private static int taps = 0;
    private final Context context;
    /**
     * Set only by the two-argument constructor; showInterstitialAd calls it on every tap.
     */
    private ImageClickListener imageClickListener;

    public ActivityHelper(Context context) {
        this.context = context;
    }

    public ActivityHelper(Context context, ImageClickListener imageClickListener) {
        this.context = context;
        this.imageClickListener = imageClickListener;
    }

    /**
     * The body the server reads. ids carries the user id of a report, or the colour ids of a list.
     */
    public RequestBody buildRequest(String method, int page, String deviceId, String wallType, String searchText,
                                    String report, String postId, String rate, String catId, String email,
                                    String password, String name, String ids, String reportType) {
        // The order must match REQUEST_KEYS, because index i pairs a key with its value; a new
        // parameter has to go into both arrays at the same position. page is sent as text, for
        // example 2 becomes "2".
        String[] values = {method, String.valueOf(page), deviceId, wallType, searchText, report, postId, rate, catId,
                email, password, name, ids, reportType};
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < values.length; i++) {
            body.add(REQUEST_KEYS[i], values[i]);
        }
        return body.build();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which this treats as
        // offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Every AppState.click-th tap shows an interstitial first when they are on; the action runs
     * after it closes.
     */
    public void showInterstitialAd(final int position, final String from) {
        taps++;
        // Given AppState.click = 3, taps 1 and 2 run the action at once and tap 3 shows the ad
        // first. The click > 0 check keeps the modulo away from zero.
        if (AppState.isInter && AppState.click > 0 && taps % AppState.click == 0) {
            AdNetwork.showInterstitial(context, AppState.adInter, new Runnable() {
                @Override
                public void run() {
                    imageClickListener.onImageClick(position, from);
                }
            });
        } else {
            imageClickListener.onImageClick(position, from);
        }
    }

    public void showBannerAd(LinearLayout container) {
        if (AppState.isBanner) {
            container.addView(AdNetwork.banner(context, AppState.adBanner));
        }
    }

    public void showSnackBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public void showDialog(String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public GradientDrawable createRoundedBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // 25dp is converted with the screen density, so at density 2 the corner radius is 50
        // pixels.
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
                context.getResources().getDisplayMetrics()));
        return drawable;
    }

    /** 950 stays "950", 1234 becomes "1.2K" and 2500000 "2.5M". */
    public String formatNumber(double number) {
        // Values below 1000 are truncated, not rounded, so 999.9 gives "999". Locale.US keeps a
        // dot as the decimal separator on any device language.
        if (number < 1000) {
            return String.valueOf((long) number);
        }
        if (number < 1000000) {
            return String.format(Locale.US, "%.1fK", number / 1000);
        }
        return String.format(Locale.US, "%.1fM", number / 1000000);
    }

    public void openLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        // The "from" value "app" makes the login screen only close after success instead of
        // opening the main screen, as AccountScreensTest checks.
        intent.putExtra("from", "app");
        context.startActivity(intent);
    }

    /** The address of an image for one use (a wall type, "Categories", "Details"); "" for none. */
    public String getImageUrl(String image, String use) {
        // Null and empty images both give "", so callers need no separate check.
        if (image == null || image.isEmpty()) {
            return "";
        }
        return image + "?use=" + use;
    }

    /** Width of one of the columns, with spacing dp between and around them. */
    public int getColumnWidth(int columns, int spacing) {
        float space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing,
                context.getResources().getDisplayMetrics());
        // There are columns + 1 gaps, one on each side and one between each pair of columns.
        // Example: a 1080 px screen, 3 columns and 10dp spacing at density 3 (30 px) gives (1080 -
        // 4*30) / 3 = 320 px. The cast truncates any fraction.
        return (int) ((getScreenWidth() - (columns + 1) * space) / columns);
    }

    public int getScreenWidth() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public void setupStatusBar(Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public void setupNavigationBar(Window window) {
        window.setNavigationBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /** How the local database stores an address; decodeUrl(encodeUrl(url)) gives url back. */
    public static String encodeUrl(String url) {
        // NO_WRAP keeps the output on one line without line breaks. Encoding and decoding both use
        // UTF-8, which is what makes the round trip exact.
        return Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeUrl(String stored) {
        return new String(Base64.decode(stored, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
