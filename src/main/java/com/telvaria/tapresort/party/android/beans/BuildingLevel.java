/*
 * Holds one level of a building as loaded from the server and writes it back out as a JSON object.
 * Levels are chained through nextUpgrade, which BuildingBean.sortAndLinkLevels sets after sorting,
 * and BuildingBean walks that chain to mark each level's image in the FileDownloadQueue singleton.
 * toJson chooses between cash and shell values for the two cost keys, nests the category bonuses,
 * then spreads extraInfo entries as top-level keys. promotedBuildingCategories lazily fills and
 * caches a two-slot array, taking the parent building's list first and otherwise drawing from
 * BuildingCategoryManager's default display order.
 */
package com.telvaria.tapresort.party.android.beans;

import com.telvaria.tapresort.party.android.managers.BuildingCategoryManager;
import com.telvaria.tapresort.party.android.managers.FileDownloadQueue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class BuildingLevel {

    public short attraction;
    public long constructionDuraion;
    public String description;
    public int doorLocationX;
    public int doorLocationY;
    public int fastUpgradeCost;
    public int fastUpgradeCostInCash;
    public int fastUpgradeCostInShells;
    public float footPrintOriginX;
    public float footPrintOriginY;
    public String id;
    public String image;
    public int inUseDuration;
    public Boolean isCostPremium;
    public Boolean isDeleted;
    public Boolean isFastUpgradeCostPremium;
    public long maxBank;
    public short peopleAttracted;
    /**
     * Separate flag kept beside peopleAttracted; no method in this class reads or writes it.
     */
    public boolean peopleAttractedIsSet;

    /**
     * The cost of this upgrade in cash
     */
    public int costInCash;

    /**
     * The cost of this upgrade in shells
     */
    public int costInShells;

    public float profitPerVisitor;
    public int buildingLevelNumber;

    public short unlockAtLevel;
    public int xpGained;
    public int imageWidth;
    public int imageHeight;

    public String[] promotedBuildingCategories = null;

    /**
     * Parent building; promotedBuildingCategories reads its list as the first fallback, so it must
     * be set before that method runs.
     */
    public BuildingBean building = null;

    /**
     * Next level up, set by BuildingBean.sortAndLinkLevels; null on the highest level, which ends
     * the image-marking walks in BuildingBean.
     */
    public BuildingLevel nextUpgrade = null;

    /**
     * Category key to bonus; only its keys are consulted when choosing promoted categories, and
     * toJson writes it as category_bonuses.
     */
    public HashMap<String, Integer> catagoryBonuses = null;

    public HashMap<String, Object> allCategoryBonuses = null;

    /**
     * Extra key/value pairs that toJson copies to the top level of its output.
     */
    public HashMap<String, Object> extraInfo = null;

    /**
     * The maps start empty rather than null, so toJson can call extraInfo.size() and
     * promotedBuildingCategories can call catagoryBonuses.containsKey without a null check.
     */
    public BuildingLevel() {
        this.extraInfo = new HashMap<String, Object>(0);
        this.catagoryBonuses = new HashMap<String, Integer>(4);
        this.allCategoryBonuses = new HashMap<String, Object>();
    }

    /**
     * Declared to throw Exception so JSON failures reach the caller; BuildingBean.toJSONString
     * catches them and stores the result under this level's id.
     */
    public JSONObject toJson() throws Exception {

        JSONObject buildingJSONObject = new JSONObject();
        buildingJSONObject.put("attraction", this.attraction);
        buildingJSONObject.put("construction_duration",
                this.constructionDuraion);

        // Shells win whenever non-zero: costInShells 5 with costInCash 200 gives cost 5, while
        // costInShells 0 gives 200.
        if (this.costInShells != 0) {
            buildingJSONObject.put("cost", this.costInShells);
        } else {
            buildingJSONObject.put("cost", this.costInCash);
        }
        if (this.description != null) {
            buildingJSONObject.put("description", this.description);
        }
        buildingJSONObject.put("door_location_x", this.doorLocationX);
        buildingJSONObject.put("door_location_y", this.doorLocationY);

        // Unlike cost, the fast-upgrade value is chosen by the premium flag rather than by a
        // non-zero check; a null flag counts as false and selects the cash value.
        if (this.isFastUpgradeCostPremium != null && this.isFastUpgradeCostPremium) {
            buildingJSONObject.put("fast_upgrade_cost",
                    this.fastUpgradeCostInShells);
        } else {
            buildingJSONObject.put("fast_upgrade_cost",
                    this.fastUpgradeCostInCash);
        }

        buildingJSONObject.put("footprint_origin_x", this.footPrintOriginX);
        buildingJSONObject.put("footprint_origin_y", this.footPrintOriginY);
        if (this.image != null) {
            buildingJSONObject.put("image", this.image);
        }
        buildingJSONObject.put("image_height", this.imageHeight);
        buildingJSONObject.put("image_width", this.imageWidth);
        buildingJSONObject.put("in_use_duration", this.inUseDuration);
        // Boxed flags are written as 1 or 0 only when set; a null flag leaves the key out.
        if (this.isCostPremium != null) {
            buildingJSONObject.put("is_cost_premium", this.isCostPremium ? 1
                    : 0);
        }
        if (this.isDeleted != null) {
            buildingJSONObject.put("is_deleted", this.isDeleted ? 1 : 0);
        }
        if (this.isFastUpgradeCostPremium != null) {
            buildingJSONObject.put("is_fast_upgrade_cost_premium",
                    this.isFastUpgradeCostPremium ? 1 : 0);
        }
        buildingJSONObject.put("max_bank", this.maxBank);
        buildingJSONObject.put("people_attracted", this.peopleAttracted);
        buildingJSONObject.put("profit_per_visitor", this.profitPerVisitor);
        // The same profit value is written under both keys.
        buildingJSONObject.put("profit_per_visitor_v2", this.profitPerVisitor);
        buildingJSONObject.put("unlock_at_level", this.unlockAtLevel);
        buildingJSONObject.put("xp_gained_from_purchase", this.xpGained);

        // new JSONObject(Map) turns the bonus map into a nested object keyed by category.
        if (this.catagoryBonuses != null) {
            JSONObject tempCatagoryBonusesObject = new JSONObject(
                    this.catagoryBonuses);

            buildingJSONObject.put("category_bonuses",
                    tempCatagoryBonusesObject);
        }

        // Added last, so an extraInfo key equal to a fixed key such as cost replaces the value
        // written above.
        if (this.extraInfo.size() > 0) {
            Set<String> tempSet = this.extraInfo.keySet();
            Iterator<String> itr = tempSet.iterator();
            while (itr.hasNext()) {
                String tempKey = itr.next();

                buildingJSONObject.put(tempKey, this.extraInfo.get(tempKey));
            }
        }

        return buildingJSONObject;
    }

    public String[] promotedBuildingCategories() {

        // This first fallback shares the building's array itself rather than a copy.
        if (this.promotedBuildingCategories == null
                && this.building.promotedBuildingCategories != null) {
            this.promotedBuildingCategories = this.building.promotedBuildingCategories;
        }

        // The list is built once and cached, so later changes to catagoryBonuses or to the
        // building's list are not seen.
        if (this.promotedBuildingCategories == null) {
            BuildingCategoryManager bcm = BuildingCategoryManager
                    .getBuildingCategoryManagerInstance(null);

            int defaultCategoryCount = bcm.categoryDefaultDisplayPriority.length;

            // Always two slots; if fewer than two priority keys appear in catagoryBonuses the rest
            // stay null. Example: priority [a, b, c] with bonuses {c, a} gives [a, c]; bonuses {b}
            // gives [b, null].
            this.promotedBuildingCategories = new String[2];
            int i = 0;

            // take the first two bonus categories in default display order
            for (int idx = 0; idx < defaultCategoryCount && i < 2; idx++) {
                String key = bcm.categoryDefaultDisplayPriority[idx];

                if (this.catagoryBonuses.containsKey(key)) {
                    this.promotedBuildingCategories[i++] = key;
                }
            }
        }

        return this.promotedBuildingCategories;
    }

    /**
     * Debug summary built as a plain method, not a toString override; it covers only the cost,
     * unlock, duration, xp, profit, door and image-size fields.
     */
    public String description() {
        StringBuilder retval = new StringBuilder("{BuildingLevel ");

        retval.append(" costInCash: ");
        retval.append(this.costInCash);

        retval.append(" costInShells: ");
        retval.append(this.costInShells);

        retval.append(" unlockedAtLevel: ");
        retval.append(this.unlockAtLevel);

        retval.append(" inUseDuration: ");
        retval.append(this.inUseDuration);

        retval.append(" xpGained: ");
        retval.append(this.xpGained);

        retval.append(" profitPerVisitor: ");
        retval.append(this.profitPerVisitor);

        retval.append(" doorLocationsX: ");
        retval.append(this.doorLocationX);

        retval.append(" doorLocationsY: ");
        retval.append(this.doorLocationY);

        retval.append(" ImageWidth: ");
        retval.append(this.imageWidth);

        retval.append(" ImageHeight: ");
        retval.append(this.imageHeight);

        retval.append("}");
        return retval.toString();
    }
    
    /**
     * Passes this level's image name to the download queue; BuildingBean calls this and
     * markImageAsWanted for every level along the nextUpgrade chain.
     */
    public void markImageAsNeeded() {
        FileDownloadQueue.getInstance(null).markImageAsNeeded(this.image);
    }
    
    public void markImageAsWanted() {
        FileDownloadQueue.getInstance(null).markImageAsWanted(this.image);
    }
    

}
