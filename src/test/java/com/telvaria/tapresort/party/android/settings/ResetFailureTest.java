package com.telvaria.tapresort.party.android.settings;

import static com.telvaria.tapresort.party.android.GameScreens.back;
import static com.telvaria.tapresort.party.android.GameScreens.latest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.GameScreens;
import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapResortStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ResetFailureTest {
    @Test
    public void resetWithoutTheServerShowsTheFailureAndBackEndsTheGame() throws Exception {
        TapResortActivity game = GameScreens.startPastTutorial();
        TapResortStart.stopServer();
        game.findViewById(R.id.btnSettings).performClick();
        latest().findViewById(R.id.ResetButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        Dialog result = latest();
        assertEquals("Reset Failed", text(result, R.id.bodyTitle));
        assertEquals("We're sorry, but there was a problem", text(result, R.id.Text1));
        back(result);
        assertTrue(game.isFinishing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
