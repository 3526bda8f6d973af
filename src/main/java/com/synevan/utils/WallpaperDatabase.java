/*
 * Keeps a local SQLite store for a wallpaper app: five wallpaper tables (fav, catlist, latest,
 * recent, featured), plus gif, cat and colors tables and a settings table named about. One
 * writable SQLiteDatabase is opened in the constructor and shared by every read and write, so
 * creating the object also runs onCreate or onUpgrade. Image URLs pass through
 * ActivityHelper.encodeUrl on the way in and decodeUrl on the way out, so stored values are meant
 * to be read back through this class. The wallpaper readers turn rows into Wallpaper objects and
 * can keep only rows sharing a color with a comma-separated list. saveAbout and loadAbout copy
 * settings between the about table and static AppState fields.
 */
package com.synevan.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.synevan.model.AboutInfo;
import com.synevan.model.Category;
import com.synevan.model.ColorItem;
import com.synevan.model.GifItem;
import com.synevan.model.Wallpaper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Schema version 5 is passed to SQLiteOpenHelper. A missing file runs onCreate, and a file with a
 * lower stored version runs onUpgrade. Several methods take a table name as a plain string, so
 * callers must pass one of the names created in onCreate.
 */
public class WallpaperDatabase extends SQLiteOpenHelper {
    private static final String createCatTableSql;
    private static final String createCatlistTableSql;
    private static final String createColorsTableSql;
    private static final String createFavTableSql;
    private static final String createFeaturedTableSql;
    private static final String createGifTableSql;
    private static final String createLatestTableSql;
    private static final String createRecentTableSql;
    /**
     * File name of the database in the app's database directory; changing it makes the helper open
     * a new, empty store.
     */
    private static String dbName = "hdwall.db";
    /**
     * Primary-key column of every table except about; it is also the sort key for newest-first
     * reads in getRecentByType and getSortedWallpapers.
     */
    private static String idColumn = "id";
    /**
     * Projection for the about table. loadAbout looks up each column by name, so the order here
     * need not match the create statement, but every name must exist there.
     */
    private String[] aboutColumns = new String[]{"name", "logo", "version", "author", "contact", "email", "website", "desc", "developed", "privacy", "ad_pub", "ad_banner", "ad_inter", "isbanner", "isinter", "click", "isportrait", "islandscape", "issquare"};
    /**
     * Projection for cat; getCategories reads cid, cname, img and tot_wall from it by name.
     */
    private String[] catColumns = new String[]{idColumn, "cid", "cname", "img_thumb", "img", "tot_wall"};
    private String[] colorColumns = new String[]{idColumn, "cid", "hex"};
    private final Context context;
    /**
     * Assigned once in the constructor and never reassigned or closed here; every method assumes
     * it is open.
     */
    private SQLiteDatabase database;
    /**
     * Projection for gif, covering all columns that insertGif writes and getGifs reads.
     */
    private String[] gifColumns = new String[]{idColumn, "gid", "image", "views", "total_rate", "avg_rate", "total_download", "tags", "res", "size"};
    /**
     * One projection serves fav, catlist, latest, recent and featured because their create
     * statements list the same columns. A column added to one of these tables must be added here
     * and to each reader and writer.
     */
    private String[] wallColumns = new String[]{idColumn, "pid", "cid", "cname", "img_thumb", "img", "views", "total_rate", "avg_rate", "total_download", "tags", "type", "res", "size", "colors"};

    static {
        // Static initializers run in source order, so idColumn already holds its value when this
        // block appends it. If this block came before that field, every statement would embed the
        // text null instead of the column name.
        StringBuilder stringBuilder = new StringBuilder();
        // cat and colors have no UNIQUE column, so inserting the same category or color twice
        // stores two rows until the table is cleared.
        stringBuilder.append("create table cat(");
        stringBuilder.append(idColumn);
        stringBuilder.append(" integer PRIMARY KEY AUTOINCREMENT,cid TEXT,cname TEXT,img_thumb TEXT,img TEXT,tot_wall TEXT);");
        createCatTableSql = stringBuilder.toString();
        stringBuilder = new StringBuilder();
        stringBuilder.append("create table colors(");
        stringBuilder.append(idColumn);
        stringBuilder.append(" integer PRIMARY KEY AUTOINCREMENT,cid TEXT,hex TEXT);");
        createColorsTableSql = stringBuilder.toString();
        stringBuilder = new StringBuilder();
        stringBuilder.append("create table catlist(");
        stringBuilder.append(idColumn);
        // pid is UNIQUE in each wallpaper table. A second insert of the same pid fails inside
        // SQLiteDatabase.insert, which logs the error and returns -1 instead of throwing, so the
        // first row is kept.
        stringBuilder.append(" integer PRIMARY KEY AUTOINCREMENT,pid TEXT UNIQUE,cid TEXT,cname TEXT,img_thumb TEXT,img TEXT,views NUMERIC,total_rate TEXT,avg_rate TEXT,total_download TEXT,tags TEXT,type TEXT,res TEXT,size TEXT,colors TEXT);");
        createCatlistTableSql = stringBuilder.toString();
        stringBuilder = new StringBuilder();
        stringBuilder.append("create table fav(");
        stringBuilder.append(idColumn);
        stringBuilder.append(" integer PRIMARY KEY AUTOINCREMENT,pid TEXT UNIQUE,cid TEXT,cname TEXT,img_thumb TEXT,img TEXT,views NUMERIC,total_rate TEXT,avg_rate TEXT,total_download TEXT,tags TEXT,type TEXT,res TEXT,size TEXT,colors TEXT);");
        createFavTableSql = stringBuilder.toString();
        stringBuilder = new StringBuilder();
        stringBuilder.append("create table latest(");
        stringBuilder.append(idColumn);
        stringBuilder.append(" integer PRIMARY KEY AUTOINCREMENT,pid TEXT UNIQUE,cid TEXT,cname TEXT,img_thumb TEXT,img TEXT,views NUMERIC,total_rate TEXT,avg_rate TEXT,total_download TEXT,tags TEXT,type TEXT,res TEXT,size TEXT,colors TEXT);");
        createLatestTableSql = stringBuilder.toString();
        stringBuilder = new StringBuilder();
        stringBuilder.append("create table recent(");
        stringBuilder.append(idColumn);
        stringBuilder.append(" integer PRIMARY KEY AUTOINCREMENT,pid TEXT UNIQUE,cid TEXT,cname TEXT,img_thumb TEXT,img TEXT,views NUMERIC,total_rate TEXT,avg_rate TEXT,total_download TEXT,tags TEXT,type TEXT,res TEXT,size TEXT,colors TEXT);");
        createRecentTableSql = stringBuilder.toString();
        stringBuilder = new StringBuilder();
        stringBuilder.append("create table featured(");
        stringBuilder.append(idColumn);
        stringBuilder.append(" integer PRIMARY KEY AUTOINCREMENT,pid TEXT UNIQUE,cid TEXT,cname TEXT,img_thumb TEXT,img TEXT,views NUMERIC,total_rate TEXT,avg_rate TEXT,total_download TEXT,tags TEXT,type TEXT,res TEXT,size TEXT,colors TEXT);");
        createFeaturedTableSql = stringBuilder.toString();
        stringBuilder = new StringBuilder();
        stringBuilder.append("create table gif(");
        stringBuilder.append(idColumn);
        // gid is UNIQUE, so insertGif with a saved gid leaves the existing row as it was.
        stringBuilder.append(" integer PRIMARY KEY AUTOINCREMENT,gid TEXT UNIQUE,image TEXT,views NUMERIC,total_rate TEXT,avg_rate TEXT,total_download TEXT,tags TEXT,res TEXT,size TEXT);");
        createGifTableSql = stringBuilder.toString();
    }

    public WallpaperDatabase(Context context) {
        super(context, dbName, null, 5);
        this.context = context;
        // getWritableDatabase creates or upgrades the file here, during construction, so schema
        // errors surface when the object is created.
        this.database = getWritableDatabase();
    }

    /**
     * Reports whether any recent row has this pid. insertRecent uses it to delete an existing copy
     * before inserting the new one.
     */
    private Boolean isInRecent(String pid) {
        Cursor c = this.database.query("recent", this.wallColumns, "pid=?", new String[]{pid}, null, null, null);
        Boolean exists = c != null && c.getCount() > 0;
        if (c != null) {
            c.close();
        }
        return exists;
    }

    /**
     * Answers by counting fav rows with this pid; because pid is UNIQUE, the count is 0 or 1.
     */
    public Boolean isFavorite(String pid) {
        String where = "pid=?";
        String[] whereArgs = new String[]{pid};
        Cursor c = this.database.query("fav", this.wallColumns, where, whereArgs, null, null, null);
        if (c == null || c.getCount() <= 0) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        c.close();
        return true;
    }

    /**
     * Returns every stored gif in storage order, since the query has no ORDER BY. An empty table
     * gives an empty list. views is read with getString, so a NUMERIC 42 comes back as the text
     * "42".
     */
    public ArrayList<GifItem> getGifs() {
        ArrayList<GifItem> gifList = new ArrayList();
        Cursor c = this.database.query("gif", this.gifColumns, null, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            // The cursor is moved to the first row, and moveToNext at the end of each pass keeps
            // it in step with the counted loop.
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                String gid = c.getString(c.getColumnIndex("gid"));
                String image = ActivityHelper.decodeUrl(c.getString(c.getColumnIndex("image")));
                String views = c.getString(c.getColumnIndex("views"));
                String total_rate = c.getString(c.getColumnIndex("total_rate"));
                String avg_rate = c.getString(c.getColumnIndex("avg_rate"));
                String total_download = c.getString(c.getColumnIndex("total_download"));
                String tags = c.getString(c.getColumnIndex("tags"));
                String res = c.getString(c.getColumnIndex("res"));
                String size = c.getString(c.getColumnIndex("size"));
                // res and size are set after construction because the constructor used here takes
                // only the first seven values.
                GifItem gif = new GifItem(gid, image, views, total_rate, avg_rate, total_download, tags);
                gif.setRes(res);
                gif.setSize(size);
                gifList.add(gif);
                c.moveToNext();
            }
            c.close();
        }
        return gifList;
    }

    /**
     * Reads recent rows of one type, newest first by id. The SQL LIMIT is applied before the color
     * filter, so a limit of "10" can return fewer than ten wallpapers once catId removes some. A
     * null limit means no LIMIT clause. catId is split on commas and its parts are matched against
     * each row's colors.
     */
    public ArrayList<Wallpaper> getRecentByType(String type, String catId, String limit) {
        ArrayList<Wallpaper> lists = new ArrayList();
        String order = idColumn + " DESC";
        Cursor c = this.database.query("recent", this.wallColumns, "type=?", new String[]{type}, null, null, order, limit);
        String widthStr;
        String heightStr;
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                // wall various data
                widthStr = c.getString(c.getColumnIndex("pid"));
                heightStr = c.getString(c.getColumnIndex("cid"));
                String cname = c.getString(c.getColumnIndex("cname"));
                String image = ActivityHelper.decodeUrl(c.getString(c.getColumnIndex("img")));
                String image_thumb = ActivityHelper.decodeUrl(c.getString(c.getColumnIndex("img_thumb")));
                // views is read as an int and then turned into text, so a stored 42 becomes "42".
                String views = "" + c.getInt(c.getColumnIndex("views"));
                String total_rate = c.getString(c.getColumnIndex("total_rate"));
                String avg_rate = c.getString(c.getColumnIndex("avg_rate"));
                String total_download = c.getString(c.getColumnIndex("total_download"));
                String tags = c.getString(c.getColumnIndex("tags"));
                String type2 = c.getString(c.getColumnIndex("type"));
                String res = c.getString(c.getColumnIndex("res"));
                String size = c.getString(c.getColumnIndex("size"));
                // Worked example: the stored value "red,blue" becomes "red,,blue", which splits
                // into ["red", "", "blue"]; removing one "" leaves ["red", "blue"]. The Wallpaper
                // receives the doubled-comma string, not the stored one.
                String colors = c.getString(c.getColumnIndex("colors")).replace(",", ",,");
                final List colorList = new ArrayList(Arrays.asList(colors.split(",")));
                colorList.remove("");


                // A catId of "blue," splits to ["blue"] because String.split drops trailing empty
                // strings. An empty catId splits to [""], which remove("") empties, so no filter
                // applies and every row is kept.
                final List catList = new ArrayList(Arrays.asList(catId.split(",")));
                catList.remove("");

                // with a filter given, keep only wallpapers sharing at least one of its colors
                if (catList.size() > 0) {
                    // When a filter is given, a row whose color list is empty is never added.
                    if (colorList.size() > 0) {
                        Iterator it = catList.iterator();
                        while (it.hasNext()) {
                            // break stops the scan at the first match, so a row that shares
                            // several colors with the filter is added once.
                            if (colorList.contains(it.next())) {
                                Wallpaper wall = new Wallpaper(widthStr, heightStr, cname, image, image_thumb, colors, views, total_rate, avg_rate, total_download, tags, type2);
                                wall.setRes(res);
                                wall.setSize(size);
                                lists.add(wall);
                                break;
                            }
                        }
                    }
                } else {
                    Wallpaper wall = new Wallpaper(widthStr, heightStr, cname, image, image_thumb, colors, views, total_rate, avg_rate, total_download, tags, type2);
                    wall.setRes(res);
                    wall.setSize(size);
                    lists.add(wall);
                }
                c.moveToNext();
            }
            c.close();
        }
        return lists;
    }

    /**
     * Reads rows of one type from the table tbl and builds each Wallpaper the same way as
     * getRecentByType. It applies the same color filter using checkedColors, with no limit. sortBy
     * chooses the ORDER BY clause.
     */
    public ArrayList<Wallpaper> getSortedWallpapers(String tbl, String sortBy, String type, String checkedColors) {
        ArrayList<Wallpaper> lists = new ArrayList();
        String order = "";
        // sortBy must not be null, because switching on a null String throws NullPointerException.
        // Any key other than the four listed leaves order as an empty string, which the query
        // builder treats like null: no ORDER BY, and rows arrive in storage order. "views" sorts
        // by the NUMERIC views column, highest first.
        switch (sortBy) {
            case "":
                order = null;
                break;
            case "id":
                order = idColumn + " DESC";
                break;
            case "views":
                order = "views DESC";
                break;
            case "rate":
                order = "avg_rate DESC";
                break;
            default:
                break;
        }
        // Rows are matched by type=?, so a row whose type is NULL never matches and is never
        // returned here.
        Cursor c = this.database.query(tbl, this.wallColumns, "type=?", new String[]{type}, null, null, order);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                String pid = c.getString(c.getColumnIndex("pid"));
                String cid = c.getString(c.getColumnIndex("cid"));
                String cname = c.getString(c.getColumnIndex("cname"));
                String image = ActivityHelper.decodeUrl(c.getString(c.getColumnIndex("img")));
                String image_thumb = ActivityHelper.decodeUrl(c.getString(c.getColumnIndex("img_thumb")));
                String views = "" + c.getInt(c.getColumnIndex("views"));
                String total_rate = c.getString(c.getColumnIndex("total_rate"));
                String avg_rate = c.getString(c.getColumnIndex("avg_rate"));
                String total_download = c.getString(c.getColumnIndex("total_download"));
                String tags = c.getString(c.getColumnIndex("tags"));
                String type2 = c.getString(c.getColumnIndex("type"));
                String res = c.getString(c.getColumnIndex("res"));
                String size = c.getString(c.getColumnIndex("size"));
                // Same doubling as in getRecentByType: "a,b" becomes "a,,b", which splits to ["a",
                // "", "b"] and then to ["a", "b"] once one "" is removed.
                String colors = c.getString(c.getColumnIndex("colors")).replace(",", ",,");
                final List colorList = new ArrayList(Arrays.asList(colors.split(",")));
                colorList.remove("");

                // checkedColors is split again for each row. "red,green" yields ["red", "green"],
                // and a row is kept when its list contains either value.
                final List checkedList = new ArrayList(Arrays.asList(checkedColors.split(",")));
                checkedList.remove("");

                // with a filter given, keep only wallpapers sharing at least one of its colors
                if (checkedList.size() > 0) {
                    if (colorList.size() > 0) {
                        Iterator it = checkedList.iterator();
                        while (it.hasNext()) {
                            if (colorList.contains(it.next())) {
                                Wallpaper wall = new Wallpaper(pid, cid, cname, image, image_thumb, colors, views, total_rate, avg_rate, total_download, tags, type2);
                                wall.setRes(res);
                                wall.setSize(size);
                                lists.add(wall);
                                break;
                            }
                        }
                    }
                } else {
                    Wallpaper wall = new Wallpaper(pid, cid, cname, image, image_thumb, colors, views, total_rate, avg_rate, total_download, tags, type2);
                    wall.setRes(res);
                    wall.setSize(size);
                    lists.add(wall);
                }
                c.moveToNext();
            }
            c.close();
        }
        return lists;
    }

    /**
     * Spaces in the image URL become %20 before encodeUrl, and readers decode with decodeUrl. Only
     * img is written; img_thumb stays NULL for categories.
     */
    public void insertCategory(Category category) {
        String image = ActivityHelper.encodeUrl(category.getImage().replace(" ", "%20"));
        ContentValues values = new ContentValues();
        values.put("cid", category.getId());
        values.put("cname", category.getName());
        values.put("img", image);
        values.put("tot_wall", category.getTotalWallpapers());
        this.database.insert("cat", null, values);
    }

    /**
     * A color is stored as its id and hex only. getColors passes an empty string as the middle
     * ColorItem argument because that value is not kept.
     */
    public void insertColor(ColorItem color) {
        ContentValues values = new ContentValues();
        values.put("cid", color.getId());
        values.put("hex", color.getHex());
        this.database.insert("colors", null, values);
    }

    /**
     * A gid that is already saved makes insert log and return -1, leaving the old row unchanged.
     * updateGifStats is the path that changes a saved gif.
     */
    public void insertGif(GifItem gif) {
        String image = ActivityHelper.encodeUrl(gif.getImage().replace(" ", "%20"));
        ContentValues values = new ContentValues();
        values.put("gid", gif.getId());
        values.put("image", image);
        values.put("views", gif.getViews());
        values.put("total_rate", gif.getTotalRate());
        values.put("avg_rate", gif.getAvgRate());
        values.put("total_download", gif.getTotalDownload());
        values.put("tags", gif.getTags());
        values.put("res", gif.getRes());
        values.put("size", gif.getSize());
        this.database.insert("gif", null, values);
    }

    /**
     * views must parse as an int: "42" stores 42, while null, "" or "1.5" throws
     * NumberFormatException before anything is written. A pid already in fav is not inserted
     * again.
     */
    public void insertFav(Wallpaper wall) {
        String img = ActivityHelper.encodeUrl(wall.getImage().replace(" ", "%20"));
        String img_thumb = ActivityHelper.encodeUrl(wall.getImageThumb().replace(" ", "%20"));
        ContentValues values = new ContentValues();
        values.put("pid", wall.getId());
        values.put("cid", wall.getCatId());
        values.put("cname", wall.getCatName());
        values.put("img", img);
        values.put("img_thumb", img_thumb);
        values.put("views", Integer.valueOf(Integer.parseInt(wall.getViews())));
        values.put("total_rate", wall.getTotalRate());
        values.put("avg_rate", wall.getAvgRate());
        values.put("total_download", wall.getTotalDownload());
        values.put("tags", wall.getTags());
        values.put("type", wall.getType());
        values.put("res", wall.getRes());
        values.put("size", wall.getSize());
        values.put("colors", wall.getColors());
        this.database.insert("fav", null, values);
    }

    /**
     * Writes the same columns as insertFav, but into the table named by tbl. For recent,
     * insertRecent also trims the table and removes an older copy, which this method does not do.
     */
    public void insertWallpaperInto(Wallpaper wall, String tbl) {
        String img = ActivityHelper.encodeUrl(wall.getImage().replace(" ", "%20"));
        String img_thumb = ActivityHelper.encodeUrl(wall.getImageThumb().replace(" ", "%20"));
        ContentValues values = new ContentValues();
        values.put("pid", wall.getId());
        values.put("cid", wall.getCatId());
        values.put("cname", wall.getCatName());
        values.put("img", img);
        values.put("img_thumb", img_thumb);
        values.put("views", Integer.valueOf(Integer.parseInt(wall.getViews())));
        values.put("total_rate", wall.getTotalRate());
        values.put("avg_rate", wall.getAvgRate());
        values.put("total_download", wall.getTotalDownload());
        values.put("tags", wall.getTags());
        values.put("type", wall.getType());
        values.put("res", wall.getRes());
        values.put("size", wall.getSize());
        values.put("colors", wall.getColors());
        this.database.insert(tbl, null, values);
    }

    /**
     * Removes every row with this cid from tbl. A failure such as an unknown table throws
     * SQLiteException, which is caught and printed, so the caller gets no signal.
     */
    public void deleteByCid(String tbl, String cid) {
        String whereClause = "cid=?";
        try {
            this.database.delete(tbl, whereClause, new String[]{cid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same four values to the pid's row in fav, catlist, latest and recent; featured is
     * not updated. A pid missing from a table updates zero rows there without error. views is
     * stored as given, with no increment. NUMERIC affinity turns numeric text such as "42" into a
     * number.
     */
    public void updateWallpaperStats(String pid, String views, String total_download, String res, String size) {
        String where = "pid=?";
        String[] whereArgs = new String[]{pid};
        ContentValues values = new ContentValues();
        values.put("views", views);
        values.put("total_download", total_download);
        values.put("res", res);
        values.put("size", size);
        this.database.update("fav", values, where, whereArgs);
        this.database.update("catlist", values, where, whereArgs);
        this.database.update("latest", values, where, whereArgs);
        this.database.update("recent", values, where, whereArgs);
    }

    /**
     * Counts gif rows with this gid; since gid is UNIQUE, the answer comes from a count of 0 or 1.
     */
    public Boolean isGifSaved(String gid) {
        String where = "gid=?";
        String[] whereArgs = new String[]{gid};
        Cursor c = this.database.query("gif", this.gifColumns, where, whereArgs, null, null, null);
        if (c == null || c.getCount() <= 0) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        c.close();
        return true;
    }

    /**
     * Returns every category in storage order, or an empty list when cat is empty.
     */
    public ArrayList<Category> getCategories() {
        ArrayList<Category> catList = new ArrayList();
        Cursor c = this.database.query("cat", this.catColumns, null, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                String cid = c.getString(c.getColumnIndex("cid"));
                String cname = c.getString(c.getColumnIndex("cname"));
                String image = ActivityHelper.decodeUrl(c.getString(c.getColumnIndex("img")));
                String tot = c.getString(c.getColumnIndex("tot_wall"));
                // The decoded img is passed for both image arguments of Category because
                // insertCategory never fills img_thumb.
                catList.add(new Category(cid, cname, image, image, tot));
                c.moveToNext();
            }
            c.close();
        }
        return catList;
    }

    /**
     * Reads catlist rows that match both category cidd and type, in storage order, with no ORDER
     * BY. It then applies the same color filter as getRecentByType, using catId as the
     * comma-separated color list.
     */
    public ArrayList<Wallpaper> getCatlistWallpapers(String cidd, String type, String catId) {
        ArrayList<Wallpaper> lists = new ArrayList();
        String where = "cid=? AND type=?";
        String[] whereArgs = new String[]{cidd, type};
        Cursor c = this.database.query("catlist", this.wallColumns, where, whereArgs, null, null, null);
        String widthStr;
        String heightStr;
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                // wall various data
                widthStr = c.getString(c.getColumnIndex("pid"));
                heightStr = c.getString(c.getColumnIndex("cid"));
                String cname = c.getString(c.getColumnIndex("cname"));
                String image = ActivityHelper.decodeUrl(c.getString(c.getColumnIndex("img")));
                String image_thumb = ActivityHelper.decodeUrl(c.getString(c.getColumnIndex("img_thumb")));
                String views = "" + c.getInt(c.getColumnIndex("views"));
                String total_rate = c.getString(c.getColumnIndex("total_rate"));
                String avg_rate = c.getString(c.getColumnIndex("avg_rate"));
                String total_download = c.getString(c.getColumnIndex("total_download"));
                String tags = c.getString(c.getColumnIndex("tags"));
                String type2 = c.getString(c.getColumnIndex("type"));
                String res = c.getString(c.getColumnIndex("res"));
                String size = c.getString(c.getColumnIndex("size"));
                // Same comma doubling as in the other wallpaper readers; the Wallpaper receives
                // this doubled string as its colors.
                String colors = c.getString(c.getColumnIndex("colors")).replace(",", ",,");
                final List colorList = new ArrayList(Arrays.asList(colors.split(",")));
                colorList.remove("");


                // An empty catId splits to [""], which remove("") empties, so every matching row
                // is returned unfiltered.
                final List catList = new ArrayList(Arrays.asList(catId.split(",")));
                catList.remove("");

                // with a filter given, keep only wallpapers sharing at least one of its colors
                if (catList.size() > 0) {
                    if (colorList.size() > 0) {
                        Iterator it = catList.iterator();
                        while (it.hasNext()) {
                            if (colorList.contains(it.next())) {
                                Wallpaper wall = new Wallpaper(widthStr, heightStr, cname, image, image_thumb, colors, views, total_rate, avg_rate, total_download, tags, type2);
                                wall.setRes(res);
                                wall.setSize(size);
                                lists.add(wall);
                                break;
                            }
                        }

                    }
                } else {
                    Wallpaper wall = new Wallpaper(widthStr, heightStr, cname, image, image_thumb, colors, views, total_rate, avg_rate, total_download, tags, type2);
                    wall.setRes(res);
                    wall.setSize(size);
                    lists.add(wall);
                }
                c.moveToNext();
            }
            c.close();
        }
        return lists;
    }

    public void insertRecent(Wallpaper recent) {
        // keep the recent list short by dropping its oldest entry
        Cursor cursor = this.database.query("recent", this.wallColumns, null, null, null, null, null);
        // Once the table is full its size holds steady. With 20 rows nothing is dropped and the
        // insert makes 21; with 21, one row is dropped and the insert brings it back to 21. The
        // row removed is the first one this unordered query returns.
        if (cursor != null && cursor.getCount() > 20) {
            cursor.moveToFirst();
            this.database.delete("recent", "pid=?", new String[]{cursor.getString(cursor.getColumnIndex("pid"))});
        }
        cursor.close();
        // An existing row with this pid is deleted before the insert. Without this, the UNIQUE pid
        // would make the insert fail and the wallpaper would keep its old position. The new row
        // gets a higher id, so getRecentByType, which sorts by id DESC, lists it first.
        if (isInRecent(recent.getId())) {
            this.database.delete("recent", "pid=?", new String[]{recent.getId()});
        }
        String img = ActivityHelper.encodeUrl(recent.getImage().replace(" ", "%20"));
        String img_thumb = ActivityHelper.encodeUrl(recent.getImageThumb().replace(" ", "%20"));
        ContentValues values = new ContentValues();
        values.put("pid", recent.getId());
        values.put("cid", recent.getCatId());
        values.put("cname", recent.getCatName());
        values.put("img", img);
        values.put("img_thumb", img_thumb);
        // views must parse as an int, as in insertFav; otherwise NumberFormatException is thrown
        // after the trimming deletes have already run.
        values.put("views", Integer.valueOf(Integer.parseInt(recent.getViews())));
        values.put("total_rate", recent.getTotalRate());
        values.put("avg_rate", recent.getAvgRate());
        values.put("total_download", recent.getTotalDownload());
        values.put("tags", recent.getTags());
        values.put("type", recent.getType());
        values.put("res", recent.getRes());
        values.put("size", recent.getSize());
        values.put("colors", recent.getColors());
        this.database.insert("recent", null, values);
    }

    /**
     * views is the caller's current count, and the stored value becomes that count plus one: "41"
     * stores 42. A non-numeric views throws NumberFormatException before the update.
     * total_download, res and size are stored as given.
     */
    public void updateGifStats(String gid, String views, String total_download, String res, String size) {
        String where = "gid=?";
        String[] whereArgs = new String[]{gid};
        int view = Integer.parseInt(views) + 1;
        ContentValues values = new ContentValues();
        values.put("views", Integer.valueOf(view));
        values.put("total_download", total_download);
        values.put("res", res);
        values.put("size", size);
        this.database.update("gif", values, where, whereArgs);
    }

    /**
     * Returns every color row in storage order as a ColorItem built from cid and hex, or an empty
     * list when colors is empty.
     */
    public ArrayList<ColorItem> getColors() {
        ArrayList<ColorItem> colorList = new ArrayList();
        Cursor cursor = this.database.query("colors", this.colorColumns, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String cid = cursor.getString(cursor.getColumnIndex("cid"));
                String hex = cursor.getString(cursor.getColumnIndex("hex"));
                colorList.add(new ColorItem(cid, "", hex));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return colorList;
    }

    /**
     * No catch here, so a SQLite error reaches the caller, unlike deleteGif and clearTable.
     */
    public void deleteFav(String pid) {
        this.database.delete("fav", "pid=?", new String[]{pid});
    }

    /**
     * Deleting with a null where clause removes every row but keeps the table.
     */
    public void clearColors() {
        try {
            this.database.delete("colors", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties tbl but keeps its AUTOINCREMENT counter, so new ids continue above the highest id
     * used before. An unknown table name is caught and printed.
     */
    public void clearTable(String tbl) {
        try {
            this.database.delete(tbl, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties cat with no catch, so a SQLite error reaches the caller.
     */
    public void clearCategories() {
        this.database.delete("cat", null, null);
    }

    /**
     * Removes the saved gif with this gid; if none is saved, zero rows change without error.
     */
    public void deleteGif(String gid) {
        try {
            this.database.delete("gif", "gid=?", new String[]{gid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes and then inserts, so about holds at most one row after a successful save. The flags
     * are stored as "true" or "false" text and click as an integer in a TEXT column; loadAbout
     * parses both back. Any exception, such as a null AppState.about or a null flag, is printed
     * and the save stops. If it happens after the delete, the table is left empty.
     */
    public void saveAbout() {
        try {
            this.database.delete("about", null, null);
            ContentValues values = new ContentValues();
            values.put("name", AppState.about.getName());
            values.put("logo", AppState.about.getLogo());
            values.put("version", AppState.about.getVersion());
            values.put("author", AppState.about.getAuthor());
            values.put("contact", AppState.about.getContact());
            values.put("email", AppState.about.getEmail());
            values.put("website", AppState.about.getWebsite());
            values.put("desc", AppState.about.getDesc());
            values.put("developed", AppState.about.getDeveloped());
            values.put("privacy", AppState.about.getPrivacy());
            values.put("ad_pub", AppState.adPub);
            values.put("ad_banner", AppState.adBanner);
            values.put("ad_inter", AppState.adInter);
            values.put("isbanner", AppState.isBanner.toString());
            values.put("isinter", AppState.isInter.toString());
            values.put("isportrait", AppState.portraitEnabled.toString());
            values.put("islandscape", AppState.landscapeEnabled.toString());
            values.put("issquare", AppState.squareEnabled.toString());
            values.put("click", Integer.valueOf(AppState.click));
            this.database.insert("about", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when about has no row, leaving AppState unchanged. Otherwise it copies the
     * first row into AppState and returns true.
     */
    public Boolean loadAbout() {
        Cursor cursor = this.database.query("about", this.aboutColumns, null, null, null, null, null);
        if (cursor == null || cursor.getCount() <= 0) {
            cursor.close();
            return Boolean.valueOf(false);
        }
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String logo = cursor.getString(cursor.getColumnIndex("logo"));
            String desc = cursor.getString(cursor.getColumnIndex("desc"));
            String version = cursor.getString(cursor.getColumnIndex("version"));
            String author = cursor.getString(cursor.getColumnIndex("author"));
            String contact = cursor.getString(cursor.getColumnIndex("contact"));
            String email = cursor.getString(cursor.getColumnIndex("email"));
            String website = cursor.getString(cursor.getColumnIndex("website"));
            String privacy = cursor.getString(cursor.getColumnIndex("privacy"));
            String developed = cursor.getString(cursor.getColumnIndex("developed"));
            AppState.adBanner = cursor.getString(cursor.getColumnIndex("ad_banner"));
            AppState.adInter = cursor.getString(cursor.getColumnIndex("ad_inter"));
            // Boolean.parseBoolean yields true only for "true", ignoring case, so a NULL or any
            // other text turns the flag off.
            AppState.isBanner = Boolean.valueOf(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isbanner"))));
            AppState.isInter = Boolean.valueOf(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isinter"))));
            AppState.adPub = cursor.getString(cursor.getColumnIndex("ad_pub"));
            // click must hold integer text; a NULL or non-numeric value throws
            // NumberFormatException before AppState.about is replaced.
            AppState.click = Integer.parseInt(cursor.getString(cursor.getColumnIndex("click")));
            AppState.portraitEnabled = Boolean.valueOf(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isportrait"))));
            AppState.landscapeEnabled = Boolean.valueOf(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("islandscape"))));
            AppState.squareEnabled = Boolean.valueOf(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("issquare"))));
            AppState.about = new AboutInfo(name, logo, desc, version, author, contact, email, website, privacy, developed);
        }
        cursor.close();
        return Boolean.valueOf(true);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // about has no id column; saveAbout's delete-then-insert is what keeps it to one row.
            sqLiteDatabase.execSQL("create table about(name TEXT, logo TEXT, version TEXT, author TEXT, contact TEXT, email TEXT, website TEXT, desc TEXT, developed TEXT, privacy TEXT, ad_pub TEXT, ad_banner TEXT, ad_inter TEXT, isbanner TEXT, isinter TEXT, isportrait TEXT, islandscape TEXT, issquare TEXT, click TEXT);");
            sqLiteDatabase.execSQL(createCatTableSql);
            sqLiteDatabase.execSQL(createGifTableSql);
            sqLiteDatabase.execSQL(createColorsTableSql);
            sqLiteDatabase.execSQL(createCatlistTableSql);
            sqLiteDatabase.execSQL(createFavTableSql);
            sqLiteDatabase.execSQL(createLatestTableSql);
            sqLiteDatabase.execSQL(createRecentTableSql);
            sqLiteDatabase.execSQL(createFeaturedTableSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.e("aaa", "upgrade");
        Log.e("aaa -oldVersion", "" + oldVersion);
        Log.e("aaa -newVersion", "" + newVersion);
        // An exception stops the remaining ALTER statements and is passed on, so the upgrade's
        // transaction rolls back, the stored version stays and the next open tries again.
        try {
            SQLiteDatabase db = sqLiteDatabase;
            // The cases fall through. An oldVersion of 1 or 2 runs both blocks, 3 runs only the
            // second, and 4 reaches default with no change. Each ALTER adds a column that is NULL
            // in existing rows.
            switch (oldVersion) {
                case 1:
                case 2:
                    db.execSQL("ALTER TABLE gif ADD 'total_rate' TEXT");
                    db.execSQL("ALTER TABLE gif ADD 'avg_rate' TEXT");
                    db.execSQL("ALTER TABLE gif ADD 'total_download' TEXT");
                    db.execSQL("ALTER TABLE gif ADD 'tags' TEXT");
                    db.execSQL("ALTER TABLE latest ADD 'total_rate' TEXT");
                    db.execSQL("ALTER TABLE latest ADD 'avg_rate' TEXT");
                    db.execSQL("ALTER TABLE latest ADD 'total_download' TEXT");
                    db.execSQL("ALTER TABLE latest ADD 'tags' TEXT");
                    db.execSQL("ALTER TABLE fav ADD 'total_rate' TEXT");
                    db.execSQL("ALTER TABLE fav ADD 'avg_rate' TEXT");
                    db.execSQL("ALTER TABLE fav ADD 'total_download' TEXT");
                    db.execSQL("ALTER TABLE fav ADD 'tags' TEXT");
                    db.execSQL("ALTER TABLE catlist ADD 'total_rate' TEXT");
                    db.execSQL("ALTER TABLE catlist ADD 'avg_rate' TEXT");
                    db.execSQL("ALTER TABLE catlist ADD 'total_download' TEXT");
                    db.execSQL("ALTER TABLE catlist ADD 'tags' TEXT");
                    db.execSQL("ALTER TABLE about ADD 'ad_pub' TEXT");
                    db.execSQL("ALTER TABLE about ADD 'ad_banner' TEXT");
                    db.execSQL("ALTER TABLE about ADD 'ad_inter' TEXT");
                    db.execSQL("ALTER TABLE about ADD 'isbanner' TEXT");
                    db.execSQL("ALTER TABLE about ADD 'isinter' TEXT");
                    db.execSQL("ALTER TABLE about ADD 'click' TEXT");
                // Adds the columns needed by the type filter and the res and size setters to
                // latest, fav, catlist and gif.
                case 3:
                    db.execSQL("ALTER TABLE latest ADD 'type' TEXT");
                    db.execSQL("ALTER TABLE latest ADD 'res' TEXT");
                    db.execSQL("ALTER TABLE latest ADD 'size' TEXT");
                    db.execSQL("ALTER TABLE fav ADD 'type' TEXT");
                    db.execSQL("ALTER TABLE fav ADD 'res' TEXT");
                    db.execSQL("ALTER TABLE fav ADD 'size' TEXT");
                    db.execSQL("ALTER TABLE catlist ADD 'type' TEXT");
                    db.execSQL("ALTER TABLE catlist ADD 'res' TEXT");
                    db.execSQL("ALTER TABLE catlist ADD 'size' TEXT");
                    db.execSQL("ALTER TABLE gif ADD 'res' TEXT");
                    db.execSQL("ALTER TABLE gif ADD 'size' TEXT");
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing a caught Exception compiles without a throws clause because precise
            // rethrow knows the try body can throw only unchecked exceptions.
            throw e;
        }
    }
}
