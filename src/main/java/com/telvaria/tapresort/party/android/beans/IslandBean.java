/*
 * Holds an island's layout, cost and goal data, and forwards its main image and thumbnail names to
 * the FileDownloadQueue singleton.
 */
package com.telvaria.tapresort.party.android.beans;

import android.graphics.Point;

import com.telvaria.tapresort.party.android.managers.FileDownloadQueue;

import java.util.ArrayList;

public class IslandBean {
    public String id;

    public int[] cost;
    public Point dockFootprintLocation;

    public int[] size;
    public String imageName;
    public String islandTypeID;
    public String thumbName;
    public String name;
    public ArrayList<Goal> goals = null;
    public int[] xpGained;
    public boolean isCostPremium;
    /**
     * These point lists start empty, not null, so getHardCapOnPeople can size loungeSpots without
     * a check.
     */
    public ArrayList<Point> trashSpots = new ArrayList<Point>();
    public ArrayList<Point> loungeSpots = new ArrayList<Point>();
    public ArrayList<Point> borderCoordinates = new ArrayList<Point>();
    
    public IslandBean() {
        this.goals = new ArrayList<Goal>();
    }
    
    public void markImagesAsWanted() {
        FileDownloadQueue.getInstance(null).markImageAsWanted(this.imageName);
        FileDownloadQueue.getInstance(null).markImageAsWanted(this.thumbName);
    }
    
    /**
     * Marks the same two names as markImagesAsWanted, thumbnail first.
     */
    public void markImagesAsNeeded() {
        FileDownloadQueue.getInstance(null).markImageAsNeeded(this.thumbName);
        FileDownloadQueue.getInstance(null).markImageAsNeeded(this.imageName);
    }
    
    /**
     * The cap is the number of lounge spots, limited to 250: 12 spots give 12, while 300 spots
     * give 250.
     */
    public int getHardCapOnPeople() {
        int retval = this.loungeSpots.size();
        if(retval > 250) {
            retval = 250;
        }
        return retval;
    }
}
