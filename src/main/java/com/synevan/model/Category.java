/*
 * Holds a category's id, name, image addresses and wallpaper count, all as strings and set only in
 * the constructor.
 */
package com.synevan.model;

public class Category {
    private String id, name, image, imageThumb, total;

    public Category(String id, String name, String image, String imageThumb, String total) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.imageThumb = imageThumb;
        this.total = total;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getImage() { return image; }
    public String getImageThumb() { return imageThumb; }
    public String getTotal() { return total; }
    /**
     * Returns the same count string as getTotal.
     */
    public String getTotalWallpapers() { return total; }
}
