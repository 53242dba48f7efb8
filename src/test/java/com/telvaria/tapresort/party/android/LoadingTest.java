/*
 * Checks which images beans put on the shared download queue. An island marks its image and
 * thumbnail as needed; a building marks each level's image and its thumbnail override as wanted.
 * Runs as plain JUnit, without the Robolectric runner.
 */
package com.telvaria.tapresort.party.android;

import static org.junit.Assert.assertEquals;

import com.telvaria.tapresort.party.android.beans.BuildingBean;
import com.telvaria.tapresort.party.android.beans.BuildingLevel;
import com.telvaria.tapresort.party.android.beans.IslandBean;
import com.telvaria.tapresort.party.android.managers.FileDownloadQueue;

import java.util.TreeSet;

import org.junit.Test;

/** Loading: island images are needed for the splash download, a shop thumbnail is only wanted. */
public class LoadingTest {
    @Test
    public void islandImagesAreNeededAndShopThumbnailsWanted() {
        IslandBean island = new IslandBean();
        island.imageName = "island.png";
        island.thumbName = "island_thumb.png";
        island.markImagesAsNeeded();

        BuildingBean hut = new BuildingBean();
        hut.setThumbnailOverride("hut_thumb.png");
        BuildingLevel level = new BuildingLevel();
        level.image = "hut.png";
        hut.buildingLevels.add(level);
        hut.markImagesAsWanted();

        // getInstance(null) reads the same queue both beans wrote to, and the TreeSet sorts the
        // names so the comparison does not depend on set order.
        FileDownloadQueue queue = FileDownloadQueue.getInstance(null);
        assertEquals("[island.png, island_thumb.png]", new TreeSet<String>(queue.getNeededImages()).toString());
        assertEquals("[hut.png, hut_thumb.png]", new TreeSet<String>(queue.getWantedImages()).toString());
    }
}
