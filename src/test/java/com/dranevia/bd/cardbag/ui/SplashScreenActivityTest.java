/*
 * Covers SplashScreenActivity, the start screen that takes the phone number from the telephone
 * extra. With a number, it stores the number as Credentials.username and closes after a delay.
 * Without one, it shows an exit dialog, and the dialog's button and the back key end the app.
 * Login replies fed through LoginActivityManager and SplashHandler reach the splash: success
 * stores the trans key and closes it, and refusal shows the exit dialog.
 */
package com.dranevia.bd.cardbag.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import com.dranevia.bd.ExitTrap;
import com.dranevia.bd.R;
import com.dranevia.bd.cardbag.ui.payment.LoginActivityManager;
import com.dranevia.bd.config.AppState;
import com.dranevia.bd.config.Credentials;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private static SplashScreenActivity open(String telephone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        if (telephone != null) intent.putExtra("telephone", telephone);
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // Idling after setup runs posted work, such as showing the exit dialog.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void telephoneBecomesUsernameAndTheScreenClosesAfterTwoSeconds() throws Exception {
        SplashScreenActivity activity = open("13800000000");
        assertEquals("13800000000", Credentials.username);
        // Real sleeps are needed because the loop never idles the looper, so the close must come
        // from elapsed time alone; it must not happen within the first second and must happen
        // within about four more.
        Thread.sleep(1000);
        assertFalse(activity.isFinishing());
        for (int i = 0; i < 40 && !activity.isFinishing(); i++) Thread.sleep(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTelephoneTheDialogsButtonAndBackKeyEndTheApp() {
        SplashScreenActivity activity = open(null);
        assertTrue(activity.exitDialog.isShowing());
        assertEquals("手机号获取失败!", ((TextView) activity.exitDialog.findViewById(R.id.msgText)).getText().toString());
        // The confirm button makes ExitTrap.run return 0, and the activity is also finishing.
        assertEquals(0, ExitTrap.run(() -> activity.exitDialog.findViewById(R.id.confirmBtn).performClick()));
        assertTrue(activity.isFinishing());

        SplashScreenActivity other = open(null);
        // Only the key release ends the app: the press returns -1, the release returns 0, and the
        // dialog is closed after it.
        assertEquals(-1, ExitTrap.run(() -> new BackKeyListener(new SplashHandler(other))
                .onKey(other.exitDialog, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
        assertEquals(0, ExitTrap.run(() -> new BackKeyListener(new SplashHandler(other))
                .onKey(other.exitDialog, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))));
        assertFalse(other.exitDialog.isShowing());
    }

    @Test
    public void loginRepliesReachTheSplash() {
        // AppState.transKey is static and a login success overwrites it, so it is restored in
        // finally.
        String key = AppState.transKey;
        try {
            SplashScreenActivity activity = open(null);
            // Result 00 with a transKey stores the key and closes the splash.
            new LoginActivityManager(activity, new SplashHandler(activity))
                    .onSuccess("{\"result\":\"00\",\"transKey\":\"K1\"}", "02");
            shadowOf(getMainLooper()).idle();
            assertEquals("K1", AppState.transKey);
            assertTrue(activity.isFinishing());

            SplashScreenActivity refused = open("13800000000");
            // Any other result, here 01, leaves the splash open with the exit dialog showing.
            new LoginActivityManager(refused, new SplashHandler(refused))
                    .onSuccess("{\"result\":\"01\",\"description\":\"no\"}", "02");
            shadowOf(getMainLooper()).idle();
            assertTrue(refused.exitDialog.isShowing());
        } finally {
            AppState.transKey = key;
        }
    }
}
