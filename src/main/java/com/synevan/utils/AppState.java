package com.synevan.utils;

import android.net.Uri;

import com.synevan.model.AboutInfo;
import com.synevan.model.ColorItem;
import com.synevan.model.GifItem;
import com.synevan.model.Wallpaper;
import com.synevan.models.UserInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * State shared by the screens, and the settings the server gives. The server addresses are
 * settings: the system property "app.server" (default this machine, port 8080) is the site root,
 * and the API answers under it.
 */
public class AppState {
    public static String baseUrl = System.getProperty("app.server", "http://127.0.0.1:8080/");
    public static String serverUrl = baseUrl + "api";

    public static ArrayList<Wallpaper> wallpapers = new ArrayList<>();
    public static ArrayList<GifItem> gifs = new ArrayList<>();
    public static ArrayList<ColorItem> colors = new ArrayList<>();
    public static String searchQuery = "";

    public static Boolean isLogged = false;
    public static UserInfo userInfo;
    public static AboutInfo about;

    public static Boolean portraitEnabled = true;
    public static Boolean landscapeEnabled = true;
    public static Boolean squareEnabled = true;
    public static boolean gifsEnabled = true;
    public static boolean colorsEnabled = true;
    public static boolean isReportEnabled = true;
    public static boolean refreshNeeded = false;

    public static File wallpaperFile;
    public static Uri wallpaperUri;

    public static String adPub = "";
    public static String adBanner = "";
    public static String adInter = "";
    public static Boolean isBanner = false;
    public static Boolean isInter = false;
    public static int click = 3;
}
