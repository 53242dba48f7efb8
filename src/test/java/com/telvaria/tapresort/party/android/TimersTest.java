/*
 * Runs one countDown step on two countdown classes, the info popup's inner counter and the
 * item-of-the-day timer, after initTimer has set a start length in milliseconds. Each one is built
 * with Bare.of and driven through Bare.call and Bare.get, and tick reports the result as
 * days:hours:minutes:seconds.
 */
package com.telvaria.tapresort.party.android;

import static org.junit.Assert.assertEquals;

import com.telvaria.tapresort.party.android.store.Iotd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Timers: one countdown tick of the info popup and of the item of the day. */
@RunWith(RobolectricTestRunner.class)
public class TimersTest {
    private static final long DAY = 86400000L;
    /**
     * 3661000 ms is 1 hour, 1 minute and 1 second.
     */
    private static final long H1M1S1 = 3661000L;

    @Test
    public void countdownsBorrowOnlyBelowZero() throws Exception {
        Object popup = Bare.of(Class.forName("com.telvaria.tapresort.party.android.popup.ResortItemInfoPopup$InfoPopupCounter"));
        // 0:1:1:1 minus one second is 0:1:1:0. Only the seconds change, so nothing is borrowed
        // while seconds are above zero.
        assertEquals("0:1:1:0", tick(popup, H1M1S1));
        // Exactly one hour, 0:1:0:0, has zero minutes and zero seconds, so the tick borrows
        // through both to reach 0:0:59:59.
        assertEquals("0:0:59:59", tick(popup, 3600000L));

        Iotd iotd = Bare.of(Iotd.class);
        assertEquals("0:1:1:0", tick(iotd, H1M1S1));
        // A full day, 1:0:0:0, borrows through hours, minutes and seconds to reach 0:23:59:59.
        assertEquals("0:23:59:59", tick(iotd, DAY));
    }

    private static String tick(Object clock, long millis) throws Exception {
        Bare.call(clock, "initTimer", millis);
        Bare.call(clock, "countDown");
        return Bare.get(clock, "days") + ":" + Bare.get(clock, "hours") + ":" + Bare.get(clock, "minutes") + ":"
                + Bare.get(clock, "sec");
    }
}
