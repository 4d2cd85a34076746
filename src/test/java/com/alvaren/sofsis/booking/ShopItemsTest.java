/*
 * Tests the shop's home screen and its service list against the server that ServerTestBase runs.
 * seed only registers a shop and writes its login keys, so each test adds services through
 * addServiceUrl or the Add form and then drives screens under Robolectric. Results are checked
 * twice: on screen, and through stored, which reads services back from getItemsUrl in the same
 * name/minutes/rate form that listed builds from the list rows, so the two strings compare
 * directly. The home tests follow the dashboard, drawer and menus to the screens they start.
 * bookToday sets up a customer, a balance and a paid booking only for the count test.
 */
package com.alvaren.sofsis.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvaren.sofsis.shop_account.Shop_Booking_Details;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** The shop's home (today's count, dashboard, drawer, menu) and its services: add, list, edit, delete. */
public class ShopItemsTest extends ServerTestBase {

    /**
     * seed registers the shop under these values, and every request and the login keys repeat
     * them, so the screens and the direct requests address one shop.
     */
    private static final String SHOP = "Glam Studio", PHONE = "9812345670";

    /** POSTs a form to the stand-in and returns its result array. */
    private static JSONArray post(String path, String... kv) throws Exception {
        return new JSONObject(send(path, kv)).getJSONArray("result");
    }

    /**
     * Reads Status from the first row; an empty result array makes getJSONObject(0) throw
     * JSONException.
     */
    private static String status(JSONArray reply) throws Exception {
        return reply.getJSONObject(0).getString("Status");
    }

    /** A registered shop, logged in as Shop_Login leaves it. */
    @Before
    public void seed() throws Exception {
        // Token first, then the form with it. No shop details or balance are sent, so the shop has
        // no services, opening hours or bookings until a test adds them.
        String token = post("/StringKeys/getShopRegistrationTokenUrl").getJSONObject(0).getString("SRegToken");
        post("/StringKeys/getShopRegistrationUrl", "shop_token", token, "shop_name", SHOP, "shop_phone", PHONE,
                "shop_password", "5678");
        // Written with commit so the keys exist before any screen is launched; the screens read
        // SName and SPhone from here.
        context().getSharedPreferences("Shop_Login_Details", Context.MODE_PRIVATE).edit()
                .putString("SName", SHOP).putString("SPhone", PHONE).commit();
    }

    /**
     * Adds a service without the form and fails the test unless the first status row says Success.
     * Minutes and rate are sent as text.
     */
    private static void addService(String name, String minutes, String rate) throws Exception {
        assertEquals("Success", status(post("/ApiEndpoints/addServiceUrl", "s_name", SHOP, "s_phone", PHONE,
                "s_item_name", name, "s_item_time", minutes, "s_item_rate", rate)));
    }

    /** Fills Shop_Add_Item's form and presses Save. */
    private static void save(Shop_Add_Item form, String name, String minutes, String rate) {
        // Fills the fields in name, time, rate order and presses Save once; checking the input is
        // left to the screen.
        setText(form, R.id.input_item_name, name);
        setText(form, R.id.input_item_time, minutes);
        setText(form, R.id.input_item_rate, rate);
        click(form, R.id.btn_save);
    }

    /** The shop's services as the stand-in keeps them: "name/minutes/rate" joined by ", ". */
    private static String stored() throws Exception {
        JSONArray rows = post("/ApiEndpoints/getItemsUrl", "name", SHOP, "phone", PHONE);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.getJSONObject(i);
            // Rows without a Success status are skipped, so a shop with no services gives "". Two
            // services give, for example, "Haircut/30/150, Shave/15/60".
            if (!o.getString("Status").equals("Success")) continue;
            b.append(b.length() > 0 ? ", " : "").append(o.getString("Item")).append('/').append(o.getString("Time"))
                    .append('/').append(o.getString("Rate"));
        }
        return b.toString();
    }

    /** Close to midnight no slot is left today: waits for the next day before the home screen reads its date. */
    private static void waitForADayWithSlotsLeft() throws InterruptedException {
        LocalDateTime now = LocalDateTime.now();
        // The cutoff is one minute earlier than in a plain booking because bookToday runs after
        // the home screen has loaded. A start no later than 23:53 still books at about 23:55, on
        // the same date the screen read. At 23:54:30 the sleep is 5 min 35 s.
        if (now.getHour() == 23 && now.getMinute() >= 54)
            Thread.sleep(java.time.Duration.between(now, now.toLocalDate().plusDays(1).atTime(0, 0, 5)).toMillis());
    }

    /** One booking today, paid from the wallet of a customer the shop has paid in advance. */
    private static void bookToday() throws Exception {
        // The customer is registered here, not in seed, so the other tests run without a customer.
        String ct = post("/ApiEndpoints/getRegTokenUrl").getJSONObject(0).getString("CRegToken");
        post("/ApiEndpoints/getCustomerRegistrationUrl", "customer_token", ct, "customer_name", "Asha Rao",
                "customer_email", "asha@example.com", "customer_phone", "9876543210", "customer_password", "1234");
        // The transaction password must be set before the recharge, which sends it as r_tpassword.
        post("/ApiEndpoints/changeTransactionPasswordUrl", "shop_phone", PHONE, "shop_name", SHOP,
                "new_password", "4321", "s_dob", "1990-01-01");
        // Crediting 1000 and advancing 500 leaves the shop with 500 and the wallet with 500,
        // enough to pay the 100 booking.
        post("/admin/creditShop", "phone", PHONE, "amount", "1000");
        String[] recharge = {"r_cphone", "9876543210", "r_amount", "500", "r_sname", SHOP, "r_sphone", PHONE,
                "r_recharge_id", "RE10000001", "r_tpassword", "4321"};
        post("/ApiEndpoints/rechargeCustomerUrl", recharge);
        assertEquals("Recharge Success", status(post("/ApiEndpoints/advancePaymentUrl", recharge)));
        // Open from 12:00 AM to 11:59 PM with two seats, so a slot two minutes ahead can be booked
        // at any hour before the close.
        post("/ApiEndpoints/shopRegistrationDetailsUrl", "s_name", SHOP, "s_phone", PHONE, "s_type", "Salon",
                "s_holiday", "None", "s_open", "12:00 AM", "s_close", "11:59 PM", "s_seat", "2");
        addService("Haircut", "1", "100");
        // c_date goes as ISO yyyy-MM-dd, and c_time drops the seconds through hh:mm a; for example
        // 14:05:27 is sent as "02:05 PM".
        LocalDateTime at = LocalDateTime.now().plusMinutes(2);
        String date = at.toLocalDate().toString(), time = at.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH));
        assertEquals("Success", status(post("/ApiUrls/bookingUrl", "c_shop_phone", PHONE, "c_customer_phone", "9876543210",
                "c_customer_name", "Asha Rao", "c_date", date, "c_time", time, "c_item_name", "Haircut",
                "c_item_time", "1", "c_item_rate", "100", "c_seatno", "1")));
        // The payment repeats date, time and seat from the hold, so it pays for that slot.
        assertEquals("Success", status(post("/ApiEndpoints/payuBookingUrl", "c_customer_phone", "9876543210",
                "c_customer_name", "Asha Rao", "c_shop_phone", PHONE, "c_date", date, "c_time", time, "c_seat", "1",
                "c_paymentid", "SP1001")));
    }

    /**
     * Returns the layout's error text, or null when none is set, so a null assert confirms a field
     * was not flagged.
     */
    private static String error(Activity a, int layout) {
        CharSequence e = ((TextInputLayout) a.findViewById(layout)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Waits for the dialog showing the message, presses the given button, then idles so the
     * click's work runs.
     */
    private static void press(String message, int button) {
        ((AlertDialog) waitForDialog(message)).getButton(button).performClick();
        idle();
    }

    /** The rows the list shows, as "name/minutes/rate" joined by ", ", once its adapter is set. */
    private static String listed(Shop_View_Item screen) {
        // Reads the rows the adapter builds rather than the stored services, so the string is what
        // the screen displays. It waits only for an adapter, so an empty one gives "".
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        waitUntil("the list", () -> list.getAdapter() != null);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            b.append(b.length() > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.Item)).getText()).append('/')
                    .append(((TextView) row.findViewById(R.id.Time)).getText()).append('/')
                    .append(((TextView) row.findViewById(R.id.Rate)).getText());
        }
        return b.toString();
    }

    private static View row(Shop_View_Item screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        // Waits until the adapter has a row at position, then builds that row fresh; position 1 is
        // the second service added.
        waitUntil("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    // ---- 1. Home -------------------------------------------------------------------------------

    @Test
    public void homeShowsTodaysBookingCountAndReloadsItOnReturn() throws Exception {
        // Must come before the screen is built, since the count is for the date the screen reads
        // when it loads.
        waitForADayWithSlotsLeft();
        // A controller is kept so the same screen can be taken through its lifecycle later.
        ActivityController<Shop_Home> controller = Robolectric.buildActivity(Shop_Home.class).setup();
        Shop_Home home = controller.get();
        waitUntil("the count", () -> "0".equals(text(home, R.id.no_of_bookings)));
        bookToday();
        // Leaving and returning to the screen, through pause, stop, restart, start and resume,
        // must make it fetch the count again, which rises from 0 to 1.
        controller.pause().stop().restart().start().resume();
        waitUntil("the new count", () -> "1".equals(text(home, R.id.no_of_bookings)));
        // The home screen also records a successful shop login under ShopLogin.
        assertEquals("Shop_Login stored", "Success",
                context().getSharedPreferences("ShopLogin", Context.MODE_PRIVATE).getString("Shop_Login", ""));
    }

    @Test
    public void dashboardButtonsOpenTheirScreens() {
        Shop_Home home = launch(Shop_Home.class);
        // buttons and screens are parallel arrays: the button at an index must start the screen at
        // the same index.
        int[] buttons = {R.id.btn_add_item, R.id.btn_view_item, R.id.btn_booking, R.id.btn_shop_today_bookings,
                R.id.btn_shop_profile, R.id.fab};
        Class<?>[] screens = {Shop_Add_Item.class, Shop_View_Item.class, Shop_Booking_Details.class,
                Shop_Today_Bookings.class, Shop_Profile.class, Shop_Help.class};
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            assertStarted(home, screens[i]);
        }
    }

    /** On a short screen the buttons share the grid's cells; none reaches past the dashboard. */
    @Test
    @Config(qualifiers = "w480dp-h220dp-land")
    public void dashboardKeepsItsButtonsInsideOnAShortScreen() {
        // The qualifiers give a 480 by 220 dp landscape screen. Each button's right and bottom
        // edges must stay within the dashboard's own width and height.
        Shop_Home home = launch(Shop_Home.class);
        ViewGroup dashboard = (ViewGroup) home.findViewById(R.id.btn_add_item).getParent();
        assertTrue("laid out below the count", dashboard.getTop() > 0);
        for (int i = 0; i < dashboard.getChildCount(); i++) {
            View button = dashboard.getChildAt(i);
            assertTrue("button " + i + " right", button.getRight() <= dashboard.getWidth());
            assertTrue("button " + i + " bottom", button.getBottom() <= dashboard.getHeight());
        }
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() {
        Shop_Home home = launch(Shop_Home.class);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        android.view.Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.nav_shop_profile, R.id.nav_add_items, R.id.nav_view_items, R.id.nav_todays_bookings,
                R.id.nav_shop_help};
        Class<?>[] screens = {Shop_Profile.class, Shop_Add_Item.class, Shop_View_Item.class, Shop_Today_Bookings.class,
                Shop_Help.class};
        // The drawer is opened before each item because choosing an item closes it, which the loop
        // also checks.
        for (int i = 0; i < items.length; i++) {
            drawer.openDrawer(GravityCompat.START);
            idle();
            assertTrue(menu.performIdentifierAction(items[i], 0));
            idle();
            assertStarted(home, screens[i]);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        // The last three items leave the app: a web page through ACTION_VIEW with an http address,
        // mail through a chooser wrapping ACTION_SEND, and the dialler with a tel address.
        menu.performIdentifierAction(R.id.nav_web, 0);
        Intent web = waitForStarted(home);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http", web.getData().getScheme());
        menu.performIdentifierAction(R.id.nav_mail, 0);
        Intent mail = waitForStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        menu.performIdentifierAction(R.id.nav_call, 0);
        Intent call = waitForStarted(home);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
    }

    @Test
    public void optionsMenuOpensHelpAndShare() {
        Shop_Home home = launch(Shop_Home.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the toolbar fills its menu on the next frame
        android.view.Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_shop_help, 0);
        assertStarted(home, Shop_Help.class);
        menu.performIdentifierAction(R.id.shop_share, 0);
        Intent share = waitForStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text must contain the app's package id.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.alvaren.sofsis.booking"));
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeExit() {
        Shop_Home home = launch(Shop_Home.class);
        // Waits for the count so that loading has finished before back is pressed.
        waitUntil("the count", () -> "0".equals(text(home, R.id.no_of_bookings)));
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        idle();
        // The first back only closes the open drawer, and the screen keeps running.
        home.onBackPressed();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // No keeps the screen open; a later Yes to the same question finishes it.
        press("Do you really want to Exit?", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        press("Do you really want to Exit?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    // ---- 2. Add --------------------------------------------------------------------------------

    @Test
    public void addServiceStoresItAndClearsTheForm() throws Exception {
        Shop_Add_Item form = launch(Shop_Add_Item.class);
        // Save stores the service as typed and empties all three fields, hence the concatenation
        // compared with "".
        save(form, "Hair Spa", "45", "350");
        press("Service Added Succesfully.", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Hair Spa/45/350", stored());
        assertEquals("", text(form, R.id.input_item_name) + text(form, R.id.input_item_time) + text(form, R.id.input_item_rate));
    }

    @Test
    public void addServiceChecksFieldsInOrderAndRefusesADuplicateName() throws Exception {
        // A service named Facial already exists.
        addService("Facial", "30", "200");
        Shop_Add_Item form = launch(Shop_Add_Item.class);
        // Checking stops at the first empty field: an empty form flags only the name, then the
        // time, then the rate as each earlier field is filled.
        click(form, R.id.btn_save);
        assertEquals("Enter Service Name", error(form, R.id.input_layout_name));
        assertEquals(null, error(form, R.id.input_layout_time));
        setText(form, R.id.input_item_name, "facial");
        click(form, R.id.btn_save);
        assertEquals("Enter Time Required", error(form, R.id.input_layout_time));
        setText(form, R.id.input_item_time, "40");
        click(form, R.id.btn_save);
        assertEquals("Enter Rate in Rupees", error(form, R.id.input_layout_rate));
        setText(form, R.id.input_item_rate, "250");
        click(form, R.id.btn_save);
        // "facial" differs from "Facial" only in case and is still refused. The form keeps what
        // was typed, and the stored service is unchanged.
        press("You can Edit the Service in View Service Tab", DialogInterface.BUTTON_POSITIVE);
        assertEquals("the form keeps the entry", "facial", text(form, R.id.input_item_name));
        assertEquals("Facial/30/200", stored());
    }

    @Test
    public void addServiceWithAnUnusableTimeFails() throws Exception {
        Shop_Add_Item form = launch(Shop_Add_Item.class);
        // A time that is not a number gets the failure message, and nothing is stored.
        save(form, "Massage", "half an hour", "300");
        press("Failed to Save.", DialogInterface.BUTTON_POSITIVE);
        assertEquals("", stored());
    }

    @Test
    public void addServiceWithoutTheServerSaysConnectionFailed() {
        Shop_Add_Item form = launch(Shop_Add_Item.class);
        // The server stops after launch, so only the save meets no server. The failure shows as a
        // toast, and the progress dialog must be closed.
        server.stop();
        save(form, "Massage", "30", "300");
        waitForToast("Connection failed ! ");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** An error page: home, add and edit close their progress dialogs instead of blocking the screen. */
    @Test
    public void serviceScreensCloseTheirDialogOnAnErrorPage() throws Exception {
        // Every reply becomes an HTML error page, which is not JSON.
        answerAllWith("<html>Bad gateway</html>");
        launch(Shop_Home.class);
        waitForProgressClosed();
        Shop_Add_Item form = launch(Shop_Add_Item.class);
        save(form, "Massage", "30", "300");
        waitForProgressClosed();
        // The edit screen is started directly with the extras a list row sends, since no list can
        // load from error pages. The extra keys contain spaces, as in the row's intent checked
        // later.
        Intent intent = new Intent(context(), Shop_Edit_Item.class).putExtra("Item ID", "1").putExtra("Item Name", "Shave")
                .putExtra("Item Time", "15").putExtra("Item Rate", "60");
        click(launch(Shop_Edit_Item.class, intent), R.id.btn_edit);
        waitForProgressClosed();
    }

    /** A reply with no status row neither crashes the first save nor repeats the last save's result. */
    @Test
    public void addServiceWithAnEmptyReplyClosesTheDialogAndKeepsTheForm() throws Exception {
        Shop_Add_Item form = launch(Shop_Add_Item.class);
        // A real save succeeds first, so form has already handled one success reply.
        save(form, "Hair Spa", "45", "350");
        press("Service Added Succesfully.", DialogInterface.BUTTON_POSITIVE);
        // From here on, replies carry an empty result array with no status row.
        answerAllWith("{\"result\":[]}");
        Shop_Add_Item fresh = launch(Shop_Add_Item.class);
        // Both the form that saw a success and a fresh form must close the dialog and keep
        // "Massage" in the name field, which a repeated success would have cleared.
        for (Shop_Add_Item screen : new Shop_Add_Item[]{form, fresh}) {
            save(screen, "Massage", "30", "300");
            waitForProgressClosed();
            assertEquals("Massage", text(screen, R.id.input_item_name));
        }
    }

    // ---- 3. View -------------------------------------------------------------------------------

    @Test
    public void viewServicesListsTheShopsServices() throws Exception {
        addService("Haircut", "30", "150");
        addService("Shave", "15", "60");
        Shop_View_Item screen = launch(Shop_View_Item.class);
        // Rows appear in the order the services were added.
        assertEquals("Haircut/30/150, Shave/15/60", listed(screen));
    }

    @Test
    public void viewServicesWithNoneSaysSoAndOkCloses() {
        Shop_View_Item screen = launch(Shop_View_Item.class);
        // With no services the screen says so, and OK finishes it.
        press("No Services Added.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    // ---- 4. Edit -------------------------------------------------------------------------------

    @Test
    public void editFromARowStoresTheChangeAndTheListShowsIt() throws Exception {
        addService("Haircut", "30", "150");
        addService("Shave", "15", "60");
        // Built with a controller so the list screen can later be resumed and reloaded.
        ActivityController<Shop_View_Item> list = Robolectric.buildActivity(Shop_View_Item.class).setup();
        row(list.get(), 1).performClick();
        Intent started = waitForStarted(list.get());
        // The row passes the service's fields as extras; Shave is at position 1.
        assertEquals("Shave", started.getStringExtra("Item Name"));
        Shop_Edit_Item edit = launch(Shop_Edit_Item.class, started);
        // The edit form starts filled with the row's name, time and rate.
        assertEquals("Shave/15/60", text(edit, R.id.item_name) + "/" + text(edit, R.id.item_time) + "/" + text(edit, R.id.item_rate));
        // Only the name and rate change; the time of 15 is kept.
        setText(edit, R.id.item_name, "Beard Trim");
        setText(edit, R.id.item_rate, "80");
        click(edit, R.id.btn_edit);
        press("Service Details Successfully Edited.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        assertEquals("Haircut/30/150, Beard Trim/15/80", stored());
        // Returning to the list after the edit must reload it. The wait covers the old adapter
        // until the new reply arrives, and then the exact list is checked.
        list.pause().stop().restart().start().resume();
        waitUntil("the reloaded list", () -> listed(list.get()).contains("Beard Trim"));
        assertEquals("Haircut/30/150, Beard Trim/15/80", listed(list.get()));
    }

    @Test
    public void editChecksFieldsAndATakenNameFails() throws Exception {
        addService("Haircut", "30", "150");
        addService("Shave", "15", "60");
        Shop_View_Item screen = launch(Shop_View_Item.class);
        row(screen, 1).performClick();
        Shop_Edit_Item edit = launch(Shop_Edit_Item.class, waitForStarted(screen));
        // Clearing the time flags it on layout_time, the edit form's own layout id.
        setText(edit, R.id.item_time, "");
        click(edit, R.id.btn_edit);
        assertEquals("Enter Time Required", error(edit, R.id.layout_time));
        setText(edit, R.id.item_time, "20");
        // Renaming Shave to the existing Haircut is refused: the failure closes the edit screen
        // and both services stay as they were.
        setText(edit, R.id.item_name, "Haircut");
        click(edit, R.id.btn_edit);
        press("Failed to Edit.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        assertEquals("Haircut/30/150, Shave/15/60", stored());
    }

    // ---- 5. Delete -----------------------------------------------------------------------------

    @Test
    public void deleteAsksThenRemovesTheServiceAndTheListReloadsWithoutIt() throws Exception {
        addService("Haircut", "30", "150");
        addService("Shave", "15", "60");
        Shop_View_Item screen = launch(Shop_View_Item.class);
        // Row 0 is Haircut. Its delete button asks first, and No leaves both services.
        row(screen, 0).findViewById(R.id.delete_btn).performClick();
        press("Are you sure to delete this Service?", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Haircut/30/150, Shave/15/60", stored());
        row(screen, 0).findViewById(R.id.delete_btn).performClick();
        press("Are you sure to delete this Service?", DialogInterface.BUTTON_POSITIVE);
        // After Yes a toast confirms, the screen finishes and starts a new Shop_View_Item, which
        // then lists only Shave.
        waitForToast("Service Deleted Successfully");
        assertEquals("Shave/15/60", stored());
        assertTrue(screen.isFinishing());
        Intent again = waitForStarted(screen);
        assertEquals(Shop_View_Item.class.getName(), again.getComponent().getClassName());
        assertEquals("Shave/15/60", listed(launch(Shop_View_Item.class, again)));
    }

    @Test
    public void deletingAServiceAlreadyGoneSaysFailed() throws Exception {
        addService("Haircut", "30", "150");
        Shop_View_Item screen = launch(Shop_View_Item.class);
        View row = row(screen, 0);
        // The row is built first, and then the same service is deleted by id through the endpoint,
        // so the screen's delete targets a service that is already gone.
        String id = post("/ApiEndpoints/getItemsUrl", "name", SHOP, "phone", PHONE).getJSONObject(0).getString("Id");
        assertEquals("Success", status(post("/ApiEndpoints/deleteItemUrl", "id", id, "item", "Haircut")));
        row.findViewById(R.id.delete_btn).performClick();
        press("Are you sure to delete this Service?", DialogInterface.BUTTON_POSITIVE);
        waitForToast("Failed to delete Service");
        // On failure the screen stays open, unlike after a successful delete.
        assertFalse(screen.isFinishing());
    }
}
