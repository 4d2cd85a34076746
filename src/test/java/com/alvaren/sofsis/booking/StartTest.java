/*
 * Checks where SplashScreen routes after its delay and what SelectUser's buttons open, using
 * ServerTestBase's launch, click, assertStarted and waitForDialog helpers. Values written into
 * SharedPreferences before a launch choose the launcher's target. Clearing the active network
 * gives the offline case.
 */
package com.alvaren.sofsis.booking;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

/** The launcher's routing after its delay, its offline dialog, and the role chooser's buttons. */
public class StartTest extends ServerTestBase {

    private static void store(String file, String key, String value) {
        // commit() applies the change before it returns, so the next launch already reads the
        // value.
        context().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private static SplashScreen splashAfterDelay() {
        SplashScreen splash = launch(SplashScreen.class);
        // This drops anything started while the activity was being set up, so the later checks see
        // only what the delay starts.
        shadowOf(splash).getNextStartedActivity();
        // Nothing has started at 4900 ms, and something has by 5100 ms, which pins the delay to
        // more than 4.9 s and at most 5.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull("nothing opens before the delay", shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return splash;
    }

    @Test
    public void freshInstallOpensTheRoleChooser() {
        assertStarted(splashAfterDelay(), SelectUser.class);
    }

    @Test
    public void storedLoginsOpenTheirLoginScreenShopFirst() {
        store("CustomerRegistration", "CustomerRegister", "Success");
        // Each splashAfterDelay call launches a new SplashScreen. With only the customer value
        // stored, the launcher opens Customer_Login. Once the shop value is stored as well, it
        // opens Shop_Login, so the shop login wins when both are set.
        assertStarted(splashAfterDelay(), Customer_Login.class);
        store("ShopRegistration", "ShopRegister", "Success");
        assertStarted(splashAfterDelay(), Shop_Login.class);
    }

    @Test
    public void offlineShowsNoInternetAndOkCloses() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline state that makes the launcher show its dialog
        // instead of routing.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreen splash = launch(SplashScreen.class);
        android.support.v7.app.AlertDialog dialog =
                (android.support.v7.app.AlertDialog) waitForDialog("Connect to internet and Try again.");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        org.junit.Assert.assertTrue(splash.isFinishing());
        // This waits past the delay after the dialog closes, to show that the finished splash
        // starts no screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void roleChooserButtonsOpenRegistrationAndHelp() {
        SelectUser chooser = launch(SelectUser.class);
        click(chooser, R.id.shop_help);
        assertStarted(chooser, Shop_Help.class);
        click(chooser, R.id.customer_help);
        assertStarted(chooser, Customer_Help.class);
        click(chooser, R.id.btn_user_customer);
        assertStarted(chooser, CustomerRegistration.class);
    }

    @Test
    public void shopButtonStoresTheRoleAndOpensShopRegistration() {
        SelectUser chooser = launch(SelectUser.class);
        click(chooser, R.id.btn_user_shop);
        assertStarted(chooser, ShopRegistration.class);
        org.junit.Assert.assertEquals("Shop",
                context().getSharedPreferences("App_Type", Context.MODE_PRIVATE).getString("Type", ""));
    }
}
