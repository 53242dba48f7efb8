/*
 * Follows C2DM registration from request to storage. The splash sends a REGISTER request, the push
 * service's REGISTRATION answer is replayed through the app's receiver and service, and the stored
 * registration id ends up in the push XML that goes with saves. deliver() clears earlier started
 * services first, so the service it runs is the one its broadcast started, and it asserts that
 * this is the receiver service. An error answer must leave the stored id empty, and a
 * boot-completed broadcast must request registration again exactly once.
 */
package com.telvaria.tapresort.party.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.telvaria.tapresort.party.android.common.TapResortConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** The push service answers as it would: a broadcast to the app's receiver, which starts the service. */
    void deliver(Intent intent) {
        // Without clearing, getNextStartedService could return the REGISTER request or another
        // service started before this broadcast.
        shadowOf(app).clearStartedServices();
        intent.addCategory(app.getPackageName());
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TapjoyC2DMReceiver.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(TapjoyC2DMReceiver.class, started).create().handleIntent();
    }

    static void assertRegisterRequested(Intent request) {
        // A well-formed request names the REGISTER action, targets the push service's package, and
        // carries both a sender and an app PendingIntent.
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals("com.google.android.gsf", request.getPackage());
        assertNotNull(request.getStringExtra("sender"));
        assertNotNull((PendingIntent) request.getParcelableExtra("app"));
    }

    @Test
    public void splashRegistersAndTheAnswerGoesIntoTheNextSave() throws Exception {
        TapResortActivity game = TapResortStart.startGame();
        // The REGISTER request was already recorded during start-up, and it is read from the
        // started-service queue on the next line.
        TapResortStart.stopServer();
        assertRegisterRequested(shadowOf(app).getNextStartedService());

        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "APA91-reg-7"));
        // The id read back must be exactly the registration_id extra that was delivered.
        assertEquals("APA91-reg-7", TapjoyC2DMessaging.getRegistrationId(app));
        // What SaveGameManager posts as "pushxml" with every save.
        assertTrue(TapResortConfig.getInstance(game).getPushXML().toString().contains(" RegistrationId=\"APA91-reg-7\" "));
    }

    @Test
    public void errorAnswerStoresNothing() {
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        // After an error answer the id read back is the empty string.
        assertEquals("", TapjoyC2DMessaging.getRegistrationId(app));
    }

    @Test
    public void bootCompletedRegistersAgain() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertRegisterRequested(shadowOf(app).getNextStartedService());
        // This second lookup proves that boot triggers a single REGISTER request and no duplicate.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
