package com.telvaria.tapresort.party.android;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.popup.ResortItemMovePopup;
import com.telvaria.tapresort.party.android.server.SaveGameManager;
import com.telvaria.tapresort.party.android.touch.TouchBean;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The game screen for the trade tests: sound off, a new player past the tutorial, dialogs closed. */
public final class TradePlay {
    public static TapResortActivity start() throws Exception {
        TapResortUtils.getInstance(RuntimeEnvironment.getApplication()).setIntegerValuesToPreference("isMute", 0);
        TapResortActivity game = TapResortStart.startGame();
        for (View zone; (zone = find(R.id.TutorialListener)) != null; ) {
            zone.performClick();
        }
        for (View close; (close = find(R.id.CloseButton)) != null; ) {
            close.performClick();
        }
        return game;
    }

    /** The same player's next start: saved, the game screen torn down, a new splash and game screen. */
    public static TapResortActivity restart(TapResortActivity game) throws Exception {
        SaveGameManager.getInstance(game).saveNeededNow();
        game.onPause();
        game.onDestroy();
        Intent next = TapResortStart.runSplash(TapResortStart.launchSplash());
        return Robolectric.buildActivity(TapResortActivity.class, next).setup().get();
    }

    /** Buys the named shop item from that category's gallery and confirms it where it lands clear. */
    public static Building buy(TapResortActivity game, int category, String name) throws InterruptedException {
        game.findViewById(R.id.btnShop).performClick();
        idle(600);
        find(R.id.shopGrid).findViewWithTag(category).performClick();
        for (int page = 0; page < 5; page++, find(R.id.next_btn).performClick()) {
            for (int id : new int[] {R.id.visibleItemOne, R.id.visibleItemTwo, R.id.visibleItemThree}) {
                if (text(find(id), R.id.ItemText01).equals(name)) {
                    find(id).performClick();
                    return place(game);
                }
            }
        }
        throw new AssertionError(name + " is not in the shop");
    }

    /** Confirms the building in move mode, dragging it on while it lands on another as a player would. */
    public static Building place(TapResortActivity game) throws InterruptedException {
        ResortItemMovePopup move = ResortItemMovePopup.initResortItemMovePopup(game);
        Building building = move.getBuilding();
        View confirm = move.getContentView().findViewById(R.id.btnConfirm);
        confirm.performClick();
        for (int tries = 0; tries < 20 && ResortItemMovePopup.isShowingMovePopup(); tries++) {
            Thread.sleep(250); // two releases within 200 ms are a double tap
            float x = building.getBoundingRectangle().centerX(), y = building.getBoundingRectangle().centerY();
            touch(building, MotionEvent.ACTION_DOWN, x, y);
            touch(building, MotionEvent.ACTION_MOVE, x + 40, y + 20);
            touch(building, MotionEvent.ACTION_UP, x + 40, y + 20);
            confirm.performClick();
        }
        return building;
    }

    private static void touch(Building building, int action, float x, float y) {
        TouchBean touch = new TouchBean();
        touch.setMotionEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        building.onTouchEvent(touch);
    }

    /** The drawable resource a shown image was decoded from. */
    public static int image(Drawable drawable) {
        return Shadows.shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId();
    }

    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The showing dialog (latest first) that holds the view id, or null. */
    public static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    public static View find(int id) {
        Dialog dialog = dialogWith(id);
        return dialog == null ? null : dialog.findViewById(id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
