/*
 * Upgrades three tutorial buildings in each way the upgrade dialog offers and checks cost, state
 * and level after each. A timed upgrade charges coins and leaves the building under construction
 * until game time passes. An instant one charges shells and boxes it at once. Either way a tap
 * unboxes it and the upgrade level rises. A shortfall on either button shows the not-enough
 * dialog, which leads on to the coin gallery. openUpgrade taps a building, opens its upgrade
 * dialog and returns that dialog's content.
 */
package com.telvaria.tapresort.party.android.store;

import static com.telvaria.tapresort.party.android.GamePlay.dialogWith;
import static com.telvaria.tapresort.party.android.GamePlay.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.telvaria.tapresort.party.android.GamePlay;
import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.beans.BuildingLevel;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.popup.ResortItemInfoPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    @Test
    public void timedAndInstantUpgradesChargeBuildAndUnboxAndAShortfallIsShown() throws Exception {
        TapResortActivity game = GamePlay.start();
        User user = GamePlay.config(game).currentUser;

        // the tutorial's boxed Beach Theatre: a tap unboxes its second level
        Building theatre = GamePlay.building(game, "Beach Theatre");
        // State 3 is the boxed state that a tap turns into 1.
        assertEquals(3, theatre.getBuildingState());
        GamePlay.tap(theatre);
        assertEquals(1, theatre.getBuildingState());
        assertEquals(1, theatre.getUpgradeLevel());

        // Crab Shack, timed: 1500 coins (its 1080 held coins are paid out), 5 minutes under the construction sign
        Building crabShack = GamePlay.building(game, "Crab Shack");
        View upgrade = openUpgrade(crabShack);
        assertEquals("Upgrade to Crab Shack", text(upgrade, R.id.UpgradeSwitch));
        assertEquals("1500", text(upgrade, R.id.CoinPrice));
        assertEquals("3", text(upgrade, R.id.ShellPrice));
        assertEquals("COMPLETES IN 00h 5m 0s", text(upgrade, R.id.CompleteTime));
        upgrade.findViewById(R.id.TimeUpgrade).performClick();
        // 4500 - 1500 + 1080 = 4080 coins.
        assertEquals(4500 - 1500 + 1080, (int) user.getUserCash());
        // State 2 holds while the construction timer runs.
        assertEquals(2, crabShack.getBuildingState());
        GamePlay.tap(crabShack);
        View info = ResortItemInfoPopup.resortItemInfoPopup.popupWindow.getContentView();
        assertEquals("until complete", text(info, R.id.infoClosingInUntillClosing));
        // Some seconds have passed since the 5-minute start, so only the hours and minutes are
        // fixed.
        assertTrue(text(info, R.id.infoClosingInCountDown).matches("0h 4m \\d+s"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.InstantUpgradeButton).getVisibility());
        assertEquals(R.drawable.tr_7_star_full, GamePlay.image(((ImageView) info.findViewById(R.id.infoStar2)).getDrawable()));
        GamePlay.tap(crabShack);

        // priced in coins, an instant upgrade short of them also leads on to trading
        BuildingLevel third = theatre.getCurrentLevel().nextUpgrade;
        third.isFastUpgradeCostPremium = false;
        third.fastUpgradeCostInCash = 9000;
        openUpgrade(theatre).findViewById(R.id.InstantUpgrade).performClick();
        // The not-enough dialog's GetMoreShells button leads to the coin gallery.
        dialogWith(R.id.NeededCoins).findViewById(R.id.GetMoreShells).performClick();
        assertEquals(View.VISIBLE, GamePlay.find(R.id.CoinGallery).getVisibility());
        dialogWith(R.id.CoinGallery).cancel();
        // Closes the upgrade dialog left behind by the refusal before the next openUpgrade.
        dialogWith(R.id.UpgradeSwitch).findViewById(R.id.CloseButton).performClick();

        // the theatre's third level costs 5000: the not-enough dialog with the shortfall and its way on to trading
        upgrade = openUpgrade(theatre);
        upgrade.findViewById(R.id.TimeUpgrade).performClick();
        View enough = dialogWith(R.id.NeededCoins).findViewById(R.id.NeededCoins).getRootView();
        assertEquals("Not Enough Coins!", text(enough, R.id.TitleText));
        // 5000 - 4080 = 920 coins short.
        assertEquals("You need 920 more coins to buy that.", text(enough, R.id.NeededCoins));
        // GetMoreCoins is hidden here, so GetMoreShells is the only way on.
        assertEquals(View.GONE, enough.findViewById(R.id.GetMoreCoins).getVisibility());
        enough.findViewById(R.id.GetMoreShells).performClick();
        assertEquals(View.VISIBLE, GamePlay.find(R.id.CoinGallery).getVisibility());
        dialogWith(R.id.CoinGallery).cancel();
        upgrade.findViewById(R.id.CloseButton).performClick();
        // After the refusal, the theatre keeps upgrade level 1.
        assertEquals(1, theatre.getUpgradeLevel());

        // Beach House, instantly for 3 shells: boxed at once, a tap unboxes it
        Building beachHouse = GamePlay.building(game, "Beach House");
        openUpgrade(beachHouse).findViewById(R.id.InstantUpgrade).performClick();
        // 17 - 3 = 14 shells.
        assertEquals(17 - 3, user.getGameShells());
        assertEquals(3, beachHouse.getBuildingState());
        GamePlay.tap(beachHouse);
        assertEquals(1, beachHouse.getUpgradeLevel());

        // five minutes of game time box the Crab Shack; a tap unboxes it
        GamePlay.config(game).currResort.onUpdate(300000f);
        assertEquals(3, crabShack.getBuildingState());
        GamePlay.tap(crabShack);
        assertEquals(1, crabShack.getBuildingState());
        assertEquals(1, crabShack.getUpgradeLevel());
    }

    /** Tap, then the info popup's upgrade button; returns the upgrade dialog's content. */
    private static View openUpgrade(Building building) throws Exception {
        GamePlay.tap(building);
        ResortItemInfoPopup.resortItemInfoPopup.popupWindow.getContentView().findViewById(R.id.infoUpgradeBtn).performClick();
        // The upgrade button closes the info popup before the dialog opens.
        assertFalse(ResortItemInfoPopup.isShowingInfoPopup());
        // Returns the layout holding the prices, the timer and both upgrade buttons, found in the
        // dialog that contains UpgradeSwitch.
        return dialogWith(R.id.UpgradeSwitch).findViewById(R.id.RelativeLayout02);
    }
}
