/*
 * Tests the shop side of bookings end to end. seed registers a customer and an all-day shop
 * through the same form endpoints the app posts to, advances the whole shop balance to the
 * customer's wallet and stores the shop login in shared preferences. Each test then books slots
 * through book, which holds a seat and pays from the wallet, launches a screen under Robolectric,
 * waits for its list or dialog and follows clicks into the screens they start. Money checks read
 * the wallet and shop balance back from the server field, so every amount asserted follows from
 * seed's 1000 and book's rate plus 10%. Some tests replace every reply with a constant body to see
 * how screens handle odd or broken replies.
 */
package com.alvaren.sofsis.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.alvaren.sofsis.shop_account.Shop_Booking_Details;
import com.alvaren.sofsis.shop_account.Shop_View_Booking_Details;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** The shop's bookings: today's, all and by date, cancelling, refunding customers' cancellations, booking income. */
public class ShopBookingsTest extends ServerTestBase {

    /**
     * seed registers the shop and customer under these values and every later request repeats
     * them, so they must stay in step across seed, book, recharge and the cancel requests.
     */
    private static final String SHOP = "Style Point", SHOP_PHONE = "9123456780", NAME = "Asha Rao", PHONE = "9876543210";
    /**
     * DAY and CLOCK format the c_date and c_time fields that book sends, with English day, month
     * and AM/PM names whatever the device locale; for example 10:00 becomes "10:00 AM".
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("E dd MMMM yyyy", Locale.ENGLISH),
            CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    /**
     * These are instance fields, so each test gets slots one and two days after the day it runs.
     * Neither can fall on today, which keeps them out of Shop_Today_Bookings and lets a picked day
     * hold exactly one of them.
     */
    private final LocalDateTime TOMORROW_10 = LocalDate.now().plusDays(1).atTime(10, 0),
            LATER_11 = LocalDate.now().plusDays(2).atTime(11, 0);

    /**
     * Wraps the base class's send: parses the reply body as JSON and returns its "result" array,
     * throwing JSONException when the body is not such an object, for example an HTML error page.
     */
    private static JSONArray post(String path, String... kv) throws Exception {
        return new JSONObject(send(path, kv)).getJSONArray("result");
    }

    /**
     * Reads Status from the last row of the reply; an empty result array makes getJSONObject(-1)
     * throw, which fails the test.
     */
    private static String status(JSONArray reply) throws Exception {
        return reply.getJSONObject(reply.length() - 1).getString("Status");
    }

    /** The shop pays the customer in advance from its balance. */
    private static void recharge(String id, String amount) throws Exception {
        // Both endpoints receive the identical field set, so the recharge id and amount recorded
        // by rechargeCustomerUrl are the ones advancePaymentUrl then pays; r_tpassword is the
        // transaction password seed sets.
        String[] r = {"r_cphone", PHONE, "r_amount", amount, "r_sname", SHOP, "r_sphone", SHOP_PHONE, "r_recharge_id", id,
                "r_tpassword", "4321"};
        assertEquals("Success", status(post("/ApiEndpoints/rechargeCustomerUrl", r)));
        // The two calls answer with different success texts, so each is checked against its own.
        assertEquals("Recharge Success", status(post("/ApiEndpoints/advancePaymentUrl", r)));
    }

    /** A customer with 1000 in the wallet, a shop open all day with 0 balance, logged in on the device. */
    @Before
    public void seed() throws Exception {
        // Registration is a two-step handshake: fetch a token, then send it with the form. The
        // shop side below repeats this under its own path prefix.
        String ct = post("/ApiEndpoints/getRegTokenUrl").getJSONObject(0).getString("CRegToken");
        post("/ApiEndpoints/getCustomerRegistrationUrl", "customer_token", ct, "customer_name", NAME,
                "customer_email", "asha@example.com", "customer_phone", PHONE, "customer_password", "1234");
        String st = post("/StringKeys/getShopRegistrationTokenUrl").getJSONObject(0).getString("SRegToken");
        post("/StringKeys/getShopRegistrationUrl", "shop_token", st, "shop_name", SHOP, "shop_phone", SHOP_PHONE,
                "shop_password", "5678");
        // Opening at 12:00 AM and closing at 11:59 PM with two seats and no holiday lets a slot
        // minutes from now, or days ahead, be booked, except in the last minutes before midnight,
        // which bookToday waits out.
        assertEquals("Success", status(post("/ApiEndpoints/shopRegistrationDetailsUrl", "s_name", SHOP, "s_phone", SHOP_PHONE,
                "s_type", "Salon", "s_holiday", "None", "s_open", "12:00 AM", "s_close", "11:59 PM", "s_seat", "2")));
        // Sets the transaction password that recharge sends as r_tpassword, so it must run before
        // recharge below.
        post("/ApiEndpoints/changeTransactionPasswordUrl", "shop_phone", SHOP_PHONE, "shop_name", SHOP,
                "new_password", "4321", "s_dob", "1990-01-01");
        // The shop is credited exactly what recharge then advances. After seed the wallet holds
        // 1000 and the shop 0, and every later balance in these tests starts from those two
        // figures.
        post("/admin/creditShop", "phone", SHOP_PHONE, "amount", "1000");
        recharge("RE10000001", "1000");
        // The screens read the logged-in shop from these keys, so this must be written before any
        // launch. commit, unlike apply, writes synchronously, so the keys are stored before the
        // test goes on.
        context().getSharedPreferences("Shop_Login_Details", Context.MODE_PRIVATE).edit().putString("SName", SHOP)
                .putString("SPhone", SHOP_PHONE).putString("SRegDate", "2024-01-05").commit();
    }

    /** Holds the slot and pays rate + 10% from the wallet, as Booking and Customer_Booking_Payment do. */
    private static void book(LocalDateTime at, String rate, String paymentId) throws Exception {
        // The same slot fields go to both bookingUrl and payuBookingUrl, so the payment names the
        // slot just held.
        String[] slot = {"c_shop_name", SHOP, "c_shop_phone", SHOP_PHONE, "c_item_name", "Haircut, ", "c_item_rate", rate,
                "c_item_time", "1.0", "c_date", DAY.format(at), "c_time", CLOCK.format(at), "c_customer_name", NAME,
                "c_customer_phone", PHONE};
        // The hold sends the seat as c_seatno, while the payment below names it c_seat.
        assertEquals("Success", status(post("/ApiUrls/bookingUrl", with(slot, "c_seatno", "1"))));
        // With c_commision 10.0 the wallet is charged the rate plus 10%. A 100.0 booking takes 110
        // from 1000, leaving the 890 the cancel tests assert, and the shop's balance rises by the
        // 100 rate.
        assertEquals("Success", status(post("/ApiEndpoints/payuBookingUrl",
                with(slot, "c_seat", "1", "c_paymentid", paymentId, "c_commision", "10.0"))));
    }

    /**
     * Returns a new array with more appended after fields and leaves fields untouched, so book can
     * reuse slot for both calls. For example, the 18-entry slot plus c_seatno and its value gives
     * 20 entries.
     */
    private static String[] with(String[] fields, String... more) {
        String[] out = Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, out, fields.length, more.length);
        return out;
    }

    /**
     * Books a slot two minutes ahead, so it falls on today and is still in the future when the
     * screens load.
     */
    private static LocalDateTime bookToday() throws Exception {
        LocalDateTime now = LocalDateTime.now();
        // From 23:55 on, a slot two minutes ahead would fall at 23:57 or later, next to the 11:59
        // PM close or past midnight. The test therefore sleeps until 00:00:05 and books on the new
        // day; at 23:56:30 that is a sleep of 3 min 35 s.
        if (now.getHour() == 23 && now.getMinute() >= 55) // no slot left today: wait for tomorrow
            Thread.sleep(Duration.between(now, now.toLocalDate().plusDays(1).atTime(0, 0, 5)).toMillis());
        // Seconds and nanos are cut so the returned time compares equal to a booking sent at
        // minute precision; for example 14:03:27 plus two minutes becomes 14:05:00.
        LocalDateTime at = LocalDateTime.now().plusMinutes(2).withSecond(0).withNano(0);
        book(at, "100.0", "SP1");
        return at;
    }

    /** The customer cancels while the shop's balance cannot cover the refund, so it waits for the shop. */
    private void pendingCancellation() throws Exception {
        // After this booking the wallet holds 1000 - 110 = 890 and the shop 0 + 100 = 100.
        book(TOMORROW_10, "100.0", "SP1");
        // A second advance of 100 takes the shop back to 0 and raises the wallet to 990, so the
        // shop cannot cover a refund.
        recharge("RE10000002", "100");
        // The customer's cancel answers "no balance" and stays as pending cancellation CX1, which
        // the pending tests then refund or fail to refund.
        assertEquals("no balance", status(post("/ApiEndpoints/cancelSofPayUrl", "c_sname", SHOP, "c_sphone", SHOP_PHONE,
                "c_cname", NAME, "c_cphone", PHONE, "c_payment_id", "SP1", "c_cancelid", "CX1")));
    }

    /**
     * Converts through the system default zone and formats with SimpleDateFormat in the default
     * locale, so expected strings follow the device settings rather than the fixed English of DAY
     * and CLOCK. For example, tomorrow at 10:00 under "hh:mm aa" gives "10:00 AM" in an English
     * locale.
     */
    private static String shown(LocalDateTime t, String pattern) {
        return new SimpleDateFormat(pattern).format(Date.from(t.atZone(ZoneId.systemDefault()).toInstant()));
    }

    /**
     * Waits until the adapter holds exactly rows items and the latest dialog has closed, so a list
     * still loading behind its progress dialog is never read. Passing 0 checks for a set but empty
     * adapter.
     */
    private static ListView list(Activity a, int listId, int rows) {
        ListView list = (ListView) a.findViewById(listId);
        waitUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows
                && !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    /**
     * Builds the first row's view from the adapter with no recycled view, after list has waited
     * for the expected count.
     */
    private static View row(Activity a, int listId, int rows) {
        ListView list = list(a, listId, rows);
        return list.getAdapter().getView(0, null, list);
    }

    /** Clicks the row and opens the screen it started. */
    private static <T extends Activity> T open(Activity from, View row, Class<T> type) {
        // Checks that the started intent names the expected screen, then launches that screen with
        // the same intent, so it receives the extras exactly as the app sent them.
        row.performClick();
        Intent started = waitForStarted(from);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return launch(type, started);
    }

    /** Answers the showing alert that has the text (other dialogs may have been shown after it). */
    private static void answer(String text, int button) {
        // A one-element array is used because the lambda cannot assign a local. Later matches
        // overwrite earlier ones, so the last showing dialog with the text is the one answered.
        AlertDialog[] found = new AlertDialog[1];
        waitUntil("a dialog with \"" + text + "\"", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && d.isShowing() && viewHasText(d.getWindow().getDecorView(), text))
                    found[0] = (AlertDialog) d;
            return found[0] != null;
        });
        found[0].getButton(button).performClick();
        idle();
    }

    private static void ok(String text) {
        answer(text, DialogInterface.BUTTON_POSITIVE);
    }

    private static void pickDay(Activity a, int button, LocalDate day) {
        // The button must show a DatePickerDialog as the latest dialog; the cast fails if it
        // opened anything else.
        click(a, button);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, hence the minus one: December, month 12, is
        // passed as 11.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reads the wallet from the server and sets two decimals, so 890 prints as "890.00".
     * shopBalance below does the same for the shop.
     */
    private String wallet() {
        return server.walletBalance(PHONE).setScale(2).toPlainString();
    }

    private String shopBalance() {
        return server.shopBalance(SHOP_PHONE).setScale(2).toPlainString();
    }

    // ---- 1. Today's bookings -------------------------------------------------------------------

    @Test
    public void todaysBookingsListOnlyTodayAndOpenItsDetails() throws Exception {
        // Adds today's slot plus tomorrow's at 150. The today list must then show exactly one row,
        // which shows that it filters by day.
        LocalDateTime at = bookToday();
        book(at.toLocalDate().plusDays(1).atTime(10, 0), "150.0", "SP2");
        Shop_Today_Bookings today = launch(Shop_Today_Bookings.class);
        View row = row(today, R.id.today_bookings_list_view, 1);
        assertEquals(NAME, text(row, R.id.shop_book_customer_name));
        // The list and the details screen show 12-hour time with AM/PM, and the details screen
        // shows the date separately as day-month-year.
        assertEquals(shown(at, "hh:mm aa"), text(row, R.id.shop_book_time));
        Shop_Today_Booking_Details details = open(today, row, Shop_Today_Booking_Details.class);
        assertEquals(shown(at, "hh:mm aa"), text(details, R.id.b_Today_Time));
        assertEquals(shown(at, "dd-MM-yyyy"), text(details, R.id.b_Today_Date));
        // The rate appears as it was sent, "100.0", without the 10% the wallet paid on top.
        assertEquals("100.0", text(details, R.id.b_Today_ItemRate));
        assertEquals("SP1", text(details, R.id.b_Today_PaymentId));
        // The call button starts an intent whose data is a tel: URI for the customer's phone.
        click(details, R.id.btn_call);
        assertEquals("tel:" + PHONE, waitForStarted(details).getData().toString());
    }

    @Test
    public void emptyListsSaySoAndClose() {
        // seed makes no bookings, so each screen finds nothing, shows its own empty message and
        // finishes after OK.
        Shop_Today_Bookings today = launch(Shop_Today_Bookings.class);
        ok("No Bookings !");
        assertTrue(today.isFinishing());
        Shop_Booking_Details income = launch(Shop_Booking_Details.class);
        ok("No data Available.");
        assertTrue(income.isFinishing());
        Shop_Cancel_Pending pending = launch(Shop_Cancel_Pending.class);
        ok("No Pending Cancel Booking Requests. !");
        assertTrue(pending.isFinishing());
    }

    /** An error page: each bookings screen, and both tabs of Shop_Cancel_Booking, close their progress dialogs instead of blocking. */
    @Test
    public void bookingScreensCloseTheirDialogOnAnErrorPage() throws Exception {
        // The booking is made and the cancel screen opened while replies are still real. Only then
        // are all replies replaced by an HTML page, so the cancel request and every screen after
        // it get the error page.
        book(TOMORROW_10, "100.0", "SP1");
        Shop_View_Booking_Cancel cancel = cancelScreen();
        answerAllWith("<html>Bad gateway</html>");
        confirmCancel(cancel);
        waitForProgressClosed();
        launch(Shop_Today_Bookings.class);
        waitForProgressClosed();
        Shop_View_Bookings all = launch(Shop_View_Bookings.class);
        waitForProgressClosed();
        // Picking a day sends a second request, which is checked separately from the one made at
        // launch.
        pickDay(all, R.id.ShopBookDateCalender, TOMORROW_10.toLocalDate());
        waitForProgressClosed();
        Shop_Booking_Details income = launch(Shop_Booking_Details.class);
        waitForProgressClosed();
        pickDay(income, R.id.shop_view_booking_details_select_date, TOMORROW_10.toLocalDate());
        waitForProgressClosed();
        launch(Shop_Cancel_Pending.class);
        waitForProgressClosed();
        launch(Shop_Cancel_Booking.class);
        waitForProgressClosed();
    }

    // ---- 2. All bookings and bookings on a date ------------------------------------------------

    @Test
    public void drawerOpensAllBookingsWhichFilterByDateAndOpenTheCancelScreen() throws Exception {
        // The drawer item is checked before any booking exists, and only for which screen it
        // starts.
        Shop_Home home = launch(Shop_Home.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_view_booking, 0);
        assertStarted(home, Shop_View_Bookings.class);
        book(TOMORROW_10, "100.0", "SP1");
        book(LATER_11, "150.0", "SP2");
        Shop_View_Bookings all = launch(Shop_View_Bookings.class);
        // With no day picked, the list uses BookingCancelAdapter over both bookings. After a day
        // is picked it switches to BookingListAdapter, so the adapter class shows which load
        // filled the list.
        assertEquals(BookingCancelAdapter.class, list(all, R.id.bookings_list_view, 2).getAdapter().getClass());
        pickDay(all, R.id.ShopBookDateCalender, LATER_11.toLocalDate());
        View row = row(all, R.id.bookings_list_view, 1);
        assertEquals(BookingListAdapter.class, ((ListView) all.findViewById(R.id.bookings_list_view)).getAdapter().getClass());
        // In the by-date list the time text includes the date, unlike in today's list.
        assertEquals(shown(LATER_11, "dd-MM-yyyy hh:mm aa"), text(row, R.id.shop_book_time));
        Shop_View_Booking_Cancel cancel = open(all, row, Shop_View_Booking_Cancel.class);
        assertEquals(shown(LATER_11, "E dd-MM-yyyy"), text(cancel, R.id.b_Cancel_Date));
        assertEquals(shown(LATER_11, "hh:mm aa"), text(cancel, R.id.b_Cancel_Time));
        assertEquals("SP2", text(cancel, R.id.b_Cancel_PaymentId));
        // The day before TOMORROW_10 is today, which has no booking in this test, so the empty
        // message shows. The pending link is then clicked on the same screen.
        pickDay(all, R.id.ShopBookDateCalender, TOMORROW_10.toLocalDate().minusDays(1));
        ok("No Bookings !");
        click(all, R.id.txtShop_Pending_Cancel);
        assertStarted(all, Shop_Cancel_Pending.class);
    }

    // ---- 3. Cancel a booking as the shop -------------------------------------------------------

    private Shop_View_Booking_Cancel cancelScreen() {
        // Expects exactly one booking, so callers book once before calling this.
        Shop_View_Bookings all = launch(Shop_View_Bookings.class);
        return open(all, row(all, R.id.bookings_list_view, 1), Shop_View_Booking_Cancel.class);
    }

    private static void confirmCancel(Shop_View_Booking_Cancel screen) {
        // Every outcome message comes after this confirmation, which is why callers then answer
        // with ok.
        click(screen, R.id.btn_b_cancel_booking);
        answer("Do you really want to Cancel this Booking?", DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void shopCancelsABookingRefundingAllThatWasPaidFromItsBalance() throws Exception {
        // The wallet drops to 1000 - 110 = 890. The shop goes from 0 + 100 to 150 with the extra
        // credit.
        book(TOMORROW_10, "100.0", "SP1");
        post("/admin/creditShop", "phone", SHOP_PHONE, "amount", "50");
        assertEquals("890.00", wallet());
        Shop_View_Booking_Cancel screen = cancelScreen();
        confirmCancel(screen);
        ok("Booking Cancelled Succesfully.");
        assertStarted(screen, Shop_Cancel_Booking.class);
        // A shop cancel refunds the whole 110 paid, rate plus 10%: the wallet returns to 1000 and
        // the shop drops to 150 - 110 = 40.
        assertEquals("1000.00", wallet());
        assertEquals("40.00", shopBalance());
        // "no data" means the booking no longer appears in the shop's bookings.
        assertEquals("no data", status(post("/ApiEndpoints/getBookingsUrl", "shop_name", SHOP, "shop_phone", SHOP_PHONE)));
    }

    @Test
    public void cancelFailsWithoutBalanceAndOnceTheCustomerHasCancelled() throws Exception {
        book(TOMORROW_10, "100.0", "SP1");
        Shop_View_Booking_Cancel screen = cancelScreen();
        confirmCancel(screen);
        // The shop holds 100 but the refund is 110, so the cancel is refused. The screen closes
        // and neither balance moves.
        ok("Failed to cancel this booking. Please Recharge your Account and try again.");
        assertTrue(screen.isFinishing());
        assertEquals("890.00", wallet());
        assertEquals("100.00", shopBalance());

        // The customer cancels the same payment while the shop can cover the rate. The wallet gets
        // 100 back, 890 + 100 = 990, not the 110 a shop cancel returns.
        assertEquals("Success", status(post("/ApiEndpoints/cancelSofPayUrl", "c_sname", SHOP, "c_sphone", SHOP_PHONE,
                "c_cname", NAME, "c_cphone", PHONE, "c_payment_id", "SP1", "c_cancelid", "CX1")));
        // Relaunches the cancel screen with the first screen's intent, so it targets the payment
        // already cancelled. The refusal text differs from the balance one, and the wallet stays
        // at 990.
        Shop_View_Booking_Cancel again = launch(Shop_View_Booking_Cancel.class, screen.getIntent());
        confirmCancel(again);
        ok("Failed to Cancel this Booking");
        assertTrue(again.isFinishing());
        assertEquals("990.00", wallet());
    }

    // ---- 4. Shop_Cancel_Booking: "Cancel" and "Pending" tabs, Shop_Cancel_Pending ---------------

    @Test
    public void cancelTabListsTheBookingsWithRowsToTheCancelScreen() throws Exception {
        book(TOMORROW_10, "100.0", "SP1");
        Shop_Cancel_Booking tabs = launch(Shop_Cancel_Booking.class);
        // The Pending tab's list must be empty, since no customer has cancelled, before the Cancel
        // tab's list is read.
        list(tabs, R.id.list_shop_cancel_booking, 0);
        View row = row(tabs, R.id.list_shop_cancel_bookings, 1);
        assertEquals(shown(TOMORROW_10, "dd-MM-yyyy hh:mm aa"), text(row, R.id.shop_book_time));
        Shop_View_Booking_Cancel cancel = open(tabs, row, Shop_View_Booking_Cancel.class);
        assertEquals(NAME, text(cancel, R.id.b_cancel_Customer_Name));
        assertEquals("SP1", text(cancel, R.id.b_Cancel_PaymentId));
    }

    @Test
    public void pendingTabRefundsACustomersCancellation() throws Exception {
        // pendingCancellation leaves the shop at 0 with CX1 pending; crediting 100 lets it cover
        // the 100 refund.
        pendingCancellation();
        post("/admin/creditShop", "phone", SHOP_PHONE, "amount", "100");
        Shop_Cancel_Booking tabs = launch(Shop_Cancel_Booking.class);
        View row = row(tabs, R.id.list_shop_cancel_booking, 1);
        assertEquals(NAME, text(row, R.id.pending_cancel_customer_name));
        // The pending amount is the 100.0 rate, matching what a customer cancel refunds, not the
        // 110 paid.
        assertEquals("100.0", text(row, R.id.pending_cancel_amount));
        assertEquals(shown(TOMORROW_10, "dd MMMM yyyy hh:mm aa"), text(row, R.id.pending_cancel_time));
        row.findViewById(R.id.button_accept).performClick();
        // The confirm and success texts carry the amount with two decimals and the customer's
        // name, so they are built from NAME.
        answer("Click Yes to Refund Rs.100.00 to Customer:" + NAME + ".", DialogInterface.BUTTON_POSITIVE);
        ok("Rs.100.00 is Successfully Refunded to " + NAME);
        // After a refund, the tabs screen is started again.
        assertStarted(tabs, Shop_Cancel_Booking.class);
        // The wallet goes from 990 to 990 + 100 = 1090, and cancelPendingUrl then reports "no
        // data" because CX1 is settled.
        assertEquals("1090.00", wallet());
        assertEquals("no data", status(post("/ApiEndpoints/cancelPendingUrl", "shop_name", SHOP, "shop_phone", SHOP_PHONE)));
    }

    @Test
    public void refundWithoutBalanceStaysPendingOnTheListFromAllBookings() throws Exception {
        // The shop balance stays at 0 here, so the refund cannot be paid.
        pendingCancellation();
        Shop_Cancel_Pending pending = launch(Shop_Cancel_Pending.class);
        View row = row(pending, R.id.cancel_pending_list_view, 1);
        row.findViewById(R.id.button_accept).performClick();
        // The confirm dialog is matched by its opening words alone; the previous test checks the
        // full text.
        answer("Click Yes to Refund", DialogInterface.BUTTON_POSITIVE);
        ok("Recharge Your Account and Try again.");
        // The wallet stays at 990 and CX1 is still listed as pending, so a failed refund leaves
        // the request in place.
        assertEquals("990.00", wallet());
        assertEquals("CX1", post("/ApiEndpoints/cancelPendingUrl", "shop_name", SHOP, "shop_phone", SHOP_PHONE)
                .getJSONObject(0).getString("Cancel_Id"));
    }

    // ---- 5. Booking income ---------------------------------------------------------------------

    @Test
    public void bookingIncomeAllAndOnADateWithTotalsOpensABooking() throws Exception {
        // Income totals add the item rates: 100 + 150 = 250 for all bookings, and 100 for the day
        // of TOMORROW_10 alone.
        book(TOMORROW_10, "100.0", "SP1");
        book(LATER_11, "150.0", "SP2");
        Shop_Booking_Details income = launch(Shop_Booking_Details.class);
        list(income, R.id.booking_details_list_view, 2);
        View totals = income.findViewById(R.id.layout_BookingTotal);
        waitUntil("the total", () -> viewHasText(totals, " Total : 250.00"));
        pickDay(income, R.id.shop_view_booking_details_select_date, TOMORROW_10.toLocalDate());
        View row = row(income, R.id.booking_details_list_view, 1);
        // There are two spaces between the date and Total. The day's total replaces the overall
        // one, hence the check below that 250.00 is gone.
        waitUntil("the day's total", () -> viewHasText(totals, "Date : " + shown(TOMORROW_10, "dd MMMM yyyy") + "  Total : 100.00"));
        assertFalse(viewHasText(totals, "250.00"));
        // Each income row shows the weekday, the date and the 12-hour time.
        assertEquals(shown(TOMORROW_10, "E dd MMMM yyyy hh:mm aa"), text(row, R.id.book_time));
        Shop_View_Booking_Details details = open(income, row, Shop_View_Booking_Details.class);
        // The details screen shows the amount as the rate with two decimals, 100.00.
        assertEquals("100.00", text(details, R.id.booking_details_amount));
        assertEquals("SP1", text(details, R.id.booking_details_payment_id));
        assertEquals(shown(TOMORROW_10, "dd MMMM yyyy hh:mm aa"), text(details, R.id.booking_details_booking_time));
    }

    /** A booking time without seconds is shown as sent, in the income list and on the booking's screen. */
    @Test
    public void incomeShowsABookingTimeWithoutSecondsAsSent() throws Exception {
        // Every reply is a constant one-row result whose Booking_Time and Booked_On lack seconds.
        // Both screens must show them unchanged rather than reformat them or fail on them.
        answerAllWith("{\"result\":[{\"Status\":\"Success\",\"Customer_Name\":\"" + NAME + "\",\"Customer_Phone\":\""
                + PHONE + "\",\"Amount\":\"100.00\",\"Payment_Id\":\"SP1\",\"Pay_Method\":\"SofPay\",\"Item_Name\":\"Haircut\","
                + "\"Booking_Time\":\"2026-12-15 10:00\",\"Booked_On\":\"2026-12-14 09:30\",\"Total\":\"100.00\"}]}");
        Shop_Booking_Details income = launch(Shop_Booking_Details.class);
        View row = row(income, R.id.booking_details_list_view, 1);
        assertEquals("2026-12-15 10:00", text(row, R.id.book_time));
        Shop_View_Booking_Details details = open(income, row, Shop_View_Booking_Details.class);
        assertEquals("2026-12-15 10:00", text(details, R.id.booking_details_booking_time));
        assertEquals("2026-12-14 09:30", text(details, R.id.booking_details_booked_on));
    }

    /** A TimeBooked without seconds is shown as sent in all bookings and the "Cancel" tab, and reaches the cancel screen. */
    @Test
    public void bookingListsShowATimeWithoutSecondsAsSent() throws Exception {
        // The same constant row answers the all-bookings list, the cancel screen and the Cancel
        // tab, so all three read the same seconds-free TimeBooked.
        answerAllWith("{\"result\":[{\"Status\":\"Success\",\"Shop_Name\":\"" + SHOP + "\",\"Shop_Phone\":\"" + SHOP_PHONE
                + "\",\"Item_Name\":\"Haircut\",\"Item_Rate\":\"100.0\",\"Item_Time\":\"1.0\",\"Date\":\"2026-12-15\","
                + "\"TimeBooked\":\"2026-12-15 10:00\",\"Customer_Name\":\"" + NAME + "\",\"Customer_Phone\":\"" + PHONE
                + "\",\"Seat\":\"1\",\"Pay_Method\":\"SofPay\",\"Payment_Id\":\"SP1\"}]}");
        Shop_View_Bookings all = launch(Shop_View_Bookings.class);
        View row = row(all, R.id.bookings_list_view, 1);
        assertEquals("2026-12-15 10:00", text(row, R.id.shop_book_time));
        assertEquals("2026-12-15 10:00", text(open(all, row, Shop_View_Booking_Cancel.class), R.id.b_Cancel_Time));
        Shop_Cancel_Booking tabs = launch(Shop_Cancel_Booking.class);
        // The Cancel tab's list gets the same reply, so its single row shows the same time.
        assertEquals("2026-12-15 10:00", text(row(tabs, R.id.list_shop_cancel_bookings, 1), R.id.shop_book_time));
    }
}
