/*
 * Checks that WakeLocker keeps at most one full wake lock held, tagged "storeapp:WakeLock". A
 * second acquire makes a new lock and lets the first go instead of holding both. Release lets the
 * current lock go, and a second release with nothing held must return without throwing.
 */
package priretro.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

public class WakeLockerTest extends ShopTest {

    @Test
    public void acquireHoldsOneFullWakeLockAndReleaseLetsItGo() {
        WakeLocker.acquire(RuntimeEnvironment.getApplication());
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertTrue(first.isHeld());
        assertEquals("storeapp:WakeLock", shadowOf(first).getTag());

        WakeLocker.acquire(RuntimeEnvironment.getApplication());
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        // The second acquire makes a new lock, and the first is no longer held.
        assertNotSame(first, second);
        assertFalse(first.isHeld());
        assertTrue(second.isHeld());

        WakeLocker.release();
        assertFalse(second.isHeld());
        // Nothing is held now, so this call must return quietly or the test fails.
        WakeLocker.release();
    }
}
