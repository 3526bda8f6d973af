/*
 * Tests WallpaperDatabase directly on Robolectric's application context, without a server. It
 * covers saving and removing favourites and GIFs, the capped recent list, reading wallpapers
 * sorted and colour-filtered, saving and loading the about data and settings kept in AppState, the
 * upgrade of an older database file, and URL encoding of stored image addresses. Rows are built by
 * the wallpaper helper, whose id also goes into the image names and tag.
 */
package com.synevan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synevan.model.AboutInfo;
import com.synevan.model.GifItem;
import com.synevan.model.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The full image address contains a space ("w 7.png" for id 7) so the encoding test has
     * something to encode; the thumb address has none. The colours and view count are passed
     * through, and the type comes last.
     */
    static Wallpaper wallpaper(String id, String type, String colors, String views) {
        return new Wallpaper(id, "c" + id, "Classroom", "http://host/images/w " + id + ".png", "http://host/images/t" + id + ".png",
                colors, views, "0", "0.0", "0", "tag" + id, type);
    }

    private static String ids(ArrayList<Wallpaper> wallpapers) {
        StringBuilder ids = new StringBuilder();
        for (Wallpaper wallpaper : wallpapers) {
            ids.append(wallpaper.getId()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void favouritesAreAddedFoundAndRemovedForWallpapersAndGifs() {
        WallpaperDatabase database = new WallpaperDatabase(context);
        database.insertFav(wallpaper("1", "Portrait", "1", "5"));
        database.insertGif(new GifItem("9", "http://host/images/g9.png", "3", "0", "0.0", "0", "run"));
        // Lookups go by id only. An id that was never stored, such as "2", gives false.
        assertTrue(database.isFavorite("1"));
        assertTrue(database.isGifSaved("9"));
        assertFalse(database.isFavorite("2"));
        database.deleteFav("1");
        database.deleteGif("9");
        assertFalse(database.isFavorite("1"));
        assertFalse(database.isGifSaved("9"));
        assertTrue(database.getGifs().isEmpty());
    }

    @Test
    public void recentListKeepsNewestFirstAndStopsAtTwentyOne() {
        WallpaperDatabase database = new WallpaperDatabase(context);
        for (int i = 1; i <= 25; i++) {
            database.insertRecent(wallpaper(String.valueOf(i), "Portrait", "1", "1"));
        }
        // Of 25 inserts only 21 are kept. The third argument caps the rows read: null gives all of
        // them and "3" gives 3, as the last check shows.
        assertEquals(21, database.getRecentByType("Portrait", "", null).size());
        database.insertRecent(wallpaper("10", "Portrait", "1", "1"));
        ArrayList<Wallpaper> recent = database.getRecentByType("Portrait", "", null);
        // Re-inserting id 10 puts it first, ahead of 25 and 24, so the order is newest first.
        assertEquals("10 25 24", ids(new ArrayList<>(recent.subList(0, 3))));
        // Padding with spaces on both sides makes the check match whole ids only, so "15" or "25"
        // don't count as 5.
        assertFalse((" " + ids(recent) + " ").contains(" 5 "));
        assertEquals(3, database.getRecentByType("Portrait", "", "3").size());
    }

    @Test
    public void sortedWallpapersFollowTheOrderTypeAndColourFilter() {
        WallpaperDatabase database = new WallpaperDatabase(context);
        database.insertWallpaperInto(wallpaper("1", "Portrait", "1", "30"), "latest");
        database.insertWallpaperInto(wallpaper("2", "Portrait", "2,3", "100"), "latest");
        database.insertWallpaperInto(wallpaper("3", "Portrait", "3", "7"), "latest");
        database.insertWallpaperInto(wallpaper("4", "Landscape", "2", "50"), "latest");
        // Sorted by views, 100 > 30 > 7 gives 2, 1, 3. Landscape wallpaper 4 is left out by the
        // type.
        assertEquals("2 1 3", ids(database.getSortedWallpapers("latest", "views", "Portrait", "")));
        assertEquals("3 2 1", ids(database.getSortedWallpapers("latest", "id", "Portrait", "")));
        // Colour filter "3" matches wallpaper 2 ("2,3") and wallpaper 3 ("3"). The filter "1,2"
        // below matches 1 and 2, so any one listed colour is enough.
        assertEquals("3 2", ids(database.getSortedWallpapers("latest", "id", "Portrait", "3")));
        assertEquals("2 1", ids(database.getSortedWallpapers("latest", "id", "Portrait", "1,2")));
        assertEquals("4", ids(database.getSortedWallpapers("latest", "", "Landscape", "")));
    }

    @Test
    public void aboutAndSettingsSurviveSaveAndLoad() {
        WallpaperDatabase database = new WallpaperDatabase(context);
        AppState.about = new AboutInfo("App", "images/logo.png", "desc", "2.0", "Author", "", "a@b.c", "site", "", "Dev");
        AppState.click = 5;
        AppState.isInter = true;
        AppState.landscapeEnabled = false;
        // The values are saved and then overwritten with different ones, so the assertions after
        // loadAbout can only pass if it reads the stored data back rather than the current
        // AppState.
        database.saveAbout();
        AppState.about = null;
        AppState.click = 1;
        AppState.isInter = false;
        AppState.landscapeEnabled = true;
        assertTrue(database.loadAbout());
        assertEquals("App", AppState.about.getName());
        assertEquals("Author", AppState.about.getAuthor());
        assertEquals(5, AppState.click);
        assertTrue(AppState.isInter);
        assertFalse(AppState.landscapeEnabled);
    }

    @Test
    public void upgradeFromVersionThreeAddsTheNewColumns() {
        // Builds hdwall.db by hand with the old tables, which lack the type, res and size columns,
        // and stamps it version 3. Opening it through WallpaperDatabase then runs the upgrade up
        // to version 5.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("hdwall.db"), null);
        old.execSQL("create table latest(id integer PRIMARY KEY AUTOINCREMENT, pid TEXT UNIQUE, colors TEXT)");
        old.execSQL("create table gif(id integer PRIMARY KEY AUTOINCREMENT, gid TEXT UNIQUE)");
        old.execSQL("create table fav(id integer PRIMARY KEY AUTOINCREMENT, pid TEXT UNIQUE)");
        old.execSQL("create table catlist(id integer PRIMARY KEY AUTOINCREMENT, pid TEXT UNIQUE)");
        old.setVersion(3);
        old.close();
        SQLiteDatabase upgraded = new WallpaperDatabase(context).getReadableDatabase();
        Cursor columns = upgraded.rawQuery("PRAGMA table_info(latest)", null);
        ArrayList<String> names = new ArrayList<>();
        while (columns.moveToNext()) {
            names.add(columns.getString(1));
        }
        columns.close();
        // The message lists the columns that were found, so a failure shows which one is missing.
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("type", "res", "size")));
        assertEquals(5, upgraded.getVersion());
    }

    @Test
    public void storedFavouriteKeepsItsAddressThroughTheUrlEncoding() {
        WallpaperDatabase database = new WallpaperDatabase(context);
        database.insertFav(wallpaper("7", "Portrait", "1", "2"));
        Wallpaper stored = database.getSortedWallpapers("fav", "", "Portrait", "").get(0);
        // The stored address comes back with the space as %20 ("w 7.png" becomes "w%207.png"),
        // while the thumb address, which has no space, is unchanged. encodeUrl followed by
        // decodeUrl gives back the original address.
        assertEquals("http://host/images/w%207.png", stored.getImage());
        assertEquals("http://host/images/t7.png", stored.getImageThumb());
        assertEquals("http://host/a b.png", ActivityHelper.decodeUrl(ActivityHelper.encodeUrl("http://host/a b.png")));
    }
}
