package com.telvaria.tapresort.party.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers for the screens opened from the game screen. */
public class GameScreens {
    /** A new player's game screen once the first-run tutorial and the dialogs it leaves are closed. */
    public static TapResortActivity startPastTutorial() throws Exception {
        TapResortActivity game = TapResortStart.startGame();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        while (tutorial.isShowing()) {
            tutorial.findViewById(R.id.TutorialListener).performClick();
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.findViewById(R.id.CloseButton).performClick();
            }
        }
        return game;
    }

    /** Opens My Resorts from its HUD button and lets the grid lay out its six slots. */
    public static Dialog openMyResorts(TapResortActivity game) {
        game.findViewById(R.id.btnMyResorts).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return latest();
    }

    public static View slot(Dialog myResorts, int position) {
        return myResorts.findViewById(R.id.resortGrid).findViewWithTag(position);
    }

    public static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** The drawable resource whose bitmap a view's background shows, e.g. "tr_step2". */
    public static String art(View view) {
        int id = shadowOf(((BitmapDrawable) view.getBackground()).getBitmap()).getCreatedFromResId();
        return view.getResources().getResourceEntryName(id);
    }

    /** A full press of the back key on a dialog. */
    public static void back(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Each slot as shown: the island's image (and back), available, or its lock text. */
    public static String slots(Dialog myResorts) {
        StringBuilder text = new StringBuilder();
        for (int position = 0; position < 6; position++) {
            View slot = slot(myResorts, position);
            text.append(position > 0 ? ", " : "");
            if (slot.findViewById(R.id.ResortImage).getVisibility() == View.VISIBLE) {
                text.append(art(slot.findViewById(R.id.ResortImage)));
                text.append(slot.findViewById(R.id.BackImage).getVisibility() == View.VISIBLE ? " back" : "");
            } else if (slot.findViewById(R.id.AvailableImage).getVisibility() == View.VISIBLE) {
                text.append("available");
            } else if (slot.findViewById(R.id.LockImage).getVisibility() == View.VISIBLE) {
                text.append(((TextView) slot.findViewById(R.id.unlockLevel)).getText());
            }
        }
        return text.toString();
    }
}
