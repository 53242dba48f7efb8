/*
 * Pairs an imageName string with a Location that is assigned through setLocation.
 */
package com.telvaria.tapresort.party.android.tutorial;

public class Overlay {
public String imageName;
    private Location location;
    public void setLocation(Location location) {
        this.location = location;
    }
}
