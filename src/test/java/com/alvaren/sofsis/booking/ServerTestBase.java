/*
 * Gives each screen test a fresh BookingServer on port 8089 before it runs and stops it
 * afterwards, while subclasses drive activities through Robolectric and the app's network calls
 * run on real threads. Every waiting helper repeats the same cycle: idle the main looper, check a
 * condition, then sleep briefly. This lets replies posted back to the main thread be delivered.
 * answerAllWith replaces the BookingServer with a fixed-text HttpServer, and stopServer then stops
 * whichever one is listening. send posts forms straight to the same port so tests can set up data
 * without going through screens.
 */
package com.alvaren.sofsis.booking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import standin.BookingServer;

/**
 * Runs the app's screens under Robolectric against a fresh server stand-in on the port that the
 * app's configured URLs name. Network work runs on real background threads; the helpers here idle
 * the main looper until the reply has been handled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /**
     * Started anew for every test, and subclasses use it to set balances and settle requests
     * directly.
     */
    protected BookingServer server;
    /**
     * This is non-null only after answerAllWith, and from then on it holds port 8089 in place of
     * server.
     */
    private HttpServer textServer;

    @Before
    public void startServer() {
        server = BookingServer.start(8089);
    }

    @After
    public void stopServer() {
        // Only one of the two listens at a time. When textServer exists, server was already
        // stopped in answerAllWith.
        if (textServer != null) {
            textServer.stop(0);
        } else {
            server.stop();
        }
    }

    /** Swaps the stand-in for a server that answers every request with the same text, as an error page would. */
    protected void answerAllWith(String text) throws IOException {
        // Stopping first frees port 8089 so the new server can bind to it. Otherwise create would
        // fail because the address is in use.
        server.stop();
        textServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
        textServer.createContext("/", ex -> {
            byte[] body = text.getBytes("UTF-8");
            // The length is the byte count of the UTF-8 body, not its character count, so
            // non-ASCII text is framed correctly.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        textServer.start();
    }

    /** Waits until no progress dialog is showing any more. */
    protected static void waitForProgressClosed() {
        // ShadowDialog keeps every dialog that was shown, so the condition is that none of the
        // progress dialogs among them is still showing.
        waitUntil("the progress dialog to close", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(context(), type));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume. The idle afterwards runs
        // whatever the activity posted while starting.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline uses wall-clock time. Each pass idles before checking, so a condition that
        // already holds returns without any sleep.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The timeout is checked only after the condition has failed, so a condition that
            // turns true right at the deadline still passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // The short sleep gives background threads time to deliver their reply before the
                // next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the given one started, waiting for it to be started. */
    protected static Intent waitForStarted(Activity from) {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the lambda keeps it in the
        // array. A second call would return the following start instead.
        waitUntil("an activity to start", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void assertStarted(Activity from, Class<?> expected) {
        Intent intent = waitForStarted(from);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** Waits for a dialog showing the given text (in its title or message). */
    protected static Dialog waitForDialog(String text) {
        final Dialog[] found = new Dialog[1];
        waitUntil("a dialog with \"" + text + "\"", () -> {
            // Only the most recently shown dialog is examined, so an older dialog that still shows
            // the text will not be found.
            Dialog d = ShadowDialog.getLatestDialog();
            // The whole decor view is searched, so text in either the title or the message
            // matches.
            if (d != null && d.isShowing() && viewHasText(d.getWindow().getDecorView(), text)) {
                found[0] = d;
                return true;
            }
            return false;
        });
        return found[0];
    }

    protected static void waitForToast(String text) {
        waitUntil("a toast \"" + text + "\"", () -> ShadowToast.showedToast(text));
    }

    protected static boolean viewHasText(View view, String text) {
        // This is a substring match, so a longer message that contains the text also counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // Children are searched depth-first, and the first match anywhere in the tree returns
        // true.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (viewHasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** POSTs a form to the stand-in, as the app does, and returns the first line of its reply. */
    protected static String send(String path, String... kv) throws Exception {
        StringBuilder data = new StringBuilder();
        // Arguments come in key/value pairs, and an odd count makes kv[i + 1] throw. For example,
        // send("/x", "a", "b c") posts a=b+c.
        for (int i = 0; i < kv.length; i += 2) {
            data.append(i > 0 ? "&" : "").append(URLEncoder.encode(kv[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089" + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST carrying the form body.
        c.setDoOutput(true);
        try (OutputStreamWriter w = new OutputStreamWriter(c.getOutputStream(), "UTF-8")) {
            w.write(data.toString());
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
            // Only the first line of the reply is returned, and any later lines are dropped.
            return r.readLine();
        }
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View v, int id) {
        // The cast requires the id to name a TextView, and an id that is absent from the view
        // gives a NullPointerException.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs any handlers that the click posted to the main looper.
        idle();
    }
}
