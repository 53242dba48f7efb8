/*
 * Pairs an image name, kept as a public field, with a Location that is reached only through its
 * getter and setter.
 */
package com.telvaria.tapresort.party.android.tutorial;

/**
 * One picture of a tutorial frame: its image name and where it is drawn.
 */
public class Image {
    public String imageName;
    private Location location;
    public Location getLocation() {
        return location;
    }
    public void setLocation(Location location) {
        this.location = location;
    }
}
