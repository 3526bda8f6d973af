/*
 * Holds ten app detail strings that are set once in the constructor, with one getter each and no
 * setters; AppDetailsTask builds one from the server's app_ fields and stores it in
 * AppState.about.
 */
package com.synevan.model;

/**
 * The app details the server gives and the "about" table keeps.
 */
public class AboutInfo {
    private String name, logo, desc, version, author, contact, email, website, privacy, developed;

    /**
     * All ten parameters are Strings, so swapped arguments still compile; AppDetailsTask passes
     * them in exactly this order.
     */
    public AboutInfo(String name, String logo, String desc, String version, String author, String contact,
                     String email, String website, String privacy, String developed) {
        this.name = name;
        this.logo = logo;
        this.desc = desc;
        this.version = version;
        this.author = author;
        this.contact = contact;
        this.email = email;
        this.website = website;
        this.privacy = privacy;
        this.developed = developed;
    }

    public String getName() { return name; }
    public String getLogo() { return logo; }
    public String getDesc() { return desc; }
    public String getVersion() { return version; }
    public String getAuthor() { return author; }
    public String getContact() { return contact; }
    public String getEmail() { return email; }
    public String getWebsite() { return website; }
    public String getPrivacy() { return privacy; }
    public String getDeveloped() { return developed; }
}
