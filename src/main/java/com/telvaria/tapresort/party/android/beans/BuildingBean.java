package com.telvaria.tapresort.party.android.beans;

import com.telvaria.tapresort.party.android.comparators.BuildingComparator;
import com.telvaria.tapresort.party.android.managers.FileDownloadQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * This class holds data regarding the building from the (Web Service)
 * server; this includes the building attributes and its levels.
 */
public class BuildingBean {

    public String description;
    
    /**
     * Default value set to false; the calling class must set it to true
     * manually.
     */
    public boolean hasPurchased =false;
    
    public Boolean isAirport;

    public Boolean canBeVisited;

    public int footPrintHeight;

    public int footPrintWidth;

    public String id;

    public Boolean hideFromShop;

    public Boolean isAquatic;

    public Boolean isDeleted;

    public Boolean isDock;

    public String[] promotedBuildingCategories = null;

    public HashMap<String, Object> extraShopInfo = null;

    public ArrayList<BuildingLevel> buildingLevels = null;
    
    public boolean newThisSession;
    
    private String thumbnailOverride = null;

    public BuildingBean() {
        super();
        this.extraShopInfo = new HashMap<String, Object>();
        this.buildingLevels = new ArrayList<BuildingLevel>(3);
    }

    /**
     * Sorts levels with BuildingComparator, then points each level's nextUpgrade at the one after
     * it. The last level's nextUpgrade is left as it was, so call this once after all levels are
     * added; a removed level can still be reached through a stale link.
     */
    public void sortAndLinkLevels() {
        int count = this.buildingLevels.size();
        Collections.sort(this.buildingLevels, new BuildingComparator());
        // With zero or one level the loop runs no times and nothing is linked.
        for (int idx = 0; idx < count - 1; ++idx) {
            BuildingLevel curLevel = this.buildingLevels.get(idx);
            BuildingLevel nextLevel = this.buildingLevels.get(idx + 1);
            curLevel.nextUpgrade = nextLevel;
        }
    }

    /**
     * Removes the BuildingLevel with the specified identifier.
     * 
     * @param buildingLevelID
     *            BuildingLevel identifier.
     * @return true if a BuildingLevel was removed
     */
    public boolean removeBuildingLevelWithIdentifier(String buildingLevelID) {

        boolean retval = false;

        int count = this.buildingLevels.size();
        // Removes only the first level whose id matches and stops there. A level with a null id
        // throws NullPointerException.
        for (int idx = 0; idx < count; idx++) {
            BuildingLevel buildingLevel = this.buildingLevels.get(idx);

            if (buildingLevel.id.equals(buildingLevelID)) {
                this.buildingLevels.remove(idx);
                retval = true;
                break;
            }
        }

        return retval;
    }

    /**
     * JSON serialization for BuildingBean. This generates a JSON
     * representation for the current instance of BuildingBean.
     * 
     * @return JSON representation of current BuildingBean instance
     */
    public JSONObject toJSONString() {
        // Boxed flags that are null are left out rather than written as false, and true and false
        // are written as 1 and 0.
        JSONObject buildingJSONObject = new JSONObject();
        try {

            if (this.canBeVisited != null) {
                buildingJSONObject.put("can_be_visited",
                        this.canBeVisited ? 1 : 0);
            }

            if (this.description != null) {
                buildingJSONObject.put("description", this.description);
            }

            buildingJSONObject.put("footprint_height", this.footPrintHeight);
            buildingJSONObject.put("footprint_width", this.footPrintWidth);

            if (this.hideFromShop != null) {
                buildingJSONObject.put("hide_from_shop",
                        this.hideFromShop ? 1 : 0);
            }

            if (this.isAquatic != null) {
                buildingJSONObject.put("is_aquatic", this.isAquatic ? 1 : 0);
            }

            if (this.isDeleted != null) {
                buildingJSONObject.put("is_deleted", this.isDeleted ? 1 : 0);
            }

            if (this.extraShopInfo != null) {
                JSONObject tempExtraShopInfo = new JSONObject(
                        this.extraShopInfo);
                buildingJSONObject.put("extraShopInfo", tempExtraShopInfo);
            }

            // Each level is stored under its own id as a key, so a level id equal to another key
            // such as "description" overwrites that entry. A null id makes put throw, which the
            // catch below only prints.
            int count = this.buildingLevels.size();
            for (int idx = 0; idx < count; idx++) {
                buildingJSONObject.put(this.buildingLevels.get(idx).id,
                        this.buildingLevels.get(idx).toJson());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildingJSONObject;
    }

    /**
     * Convenience method to get the first, "base" level.
     * 
     * @return the base BuildingLevel.
     */
    public BuildingLevel getBaseLevel() {
        return getUpgradeNumber(0);
    }

    /**
     * Returns the BuildingLevel corresponding to the specified upgrade number.
     * 
     * @param number
     *            The upgrade number
     * @return The BuildingLevel that corresponds to number.
     */
    public BuildingLevel getUpgradeNumber(int number) {
        // Index into the sorted list; throws IndexOutOfBoundsException when number is negative or
        // not below countOfLevels().
        return this.buildingLevels.get(number);
    }

    /**
     * Returns the BuildingLevel with the specified identifier.
     * 
     * @param buildingLevelID
     *            BuildingLevel identifier.
     * @return BuildingLevel corresponding to buildingLevelID
     */
    public BuildingLevel getBuildingLevelWithIdentifier(String buildingLevelID) {

        BuildingLevel retval = null;

        // A null identifier returns null without searching.
        if (buildingLevelID != null) {
            int buildingLevelCount = this.buildingLevels.size();

            for (int idx = 0; idx < buildingLevelCount; idx++) {

                BuildingLevel tempBuildingLevel = this.buildingLevels
                        .get(idx);

                if (tempBuildingLevel.id.equals(buildingLevelID)) {
                    retval = tempBuildingLevel;
                    break;
                }

            }
        }
        return retval;
    }

    /**
     * Searches for a particular upgrade number. e.g., a building with three
     * levels returns true for hasUpgradeNumber(2) but false for
     * hasUpgradeNumber(3).
     * 
     * @param number
     * @return whether item count is greater than number
     */
    public boolean hasUpgradeNumber(int number) {
        return this.countOfLevels() > number;
    }

    /**
     * Returns the number of levels
     * 
     * @return count of buildingLevels.
     */
    public int countOfLevels() {
        return this.buildingLevels.size();
    }

    public boolean isTransit() {
        // True when either isDock or isAirport is set to true; a null flag counts as false.
        return this.isDock != null && this.isDock.booleanValue() ? true
                : (this.isAirport != null && this.isAirport.booleanValue());

    }
    
    public void markImagesAsWanted() {
        if(this.thumbnailOverride != null) {
            FileDownloadQueue.getInstance(null).markImageAsWanted(thumbnailOverride);
        }
        // Walks the nextUpgrade chain from index 0, so it relies on sortAndLinkLevels having run.
        // It throws when there are no levels.
        BuildingLevel buildingLevel = this.getBaseLevel();
        while(buildingLevel != null) {
            buildingLevel.markImageAsWanted();
            buildingLevel = buildingLevel.nextUpgrade;
        }
    }
    
    public void markImagesAsNeeded() {
        if(this.thumbnailOverride != null) {
            FileDownloadQueue.getInstance(null).markImageAsNeeded(thumbnailOverride);
        }
        BuildingLevel buildingLevel = this.getBaseLevel();
        while(buildingLevel != null) {
            buildingLevel.markImageAsNeeded();
            buildingLevel = buildingLevel.nextUpgrade;
        }
    }
    

    public String getThumbnailOverride() {
        return thumbnailOverride;
    }

    public void setThumbnailOverride(String thumbnailOverride) {
        this.thumbnailOverride = thumbnailOverride;
    }

}
