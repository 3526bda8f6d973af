/*
 * Twelve fields come from the constructor, and userRate, res and size start with defaults that
 * change only through setters. Many accessors are aliases of one field: getCatId and getCid,
 * getCatName and getCategoryName, getViews and getTotalViews, getAvgRate and getAverageRate,
 * getTotalDownload and getTotalDownloads, getRes and getResolution. setRes and setResolution both
 * write res, so code may read a value under a different name than the one it was written with.
 */
package com.synevan.model;

/**
 * One wallpaper as the server and the local tables describe it. Images are absolute addresses.
 */
public class Wallpaper {
    private String id, catId, catName, image, imageThumb, colors, views, totalRate, avgRate, totalDownload, tags, type;
    /**
     * userRate starts as "0" and res and size as empty strings until they are set.
     */
    private String userRate = "0", res = "", size = "";

    /**
     * Twelve String parameters in a fixed order; swapping two still compiles, so every caller must
     * follow this order.
     */
    public Wallpaper(String id, String catId, String catName, String image, String imageThumb, String colors,
                     String views, String totalRate, String avgRate, String totalDownload, String tags, String type) {
        this.id = id;
        this.catId = catId;
        this.catName = catName;
        this.image = image;
        this.imageThumb = imageThumb;
        this.colors = colors;
        this.views = views;
        this.totalRate = totalRate;
        this.avgRate = avgRate;
        this.totalDownload = totalDownload;
        this.tags = tags;
        this.type = type;
    }

    public String getId() { return id; }
    public String getCatId() { return catId; }
    public String getCid() { return catId; }
    public String getCatName() { return catName; }
    public String getCategoryName() { return catName; }
    public String getImage() { return image; }
    public String getImageThumb() { return imageThumb; }
    public String getColors() { return colors; }
    public String getViews() { return views; }
    public String getTotalViews() { return views; }
    public void setTotalViews(String views) { this.views = views; }
    public String getTotalRate() { return totalRate; }
    /**
     * Counts and averages are held as strings, and each setter replaces the whole string.
     */
    public void setTotalRate(String totalRate) { this.totalRate = totalRate; }
    public String getAvgRate() { return avgRate; }
    public String getAverageRate() { return avgRate; }
    public void setAverageRate(String avgRate) { this.avgRate = avgRate; }
    public String getUserRate() { return userRate; }
    public void setUserRate(String userRate) { this.userRate = userRate; }
    public String getTotalDownload() { return totalDownload; }
    public String getTotalDownloads() { return totalDownload; }
    public void setTotalDownloads(String totalDownload) { this.totalDownload = totalDownload; }
    public String getTags() { return tags; }
    public String getType() { return type; }
    public String getRes() { return res; }
    public String getResolution() { return res; }
    public void setRes(String res) { this.res = res; }
    public void setResolution(String res) { this.res = res; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
}
