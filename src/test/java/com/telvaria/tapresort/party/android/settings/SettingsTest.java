/*
 * Drives the settings dialog of a started game through the GamePlay helpers. First the replay
 * tutorial steps through five frames and closes. Then Help and Report open a page dialog whose web
 * view client routes links. Mailto links become ACTION_SEND intents with the address, subject and
 * body split out, video links become ACTION_VIEW intents, and any other link loads in the page.
 * The settings button stops taking taps while the dialog is open and takes them again once the
 * dialog closes, whether it closes at the tutorial's end or through the Close button.
 */
package com.telvaria.tapresort.party.android.settings;

import static com.telvaria.tapresort.party.android.GamePlay.art;
import static com.telvaria.tapresort.party.android.GamePlay.back;
import static com.telvaria.tapresort.party.android.GamePlay.latest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.telvaria.tapresort.party.android.GamePlay;
import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.server.TapResortServerConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void replayWalksTheTutorialFramesAndHelpAndReportOpenTheDataPages() throws Exception {
        TapResortActivity game = GamePlay.start();
        game.findViewById(R.id.btnSettings).performClick();
        Dialog settings = latest();
        // While the settings dialog is open, the settings button takes no further taps.
        assertFalse(game.settingButton.isClickable());

        settings.findViewById(R.id.ReplayTautorial).performClick();
        // Each tap on the listener moves one frame forward over the same background. The fifth tap
        // ends the replay and closes the dialog.
        for (String step : new String[] {"tr_step1", "tr_step2", "tr_step3", "tr_step4", "tr_step5"}) {
            assertEquals("tr_background1", art(settings.findViewById(R.id.BackgroundLayout)));
            assertEquals(step, art(settings.findViewById(R.id.TutorialView)));
            settings.findViewById(R.id.TutorialListener).performClick();
        }
        assertFalse(settings.isShowing());
        assertTrue(game.settingButton.isClickable());

        // The data's HowToUrl and ReportUrl are empty: the page opens blank.
        game.findViewById(R.id.btnSettings).performClick();
        settings = latest();
        settings.findViewById(R.id.HelpButton).performClick();
        Dialog page = latest();
        WebView help = (WebView) page.findViewById(R.id.tapResortWebView);
        // The shadow records the URL handed to the web view without fetching anything.
        assertEquals(TapResortServerConstants.howToUrl, shadowOf(help).getLastLoadedUrl());
        assertEquals("", TapResortServerConstants.howToUrl);
        // Nothing loads under the shadow, so the page-finished callback is called by hand before
        // the visibility check.
        shadowOf(help).getWebViewClient().onPageFinished(help, "");
        assertEquals(View.VISIBLE, help.getVisibility());
        // A tap on Report while the help page is open is ignored.
        settings.findViewById(R.id.ReportProblem).performClick();
        // The page still holds the same web view, which shows that the Report tap changed nothing.
        assertSame(help, page.findViewById(R.id.tapResortWebView));
        back(page);
        assertFalse(page.isShowing());

        // Report reopens the same page dialog object with a new web view in it, so the code reads
        // it through page instead of latest().
        settings.findViewById(R.id.ReportProblem).performClick();
        WebView report = (WebView) page.findViewById(R.id.tapResortWebView);
        assertTrue(page.isShowing());
        assertNotSame(help, report);
        assertEquals(TapResortServerConstants.reportUrl, shadowOf(report).getLastLoadedUrl());
        // A mail link on the page goes to a mail app.
        shadowOf(report).getWebViewClient().shouldOverrideUrlLoading(report, "mailto:help@tapresort.com?subject=Crash&body=Hello");
        Intent mail = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"help@tapresort.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Crash", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
        // One with no ".com" address, subject or body goes there too.
        shadowOf(report).getWebViewClient().shouldOverrideUrlLoading(report, "mailto:help@tapresort.net");
        mail = shadowOf(game).getNextStartedActivity();
        assertArrayEquals(new String[] {"help@tapresort.net"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The link has no query part, so there is no subject extra and it reads as null.
        assertNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // A video link goes to a viewer; any other link loads in the page.
        shadowOf(report).getWebViewClient().shouldOverrideUrlLoading(report, "http://www.youtube.com/watch?v=tour");
        Intent video = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://www.youtube.com/watch?v=tour", video.getDataString());
        // An ordinary link loads in the same web view and starts no activity. The null check below
        // also shows that each earlier intent was taken from the queue.
        shadowOf(report).getWebViewClient().shouldOverrideUrlLoading(report, "http://127.0.0.1/faq.html");
        assertEquals("http://127.0.0.1/faq.html", shadowOf(report).getLastLoadedUrl());
        assertNull(shadowOf(game).getNextStartedActivity());
        // The page's own back button closes it, just as the system back did for the help page.
        page.findViewById(R.id.TapResortBackButton).performClick();
        assertFalse(page.isShowing());
        settings.findViewById(R.id.CloseButton).performClick();
        assertFalse(settings.isShowing());
        // Closing settings with the Close button gives the settings button its taps back.
        assertTrue(game.settingButton.isClickable());
    }
}
