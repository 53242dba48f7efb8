/*
 * Starts a new game and checks that the tutorial places its starter buildings. It then clicks
 * through the tutorial dialog's five frames and checks that the last one closes it into the shop.
 * The shop dialog is found by searching all shown dialogs rather than taking the latest one,
 * because a goal dialog appears on top of it.
 */
package com.telvaria.tapresort.party.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.TapResortConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TutorialStartTest {
    @Test
    public void aNewPlayerGetsTheTutorialItemsAndFramesWhichEndInTheShop() throws Exception {
        TapResortActivity game = TapResortStart.startGame();
        TapResortStart.stopServer();
        TapResortConfig config = TapResortConfig.getInstance(game);
        List<String> placed = new ArrayList<String>();
        for (Building building : config.currResort.getPurchasedBuildingOfResort()) {
            placed.add(building.getBuildingBean().id);
        }
        // containsAll ignores order and extra entries, so any other placed items do not fail the
        // check.
        assertTrue(placed.containsAll(Arrays.asList("Dock", "Willow", "Crab Shack", "Beach House", "Small Boulder", "Beach Theatre")));

        // Five frames; the click zone of the last one ends the tutorial in the shop set up beneath.
        Dialog tutorial = ShadowDialog.getLatestDialog();
        for (int frame = 1; frame <= 5; frame++) {
            assertTrue(tutorial.isShowing());
            // Each click advances a frame, and idling lets the next frame show before the loop
            // checks it. The fifth click ends the tutorial.
            tutorial.findViewById(R.id.TutorialListener).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertFalse(tutorial.isShowing());
        // The flag must show that ending the tutorial led to the shop.
        assertTrue(config.isShopAfterTutorial);
        // The placed items complete the first goal, whose dialog shows over the shop.
        Dialog shop = null;
        // The last showing dialog that holds a shopGrid is kept. If none is showing, shop stays
        // null and the title lookup throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.shopGrid) != null) {
                shop = dialog;
            }
        }
        assertEquals("SHOP", ((TextView) shop.findViewById(R.id.TitleText)).getText().toString());
    }
}
