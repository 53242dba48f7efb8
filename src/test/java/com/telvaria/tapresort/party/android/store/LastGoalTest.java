package com.telvaria.tapresort.party.android.store;

import static com.telvaria.tapresort.party.android.TradePlay.dialogWith;
import static com.telvaria.tapresort.party.android.TradePlay.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapResortStart;
import com.telvaria.tapresort.party.android.TradePlay;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.common.TapResortConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LastGoalTest {
    @Test
    public void theIslandsLastGoalIsRewardedToo() throws Exception {
        TapResortActivity game = TradePlay.start();
        Resort resort = TapResortConfig.getInstance(game).currResort;
        // the last goal needs 40 points in every category: luxury (decorations) has 39
        NewGoalTest.add(game, resort, "Crab Shack", 13);
        NewGoalTest.add(game, resort, "Beach House", 13);
        NewGoalTest.add(game, resort, "Beach Theatre", 13);
        NewGoalTest.add(game, resort, "Massage Pavilion", 12);

        TradePlay.buy(game, 4, "Bush");
        View goal = dialogWith(R.id.EarnedShells).getWindow().getDecorView();
        assertEquals("Legendary Isle!", text(goal, R.id.ResortClass));
        assertEquals("You earned 10 Shells as a Reward!", text(goal, R.id.EarnedShells));
        assertEquals(17 + 10, User.getInstance().getGameShells());
        assertEquals(View.VISIBLE, game.newGoalImage.getVisibility());
        TapResortStart.stopServer();
    }
}
