/*
 * Plain rectangle of four public ints: a start point plus width and height.
 */
package com.telvaria.tapresort.party.android.tutorial;

public class Location {
    public int startX;
    public int startY;
    public int width;
    public int height;
}
