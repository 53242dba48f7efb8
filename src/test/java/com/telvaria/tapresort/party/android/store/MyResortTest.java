package com.telvaria.tapresort.party.android.store;

import static com.telvaria.tapresort.party.android.GameScreens.art;
import static com.telvaria.tapresort.party.android.GameScreens.latest;
import static com.telvaria.tapresort.party.android.GameScreens.openMyResorts;
import static com.telvaria.tapresort.party.android.GameScreens.slot;
import static com.telvaria.tapresort.party.android.GameScreens.slots;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.GameScreens;
import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.common.TapResortConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyResortTest {
    @Test
    public void slotsForTheLevelSwitchingIslandsAndBack() throws Exception {
        TapResortActivity game = GameScreens.startPastTutorial();
        TapResortConfig config = TapResortConfig.getInstance(game);
        Resort home = config.currResort;
        config.updateGameLevelXp(100);
        latest().findViewById(R.id.CloseButton).performClick();

        // Level 2 allows two islands; the third comes at level 4 and no level unlocks the rest.
        Dialog myResorts = openMyResorts(game);
        assertEquals("tr_thumb6_1 back, available, UNLOCK AT LEVEL 4, LOCKED, LOCKED, LOCKED", slots(myResorts));
        slot(myResorts, 2).performClick(); // a locked island opens nothing
        assertSame(myResorts, latest());
        assertTrue(myResorts.isShowing());

        // A second island: Palm Atoll for the 5000 coins level 2 leaves.
        slot(myResorts, 1).performClick();
        latest().findViewById(R.id.NextIslandButton).performClick();
        latest().findViewById(R.id.BuyIslandButton).performClick();
        Resort atoll = config.currResort;
        assertNotSame(home, atoll);
        assertEquals("tr_7_closed_bubble_stat", art(game.findViewById(R.id.Shortage_statImage)));

        // Switching back to Sunny Cove loads it and the game screen shows its shortage.
        myResorts = openMyResorts(game);
        assertEquals("tr_thumb6_1, tr_thumb7_1 back, UNLOCK AT LEVEL 4, LOCKED, LOCKED, LOCKED", slots(myResorts));
        slot(myResorts, 0).performClick();
        assertFalse(myResorts.isShowing());
        assertSame(home, config.currResort);
        assertEquals("Island6", config.currResort.islandTypeID);
        assertEquals("tr_7_cat_stat_lodging", art(game.findViewById(R.id.Shortage_statImage)));
        assertEquals(String.valueOf(home.numberOfTourists()), ((TextView) game.findViewById(R.id.TouristNumber)).getText().toString());

        // Back on the island in play closes the picker and stays there.
        myResorts = openMyResorts(game);
        assertEquals("tr_thumb6_1 back, tr_thumb7_1, UNLOCK AT LEVEL 4, LOCKED, LOCKED, LOCKED", slots(myResorts));
        slot(myResorts, 0).findViewById(R.id.BackImage).performClick();
        assertFalse(myResorts.isShowing());
        assertSame(home, config.currResort);
        assertTrue(config.getDoubleTapFlag());
    }
}
