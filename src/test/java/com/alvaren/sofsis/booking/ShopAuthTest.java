/*
 * Exercises shop sign-up, login routing, the details and services steps, and the forgot-password
 * flow against the test server. Static helpers post raw form-encoded requests to the app's own
 * endpoint URLs, so server state can be seeded and checked without the UI. seedShop creates a shop
 * with or without details and a service, and loggedIn writes the preferences a login leaves. The
 * tests then drive screens and assert both what they show and what the server stored. The static
 * helpers are also called from another test class.
 */
package com.alvaren.sofsis.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/** Shop sign-up (both steps, with the map), login routing, completing details and services, forgot password. */
public class ShopAuthTest extends ServerTestBase {

    /**
     * Tests needing more than one shop use other phones so each seeded shop stays separate.
     */
    static final String PHONE = "9876500001";

    // ---- helpers shared with ShopProfileTest ------------------------------------------------------

    /** Posts a form to the stand-in as the app does and returns the reply's first row. */
    static JSONObject post(String url, String... kv) {
        // The pairs are joined as key=value with "&", only values URL-encoded, so ("n","a b")
        // becomes "n=a+b". kv must have an even length or kv[i + 1] throws. Unlike the account
        // test's post, this returns the first result element. Any failure is rethrown as an
        // AssertionError, so callers need no throws clause.
        try {
            StringBuilder data = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2)
                data.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            URLConnection c = new URL(url).openConnection();
            // setDoOutput(true) makes an HTTP connection send a POST with the body written below.
            c.setDoOutput(true);
            OutputStreamWriter w = new OutputStreamWriter(c.getOutputStream());
            w.write(data.toString());
            w.flush();
            // Only the first line is read, so the reply must be JSON on a single line.
            String line = new BufferedReader(new InputStreamReader(c.getInputStream())).readLine();
            return new JSONObject(line).getJSONArray("result").getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String status(String url, String... kv) {
        // optString yields "" when "Status" is missing, so a reply without a status compares
        // unequal to any expected status instead of throwing.
        return post(url, kv).optString("Status");
    }

    /** Registers a shop on the stand-in (password 1234), optionally with details and one service. */
    static void seedShop(String phone, boolean details, boolean service) throws Exception {
        // The registration token must be fetched first and passed back as shop_token.
        String token = post(StringKeys.getShopRegistrationTokenUrl()).getString("SRegToken");
        assertEquals("Success", status(StringKeys.getShopRegistrationUrl(), "shop_token", token, "shop_name", "Glam",
                "shop_phone", phone, "shop_password", "1234", "shop_latitude", "12.97", "shop_longitude", "77.59",
                "shop_address", "MG Road", "shop_pincode", "560001", "shop_state", "Karnataka"));
        // Details and a service are each optional; which of them exist decides where login sends
        // the shop.
        if (details) assertEquals("Success", status(ApiEndpoints.shopRegistrationDetailsUrl(), "s_name", "Glam",
                "s_phone", phone, "s_type", "Spa", "s_holiday", "Monday", "s_open", "09:00 AM", "s_close", "08:00 PM",
                "s_seat", "2"));
        if (service) assertEquals("Success", status(ApiEndpoints.addServiceUrl(), "s_name", "Glam", "s_phone", phone,
                "s_item_name", "Haircut", "s_item_time", "30", "s_item_rate", "150"));
    }

    /** Stores what Shop_Login writes for the seeded shop. */
    static void loggedIn(String phone) {
        // Leaves out SPassword and uses a fixed registration date, so screens that need only the
        // name, phone and location can open as this shop.
        context().getSharedPreferences("Shop_Login_Details", Context.MODE_PRIVATE).edit().putString("SName", "Glam")
                .putString("SPhone", phone).putString("SLatitude", "12.97")
                .putString("SLongitude", "77.59").putString("SAddress", "MG Road").putString("SPinCode", "560001")
                .putString("SRegDate", "2024-01-01").commit();
    }

    static boolean canLogIn(String phone, String password) {
        return "Success".equals(status(ApiEndpoints.shopLoginUrl(), "s_phone", phone, "s_password", password));
    }

    static void clickText(Activity activity, String text) {
        // clickText fails the test when no button with exactly that text is on screen.
        View button = find(activity.getWindow().getDecorView(), text);
        assertTrue("no button " + text, button != null);
        button.performClick();
        idle();
    }

    /**
     * Searches depth-first and returns the first Button whose text matches exactly, or null. Other
     * view types with matching text are skipped.
     */
    static View find(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static void select(Activity activity, int spinner, String item) {
        pick(activity.findViewById(spinner), item);
    }

    static void pick(Spinner s, String item) {
        // No break, so the last matching position wins. If nothing matches, the selection is left
        // unchanged and the assertion fails.
        for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).toString().equals(item)) s.setSelection(i);
        assertEquals(item, s.getSelectedItem().toString());
    }

    /** Presses OK on a support or platform (picker) dialog. */
    static void press(android.app.Dialog d) {
        int ok = DialogInterface.BUTTON_POSITIVE;
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(ok) : ((android.app.AlertDialog) d).getButton(ok)).performClick();
        idle();
    }

    static String error(Activity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        // Converted to String so it compares directly with literals; null when no error is shown.
        return error == null ? null : error.toString();
    }

    static boolean shows(Activity activity, String text) {
        return viewHasText(activity.getWindow().getDecorView(), text);
    }

    /** Sets a time through the screen's time picker, as the user does. */
    static void pickTime(View field, int hour, int minute) {
        field.performClick();
        idle();
        // Assumes the click opened a time picker as the latest dialog; the cast fails otherwise.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        press(picker);
    }

    /**
     * Picking 9:30 and 19:00 is stored by the screen as "09:30 AM" and "07:00 PM", as the details
     * test checks.
     */
    static void fillDetails(Activity screen) {
        select(screen, R.id.SpinnerType, "Spa");
        select(screen, R.id.SpinnerHoliday, "Sunday");
        setText(screen, R.id.ETseat, "3");
        pickTime(screen.findViewById(R.id.ETopenTime), 9, 30);
        pickTime(screen.findViewById(R.id.ETcloseTime), 19, 0);
    }

    static JSONObject storedDetails(String phone) {
        return post(ApiEndpoints.getLoadDetailsUrl(), "phone", phone, "name", "Glam");
    }

    /** The registration form filled in, with a location saved as MapsActivity saves it. */
    static ShopRegistration registrationForm(String phone) {
        // setup runs the form once with no saved location. The preferences are then written, and
        // the pause-to-resume cycle imitates returning from the map, so the form picks up the
        // saved location as it does after MapsActivity.
        ActivityController<ShopRegistration> reg = Robolectric.buildActivity(ShopRegistration.class).setup();
        context().getSharedPreferences("Shop_Location", Context.MODE_PRIVATE).edit().putString("Latitude", "12.97")
                .putString("Longitude", "77.59").commit();
        reg.pause().stop().restart().start().resume();
        return fill(reg.get(), phone);
    }

    static ShopRegistration fill(ShopRegistration form, String phone) {
        setText(form, R.id.sname, "Glam Studio");
        setText(form, R.id.sphone, phone);
        setText(form, R.id.sAddress, "MG Road");
        setText(form, R.id.sPincode, "560001");
        select(form, R.id.spinnerState, "Karnataka");
        ((CheckBox) form.findViewById(R.id.checkboxShopTerms)).setChecked(true);
        return form;
    }

    static Activity logIn(String phone, String password) {
        Shop_Login login = launch(Shop_Login.class);
        setText(login, R.id.shop_phone, phone);
        setText(login, R.id.shop_password, password);
        clickText(login, "Login");
        return login;
    }

    static String pref(String file, String key) {
        // Returns null for a missing key, so tests can assert that nothing was stored.
        return context().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    // ---- jobs ---------------------------------------------------------------------------------

    @Test
    public void registerTakesTheMapLocationAndStoresTheShopWithTheGeneratedPassword() throws Exception {
        ActivityController<ShopRegistration> reg = Robolectric.buildActivity(ShopRegistration.class).setup();
        ShopRegistration form = fill(reg.get(), PHONE);
        click(form, R.id.sloc);
        // The map is opened with the intent the form started, as a tap on the location field does.
        MapsActivity map = launch(MapsActivity.class, waitForStarted(form));
        map.getSupportFragmentManager().findFragmentById(R.id.map).getView().performClick();
        click(map, R.id.buttonSave);
        waitForToast("Location Saved. Press Back button to continue Registration.");
        click(map, R.id.buttonBack);
        reg.pause().stop().restart().start().resume();
        idle();
        // The field shows latitude and longitude joined by " , ", and the same latitude is passed
        // on as the Shop_Latitude extra.
        assertEquals("28.6139 , 77.209", ((TextView) form.findViewById(R.id.sloc)).getText().toString());

        clickText(form, "Register");
        press(waitForDialog("Registration Successful. Password Send to your Mobile number"));
        Intent next = waitForStarted(form);
        assertEquals(Shop_Registration_Details.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("Shop_Phone"));
        assertEquals("28.6139", next.getStringExtra("Shop_Latitude"));
        assertEquals("Success", pref("ShopRegistration", "ShopRegister"));
        String sms = server.lastMessage(PHONE);
        // The password is taken as the message's last four characters.
        String password = sms.substring(sms.length() - 4);
        assertTrue(canLogIn(PHONE, password));
        // The login reply carries the stored name and coordinates, proving the map location
        // reached the server.
        JSONObject login = post(ApiEndpoints.shopLoginUrl(), "s_phone", PHONE, "s_password", password);
        assertEquals("Glam Studio", login.getString("ShopName"));
        assertEquals("28.6139", login.getString("Latitude"));
        assertEquals("77.209", login.getString("Longitude"));
    }

    @Test
    public void registrationRefusesAPhoneAlreadyRegistered() throws Exception {
        // The existing shop keeps its name and password, so the refused registration overwrote
        // nothing.
        seedShop(PHONE, false, false);
        ShopRegistration form = registrationForm(PHONE);
        clickText(form, "Register");
        waitUntil("the refusal", () -> shows(form, "Mobile Number already Exist."));
        assertTrue(canLogIn(PHONE, "1234"));
        assertEquals("Glam", post(ApiEndpoints.shopLoginUrl(), "s_phone", PHONE, "s_password", "1234").getString("ShopName"));
    }

    @Test
    public void registrationSendsNothingUntilTheFormIsComplete() throws Exception {
        // Three refusals before anything is sent: an invalid phone, a five-digit pincode, then
        // unchecked terms. No message was texted and login still fails.
        ShopRegistration form = registrationForm("5876500001");
        clickText(form, "Register");
        assertEquals("Invalid Mobile Number", error(form, R.id.shop_reg_phone));
        setText(form, R.id.sphone, PHONE);
        setText(form, R.id.sPincode, "56001");
        clickText(form, "Register");
        assertEquals("Enter valid Pincode", error(form, R.id.shop_reg_pincode));
        setText(form, R.id.sPincode, "560001");
        ((CheckBox) form.findViewById(R.id.checkboxShopTerms)).setChecked(false);
        clickText(form, "Register");
        waitForDialog("Agree Terms and Conditions to Continue Registration");
        assertEquals(null, server.lastMessage(PHONE));
        assertEquals("Login Failed", status(ApiEndpoints.shopLoginUrl(), "s_phone", PHONE, "s_password", "1234"));
    }

    @Test
    public void mapSavesTheLastKnownLocationAndNothingBeforeALocationIsChosen() {
        MapsActivity map = launch(MapsActivity.class);
        // Saving before any location exists shows a toast and writes no Latitude.
        click(map, R.id.buttonSave);
        waitForToast("Select your Shop Location and Try again.");
        assertEquals(null, pref("Shop_Location", "Latitude"));

        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        // With the permission granted and a simulated fix, a freshly launched map saves that last
        // known position without any tap.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        map = launch(MapsActivity.class);
        click(map, R.id.buttonSave);
        waitForToast("Location Saved. Press Back button to continue Registration.");
        assertEquals("12.9716", pref("Shop_Location", "Latitude"));
        assertEquals("77.5946", pref("Shop_Location", "Longitude"));
    }

    @Test
    public void mapSavesTheLongPressedPlace() {
        MapsActivity map = launch(MapsActivity.class);
        View view = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long now = android.os.SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, and the looper is advanced one second with no ACTION_UP, so
        // the press is held long enough to count as a long press.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 40, 60, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        click(map, R.id.buttonSave);
        waitForToast("Location Saved. Press Back button to continue Registration.");
        assertTrue(pref("Shop_Location", "Latitude").length() > 0);
    }

    @Test
    public void mapTypeListSelectsTheTypeItNames() {
        MapsActivity map = launch(MapsActivity.class);
        // Each pass selects a type, then reopens the list to check that it is marked; the loop
        // ends by restoring Normal.
        for (String type : new String[]{"Satellite", "Terrain", "Hybrid", "Normal"}) {
            click(map, R.id.BtnMapType);
            ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            int at = -1;
            for (int i = 0; i < list.getCount(); i++) if (type.equals(list.getItemAtPosition(i).toString())) at = i;
            list.performItemClick(list.getChildAt(at), at, at);
            idle();
            click(map, R.id.BtnMapType);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            list = dialog.getListView();
            assertEquals(type, list.getItemAtPosition(list.getCheckedItemPosition()).toString());
            dialog.dismiss();
        }
    }

    @Test
    public void registrationDetailsAreStoredOnceThenLoginOpens() throws Exception {
        // The second save, with 5 seats, still leads to login, but the stored seat count stays 3,
        // so the details are written only once.
        seedShop(PHONE, false, false);
        Intent intent = new Intent(context(), Shop_Registration_Details.class).putExtra("Shop_Name", "Glam")
                .putExtra("Shop_Phone", PHONE).putExtra("Shop_Latitude", "12.97").putExtra("Shop_Longitude", "77.59")
                .putExtra("Shop_Address", "MG Road").putExtra("Shop_Pincode", "560001");
        Shop_Registration_Details step2 = launch(Shop_Registration_Details.class, intent);
        fillDetails(step2);
        click(step2, R.id.Btn_save_details);
        assertStarted(step2, Shop_Login.class);
        JSONObject stored = storedDetails(PHONE);
        assertEquals("Spa", stored.getString("Type"));
        assertEquals("Sunday", stored.getString("Holiday"));
        assertEquals("09:30 AM", stored.getString("Open"));
        assertEquals("07:00 PM", stored.getString("Close"));
        assertEquals("3", stored.getString("Seat"));

        step2 = launch(Shop_Registration_Details.class, intent);
        fillDetails(step2);
        setText(step2, R.id.ETseat, "5");
        click(step2, R.id.Btn_save_details);
        assertStarted(step2, Shop_Login.class);
        assertEquals("3", storedDetails(PHONE).getString("Seat"));
    }

    @Test
    public void loginStoresTheShopAndOpensHomeOrWhatTheShopStillLacks() throws Exception {
        seedShop(PHONE, false, false);
        assertStarted(logIn(PHONE, "1234"), EnterShopDetails.class);
        String[] stored = {"Glam", PHONE, null, "12.97", "77.59", "MG Road", "560001", java.time.LocalDate.now().toString()};
        String[] keys = {"SName", "SPhone", "SPassword", "SLatitude", "SLongitude", "SAddress", "SPinCode", "SRegDate"};
        for (int i = 0; i < keys.length; i++) assertEquals(stored[i], pref("Shop_Login_Details", keys[i]));

        seedShop("9876500002", true, false);
        assertStarted(logIn("9876500002", "1234"), EnterShopServices.class);
        seedShop("9876500003", true, true);
        assertStarted(logIn("9876500003", "1234"), Shop_Home.class);
    }

    @Test
    public void loginWithAWrongPasswordIsRefused() throws Exception {
        seedShop(PHONE, true, true);
        Activity login = logIn(PHONE, "4321");
        waitUntil("the refusal", () -> shows(login, "Invalid Phone Or Password"));
        // A refused login starts no activity and writes no login preferences.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertEquals(null, pref("Shop_Login_Details", "SPhone"));
    }

    @Test
    public void signUpScreensCloseTheirDialogOnAReplyWithoutAStatus() throws Exception {
        // Every request, including the token request, gets a row with a token but no "Status".
        // Each sign-up screen must still close its progress dialog.
        answerAllWith("{\"result\":[{\"SRegToken\":\"t\"}]}");
        clickText(registrationForm(PHONE), "Register");
        waitForProgressClosed();
        logIn(PHONE, "1234");
        waitForProgressClosed();
        Shop_ForgetPassword forgot = launch(Shop_ForgetPassword.class);
        setText(forgot, R.id.shopmob, PHONE);
        clickText(forgot, "Send");
        waitForProgressClosed();
        Shop_Registration_Details step2 = launch(Shop_Registration_Details.class, new Intent(context(),
                Shop_Registration_Details.class).putExtra("Shop_Name", "Glam").putExtra("Shop_Phone", PHONE)
                .putExtra("Shop_Latitude", "12.97").putExtra("Shop_Longitude", "77.59")
                .putExtra("Shop_Address", "MG Road").putExtra("Shop_Pincode", "560001"));
        fillDetails(step2);
        click(step2, R.id.Btn_save_details);
        waitForProgressClosed();
        loggedIn(PHONE);
        EnterShopDetails details = launch(EnterShopDetails.class);
        fillDetails(details);
        click(details, R.id.Btn_save_details);
        waitForProgressClosed();
        EnterShopServices services = launch(EnterShopServices.class);
        setText(services, R.id.input_item_name, "Haircut");
        setText(services, R.id.input_item_time, "30");
        setText(services, R.id.input_item_rate, "150");
        click(services, R.id.btn_save);
        waitForProgressClosed();
    }

    @Test
    public void detailsThenFirstServiceAfterLoginLeadHome() throws Exception {
        seedShop(PHONE, false, false);
        loggedIn(PHONE);
        EnterShopDetails details = launch(EnterShopDetails.class);
        fillDetails(details);
        click(details, R.id.Btn_save_details);
        assertStarted(details, EnterShopServices.class);
        assertEquals("Spa", storedDetails(PHONE).getString("Type"));

        EnterShopServices services = launch(EnterShopServices.class);
        setText(services, R.id.input_item_name, "Haircut");
        setText(services, R.id.input_item_time, "30");
        setText(services, R.id.input_item_rate, "150");
        click(services, R.id.btn_save);
        press(waitForDialog("Service Added Succesfully."));
        assertStarted(services, Shop_Home.class);
        JSONObject item = post(ApiEndpoints.getItemsUrl(), "name", "Glam", "phone", PHONE);
        assertEquals("Haircut", item.getString("Item"));
        assertEquals("30", item.getString("Time"));
        assertEquals("150", item.getString("Rate"));
    }

    @Test
    public void forgotPasswordStoresTheTextedPasswordOnceADay() throws Exception {
        seedShop(PHONE, true, true);
        Shop_Login login = launch(Shop_Login.class);
        click(login, R.id.shop_forget);
        Shop_ForgetPassword forgot = launch(Shop_ForgetPassword.class, waitForStarted(login));
        setText(forgot, R.id.shopmob, PHONE);
        clickText(forgot, "Send");
        waitForToast("Password send to your mobile number");
        assertTrue(forgot.isFinishing());
        String sms = server.lastMessage(PHONE);
        String password = sms.substring(sms.length() - 4);
        assertTrue(canLogIn(PHONE, password));

        Shop_ForgetPassword again = launch(Shop_ForgetPassword.class);
        setText(again, R.id.shopmob, PHONE);
        clickText(again, "Send");
        waitForDialog("You already Send a forgot password request today. try again after 24 hours");
        assertTrue(canLogIn(PHONE, password));
    }

    @Test
    public void forgotPasswordForAnUnknownPhoneIsRefused() {
        // An unknown phone gets a toast and the screen stays open, unlike the success path, which
        // finishes it.
        Shop_ForgetPassword forgot = launch(Shop_ForgetPassword.class);
        setText(forgot, R.id.shopmob, PHONE);
        clickText(forgot, "Send");
        waitForToast("Phone number not exist !");
        assertTrue(!forgot.isFinishing());
    }
}
