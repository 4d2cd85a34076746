/*
 * Covers the customer home screen, finding shops by type and distance or by name, the all-shops
 * list, a shop's details, and favourites, against the local server. A @Before step registers and
 * logs in a customer and puts the device at LAT, LON with GPS on; each test then registers the
 * shops it needs over HTTP with shop, and sometimes adds a picture with logo or wallet credit with
 * topUp. Screens are driven through their views, list rows are built from adapters, and started
 * intents are launched as the app would, so their extras carry over. Results are checked on screen
 * and, for favourites, on the server too.
 */
package com.alvaren.sofsis.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvaren.sofsis.account.Account_Home;
import com.alvaren.sofsis.account.Customer_Account_Home;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Customer home, finding shops (near, by name, all), a shop's details and favourites. */
public class CustomerShopsTest extends ServerTestBase {

    /**
     * The customer seeded before each test; wallet, balance and favourite requests all use this
     * name and phone.
     */
    private static final String NAME = "Asha Rao", PHONE = "9876543210";
    // The customer stands at HOME; NEAR is about 1 km away, FAR about 22 km, LADIES about 1 km.
    private static final double LAT = 12.9716, LON = 77.5946;
    /**
     * Each shop array holds name, phone, type, latitude, longitude and address at indexes 0 to 5.
     * NEAR is 0.009° of latitude north, about 0.009 × 111 ≈ 1.0 km; FAR is 0.2° north, about 22
     * km; LADIES is 0.009° of longitude east, about 1.0 × cos 13° ≈ 0.97 km, but of another type.
     */
    private static final String[] NEAR = {"Glam Studio", "9123456780", "Gents Salon", "12.9806", "77.5946", "MG Road"};
    private static final String[] FAR = {"Style Point", "9123456781", "Gents Salon", "13.1716", "77.5946", "Yelahanka"};
    private static final String[] LADIES = {"Rose Parlour", "9123456782", "Ladies Salon", "12.9716", "77.6036", "Church St"};

    /**
     * Both keys and values are URL-encoded, so ("a b","1") gives a+b=1; arguments come in key,
     * value pairs.
     */
    private static String form(String... kv) throws Exception {
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            data.append(i > 0 ? "&" : "").append(URLEncoder.encode(kv[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        return data.toString();
    }

    /** POSTs a body to the stand-in and returns the first reply element. */
    private static JSONObject post(String path, String type, byte[] body) throws Exception {
        // Always a POST, even with an empty body, because output is turned on. Form posts pass a
        // null type and set no Content-Type header themselves; multipart posts pass their boundary
        // in it.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089" + path).openConnection();
        c.setDoOutput(true);
        if (type != null) c.setRequestProperty("Content-Type", type);
        try (OutputStream w = c.getOutputStream()) {
            w.write(body);
        }
        // Reads one line only, so the reply's JSON must be on a single line; the result is element
        // 0 of its "result" array.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
            return new JSONObject(r.readLine()).getJSONArray("result").getJSONObject(0);
        }
    }

    private static JSONObject post(String path, String... kv) throws Exception {
        return post(path, null, form(kv).getBytes("UTF-8"));
    }

    /** Registers a shop at its place, enters its details (holiday Sunday, 09:00 AM to 08:00 PM, 3 seats) and a service. */
    private static void shop(String[] s) throws Exception {
        // Setup runs as a chain: a token that registration consumes, registration with place and
        // password, the shop's details, then one Hair Cut service of 30 minutes at 150. s[3] and
        // s[4] are the position the near-shops search measures from.
        String token = post("/StringKeys/getShopRegistrationTokenUrl").getString("SRegToken");
        assertEquals("Success", post("/StringKeys/getShopRegistrationUrl", "shop_token", token, "shop_name", s[0],
                "shop_phone", s[1], "shop_password", "5678", "shop_latitude", s[3], "shop_longitude", s[4],
                "shop_address", s[5], "shop_pincode", "560001").getString("Status"));
        assertEquals("Success", post("/ApiEndpoints/shopRegistrationDetailsUrl", "s_name", s[0], "s_phone", s[1],
                "s_type", s[2], "s_holiday", "Sunday", "s_open", "09:00 AM", "s_close", "08:00 PM", "s_seat", "3")
                .getString("Status"));
        assertEquals("Success", post("/ApiEndpoints/addServiceUrl", "s_name", s[0], "s_phone", s[1],
                "s_item_name", "Hair Cut", "s_item_time", "30", "s_item_rate", "150").getString("Status"));
    }

    /** Uploads a 40x20 PNG as the shop's picture, as the shop's logo screen does (multipart). */
    private static void logo(String[] s) throws Exception {
        // A blank 40×20 RGB image encoded as PNG is enough for the details screen to obtain a
        // drawable.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Each part starts with "--" and the boundary, then its headers and a blank line, and its
        // content ends with CRLF; the body closes with the boundary followed by "--". This
        // boundary must equal the one sent in the Content-Type header.
        String b = "----standinTest";
        for (String[] f : new String[][]{{"shop_name", s[0]}, {"shop_phone", s[1]}})
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"logo.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
        body.write(png.toByteArray());
        body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        assertEquals("Success", post("/ApiEndpoints/getSaveDetailsUrl", "multipart/form-data; boundary=" + b,
                body.toByteArray()).getString("Status"));
    }

    /** Shop NEAR buys credits and tops up the customer's wallet with the amount. */
    private static void topUp(String amount) throws Exception {
        // NEAR first sets its transaction password to 4321, which both recharge calls send as
        // r_tpassword, and is credited the amount so it can fund the top-up. The same fields then
        // go to two endpoints, each expecting its own success status.
        post("/ApiEndpoints/changeTransactionPasswordUrl", "shop_phone", NEAR[1], "shop_name", NEAR[0],
                "new_password", "4321", "s_dob", "1990-01-01");
        post("/admin/creditShop", "phone", NEAR[1], "amount", amount);
        String[] recharge = {"r_cphone", PHONE, "r_amount", amount, "r_sname", NEAR[0], "r_sphone", NEAR[1],
                "r_recharge_id", "RE10000001", "r_tpassword", "4321"};
        assertEquals("Success", post("/ApiEndpoints/rechargeCustomerUrl", recharge).getString("Status"));
        assertEquals("Recharge Success", post("/ApiEndpoints/advancePaymentUrl", recharge).getString("Status"));
    }

    /** A registered, logged-in customer standing at LAT, LON with location allowed. */
    @Before
    public void seed() throws Exception {
        // Registers the customer over HTTP and writes the login preferences holding the current
        // customer's name and phone, so every test starts logged in without using the login
        // screen.
        String token = post("/ApiEndpoints/getRegTokenUrl").getString("CRegToken");
        assertEquals("Success", post("/ApiEndpoints/getCustomerRegistrationUrl", "customer_token", token,
                "customer_name", NAME, "customer_email", "asha@example.com", "customer_phone", PHONE,
                "customer_password", "1234").getString("Status"));
        context().getSharedPreferences("Customer_Login_Details", Context.MODE_PRIVATE).edit()
                .putString("CName", NAME).putString("CPhone", PHONE).putString("CRegDate", "2024-01-05").commit();
        // Both location permissions are granted and only GPS is enabled, with a last known fix at
        // LAT, LON, so screens get a position at once; tests needing another setup change the
        // providers themselves.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LON);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Waits for the list's adapter to hold n rows. */
    private static ListView list(Activity a, int listId, int n) {
        // Waits for exactly n rows, so an extra or missing shop makes the wait fail rather than
        // pass on a partial list.
        ListView list = (ListView) a.findViewById(listId);
        waitUntil(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        return list;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view for the position from the adapter, with no old view to reuse.
        return list.getAdapter().getView(position, null, list);
    }

    /** Opens the screen the given intent names, as the app started it. */
    private static <T extends Activity> T open(Class<T> type, Intent started) {
        // Checks that the intent names the expected screen, then launches with it so the extras
        // the previous screen set are present.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return launch(type, started);
    }

    /**
     * Waits for a support-library alert dialog with the text, taps the chosen button and idles so
     * the outcome can be checked.
     */
    private static void press(String dialogText, int button) {
        ((AlertDialog) waitForDialog(dialogText)).getButton(button).performClick();
        idle();
    }

    private static void assertSnackbar(Activity a, String text) {
        // The snackbar's text view is looked up by the design library's id and polled, since it
        // appears only after the screen's own check or the server's reply.
        waitUntil("snackbar " + text, () -> {
            TextView t = (TextView) a.findViewById(android.support.design.R.id.snackbar_text);
            return t != null && t.getText().toString().equals(text);
        });
    }

    private static void choose(Activity a, int spinnerId, String item) {
        // Selects the item whose value equals the text; if none does, the assertion on the
        // selected item fails here rather than later on a wrong search.
        Spinner s = (Spinner) a.findViewById(spinnerId);
        for (int i = 0; i < s.getCount(); i++) if (item.equals(s.getItemAtPosition(i))) s.setSelection(i);
        assertEquals(item, s.getSelectedItem());
    }

    private static Customer_Near_Shops nearShops(String type, String km) {
        // Fills the find screen's type and distance spinners, taps continue and opens the list
        // screen with the intent it started, which carries the search choices.
        Customer_Shop_Distance find = launch(Customer_Shop_Distance.class);
        choose(find, R.id.spinnerUserType, type);
        choose(find, R.id.spinnerDistance, km);
        click(find, R.id.btn_continue);
        return open(Customer_Near_Shops.class, waitForStarted(find));
    }

    private static Customer_Near_Shops searchShops(String name) {
        // Searching by name uses the text field and the search button instead of the spinners.
        Customer_Shop_Distance find = launch(Customer_Shop_Distance.class);
        setText(find, R.id.ShopNameSearch, name);
        click(find, R.id.btn_search);
        return open(Customer_Near_Shops.class, waitForStarted(find));
    }

    private static void assertShopRow(View row, String[] s) {
        // Compares name, type and address, indexes 0, 2 and 5 of the shop array.
        assertEquals(Arrays.asList(s[0], s[2], s[5]), Arrays.asList(text(row, R.id.s_near_Title), text(row, R.id.s_near_Type),
                text(row, R.id.s_near_Address)));
    }

    // ---- 1. Home --------------------------------------------------------------------------------

    @Test
    public void homeShowsTheWalletBalanceAndOpensItsScreens() throws Exception {
        // A 250 top-up shows as 250.00 on home. The loops then check every target: app screens by
        // class, and the website, email and call items by intent action, since those start outside
        // the app.
        shop(NEAR);
        topUp("250");

        Customer_Home_Screen home = launch(Customer_Home_Screen.class);
        waitUntil("balance", () -> "250.00".equals(text(home.getWindow().getDecorView(), R.id.customer_home_balance)));

        // Paired by index with opened; both btn_book_shops and the floating button open the help
        // screen.
        int[] buttons = {R.id.btn_near, R.id.btn_view_booking, R.id.btn_favourite, R.id.btn_book_shops,
                R.id.btn_my_Account, R.id.btn_customer_account, R.id.fab};
        Class<?>[] opened = {Customer_Shop_Distance.class, Customer_View_Booking.class, Customer_Favourite_Shop.class,
                Customer_Help.class, Account_Home.class, Customer_Account_Home.class, Customer_Help.class};
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            assertStarted(home, opened[i]);
        }
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_near_shops, R.id.nav_shops, R.id.nav_favourite, R.id.nav_view_bookings,
                R.id.nav_account, R.id.nav_book_history, R.id.nav_customer_help, R.id.nav_website, R.id.nav_email,
                R.id.nav_call_admin};
        // Short class names start with a dot for screens in the app's own package and are full
        // names for the account package; intents without a component are recorded by their action.
        List<String> drawn = new ArrayList<>();
        for (int item : items) {
            assertTrue(nav.getMenu().performIdentifierAction(item, 0));
            Intent i = waitForStarted(home);
            drawn.add(i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction());
        }
        assertEquals(Arrays.asList(".Customer_Shop_Distance", ".Customer_View_Shops", ".Customer_Favourite_Shop",
                ".Customer_View_Booking", "com.alvaren.sofsis.account.Account_Home",
                "com.alvaren.sofsis.account.Customer_Account_Home", ".Customer_Help", Intent.ACTION_VIEW,
                Intent.ACTION_CHOOSER, Intent.ACTION_DIAL), drawn);
        // The options menu is checked as well: its help item opens the help screen and its share
        // item starts a chooser.
        shadowOf(home).clickMenuItem(R.id.action_customer_help);
        assertStarted(home, Customer_Help.class);
        shadowOf(home).clickMenuItem(R.id.customer_share);
        assertEquals(Intent.ACTION_CHOOSER, waitForStarted(home).getAction());
    }

    @Test
    public void homeReloadsTheBalanceOnReturnAndAnUnknownCustomerGetsAnError() throws Exception {
        // Built with a controller so the same instance can go through its lifecycle: a new
        // customer starts at 0.00, and after a 75 top-up the stop, restart and resume must reload
        // the balance and show 75.00.
        ActivityController<Customer_Home_Screen> c = Robolectric.buildActivity(Customer_Home_Screen.class).setup();
        waitUntil("balance", () -> "0.00".equals(text(c.get().getWindow().getDecorView(), R.id.customer_home_balance)));
        shop(NEAR);
        topUp("75");
        c.pause().stop().restart().start().resume();
        waitUntil("new balance", () -> "75.00".equals(text(c.get().getWindow().getDecorView(), R.id.customer_home_balance)));

        // A phone the server doesn't know makes the balance request fail, which shows an Error
        // snackbar and leaves the balance blank.
        context().getSharedPreferences("Customer_Login_Details", Context.MODE_PRIVATE).edit()
                .putString("CPhone", "9000000000").commit();
        Customer_Home_Screen stranger = launch(Customer_Home_Screen.class);
        assertSnackbar(stranger, "Error");
        assertEquals("", text(stranger.getWindow().getDecorView(), R.id.customer_home_balance));
    }

    // ---- 2. Near shops and search by name -------------------------------------------------------

    @Test
    public void nearShopsListsShopsOfTheTypeWithinTheDistanceNearestFirst() throws Exception {
        // FAR is registered first, so NEAR leading at 50 km shows the list is sorted by distance,
        // not by insertion. At 5 km only NEAR, about 1 km away, qualifies; FAR at about 22 km is
        // too far and LADIES is the wrong type.
        shop(FAR);
        shop(NEAR);
        shop(LADIES);
        ListView five = list(nearShops("Gents Salon", "5"), R.id.shop_near_list_view, 1);
        assertShopRow(row(five, 0), NEAR);
        ListView fifty = list(nearShops("Gents Salon", "50"), R.id.shop_near_list_view, 2);
        assertShopRow(row(fifty, 0), NEAR);
        assertShopRow(row(fifty, 1), FAR);
    }

    @Test
    public void searchListsShopsWhoseNameHoldsTheText() throws Exception {
        // The lower-case text "glam" finds "Glam Studio", so matching ignores case, while FAR's
        // name doesn't contain it.
        shop(NEAR);
        shop(FAR);
        ListView found = list(searchShops("glam"), R.id.shop_near_list_view, 1);
        assertShopRow(row(found, 0), NEAR);
    }

    @Test
    public void findShopsWantsAChoiceAndNoShopFoundClosesTheList() throws Exception {
        // Each control is validated in turn: continue without a type, then without a distance,
        // then search without a name, each stopping with a snackbar and starting no screen.
        Customer_Shop_Distance find = launch(Customer_Shop_Distance.class);
        click(find, R.id.btn_continue);
        assertSnackbar(find, "Select Type");
        choose(find, R.id.spinnerUserType, "Spa");
        click(find, R.id.btn_continue);
        assertSnackbar(find, "Select Distance");
        click(find, R.id.btn_search);
        assertSnackbar(find, "Enter Shop Name");
        assertNull(shadowOf(find).getNextStartedActivity());

        // With only a Gents Salon registered, a Spa search and an unknown name both find nothing;
        // the dialog's negative button only closes the list, while its positive button closes it
        // and also starts a chooser.
        shop(NEAR);
        Customer_Near_Shops none = nearShops("Spa", "50");
        press("No Shops Available !", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(none.isFinishing());
        Customer_Near_Shops nameless = searchShops("Orchid");
        press("No Shops Available !", DialogInterface.BUTTON_POSITIVE);
        assertTrue(nameless.isFinishing());
        assertEquals(Intent.ACTION_CHOOSER, waitForStarted(nameless).getAction());
    }

    @Test
    public void withoutALocationFixTheSettingsAreOfferedAndNoShopsAreSought() throws Exception {
        shop(NEAR);
        // With GPS off the find screen asks with a framework AlertDialog, hence the different
        // cast; its positive button opens location settings, and searching again shows the same
        // dialog.
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Customer_Shop_Distance find = launch(Customer_Shop_Distance.class);
        ((android.app.AlertDialog) waitForDialog("Location is not enabled")).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, waitForStarted(find).getAction());
        nearShops("Gents Salon", "50");
        waitForDialog("Location is not enabled");
        // With GPS on but no last known fix there is no position, so no search starts and no
        // loading dialog is ever shown.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        nearShops("Gents Salon", "50");
        idle();
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
    }

    @Test
    public void theLocationUpdatesStopWithTheFirstFix() {
        // Enabling the network provider lets the home screen register for updates; one simulated
        // fix must make it unregister, leaving no listeners behind.
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        launch(Customer_Home_Screen.class);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        shadowOf(lm).simulateLocation(fix);
        idle();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    // ---- 3. All shops, 4. shop details --------------------------------------------------------

    @Test
    public void allShopsListsEveryShopAndARowOpensItsDetails() throws Exception {
        // NEAR is registered first, so LADIES is row 1; clicking it starts the details screen with
        // every shop field as a string extra, the coordinates included.
        shop(NEAR);
        shop(LADIES);
        Customer_View_Shops shops = launch(Customer_View_Shops.class);
        ListView list = list(shops, R.id.shop_list_view, 2);
        View ladies = row(list, 1);
        assertEquals(Arrays.asList(LADIES[0], LADIES[2], LADIES[5]),
                Arrays.asList(text(ladies, R.id.s_Title), text(ladies, R.id.s_Type), text(ladies, R.id.s_Address)));
        ladies.performClick();
        Intent details = waitForStarted(shops);
        assertEquals(Customer_View_Shop_Details.class.getName(), details.getComponent().getClassName());
        assertEquals(Arrays.asList(LADIES[0], LADIES[1], LADIES[5], LADIES[2], "Sunday", "09:00 AM", "08:00 PM", "3",
                LADIES[3], LADIES[4]), extras(details, "Shop_Name", "Shop_Phone", "Shop_Address", "Shop_Type",
                "Shop_Holiday", "Shop_Open", "Shop_Close", "Shop_Seat", "Shop_Latitude", "Shop_Longitude"));
    }

    @Test
    public void noShopsShowsADialogWhoseOkCloses() {
        // No shop is registered, so the list screen shows the dialog and its OK closes the screen.
        Customer_View_Shops shops = launch(Customer_View_Shops.class);
        press("No Shops Available !", DialogInterface.BUTTON_POSITIVE);
        assertTrue(shops.isFinishing());
    }

    private static List<String> extras(Intent i, String... keys) {
        // Keeps the key order and adds null for any missing extra, so a whole set of extras can be
        // compared in one assertion.
        List<String> out = new ArrayList<>();
        for (String k : keys) out.add(i.getStringExtra(k));
        return out;
    }

    /** Opens the details of LADIES from the all-shops list. */
    private static Customer_View_Shop_Details details() {
        // Expects exactly one registered shop, clicks its row and launches the details with the
        // intent that click started.
        Customer_View_Shops shops = launch(Customer_View_Shops.class);
        ListView list = list(shops, R.id.shop_list_view, 1);
        row(list, 0).performClick();
        return open(Customer_View_Shop_Details.class, waitForStarted(shops));
    }

    @Test
    public void detailsShowTheShopAndItsPictureAndBookNowOpensBooking() throws Exception {
        // Once the uploaded picture has loaded the loading dialog must be closed; Book Now passes
        // the shop's fields on to Booking, adding a Shop_Break key.
        shop(LADIES);
        logo(LADIES);
        Customer_View_Shop_Details d = details();
        ImageView header = (ImageView) d.findViewById(R.id.bgheader);
        waitUntil("the picture", () -> header.getDrawable() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        View v = d.getWindow().getDecorView();
        assertEquals(Arrays.asList(LADIES[0], LADIES[1], LADIES[5], LADIES[2], "Sunday", "09:00 AM", "08:00 PM", "3"),
                Arrays.asList(text(v, R.id.Sname), text(v, R.id.Sphone), text(v, R.id.sAddress), text(v, R.id.Stype),
                        text(v, R.id.Sholiday), text(v, R.id.Sopen), text(v, R.id.Sclose), text(v, R.id.Sseat)));
        click(d, R.id.btn_Book_Now);
        Intent booking = waitForStarted(d);
        assertEquals(Booking.class.getName(), booking.getComponent().getClassName());
        assertEquals(Arrays.asList(LADIES[0], LADIES[1], LADIES[5], LADIES[2], "", "Sunday", "09:00 AM", "08:00 PM", "3"),
                extras(booking, "Shop_Name", "Shop_Phone", "Shop_Address", "Shop_Type", "Shop_Break", "Shop_Holiday",
                        "Shop_Open", "Shop_Close", "Shop_Seat"));
    }

    @Test
    public void detailsOfAShopWithoutPictureCloseTheLoadingDialog() throws Exception {
        // Without an uploaded picture the loading dialog must still close, and the header is left
        // without a drawable.
        shop(LADIES);
        Customer_View_Shop_Details d = details();
        waitUntil("loading closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((ImageView) d.findViewById(R.id.bgheader)).getDrawable());
    }

    @Test
    public void shopScreensCloseTheirLoadingDialogOnAnErrorPage() throws Exception {
        // The near list, the all-shops row and the details intent are captured while the server
        // still answers; after every reply becomes an error page, each screen and both favourite
        // buttons are exercised, and each must close its loading dialog.
        shop(LADIES);
        ListView near = list(nearShops("Ladies Salon", "5"), R.id.shop_near_list_view, 1);
        Customer_View_Shops shops = launch(Customer_View_Shops.class);
        View ladies = row(list(shops, R.id.shop_list_view, 1), 0);
        ladies.performClick();
        Intent details = waitForStarted(shops);
        answerAllWith("<html>Bad gateway</html>");
        launch(Customer_Home_Screen.class);
        waitForProgressClosed();
        launch(Customer_Favourite_Shop.class);
        waitForProgressClosed();
        nearShops("Ladies Salon", "5");
        waitForProgressClosed();
        searchShops("Rose");
        waitForProgressClosed();
        launch(Customer_View_Shop_Details.class, details);
        waitForProgressClosed();
        ladies.findViewById(R.id.favorite_shop_btn).performClick();
        press("Do you want to add this shop to your Favourites?", DialogInterface.BUTTON_POSITIVE);
        waitForProgressClosed();
        row(near, 0).findViewById(R.id.favorite_btn).performClick();
        press("Do you want to add this shop to your Favourites?", DialogInterface.BUTTON_POSITIVE);
        waitForProgressClosed();
    }

    @Test
    public void detailsCloseTheLoadingDialogOnAnEmptyReply() throws Exception {
        // An empty result array is valid JSON but holds no shop, and the details screen must still
        // close its loading dialog.
        shop(LADIES);
        Customer_View_Shops shops = launch(Customer_View_Shops.class);
        row(list(shops, R.id.shop_list_view, 1), 0).performClick();
        Intent details = waitForStarted(shops);
        answerAllWith("{\"result\":[]}");
        launch(Customer_View_Shop_Details.class, details);
        waitForProgressClosed();
    }

    // ---- 5. Favourites ---------------------------------------------------------------------------

    private static JSONObject favourites() throws Exception {
        // Returns the first favourite row, or a row whose Status is "no data" when the customer
        // has none.
        return post("/StringKeys/getFavouriteShopUrl", "cname", NAME, "cphone", PHONE);
    }

    @Test
    public void favouriteAddedFromAllShopsOnceThenListedOpenedAndRemoved() throws Exception {
        // Adding the same shop twice gives an "Already added" message on the second try, so the
        // server holds one favourite row, not two.
        shop(LADIES);
        Customer_View_Shops shops = launch(Customer_View_Shops.class);
        View ladies = row(list(shops, R.id.shop_list_view, 1), 0);
        ladies.findViewById(R.id.favorite_shop_btn).performClick();
        press("Do you want to add this shop to your Favourites?", DialogInterface.BUTTON_POSITIVE);
        waitForToast("Added to Favourite Shops");
        assertEquals(LADIES[1], favourites().getString("Shop_Phone"));
        ladies.findViewById(R.id.favorite_shop_btn).performClick();
        press("Do you want to add this shop to your Favourites?", DialogInterface.BUTTON_POSITIVE);
        waitForToast("Already added to Favourites");

        // The favourites row opens the details with name, phone, hours and seats; removing it
        // empties the adapter at once and the server then reports no favourites.
        Customer_Favourite_Shop fav = launch(Customer_Favourite_Shop.class);
        ListView list = list(fav, R.id.favourite_shop_list_view, 1);
        View row = row(list, 0);
        assertEquals(Arrays.asList(LADIES[0], LADIES[2], LADIES[5]), Arrays.asList(text(row, R.id.fav_s_Title),
                text(row, R.id.fav_s_Type), text(row, R.id.fav_s_Address)));
        row.performClick();
        Intent details = waitForStarted(fav);
        assertEquals(Customer_View_Shop_Details.class.getName(), details.getComponent().getClassName());
        assertEquals(Arrays.asList(LADIES[0], LADIES[1], "09:00 AM", "08:00 PM", "3"),
                extras(details, "Shop_Name", "Shop_Phone", "Shop_Open", "Shop_Close", "Shop_Seat"));
        row.findViewById(R.id.remove_favorite).performClick();
        press("Do you want to remove this shop from your Favourites?", DialogInterface.BUTTON_POSITIVE);
        waitForToast("Removed from favourites");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("no data", favourites().getString("Status"));
    }

    @Test
    public void favouriteAddedFromTheNearList() throws Exception {
        // The near list has its own favourite button, which adds the shop through the same
        // confirmation and message.
        shop(NEAR);
        ListView near = list(nearShops("Gents Salon", "5"), R.id.shop_near_list_view, 1);
        row(near, 0).findViewById(R.id.favorite_btn).performClick();
        press("Do you want to add this shop to your Favourites?", DialogInterface.BUTTON_POSITIVE);
        waitForToast("Added to Favourite Shops");
        assertEquals(NEAR[1], favourites().getString("Shop_Phone"));
    }

    @Test
    public void noFavouritesShowsADialogWhoseOkCloses() {
        // With no favourites the screen shows a dialog whose OK closes the screen.
        Customer_Favourite_Shop fav = launch(Customer_Favourite_Shop.class);
        press("No Favourite Shops.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(fav.isFinishing());
    }
}
