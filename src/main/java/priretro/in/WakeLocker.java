/*
 * Keeps one process-wide wake lock. acquire releases any lock already held, then creates and takes
 * a full wake lock that wakes the device and stays on briefly after release. release drops the
 * lock and clears the field, so a second release call does nothing.
 */
package priretro.in;

import android.content.Context;
import android.os.PowerManager;

// Prevents the CPU from going to sleep mode.
public abstract class WakeLocker {

    /**
     * Null whenever no lock is held.
     */
    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        if (wakeLock != null)
            wakeLock.release();

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        int wakeLockFlag = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;

        wakeLock = powerManager.newWakeLock(wakeLockFlag, "storeapp:WakeLock");
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null)
            wakeLock.release();
        wakeLock = null;
    }

}
