/*
 * Holds a colour's id, name and hex value, fixed at construction.
 */
package com.synevan.model;

public class ColorItem {
    private String id, name, hex;

    public ColorItem(String id, String name, String hex) {
        this.id = id;
        this.name = name;
        this.hex = hex;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getHex() { return hex; }
    /**
     * Returns the same field as getHex.
     */
    public String getHexCode() { return hex; }
}
