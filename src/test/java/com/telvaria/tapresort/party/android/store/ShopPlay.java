package com.telvaria.tapresort.party.android.store;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapResortStart;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.touch.TouchBean;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The game screen for the shop tests: a new player past the tutorial, with every dialog closed. */
final class ShopPlay {
    static TapResortActivity start() throws Exception {
        TapResortActivity game = TapResortStart.startGame();
        for (int i = 0; i < 10 && find(R.id.TutorialListener) != null; i++) {
            find(R.id.TutorialListener).performClick();
        }
        for (int i = 0; i < 10 && find(R.id.CloseButton) != null; i++) {
            find(R.id.CloseButton).performClick(); // the goal the tutorial reached, then the shop it ends in
        }
        return game;
    }

    static TapResortConfig config(TapResortActivity game) {
        return TapResortConfig.getInstance(game);
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The showing dialog (latest first) that holds the view id, or null. */
    static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    static View find(int id) {
        Dialog dialog = dialogWith(id);
        return dialog == null ? null : dialog.findViewById(id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawable resource a shown image was decoded from. */
    static int image(Drawable drawable) {
        return Shadows.shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId();
    }

    static void back(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Opens the shop from its HUD button and the category at that grid position. */
    static void openCategory(TapResortActivity game, int position) {
        game.findViewById(R.id.btnShop).performClick();
        idle(600);
        find(R.id.shopGrid).findViewWithTag(position).performClick();
    }

    /** The gallery's visible cells: name and price, or name and unlock level. */
    static String cells() {
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.visibleItemOne, R.id.visibleItemTwo, R.id.visibleItemThree}) {
            View cell = find(id);
            if (cell.getVisibility() == View.VISIBLE) {
                boolean locked = cell.findViewById(R.id.UnlockText).getVisibility() == View.VISIBLE;
                text.append(text.length() > 0 ? ", " : "").append(text(cell, R.id.ItemText01)).append(' ')
                        .append(text(cell, locked ? R.id.UnlockText : R.id.ItemText06));
            }
        }
        return text.toString();
    }

    static Building building(TapResortActivity game, String id) {
        for (Building building : config(game).currResort.getPurchasedBuildingOfResort()) {
            if (building.getBuildingBean().id.equals(id)) {
                return building;
            }
        }
        return null;
    }

    /** A finger on the building as the resort hands it over: down, moved by (dx, dy), up. */
    static void touch(Building building, float dx, float dy) throws InterruptedException {
        Thread.sleep(250); // two releases within 200 ms are a double tap
        float x = building.getBoundingRectangle().centerX(), y = building.getBoundingRectangle().centerY();
        send(building, MotionEvent.ACTION_DOWN, x, y);
        if (dx != 0 || dy != 0) {
            send(building, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        }
        send(building, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    static void tap(Building building) throws InterruptedException {
        touch(building, 0, 0);
    }

    private static void send(Building building, int action, float x, float y) {
        TouchBean touch = new TouchBean();
        touch.setMotionEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        building.onTouchEvent(touch);
    }
}
