/*
 * Robolectric tests drive the shop profile screens against a test server: the profile menu, the
 * ABOUT and LOGO tabs of Shop_Enter_Details, viewing and editing the stored details, both password
 * changes, and the help and terms pages. Each test seeds or logs in a shop through the
 * ShopAuthTest helpers, launches a screen, and works its widgets. Because replies arrive
 * asynchronously, every check waits on a dialog, toast or widget state before asserting. Results
 * are then checked by querying the server directly, so each test covers both what the screen shows
 * and what the server stored.
 */
package com.alvaren.sofsis.booking;

import static com.alvaren.sofsis.booking.ShopAuthTest.PHONE;
import static com.alvaren.sofsis.booking.ShopAuthTest.canLogIn;
import static com.alvaren.sofsis.booking.ShopAuthTest.clickText;
import static com.alvaren.sofsis.booking.ShopAuthTest.loggedIn;
import static com.alvaren.sofsis.booking.ShopAuthTest.pick;
import static com.alvaren.sofsis.booking.ShopAuthTest.pickTime;
import static com.alvaren.sofsis.booking.ShopAuthTest.post;
import static com.alvaren.sofsis.booking.ShopAuthTest.press;
import static com.alvaren.sofsis.booking.ShopAuthTest.seedShop;
import static com.alvaren.sofsis.booking.ShopAuthTest.select;
import static com.alvaren.sofsis.booking.ShopAuthTest.status;
import static com.alvaren.sofsis.booking.ShopAuthTest.storedDetails;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** The shop's profile: its screens, the ABOUT and LOGO tabs, editing and viewing details, passwords, help and terms. */
public class ShopProfileTest extends ServerTestBase {

    /**
     * Returns the first fragment in the screen's support FragmentManager that is an instance of
     * type, subclasses included. When there is none it throws an AssertionError naming the wanted
     * class, so a missing tab fails with a clear message instead of a NullPointerException on
     * getView().
     */
    private static Fragment tab(Shop_Enter_Details screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /**
     * Reads the whole body at url into memory, copying 4096 bytes at a time until read returns -1
     * at end of stream. It is used for both the binary logo file and the text of the help and
     * terms pages.
     */
    private static byte[] get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * Each button click is checked against the next activity the profile started, so the clicks
     * must stay in this order, one assertion after each.
     */
    @Test
    public void profileShowsTheShopAndOpensItsScreens() throws Exception {
        loggedIn(PHONE);
        Shop_Profile profile = launch(Shop_Profile.class);
        assertEquals("Glam", text(profile, R.id.shop_profile_sname));
        assertEquals(PHONE, text(profile, R.id.shop_profile_sphone));
        assertEquals("MG Road", text(profile, R.id.shop_profile_saddress));
        click(profile, R.id.btn_add_details);
        assertStarted(profile, Shop_Enter_Details.class);
        click(profile, R.id.btn_edit_details);
        assertStarted(profile, Shop_Edit_Details.class);
        click(profile, R.id.btn_view_shop_details);
        assertStarted(profile, Shop_View_Shop_Details.class);
        click(profile, R.id.btn_shop_change_password);
        assertStarted(profile, Shop_Change_Password.class);
    }

    /**
     * A shop seeded with (false, false) has no details yet, so the ABOUT tab opens empty and
     * editable.
     */
    @Test
    public void aboutTabSavesTheDetailsAndShowsThemNextTime() throws Exception {
        seedShop(PHONE, false, false);
        loggedIn(PHONE);
        Shop_Enter_Details screen = launch(Shop_Enter_Details.class);
        // The tab first loads any existing details behind a progress dialog; editing before it
        // closes could let the load overwrite the picked values.
        waitUntil("the load to end", () -> !ShadowDialog.getLatestDialog().isShowing());
        View about = tab(screen, AboutFragment.class).getView();
        pick(about.findViewById(R.id.spinnerType), "Unisex Salon");
        pick(about.findViewById(R.id.spinnerHoliday), "Friday");
        ((TextView) about.findViewById(R.id.seat)).setText("4");
        // pickTime takes a 24-hour time, which the field stores as 12-hour text: 10:00 gives
        // "10:00 AM", and 21:15 gives "09:15 PM", as asserted below.
        pickTime(about.findViewById(R.id.openTime), 10, 0);
        pickTime(about.findViewById(R.id.closeTime), 21, 15);
        about.findViewById(R.id.save_details).performClick();
        waitForDialog("Details Added Succesfully");
        // Reads the saved row back from the server, so the check covers the stored values, not
        // only the success dialog.
        JSONObject stored = storedDetails(PHONE);
        assertEquals("Unisex Salon", stored.getString("Type"));
        assertEquals("Friday", stored.getString("Holiday"));
        assertEquals("10:00 AM", stored.getString("Open"));
        assertEquals("09:15 PM", stored.getString("Close"));
        assertEquals("4", stored.getString("Seat"));

        // A fresh launch has to load the saved details from the server. Waiting on the seat field
        // shows the load has finished, which the spinner and time assertions that follow rely on.
        screen = launch(Shop_Enter_Details.class);
        View shown = tab(screen, AboutFragment.class).getView();
        waitUntil("the details", () -> "4".equals(((TextView) shown.findViewById(R.id.seat)).getText().toString()));
        assertEquals("Unisex Salon", ((Spinner) shown.findViewById(R.id.spinnerType)).getSelectedItem());
        assertEquals("Friday", ((Spinner) shown.findViewById(R.id.spinnerHoliday)).getSelectedItem());
        assertEquals("10:00 AM", ((TextView) shown.findViewById(R.id.openTime)).getText().toString());
        // Once details exist, the save button is hidden, so this tab cannot add details a second
        // time.
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.save_details).getVisibility());
    }

    @Test
    public void logoTabUploadsThePictureThatTheShopDetailsShow() throws Exception {
        // The upload is clicked before any image has been chosen, so this first click only shows
        // the prompt toast.
        seedShop(PHONE, true, true);
        loggedIn(PHONE);
        Shop_Enter_Details screen = launch(Shop_Enter_Details.class);
        View logo = tab(screen, LogoFragment.class).getView();
        logo.findViewById(R.id.btn_upload_logo).performClick();
        waitForToast("Choose an Image to Continue");

        // A 40 by 30 RGB image is encoded as PNG in memory to act as the gallery file.
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Registers the PNG under the content URI, so when the app opens that URI through its
        // ContentResolver it reads these bytes.
        shadowOf(context().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        logo.findViewById(R.id.btn_choose_logo).performClick();
        // The choose button starts a picker for a result. Handing that same intent back with
        // RESULT_OK and the URI as data acts like a user picking the image.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        logo.findViewById(R.id.btn_upload_logo).performClick();
        press(waitForDialog("Shop Image Uploaded Successfully."));

        // Image_URL comes back from the shop details endpoint. The bytes served at that URL begin
        // with the JPEG start-of-image marker (FF D8), not the PNG signature written above.
        String url = post(ApiEndpoints.getShopDetailsUrl(), "phone", PHONE, "name", "Glam").getString("Image_URL");
        byte[] served = get(url);
        assertEquals(0xFF, served[0] & 0xFF);
        assertEquals(0xD8, served[1] & 0xFF);
        // The shop info endpoint reports the same file under a different key, ImageURL, so both
        // lookups must agree after an upload.
        assertEquals(url, post(StringKeys.shopInfoUrl(), "phone", PHONE).getString("ImageURL"));

        Shop_View_Shop_Details view = launch(Shop_View_Shop_Details.class);
        ImageView header = view.findViewById(R.id.bgheader_view_shop_details);
        // The header loads the picture asynchronously; the wait ends only once it holds a
        // BitmapDrawable with a real bitmap.
        waitUntil("the picture", () -> header.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) header.getDrawable()).getBitmap() != null);
    }

    @Test
    public void viewDetailsShowsTheStoredDetailsWithoutAPicture() throws Exception {
        // With (true, true), the seeded shop has details whose values are asserted below: Spa,
        // Monday, 2 seats, open 09:00 AM to 08:00 PM.
        seedShop(PHONE, true, true);
        loggedIn(PHONE);
        Shop_View_Shop_Details view = launch(Shop_View_Shop_Details.class);
        waitUntil("the details", () -> "Spa".equals(text(view, R.id.viewType)));
        assertEquals("Glam", text(view, R.id.shop_view_details_shop_name));
        assertEquals(PHONE, text(view, R.id.shop_view_details_shop_phone));
        assertEquals("Monday", text(view, R.id.viewHoliday));
        assertEquals("2", text(view, R.id.viewSeat));
        assertEquals("09:00 AM", text(view, R.id.viewOpenTime));
        assertEquals("08:00 PM", text(view, R.id.viewcloseTime));
        // The progress dialog must also close after a successful load, not only on the error paths
        // tested below.
        waitUntil("the dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void profileScreensCloseTheirDialogOnAnErrorPage() throws Exception {
        loggedIn(PHONE);
        // Every request now gets an HTML page instead of JSON. Each screen must still dismiss its
        // progress dialog, and each wait comes before the next action so that dialogs from
        // different screens are not confused.
        answerAllWith("<html>Bad gateway</html>");
        launch(Shop_View_Shop_Details.class);
        waitForProgressClosed();
        View about = tab(launch(Shop_Enter_Details.class), AboutFragment.class).getView();
        waitForProgressClosed();
        // The time fields are given text directly rather than through pickTime, which is enough to
        // get the save request sent.
        pick(about.findViewById(R.id.spinnerType), "Spa");
        ((TextView) about.findViewById(R.id.seat)).setText("4");
        ((TextView) about.findViewById(R.id.openTime)).setText("10:00 AM");
        ((TextView) about.findViewById(R.id.closeTime)).setText("09:00 PM");
        about.findViewById(R.id.save_details).performClick();
        waitForProgressClosed();
        Shop_Edit_Details edit = launch(Shop_Edit_Details.class);
        waitForProgressClosed();
        select(edit, R.id.edit_spinnerType, "Spa");
        setText(edit, R.id.edit_seat, "2");
        setText(edit, R.id.edit_openTime, "09:00 AM");
        setText(edit, R.id.edit_closeTime, "08:00 PM");
        // Clicking edit sends a request that also gets the HTML reply; the wait checks the edit
        // screen closes its dialog too.
        click(edit, R.id.Button_Edit_Details);
        waitForProgressClosed();
        Shop_Change_Password screen = launch(Shop_Change_Password.class);
        setText(screen, R.id.shop_current_password, "1234");
        setText(screen, R.id.shop_new_password, "55555");
        setText(screen, R.id.shop_confirm_password, "55555");
        click(screen, R.id.btn_shop_change_password);
        // Both password forms are submitted on the same screen: first the login password, then the
        // transaction password. Each must close its own dialog.
        waitForProgressClosed();
        setText(screen, R.id.shop_current_transaction_password, "2468");
        setText(screen, R.id.shop_new_transaction_password, "1357");
        setText(screen, R.id.shop_confirm_transaction_password, "1357");
        click(screen, R.id.btn_shop_change_transaction_password);
        waitForProgressClosed();
    }

    @Test
    public void viewDetailsClosesItsDialogOnAnUnknownStatus() throws Exception {
        loggedIn(PHONE);
        // The reply is valid JSON, but its Status value is one the screen does not handle, so it
        // covers the fallback branch.
        answerAllWith("{\"result\":[{\"Status\":\"Busy\"}]}");
        launch(Shop_View_Shop_Details.class);
        waitForProgressClosed();
    }

    @Test
    public void editDetailsLoadsThemAndStoresTheChanges() throws Exception {
        seedShop(PHONE, true, true);
        loggedIn(PHONE);
        Shop_Edit_Details edit = launch(Shop_Edit_Details.class);
        // Seat "2" comes from the seeded details, so waiting on it shows the load has finished
        // before the spinners are read.
        waitUntil("the details", () -> "2".equals(text(edit, R.id.edit_seat)));
        assertEquals("Spa", ((Spinner) edit.findViewById(R.id.edit_spinnerType)).getSelectedItem());
        assertEquals("Monday", ((Spinner) edit.findViewById(R.id.edit_spinnerHoliday)).getSelectedItem());
        assertEquals("09:00 AM", text(edit, R.id.edit_openTime));
        setText(edit, R.id.edit_seat, "6");
        select(edit, R.id.edit_spinnerHoliday, "Tuesday");
        // 22:05 is stored as "10:05 PM".
        pickTime(edit.findViewById(R.id.edit_closeTime), 22, 5);
        // Three days ahead keeps the holiday date in the future whatever day the test runs on.
        java.time.LocalDate day = java.time.LocalDate.now().plusDays(3);
        click(edit, R.id.ETHoliday_Date);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at zero while LocalDate months start at one, so May (5) is
        // passed as 4.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        press(picker);
        // The field shows the date in ISO form, for example 2024-05-20, which is the same text as
        // LocalDate.toString().
        assertEquals(day.toString(), text(edit, R.id.ETHoliday_Date));
        click(edit, R.id.Button_Edit_Details);
        waitForDialog("Shop Details Edited Successfully.");
        JSONObject stored = post(ServerUrls.fetchUrl(), "phone", PHONE, "name", "Glam");
        assertEquals("6", stored.getString("Seat"));
        assertEquals("Tuesday", stored.getString("Holiday"));
        assertEquals("10:05 PM", stored.getString("Close"));
        assertEquals(day.toString(), stored.getString("Holiday_Date"));
        // Type was never touched, so it must keep its seeded value through the edit.
        assertEquals("Spa", stored.getString("Type"));
    }

    @Test
    public void editDetailsWithoutDetailsAsksToAddThemFirst() throws Exception {
        seedShop(PHONE, false, false);
        loggedIn(PHONE);
        Shop_Edit_Details edit = launch(Shop_Edit_Details.class);
        // With no stored details, the load only shows this toast and leaves the form empty, yet
        // the form can still be filled and submitted.
        waitForToast("No Details available");
        select(edit, R.id.edit_spinnerType, "Spa");
        setText(edit, R.id.edit_seat, "2");
        setText(edit, R.id.edit_openTime, "09:00 AM");
        setText(edit, R.id.edit_closeTime, "08:00 PM");
        click(edit, R.id.Button_Edit_Details);
        waitForDialog("Add Shop Details first in the Enter Details Tab and Try again.");
        // A Failed status on the stored details shows the refused edit created no row.
        assertEquals("Failed", storedDetails(PHONE).getString("Status"));
    }

    @Test
    public void loginPasswordChangesOnlyWithTheCurrentOne() throws Exception {
        seedShop(PHONE, true, true);
        loggedIn(PHONE);
        Shop_Change_Password screen = launch(Shop_Change_Password.class);
        setText(screen, R.id.shop_current_password, "9999");
        setText(screen, R.id.shop_new_password, "55555");
        setText(screen, R.id.shop_confirm_password, "55555");
        click(screen, R.id.btn_shop_change_password);
        // The wrong current password is rejected by the server. The current field is cleared, and
        // the old password still logs in.
        press(waitForDialog("Current Password is not matching."));
        assertEquals("", text(screen, R.id.shop_current_password));
        assertTrue(canLogIn(PHONE, "1234"));

        setText(screen, R.id.shop_current_password, "1234");
        setText(screen, R.id.shop_new_password, "55555");
        setText(screen, R.id.shop_confirm_password, "55556");
        click(screen, R.id.btn_shop_change_password);
        // The confirmation mismatch is read right after the click with no wait, so it is an inline
        // field error shown before any request.
        assertEquals("Passwords not matching", ShopAuthTest.error(screen, R.id.layout_shop_confirm_password));
        setText(screen, R.id.shop_confirm_password, "55555");
        click(screen, R.id.btn_shop_change_password);
        waitForDialog("Password Changed Sucessfully.");
        assertTrue(canLogIn(PHONE, "55555"));
        // After the change only the new password logs in.
        assertTrue(!canLogIn(PHONE, "1234"));
    }

    @Test
    public void transactionPasswordChangesWithoutTouchingTheLoginPassword() throws Exception {
        seedShop(PHONE, true, true);
        loggedIn(PHONE);
        // Sets a transaction password by date of birth (s_dob) with no current password, so the
        // screen has a known value to change from.
        assertEquals("Success", status(ApiEndpoints.changeTransactionPasswordUrl(), "shop_name", "Glam",
                "shop_phone", PHONE, "s_dob", "1990-05-17", "new_password", "246810"));
        Shop_Change_Password screen = launch(Shop_Change_Password.class);
        setText(screen, R.id.shop_current_transaction_password, "246810");
        setText(screen, R.id.shop_new_transaction_password, "1357");
        setText(screen, R.id.shop_confirm_transaction_password, "1357");
        click(screen, R.id.btn_shop_change_transaction_password);
        press(waitForDialog("Password Changed Sucessfully."));
        assertEquals("", text(screen, R.id.shop_new_transaction_password));
        // Changing the transaction password leaves the login password unchanged.
        assertTrue(canLogIn(PHONE, "1234"));
        // The old transaction password is now refused. The new one is accepted as current, even
        // when the new value is the same.
        assertEquals("Current Password not matching", status(ApiEndpoints.changeTransactionPasswordUrl(),
                "shop_name", "Glam", "shop_phone", PHONE, "c_password", "246810", "new_password", "0000"));
        assertEquals("Success", status(ApiEndpoints.changeTransactionPasswordUrl(),
                "shop_name", "Glam", "shop_phone", PHONE, "c_password", "1357", "new_password", "1357"));
    }

    @Test
    public void helpAndTermsShowTheShopPages() throws Exception {
        // No login is needed, since the pages are loaded from fixed endpoint URLs.
        Shop_Help help = launch(Shop_Help.class);
        String helpUrl = shadowOf((WebView) help.findViewById(R.id.webViewShopHelp)).getLastLoadedUrl();
        assertEquals(ApiEndpoints.helpUrl(), helpUrl);
        // Fetching the URL the WebView loaded proves the server really serves a page with the
        // expected heading, not only that the URL matches.
        assertTrue(new String(get(helpUrl), "UTF-8").contains("Help for Shops"));
        Shop_Terms_and_Conditions terms = launch(Shop_Terms_and_Conditions.class);
        String termsUrl = shadowOf((WebView) terms.findViewById(R.id.webViewShopTerms)).getLastLoadedUrl();
        assertEquals(ApiEndpoints.shopTermsUrl(), termsUrl);
        assertTrue(new String(get(termsUrl), "UTF-8").contains("Terms and Conditions for Shops"));
    }
}
