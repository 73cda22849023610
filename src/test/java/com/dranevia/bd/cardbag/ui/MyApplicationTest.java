/*
 * Checks the static state the app sets up when Robolectric starts it: the appContext field, the
 * urlMap of request paths keyed by code, and a budeng folder under external storage.
 */
package com.dranevia.bd.cardbag.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void startFillsTheUrlMapContextAndBudengFolder() {
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.appContext);
        assertEquals("/transferInfo/cpuCardBalanceQuery", MyApplication.urlMap.get("07"));
        // the blank keys share one entry, which the last of them sets
        assertEquals(2, MyApplication.urlMap.size());
        assertEquals("/order/weixinShare", MyApplication.urlMap.get(""));
        // The folder must exist as a directory once startup has run, not merely as a path.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "budeng").isDirectory());
    }
}
