/*
 * Runs the app by hand under Robolectric rather than testing it. launch() reads an order list and
 * a card description from files, starts OrderServer, points ServerUrls.baseUrl at it and inserts
 * the card into CardIsoDep. It then builds the chosen activity from an intent shaped by -Dlaunch.*
 * properties. After start-up and after each listed click, settle() lets pending work finish, and
 * print() writes to standard output the window, any showing dialog, the last toast and the next
 * started activity. The server has to exist before the activity starts, because the activity's
 * requests go to baseUrl.
 */
package com.dranevia.bd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import card.CardIsoDep;
import com.dranevia.bd.cardbag.ui.RecordActivity;
import com.dranevia.bd.cardbag.model.budeng.ValidateActivity;
import com.dranevia.bd.cardbag.ui.payment.NfcTagHelper;
import com.dranevia.bd.config.ServerUrls;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.OrderServer;

/**
 * Not a unit test: the start. Hosts the app under Robolectric with the stand-ins of stubs/ (the
 * order server on loopback, ServerUrls.baseUrl pointed at it, and the card in the reader), starts
 * one activity, lets the main looper and the requests run, and prints what the screen shows.
 * README gives the command and its -Dlaunch.* settings.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        // The orders file must hold one JSON object, or the JSONObject constructor throws before
        // anything starts.
        OrderServer server = new OrderServer(new JSONObject(read("launch.orders", "stubs/server/sample-orders.json")), null);
        ServerUrls.baseUrl = server.url();
        CardIsoDep.insert(read("launch.card", "stubs/card/sample-card.json"));
        String name = System.getProperty("launch.activity", "SplashScreenActivity");
        Class<? extends Activity> cls = activityClass(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.setAction(System.getProperty("launch.action"));
        // launch.extras is a comma list such as a=1,b=x=y. Each pair splits at its first '=', so b
        // gets x=y. Every value goes in as a String, and pairs without '=' (the empty default
        // among them) are skipped.
        for (String pair : System.getProperty("launch.extras", "").split(",")) {
            if (pair.contains("=")) intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        // RecordActivity lists what the last card read left behind, so the card is read here first
        // and the reader's text is printed.
        if (cls == RecordActivity.class) {
            System.out.println("=== card read: " + NfcTagHelper.readTagData(CardIsoDep.tag(), RuntimeEnvironment.getApplication().getResources()));
        }
        // ValidateActivity takes the card's tag from EXTRA_TAG and starts writing in onCreate, so
        // the tag must be in the intent before setup().
        if (cls == ValidateActivity.class) intent.putExtra(NfcAdapter.EXTRA_TAG, CardIsoDep.tag());
        // setup() takes the activity through create, start and resume. The finally stops the
        // server even when a click id is unknown.
        try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup()) {
            Activity a = c.get();
            settle();
            print("started " + cls.getSimpleName(), a);
            for (String id : System.getProperty("launch.click", "").split(",")) {
                if (id.isEmpty()) continue;
                // Ids are resource names in the app's package, such as backBtn. An unknown name
                // gives 0 and ends in the exception below.
                int res = a.getResources().getIdentifier(id, "id", a.getPackageName());
                Dialog d = ShadowDialog.getLatestDialog();
                // A showing dialog that holds the id wins over the activity, since a dialog's
                // buttons sit in its own window.
                View v = d != null && d.isShowing() && d.findViewById(res) != null ? d.findViewById(res) : a.findViewById(res);
                if (v == null) throw new IllegalArgumentException("no view with id " + id);
                v.performClick();
                settle();
                print("after click on " + id, a);
            }
        } finally {
            server.stop();
        }
    }

    private static String read(String property, String fallback) throws Exception {
        return new String(Files.readAllBytes(Paths.get(System.getProperty(property, fallback))), "UTF-8");
    }

    /**
     * Tries the name as given, then under the two screen packages, and returns the first class
     * that loads. A class that is not an Activity fails in asSubclass with ClassCastException
     * instead of trying the next prefix.
     */
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        for (String prefix : new String[] {"", "com.dranevia.bd.cardbag.ui.", "com.dranevia.bd.cardbag.model.budeng."}) {
            try {
                return Class.forName(prefix + name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** Runs the main looper while the requests and timers (the splash's 2 s) come back. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 150 ms give replies about 3 s of real time to come back from other
        // threads. The last idle runs whatever arrived during the final sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(150);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String title, Activity a) {
        StringBuilder sb = new StringBuilder("=== ").append(title).append('\n');
        dump(a.getWindow().getDecorView(), 0, sb);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) dump(d.getWindow().getDecorView(), 0, sb.append("--- dialog\n"));
        if (ShadowToast.getLatestToast() != null) sb.append("--- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        // getNextStartedActivity takes the intent off the recorded list, so each started screen
        // appears in one print only.
        Intent next = shadowOf(a).getNextStartedActivity();
        if (next != null) sb.append("--- started: ").append(next.getComponent().getShortClassName()).append(' ').append(next.getExtras()).append('\n');
        if (a.isFinishing()) sb.append("--- the screen has closed\n");
        System.out.print(sb);
    }

    /**
     * Invisible and gone views are skipped together with all their children. A view is printed
     * only if it is a TextView or has an id name, but the children of unprinted groups are still
     * walked, indented two spaces per level.
     */
    private static void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            // Ids that have no entry name in the resources throw a RuntimeException and are left
            // unnamed.
            try { id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { /* framework id */ }
        }
        if (v instanceof TextView || !id.isEmpty()) {
            sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(id);
            if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }
}
