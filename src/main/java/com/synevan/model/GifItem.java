/*
 * Seven fields come from the constructor and four start with defaults. Several accessors are
 * aliases of one field: getImage and getUrl, getViews and getTotalViews, getAvgRate and
 * getAverageRating, getRes with getResolution and getDimensions. setRes and setResolution both
 * write res, so a value written under one name is read back under the others.
 */
package com.synevan.model;

/**
 * One GIF as the server and the local "gif" table describe it. The image is an absolute address.
 */
public class GifItem {
    private String id, image, views, totalRate, avgRate, totalDownload, tags;
    /**
     * userRating starts as "0" and res and size as empty strings until their setters run; name has
     * no setter, so getName and getCategoryName always return an empty string.
     */
    private String name = "", userRating = "0", res = "", size = "";

    public GifItem(String id, String image, String views, String totalRate, String avgRate, String totalDownload, String tags) {
        this.id = id;
        this.image = image;
        this.views = views;
        this.totalRate = totalRate;
        this.avgRate = avgRate;
        this.totalDownload = totalDownload;
        this.tags = tags;
    }

    public String getId() { return id; }
    public String getImage() { return image; }
    public String getUrl() { return image; }
    public String getName() { return name; }
    public String getCategoryName() { return name; }
    public String getViews() { return views; }
    public String getTotalViews() { return views; }
    public void setTotalViews(String views) { this.views = views; }
    public String getTotalRate() { return totalRate; }
    public String getAvgRate() { return avgRate; }
    public String getAverageRating() { return avgRate; }
    public void setAverageRating(String avgRate) { this.avgRate = avgRate; }
    public String getUserRating() { return userRating; }
    public void setUserRating(String userRating) { this.userRating = userRating; }
    public String getTotalDownload() { return totalDownload; }
    public void setTotalDownload(String totalDownload) { this.totalDownload = totalDownload; }
    public String getTags() { return tags; }
    public String getRes() { return res; }
    public String getResolution() { return res; }
    public String getDimensions() { return res; }
    public void setRes(String res) { this.res = res; }
    public void setResolution(String res) { this.res = res; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
}
