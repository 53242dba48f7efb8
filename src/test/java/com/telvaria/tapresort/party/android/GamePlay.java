/*
 * Drives the game the way a player would, for the Robolectric tests. Every lookup goes through the
 * dialogs Robolectric has seen shown, newest first, so find and its callers see only the top
 * screen that holds a view. The helpers built on it (cells, buy, slots) assume the screen they
 * read is already open. Time is handled two ways: idle moves the main looper's clock, while await
 * and touch wait in real time for the game's own threads and its double-tap timer.
 */
package com.telvaria.tapresort.party.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.popup.ResortItemMovePopup;
import com.telvaria.tapresort.party.android.server.SaveGameManager;
import com.telvaria.tapresort.party.android.touch.TouchBean;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers for the game screen and the screens opened from it. */
public final class GamePlay {
    /** A new player's game screen once the first-run tutorial and the dialogs it leaves are closed. */
    public static TapResortActivity start() throws Exception {
        TapResortActivity game = TapResortStart.startGame();
        // Each tap on the tutorial's listener zone moves it on a step; the loop ends when no shown
        // dialog holds the zone any more.
        for (View zone; (zone = find(R.id.TutorialListener)) != null; ) {
            zone.performClick();
        }
        for (View close; (close = find(R.id.CloseButton)) != null; ) {
            close.performClick(); // what the tutorial leaves: the goal it reached and the shop it ends in
        }
        return game;
    }

    /** As start, with the sound off. */
    public static TapResortActivity startMuted() throws Exception {
        // Stored before start so the value is already in the preferences when the game screen is
        // created.
        TapResortUtils.getInstance(RuntimeEnvironment.getApplication()).setIntegerValuesToPreference("isMute", 0);
        return start();
    }

    /** The same player's next start: saved, the game screen torn down, a new splash and game screen. */
    public static TapResortActivity restart(TapResortActivity game) throws Exception {
        // The game is saved first so the new splash loads what was just played. onPause and
        // onDestroy are then called directly on the old screen rather than through an activity
        // controller.
        SaveGameManager.getInstance(game).saveNeededNow();
        game.onPause();
        game.onDestroy();
        Intent next = TapResortStart.runSplash(TapResortStart.launchSplash());
        // The new game screen is started with the intent the splash produced, as the real hand-off
        // would do.
        return Robolectric.buildActivity(TapResortActivity.class, next).setup().get();
    }

    public static TapResortConfig config(TapResortActivity game) {
        return TapResortConfig.getInstance(game);
    }

    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Waits in real time for what the game's own threads (the game loop, the network) bring
     * about, running the main looper's due work meanwhile without moving its clock.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        // The deadline is 30 seconds of System.nanoTime from the first call. done is polled every
        // 10 ms after the looper's due tasks have run, and the deadline is checked only after a
        // false answer, so a condition already met returns at once.
        for (long end = System.nanoTime() + 30000000000L; ; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("the game's threads did not bring it about in 30 s");
            }
        }
    }

    public static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** The showing dialog (latest first) that holds the view id, or null. */
    public static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back and skips any that were dismissed, so a screen opened
        // on top wins over one beneath it with the same id.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    public static View find(int id) {
        Dialog dialog = dialogWith(id);
        // Null when no showing dialog has the id, which the loops in start use as their end.
        return dialog == null ? null : dialog.findViewById(id);
    }

    public static String text(View root, int id) {
        // Throws ClassCastException if the id does not name a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawable resource a shown image was decoded from. */
    public static int image(Drawable drawable) {
        // Works only for a BitmapDrawable decoded from a resource; the shadow bitmap reports the
        // resource id it was created from.
        return shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId();
    }

    /** The drawable resource whose bitmap a view's background shows, e.g. "tr_step2". */
    public static String art(View view) {
        return view.getResources().getResourceEntryName(image(view.getBackground()));
    }

    /** A full press of the back key on a dialog. */
    public static void back(Dialog dialog) {
        // Down, then up, because a dialog acts on back when the key is released.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Opens the shop from its HUD button and the category at that grid position. */
    public static void openCategory(TapResortActivity game, int position) {
        game.findViewById(R.id.btnShop).performClick();
        // 600 ms of looper time lets the shop dialog show and lay out its grid before a cell is
        // looked up.
        idle(600);
        // Grid cells are tagged with their Integer position, so findViewWithTag matches the boxed
        // int.
        find(R.id.shopGrid).findViewWithTag(position).performClick();
    }

    /** The gallery's visible cells: name and price, or name and unlock level. */
    public static String cells() {
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.visibleItemOne, R.id.visibleItemTwo, R.id.visibleItemThree}) {
            View cell = find(id);
            // Hidden cells are skipped, so the result may hold one to three entries or be empty.
            if (cell.getVisibility() == View.VISIBLE) {
                boolean locked = cell.findViewById(R.id.UnlockText).getVisibility() == View.VISIBLE;
                // A cell showing UnlockText gives that text in place of ItemText06. Entries are
                // joined by a comma and a space, as in "A p, B q" for two visible cells.
                text.append(text.length() > 0 ? ", " : "").append(text(cell, R.id.ItemText01)).append(' ')
                        .append(text(cell, locked ? R.id.UnlockText : R.id.ItemText06));
            }
        }
        return text.toString();
    }

    /** Buys the named shop item from that category's gallery and confirms it where it lands clear. */
    public static Building buy(TapResortActivity game, int category, String name) throws InterruptedException {
        openCategory(game, category);
        // The next button is pressed after every page searched, the fifth included, so at most
        // five pages are read before the failure.
        for (int page = 0; page < 5; page++, find(R.id.next_btn).performClick()) {
            for (int id : new int[] {R.id.visibleItemOne, R.id.visibleItemTwo, R.id.visibleItemThree}) {
                if (text(find(id), R.id.ItemText01).equals(name)) {
                    // Tapping the cell is the purchase; place then confirms the building that the
                    // move popup holds.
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
        // A popup still showing after a confirm means the building did not land clear. It is then
        // dragged a further 40 right and 20 down and confirmed again, up to 20 times (at most 800
        // by 400 in all), and returned whether placed or not.
        for (int tries = 0; tries < 20 && ResortItemMovePopup.isShowingMovePopup(); tries++) {
            touch(building, 40, 20);
            confirm.performClick();
        }
        return building;
    }

    public static Building building(TapResortActivity game, String id) {
        // Returns the first purchased building of the current resort whose bean id matches, or
        // null.
        for (Building building : config(game).currResort.getPurchasedBuildingOfResort()) {
            if (building.getBuildingBean().id.equals(id)) {
                return building;
            }
        }
        return null;
    }

    /** A finger on the building as the resort hands it over: down, moved by (dx, dy), up. */
    public static void touch(Building building, float dx, float dy) throws InterruptedException {
        Thread.sleep(250); // two releases within 200 ms are a double tap
        // The finger lands at the centre of the building's bounding rectangle, and the up event is
        // sent where the move left it. With dx and dy both zero no move is sent, which makes a
        // tap.
        float x = building.getBoundingRectangle().centerX(), y = building.getBoundingRectangle().centerY();
        send(building, MotionEvent.ACTION_DOWN, x, y);
        if (dx != 0 || dy != 0) {
            send(building, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        }
        send(building, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    public static void tap(Building building) throws InterruptedException {
        touch(building, 0, 0);
    }

    private static void send(Building building, int action, float x, float y) {
        TouchBean touch = new TouchBean();
        // Down time, event time and meta state are all 0, and each event is wrapped in a TouchBean
        // as the resort passes touches to buildings.
        touch.setMotionEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        building.onTouchEvent(touch);
    }

    /** Opens My Resorts from its HUD button and lets the grid lay out its six slots. */
    public static Dialog openMyResorts(TapResortActivity game) {
        game.findViewById(R.id.btnMyResorts).performClick();
        // 600 ms of looper time lets the grid lay out; the dialog returned is simply the latest
        // one shown.
        idle(600);
        return latest();
    }

    public static View slot(Dialog myResorts, int position) {
        // Slots are tagged with their Integer position, 0 to 5.
        return myResorts.findViewById(R.id.resortGrid).findViewWithTag(position);
    }

    /** Each slot as shown: the island's image (and back), available, or its lock text. */
    public static String slots(Dialog myResorts) {
        StringBuilder text = new StringBuilder();
        // Each slot is checked for image, then available, then lock, and the first visible one is
        // written. A slot with none visible adds only its separator.
        for (int position = 0; position < 6; position++) {
            View slot = slot(myResorts, position);
            text.append(position > 0 ? ", " : "");
            if (slot.findViewById(R.id.ResortImage).getVisibility() == View.VISIBLE) {
                text.append(art(slot.findViewById(R.id.ResortImage)));
                text.append(slot.findViewById(R.id.BackImage).getVisibility() == View.VISIBLE ? " back" : "");
            } else if (slot.findViewById(R.id.AvailableImage).getVisibility() == View.VISIBLE) {
                text.append("available");
            } else if (slot.findViewById(R.id.LockImage).getVisibility() == View.VISIBLE) {
                text.append(text(slot, R.id.unlockLevel));
            }
        }
        return text.toString();
    }
}
