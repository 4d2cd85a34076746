/*
 * Drives the launcher through Robolectric's paused main looper. Each hop advances virtual time,
 * takes the activity the current screen started and builds that one, stopping when nothing new was
 * started or after five hops. The last screen's view tree is then walked depth-first, and every
 * visible, non-empty text is collected and printed.
 */
package com.alvaren.sofsis.booking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app from its launcher under Robolectric, against the server stand-in already running
 * on this machine, follows the screens it opens by itself and prints the one it reaches: the
 * activity and its visible texts. Run by README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        for (int hop = 0; hop < 5; hop++) {
            // Six seconds passes the launcher's delay, which StartTest places between 4.9 and 5.1
            // seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // This takes the intent off the shadow's queue, so each hop sees only what was started
            // since the last one.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                break;
            }
            try {
                Class<? extends Activity> type =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Building with the captured intent, not just its class, passes the intent's
                // extras on to the next screen.
                screen = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        // This lets work that the last screen posted run before its views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getName() + "\n");
        texts(screen.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void texts(View view, StringBuilder out) {
        // An invisible or gone view is skipped together with its whole subtree, so a visible child
        // inside a hidden parent is not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields subclass TextView, so their labels and contents are printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
