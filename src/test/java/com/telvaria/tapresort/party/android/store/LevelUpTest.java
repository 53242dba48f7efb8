package com.telvaria.tapresort.party.android.store;

import static com.telvaria.tapresort.party.android.TradePlay.dialogWith;
import static com.telvaria.tapresort.party.android.TradePlay.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapResortStart;
import com.telvaria.tapresort.party.android.TradePlay;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.common.TapResortConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelUpTest {
    @Test
    public void reachingTheLevelsXpShowsItsBadgesPaysItsBonusOnceAndResetsTheXpBar() throws Exception {
        TapResortActivity game = TradePlay.start();
        User user = User.getInstance();
        TapResortConfig.getInstance(game).updateGameLevelXp(92);

        // a Bush (2 XP) is not enough yet
        TradePlay.buy(game, 4, "Bush");
        assertEquals("94/100", game.topBarGameXp.getText().toString());
        assertNull(dialogWith(R.id.levelGrid));
        int fullBar = game.topBarGameFillXp.getLayoutParams().width;

        // a Crab Shack (10 XP) reaches level 2
        TradePlay.buy(game, 1, "Crab Shack");
        Dialog level = dialogWith(R.id.levelGrid);
        View content = level.getWindow().getDecorView();
        assertEquals("You have reached level 2!", text(content, R.id.TitleText));
        GridView badges = (GridView) content.findViewById(R.id.levelGrid);
        TradePlay.idle(0);
        assertEquals(2, badges.getChildCount());
        assertEquals(R.drawable.tr_0_massagepavilion_l1_1, TradePlay.image(((ImageView) badges.getChildAt(0).findViewById(R.id.ItemImage)).getBackground()));
        assertEquals(R.drawable.tr_0_tallboulder_1, TradePlay.image(((ImageView) badges.getChildAt(1).findViewById(R.id.ItemImage)).getBackground()));
        assertEquals(4500 - 50 - 500 + 500, (int) user.getUserCash());
        assertEquals(17 + 2, user.getGameShells());
        assertEquals("2", game.gameLevel.getText().toString());
        assertEquals("4/200", game.topBarGameXp.getText().toString());
        assertTrue(game.topBarGameFillXp.getLayoutParams().width < fullBar / 10);
        content.findViewById(R.id.CloseButton).performClick();
        assertFalse(level.isShowing());

        // more XP at level 2: no second bonus
        TradePlay.buy(game, 4, "Bush");
        assertEquals("6/200", game.topBarGameXp.getText().toString());
        assertNull(dialogWith(R.id.levelGrid));
        assertEquals(4400, (int) user.getUserCash());
        assertEquals(19, user.getGameShells());
        TapResortStart.stopServer();
    }
}
