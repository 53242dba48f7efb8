package com.telvaria.tapresort.party.android.store;

import static com.telvaria.tapresort.party.android.TradePlay.dialogWith;
import static com.telvaria.tapresort.party.android.TradePlay.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapResortStart;
import com.telvaria.tapresort.party.android.TradePlay;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.managers.BuildingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewGoalTest {
    @Test
    public void completingAGoalShowsItsDialogPaysItsShellsOnceAndBadgesTheGameScreen() throws Exception {
        TapResortActivity game = TradePlay.start();
        User user = User.getInstance();
        Resort resort = TapResortConfig.getInstance(game).currResort;
        // the tutorial reached the second goal: its badge opens the island's stats and goes
        game.newGoalImage.performClick();
        assertEquals(View.GONE, game.newGoalImage.getVisibility());
        dialogWith(R.id.GoalInfoLayout).findViewById(R.id.CloseButton).performClick();
        assertEquals(17, user.getGameShells());

        // the third goal needs 8 points in every category: the others get 9, luxury (decorations) 6
        add(game, resort, "Crab Shack", 2);
        add(game, resort, "Beach House", 2);
        add(game, resort, "Beach Theatre", 2);
        add(game, resort, "Bush", 3);
        TradePlay.buy(game, 4, "Bush");
        assertNull(dialogWith(R.id.EarnedShells));
        assertEquals(17, user.getGameShells());

        TradePlay.buy(game, 4, "Bush");
        View goal = dialogWith(R.id.EarnedShells).getWindow().getDecorView();
        assertEquals("Cozy Resort!", text(goal, R.id.ResortClass));
        assertEquals("You earned 4 Shells as a Reward!", text(goal, R.id.EarnedShells));
        assertEquals(21, user.getGameShells());
        assertEquals("21", game.gameShells.getText().toString());
        assertEquals(View.VISIBLE, game.newGoalImage.getVisibility());
        goal.findViewById(R.id.CloseButton).performClick();
        assertNull(dialogWith(R.id.EarnedShells));
        TapResortStart.stopServer();
    }

    /** Buildings the player placed before. */
    static void add(TapResortActivity game, Resort resort, String id, int count) {
        for (int i = 0; i < count; i++) {
            resort.addChild(new Building(BuildingManager.getInstance(game).getBuildingWithIdentifier(id), 20 + 6 * (resort.getPurchasedBuildingOfResort().size() % 8), 20 + 6 * (resort.getPurchasedBuildingOfResort().size() / 8), resort, game));
        }
    }
}
