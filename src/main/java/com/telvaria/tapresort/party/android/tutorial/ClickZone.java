/*
 * Pairs a Location rectangle with a newFrameId string; location is private and reached through a
 * getter and setter.
 */
package com.telvaria.tapresort.party.android.tutorial;

public class ClickZone {
    public String newFrameId;
    private Location location;
    public Location getLocation() {
        return location;
    }
    public void setLocation(Location location) {
        this.location = location;
    }
}
