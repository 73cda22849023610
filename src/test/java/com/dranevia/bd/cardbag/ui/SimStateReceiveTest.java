/*
 * Sends the SIM_STATE_CHANGED broadcast with a chosen SIM state and checks that the app wipes the
 * saved login and ends the process only when the SIM is absent. ExitTrap.run returns the exit
 * status caught while its block runs; these tests read 0 as the app ending and -1 as it carrying
 * on.
 */
package com.dranevia.bd.cardbag.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import com.dranevia.bd.ExitTrap;
import com.dranevia.bd.util.PrefsUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimStateReceiveTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private int broadcastWithSim(int simState) {
        // The login is saved first so that each test can see whether the receiver cleared it.
        PrefsUtil.putValue(context, "userName", "13800000000", PrefsUtil.STRING_STYLE);
        PrefsUtil.putValue(context, "password", "secret1", PrefsUtil.STRING_STYLE);
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(simState);
        return ExitTrap.run(() -> {
            context.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
            // The broadcast is delivered while the main looper idles inside the trap, so any exit
            // lands within the run.
            shadowOf(getMainLooper()).idle();
        });
    }

    @Test
    public void simRemovedClearsTheSavedLoginAndEndsTheApp() {
        assertEquals(0, broadcastWithSim(TelephonyManager.SIM_STATE_ABSENT));
        // Cleared values read back as empty strings.
        assertEquals("", PrefsUtil.getValue(context, "userName", PrefsUtil.STRING_STYLE));
        assertEquals("", PrefsUtil.getValue(context, "password", PrefsUtil.STRING_STYLE));
    }

    @Test
    public void simPresentKeepsTheLogin() {
        assertEquals(-1, broadcastWithSim(TelephonyManager.SIM_STATE_READY));
        assertEquals("13800000000", PrefsUtil.getValue(context, "userName", PrefsUtil.STRING_STYLE));
    }
}
