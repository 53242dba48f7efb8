/*
 * Groups an id with lists of ClickZone and Image objects; both lists stay null until assigned.
 */
package com.telvaria.tapresort.party.android.tutorial;

import java.util.ArrayList;

public class Step {
    public String id;
    public ArrayList<ClickZone> clickZones;

    public ArrayList<Image> images;
}
