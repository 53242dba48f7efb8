/*
 * Opens the island stats dialog on a game past the tutorial, after adding two lodging buildings.
 * It checks the goal header, then each of the four category rows: its art, points, bar width, bar
 * colour and checkmark. It also checks the shortage tooltip. It then opens the info page from the
 * dialog and checks that a mailto link there starts a mail intent. The info icon should glow and
 * ignore taps only while that page is open. Closing the stats dialog leaves the config's
 * double-tap flag set.
 */
package com.telvaria.tapresort.party.android.stat;

import static com.telvaria.tapresort.party.android.GamePlay.art;
import static com.telvaria.tapresort.party.android.GamePlay.latest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.GamePlay;
import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.managers.BuildingManager;
import com.telvaria.tapresort.party.android.server.TapResortServerConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    @Test
    public void barsCheckmarksGoalShortageAndItsInfoPage() throws Exception {
        TapResortActivity game = GamePlay.start();
        TapResortConfig config = TapResortConfig.getInstance(game);
        // Past the tutorial every category has 3 points and the next goal needs 8; two more Beach
        // Houses take lodging to 9.
        Resort resort = config.currResort;
        for (int i = 0; i < 2; i++) {
            // For i = 0 and 1, this places the houses at x 20 and x 26, both at y 30.
            resort.addChild(new Building(BuildingManager.getInstance(game).getBuildingWithIdentifier("Beach House"), 20 + 6 * i, 30, resort, game));
        }
        // Levels are recomputed before the dialog opens, so its points include both new houses.
        resort.computeCategoryLevels();

        game.findViewById(R.id.IslandWindow).performClick();
        Dialog stats = latest();
        game.findViewById(R.id.IslandWindow).performClick(); // a second tap opens nothing more
        assertSame(stats, latest());
        // The header shows the goal number, here 2, followed by the goal's title.
        assertEquals("2: Quiet Getaway", text(stats, R.id.ResortName));
        assertEquals("2", text(stats, R.id.GoalNumber));
        assertEquals("8", text(stats, R.id.PointNumber));

        // Rows in the data's display order Lo, F, E, _Lx: lodging full and checked, entertainment
        // the shortage, restaurants and luxury short too.
        int full = (int) (335f * config.widthFactorRatio);
        // These arrays are indexed by display slot, not by category. Slot 0 shows the first
        // category in display order, which is lodging, even though its views are named for
        // entertainment. That is why rowArt and score start with lodging and 9.
        int[] rows = {R.id.entertainmentLayout, R.id.restaurantLayout, R.id.LodgingLayout, R.id.LuxuryLayout};
        int[] points = {R.id.statEnterText, R.id.statRestText, R.id.statLodgingText, R.id.statLuxuryText};
        int[] bars = {R.id.progressEntertainment, R.id.progressRestaurant, R.id.progressLodging, R.id.progressLuxury};
        int[] checks = {R.id.entertainCheckBox, R.id.restaurantCheckBox, R.id.lodgingCheckBox, R.id.luxuryCheckBox};
        String[] rowArt = {"tr_7_stats_lodging", "tr_7_stats_restaurant", "tr_7_stats_entertainment", "tr_7_stats_luxury"};
        String[] score = {"9", "3", "3", "3"};
        int[] width = {full, (int) (full * 0.1), (int) (full * 0.1), (int) (full * 0.1)};
        // Slots 1 and 3 expect the same colour value, and slots 0 and 2 each expect a different
        // one.
        int[] colour = {-7745407, -10344, -2071460, -10344};
        for (int i = 0; i < 4; i++) {
            assertEquals(rowArt[i], art(stats.findViewById(rows[i])));
            assertEquals(score[i], text(stats, points[i]));
            View bar = stats.findViewById(bars[i]);
            assertEquals(width[i], bar.getLayoutParams().width);
            assertEquals(colour[i], ((ColorDrawable) bar.getBackground()).getColor());
        }
        // Only slot 0 shows the checkbox art, since lodging has 9 points against the goal's 8. The
        // other three slots have no background at all.
        assertEquals("tr_7_class_checkbox", art(stats.findViewById(checks[0])));
        for (int i = 1; i < 4; i++) {
            assertNull(stats.findViewById(checks[i]).getBackground());
        }
        // The tooltip names entertainment, which is one of the three categories still short.
        assertEquals("tr_7_stat_tooltip_ent", art(stats.findViewById(R.id.ShortageMessge)));

        // The info page: the data's IslandInfoHelpUrl (empty) in the web view, the info icon glowing.
        View info = stats.findViewById(R.id.InfoImage);
        info.performClick();
        Dialog page = latest();
        WebView web = (WebView) page.findViewById(R.id.tapResortWebView);
        // The web view receives the info help URL, which the shadow records as loaded.
        assertEquals(TapResortServerConstants.islandInfoHelpUrl, shadowOf(web).getLastLoadedUrl());
        // A mail link on it with no ".com" address and no body goes to a mail app.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@tapresort.net?subject=Goals");
        Intent mail = shadowOf(game).getNextStartedActivity();
        assertArrayEquals(new String[] {"help@tapresort.net"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Goals", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // While the info page is open, the glow shows and the info icon takes no taps. Closing the
        // page below reverses both.
        assertEquals(View.VISIBLE, stats.findViewById(R.id.InfoImageGlow).getVisibility());
        assertFalse(info.isClickable());
        page.findViewById(R.id.TapResortBackButton).performClick();
        assertFalse(page.isShowing());
        assertEquals(View.GONE, stats.findViewById(R.id.InfoImageGlow).getVisibility());
        assertTrue(info.isClickable());

        stats.findViewById(R.id.CloseButton).performClick();
        assertFalse(stats.isShowing());
        // After the stats dialog closes, the config's double-tap flag reads true.
        assertTrue(config.getDoubleTapFlag());
    }

    private static String text(Dialog dialog, int id) {
        // Returns the text shown by the view with this id. The cast fails if that view is not a
        // TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
