package com.telvaria.tapresort.party.android.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapResortStart;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.adapters.ShellsGalleryView;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.managers.IAPConfigManager;
import com.telvaria.tapresort.party.android.store.Shells;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShellPurchaseCancelledTest {
    /**
     * Chooses the first shell pack in the shells gallery and confirms the purchase notice. The
     * gallery's layouts are not on main yet, so the click reaches the gallery's item listener
     * directly, on a view tagged with the pack as the gallery tags its items.
     */
    static Shells choosePack(TapResortActivity activity) throws Exception {
        Shells pack = IAPConfigManager.getIAPConfigManagerInstance(activity).shellList.get(0);
        View item = new View(activity);
        item.setTag(pack);
        Field clickListener = ShellsGalleryView.class.getDeclaredField("clickListener");
        clickListener.setAccessible(true);
        ((View.OnClickListener) clickListener.get(new ShellsGalleryView(activity))).onClick(item);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return pack;
    }

    static String latestAlert() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void aChosenPackReachesTheStoreWhichEndsItUnpaid() throws Exception {
        TapResortActivity activity = TapResortStart.startGame();
        int shells = User.getInstance().getGameShells();

        Shells pack = choosePack(activity);

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent state = broadcasts.get(broadcasts.size() - 1);
        assertTrue(state.getStringExtra(InAppBillingConstants.INAPP_SIGNED_DATA).contains("\"productId\":\"" + pack.productId + "\""));
        assertEquals("Transaction Of " + pack.noOfShells + " Shells Cancelled.", latestAlert());
        assertEquals(shells, User.getInstance().getGameShells());
        assertEquals(String.valueOf(shells), activity.gameShells.getText().toString());
        assertFalse(TapResortConfig.getInstance(activity).isInAppTransactionInProcess());
        TapResortStart.stopServer();
    }
}
