/*
 * Covers images the game needs but cannot find among its drawables. A full splash run must
 * download such an image into the app's private Local_Images directory, and ResourceManager must
 * then load it from its cache. A second case feeds FileDownloadQueue a config that has only a
 * Needed section and checks that the needed image is still queued.
 */
package com.telvaria.tapresort.party.android.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telvaria.tapresort.party.android.TapResortStart;
import com.telvaria.tapresort.party.android.managers.FileDownloadQueue;
import com.telvaria.tapresort.party.android.managers.ResourceManager;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NeededImageTest {
    @Test
    public void neededImageNoDrawableHoldsIsDownloadedIntoLocalImagesAndLoads() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String image = "54_iotd_sunset_background-1.png";
        // getDir gives the app-private directory and creates it if it is missing; the file itself
        // must not exist yet, or the test could not tell that the splash downloaded it.
        File local = new File(app.getDir("Local_Images", Context.MODE_PRIVATE), image);
        assertFalse(local.exists());

        // runSplash returns non-null when the splash goes on to the game, and the download happens
        // during that run.
        assertNotNull(TapResortStart.runSplash(TapResortStart.launchSplash()));
        TapResortStart.stopServer();

        assertTrue(local.isFile());
        // The image on disk is not enough: it must also load through the bitmap cache.
        assertNotNull(ResourceManager.getInstance(app).getBitmapCached(image));
    }

    @Test
    public void aConfigWithNoWantedImagesStillQueuesTheNeededOnes() throws Exception {
        FileDownloadQueue queue = FileDownloadQueue.getInstance(RuntimeEnvironment.getApplication());
        // The JSON holds only a Needed map of image lists, and the queue must take its names even
        // with no other section present.
        queue.initFromAdhocJson(new JSONObject("{\"Needed\":{\"iotd\":[\"54_iotd_night_background-1.png\"]}}"));
        assertTrue(queue.getNeededImages().contains("54_iotd_night_background-1.png"));
    }
}
