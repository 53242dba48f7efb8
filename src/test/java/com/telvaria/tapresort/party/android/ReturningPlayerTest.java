package com.telvaria.tapresort.party.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.server.SaveGameManager;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReturningPlayerTest {
    @Test
    public void aReturningPlayerGetsTheItemOfTheDayInsteadOfTheTutorial() throws Exception {
        // The stand-in already keeps this device's game: a resort with the dock and a crab shack.
        TapResortStart.pointAt(TapResortStart.server().url());
        String device = SaveGameManager.getInstance(RuntimeEnvironment.getApplication()).getDeviceId();
        String building = "<Building BuildingTypeId=\"%s\" BuildingLevel=\"0\" Orientation=\"1\" GridX=\"%s\" GridY=\"%s\" Cash=\"0.0\""
                + " ConstructionFinished=\"-600000\" LastCollected=\"-60000\" IsPlaced=\"1\" IsBoxed=\"0\"/>";
        Files.write(new File(TapResortStart.savedGames, URLEncoder.encode(device, "UTF-8") + ".xml").toPath(), (
                "<Game XMLVersion=\"2.9\" CurrentDate=\"" + System.currentTimeMillis() + "\" >\n"
                + "<User Cash=\"3000\" IslandPoints=\"0\" PushNotifications=\"0\" ShellsSpent=\"0\" ShellsEarned=\"15\" ShellsBought=\"0\" >\n</User>\n"
                + "<Island IslandLevel=\"0\" IslandTypeID=\"Island6\" AverageHappiness=\"75\" >\n"
                + "<TrashManager LastTrashAdded=\"-60000\" TrashCount=\"0\" />\n"
                + String.format(building, "Dock", "8.0", "41.0") + "\n" + String.format(building, "Crab Shack", "19.0", "17.0")
                + "\n</Island>\n</Game>\n").getBytes("UTF-8"));

        TapResortActivity game = TapResortStart.startGame();
        TapResortStart.stopServer();
        TapResortConfig config = TapResortConfig.getInstance(game);
        assertEquals("3000", game.gameCoins.getText().toString());
        assertEquals(2, config.currResort.getPurchasedBuildingOfResort().size());
        assertFalse(config.isStartingTutorialForShop);
        Dialog itemOfTheDay = ShadowDialog.getLatestDialog();
        assertTrue(itemOfTheDay.isShowing());
        assertEquals("Tiki Bar", ((TextView) itemOfTheDay.findViewById(R.id.ItemName)).getText().toString());
    }
}
