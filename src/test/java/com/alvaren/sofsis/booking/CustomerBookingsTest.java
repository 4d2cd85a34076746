/*
 * Covers the customer's bookings list, its per-day filter, cancelling with refunds, and the
 * history tabs, against the local booking server. Bookings are created and paid over HTTP by book
 * so the list screens have real rows; cancelDirectly and the refund and bookings endpoints set up
 * and verify server state without the UI. Screens are driven by building list rows from their
 * adapters and launching the activity each row starts with the very intent it started, so extras
 * arrive as in the app. Money checks compare wallet and shop balances with sums traced from the
 * booking rate, totals and recharges.
 */
package com.alvaren.sofsis.booking;

import static com.alvaren.sofsis.booking.BookingTest.NAME;
import static com.alvaren.sofsis.booking.BookingTest.PHONE;
import static com.alvaren.sofsis.booking.BookingTest.SHOP;
import static com.alvaren.sofsis.booking.BookingTest.SHOP_PHONE;
import static com.alvaren.sofsis.booking.BookingTest.assertMoney;
import static com.alvaren.sofsis.booking.BookingTest.day;
import static com.alvaren.sofsis.booking.BookingTest.ok;
import static com.alvaren.sofsis.booking.BookingTest.post;
import static com.alvaren.sofsis.booking.BookingTest.recharge;
import static com.alvaren.sofsis.booking.BookingTest.seed;
import static com.alvaren.sofsis.booking.BookingTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import standin.BookingServer;

/** The customer's bookings (all, one day), cancelling them, and the history tabs. */
public class CustomerBookingsTest extends ServerTestBase {

    /**
     * Holds a 30-minute Hair Cut (rate 150) on seat 1 at the hour (before noon) of the day, days from today,
     * and pays it from the wallet (165) or by card (168, the gateway telling the success page). Returns its payment id.
     */
    private static String book(int days, int hour, boolean card) throws Exception {
        // d stays a LocalDate because the card path sends the appointment as the ISO date followed
        // by a 24-hour time such as " 09:00:00".
        LocalDate d = LocalDate.now().plusDays(days);
        // The payment id is the method prefix followed by days and hour, so book(1, 9, false)
        // gives "SP19" and book(1, 10, false) gives "SP110"; tests cancel and look up bookings by
        // these ids. The time always carries AM, so hour must be below 12.
        String date = day(days), time = String.format("%02d:00 AM", hour), id = (card ? "PG" : "SP") + days + hour;
        // Holding the slot comes first for both methods; payment then goes either through the
        // gateway's success page, which must report success, or through the wallet booking
        // endpoint with a commission of 10.
        assertEquals("Success", post("/ApiUrls/bookingUrl", "c_shop_name", SHOP, "c_shop_phone", SHOP_PHONE,
                "c_item_name", "Hair Cut, ", "c_item_rate", "150.0", "c_item_time", "30.0", "c_date", date, "c_time", time,
                "c_seatno", "1", "c_customer_name", NAME, "c_customer_phone", PHONE).getString("Status"));
        if (card)
            assertTrue(send("/payu/success", "txnid", id, "amount", "168.0", "productinfo", "Hair Cut, ", "firstname", NAME,
                    "udf1", PHONE, "udf2", SHOP, "udf3", SHOP_PHONE, "udf4", d + String.format(" %02d:00:00", hour),
                    "udf5", "1", "status", "success").contains("Payment successful"));
        else
            assertEquals("Success", post("/ApiEndpoints/payuBookingUrl", "c_shop_name", SHOP, "c_shop_phone", SHOP_PHONE,
                    "c_item_name", "Hair Cut, ", "c_item_rate", "150.0", "c_item_time", "30.0", "c_date", date,
                    "c_time", time, "c_customer_name", NAME, "c_customer_phone", PHONE, "c_commision", "10.0",
                    "c_seat", "1", "c_paymentid", id).getString("Status"));
        return id;
    }

    private static String cancelDirectly(String paymentId) throws Exception {
        // Cancels over HTTP with a cancel id of "C" plus the payment id, e.g. "CSP110", and
        // returns the server's Status so callers can assert "Success" or "no balance".
        return post("/ApiEndpoints/cancelSofPayUrl", "c_sphone", SHOP_PHONE, "c_cphone", PHONE, "c_payment_id", paymentId,
                "c_cancelid", "C" + paymentId).getString("Status");
    }

    /** Waits for the list's adapter and returns its row at the position, as the list would show it. */
    private static View row(Activity a, int listId, int position) {
        // Waits until the adapter exists and has more rows than position, then builds that row
        // with no view to reuse, giving a fresh view bound to the row's data.
        ListView list = (ListView) a.findViewById(listId);
        waitUntil("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row and opens the screen it starts. */
    private static <T extends Activity> T open(Activity from, View row, Class<T> type) {
        row.performClick();
        // Asserts the started intent names the expected screen, then launches it with that same
        // intent so the extras the list set reach the next screen.
        Intent started = waitForStarted(from);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return launch(type, started);
    }

    private static String shown(LocalDate d, int hour) {
        // Matches how the list shows booked times: day-month-year, then the hour with AM, so hour
        // 9 gives the date followed by " 09:00 AM".
        return d.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) + String.format(" %02d:00 AM", hour);
    }

    private static void pickDate(Customer_View_Booking v, LocalDate d) {
        // The picker's month is zero-based, hence getMonthValue() - 1; the positive button applies
        // the date, which makes the screen reload that day's bookings.
        click(v, R.id.BookDateCalender);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void myBookingsListsAllOfThemAndThoseOfADay() throws Exception {
        // With no bookings yet the screen shows a dialog and closes itself; this is checked before
        // any booking exists.
        seed("500");
        Customer_View_Booking none = launch(Customer_View_Booking.class);
        ok("No Bookings !");
        assertTrue(none.isFinishing());

        // The card booking two days out is the latest, so it is row 0: total 168.00 and method
        // PayU, and its Time extra keeps the server's date-time form rather than the list's shown
        // form.
        book(1, 9, false);
        book(2, 10, true);
        Customer_View_Booking v = launch(Customer_View_Booking.class);
        View latest = row(v, R.id.customer_bookings_list_view, 0);
        assertEquals(2, ((ListView) v.findViewById(R.id.customer_bookings_list_view)).getCount());
        assertEquals(SHOP, text(latest, R.id.cust_book_Title));
        assertEquals("168.00", text(latest, R.id.cust_book_total));
        assertEquals(shown(LocalDate.now().plusDays(2), 10), text(latest, R.id.cust_book_Time));
        latest.performClick();
        Intent details = waitForStarted(v);
        assertEquals(Customer_View_Booking_Cancel.class.getName(), details.getComponent().getClassName());
        assertEquals("PayU", details.getStringExtra("Pay_Method"));
        assertEquals(LocalDate.now().plusDays(2) + " 10:00:00", details.getStringExtra("Time"));

        // Choosing tomorrow swaps in a CustomerBookingAdapter holding only the wallet booking at
        // 165.00; a day with no bookings shows a no-data message and leaves the list with no
        // adapter.
        pickDate(v, LocalDate.now().plusDays(1));
        ListView list = (ListView) v.findViewById(R.id.customer_bookings_list_view);
        waitUntil("the day's bookings", () -> list.getAdapter() instanceof CustomerBookingAdapter);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("165.00", text(list.getAdapter().getView(0, null, list), R.id.cust_book_total));

        pickDate(v, LocalDate.now().plusDays(3));
        waitUntil("no data", () -> viewHasText(v.getWindow().getDecorView(), "No data Available"));
        assertNull(list.getAdapter());
    }

    @Test
    public void timesThatDoNotParseAreShownAsTheyCame() throws Exception {
        seed("500");
        // t can't be parsed into the screens' own formats and is put under every time key they
        // read, so each screen must fall back to showing it unchanged.
        String t = "15-12-2026 10:00";
        JSONObject row = new JSONObject().put("Status", "Success").put("Shop_Name", SHOP).put("Shop_Phone", SHOP_PHONE)
                .put("Date", day(1)).put("Item_Name", "Hair Cut, ").put("Item_Rate", "150.0").put("Item_Time", "30.0")
                .put("Total", "165.00").put("Customer_Name", NAME).put("Customer_Phone", PHONE).put("Seat", "1")
                .put("Pay_Method", "SofPay").put("Payment_Id", "SP1").put("Cancel_Id", "CSP1").put("Refund_Amt", "150.00")
                .put("ImageURL", "http://127.0.0.1:8089/shop.png");
        for (String key : new String[]{"TimeBooked", "Time_Booked", "Transaction_Time", "Cancel_Time"})
            row.put(key, t);
        // Every request now gets this same one-row reply, so the bookings list, the day filter,
        // the details, the history tabs and the shop's pending list all show that row.
        answerAllWith(new JSONObject().put("result", new JSONArray().put(row)).toString());

        Customer_View_Booking v = launch(Customer_View_Booking.class);
        View booking = row(v, R.id.customer_bookings_list_view, 0);
        assertEquals(t, text(booking, R.id.cust_book_Time));
        assertEquals(t, text(open(v, booking, Customer_View_Booking_Cancel.class), R.id.bTime));
        pickDate(v, LocalDate.now().plusDays(1));
        ListView list = (ListView) v.findViewById(R.id.customer_bookings_list_view);
        waitUntil("the day's bookings", () -> list.getAdapter() instanceof CustomerBookingAdapter);
        assertEquals(t, text(list.getAdapter().getView(0, null, list), R.id.cust_book_Time));

        Customer_History h = launch(Customer_History.class);
        View paid = row(h, R.id.list_view_transaction, 0);
        assertEquals(t, text(paid, R.id.transaction_time));
        Customer_Transactions tr = open(h, paid, Customer_Transactions.class);
        assertEquals(t, text(tr, R.id.transaction_details_booking_time));
        assertEquals(t, text(tr, R.id.transaction_details_transaction_time));
        View cancelled = row(h, R.id.list_view_cancel, 0);
        assertEquals(t, text(cancelled, R.id.cancel_time_cancelled));
        Customer_CancelDetails cd = open(h, cancelled, Customer_CancelDetails.class);
        assertEquals(t, text(cd, R.id.cancel_details_booking_time));
        assertEquals(t, text(cd, R.id.cancel_details_cancel_time));

        // The shop's pending-cancellation list reads the same reply and must also show t
        // unchanged.
        assertEquals(t, text(row(launch(Shop_Cancel_Pending.class), R.id.cancel_pending_list_view, 0), R.id.pending_cancel_time));
    }

    /** Opens My bookings and the details of its first (latest) booking, and asks to cancel it. */
    private static Customer_View_Booking_Cancel cancelLatest() {
        // Waits for the latest dialog, the details screen's loading one, to close before tapping
        // cancel, so the confirmation found next is the one this tap opened.
        Customer_View_Booking v = launch(Customer_View_Booking.class);
        Customer_View_Booking_Cancel c = open(v, row(v, R.id.customer_bookings_list_view, 0), Customer_View_Booking_Cancel.class);
        waitUntil("the shop picture", () -> !ShadowDialog.getLatestDialog().isShowing());
        click(c, R.id.btn_cancel_booking);
        ok("Do you really want to Cancel this Booking?");
        return c;
    }

    @Test
    public void cancellingAWalletPaidBookingRefundsItsRateToTheWallet() throws Exception {
        // Wallet: 500 less the 165 paid, plus the 150 rate refunded, gives 485, so the 15 above
        // the rate isn't returned; afterwards the server lists no bookings for the customer.
        seed("500");
        book(1, 9, false);
        Customer_View_Booking_Cancel c = cancelLatest();
        ok("Booking Cancelled Succesfully.\nRs. 150.0 is Refunded to your Account.");
        assertTrue(c.isFinishing());
        assertMoney("485", server.walletBalance(PHONE));
        assertMoney("1500", server.shopBalance(SHOP_PHONE));
        assertEquals("no data", post("/ApiUrls/getBookingsUrl", "customer_name", NAME, "customer_phone", PHONE).getString("Status"));
    }

    @Test
    public void cancellingACardPaidBookingRefundsItsRateToTheWallet() throws Exception {
        // The card payment of 168 never touched the wallet, so refunding the 150 rate gives 500 +
        // 150 = 650; the shop ends at 1350, against 1500 in the wallet-paid case.
        seed("500");
        book(1, 9, true);
        Customer_View_Booking_Cancel c = cancelLatest();
        // The details show the date in the day format the booking was made with and the time in
        // 12-hour form.
        assertEquals(day(1), text(c, R.id.bDate));
        assertEquals("09:00 AM", text(c, R.id.bTime));
        ok("Booking Cancelled Succesfully.");
        assertMoney("650", server.walletBalance(PHONE));
        assertMoney("1350", server.shopBalance(SHOP_PHONE));
    }

    @Test
    public void anErrorPageClosesTheDetailsAndCancelDialogs() throws Exception {
        seed("500");
        book(1, 9, false);
        // The row is built while the server still answers normally; only then do all replies
        // become an error page, so both the details load and the cancel request fail and each must
        // close its loading dialog.
        Customer_View_Booking v = launch(Customer_View_Booking.class);
        View booking = row(v, R.id.customer_bookings_list_view, 0);
        answerAllWith("<html>Bad gateway</html>");
        Customer_View_Booking_Cancel c = open(v, booking, Customer_View_Booking_Cancel.class);
        waitForProgressClosed();
        click(c, R.id.btn_cancel_booking);
        ok("Do you really want to Cancel this Booking?");
        waitForProgressClosed();
    }

    /** Moves every booking's appointment an hour into the past, as if its time had come. */
    private static void appointmentsPassed(BookingServer server) throws Exception {
        // Reaches into the server's private store by reflection and sets each booking's start
        // field to one hour before now, so the server treats every appointment as already begun;
        // it depends on the field names store, bookings and start.
        Field f = BookingServer.class.getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(server);
        Field list = store.getClass().getDeclaredField("bookings");
        list.setAccessible(true);
        for (Object b : (List<?>) list.get(store)) {
            Field start = b.getClass().getDeclaredField("start");
            start.setAccessible(true);
            start.set(b, LocalDateTime.now().minusHours(1));
        }
    }

    @Test
    public void cancellingTooLateIsRefusedAndWithoutShopBalanceTheRefundWaits() throws Exception {
        // Wallet: 500 − 165 = 335, and the 1600 recharge brings it to 1935. After the recharge the
        // shop can't cover the refund, so the cancel is left pending, the wallet stays 1935 and
        // the refund endpoint lists 150.00 owed.
        seed("500");
        book(1, 9, false);
        recharge("1600");
        Customer_View_Booking_Cancel c = cancelLatest();
        ok("Your Booking Cancellation is on pending. Please Contact " + SHOP + " at " + SHOP_PHONE
                + " for Refund of Rs.150.0 to your sofpay Account.");
        assertMoney("1935", server.walletBalance(PHONE));
        assertEquals("150.00", post("/ApiEndpoints/refundedBookingsUrl", "name", NAME, "phone", PHONE).getString("Refund_Amt"));

        // The second booking takes the wallet to 1935 − 165 = 1770; once its time has passed the
        // cancel is refused, the wallet stays 1770 and SP110 is still listed as booked.
        book(1, 10, false);
        appointmentsPassed(server);
        cancelLatest();
        ok("You Cannot Cancel This Booking.");
        assertMoney("1770", server.walletBalance(PHONE));
        assertEquals("SP110", post("/ApiUrls/getBookingsUrl", "customer_name", NAME, "customer_phone", PHONE).getString("Payment_Id"));
    }

    @Test
    public void historyShowsTransactionsCancellationsAndPendingRefunds() throws Exception {
        // Leaves one booking paid (SP19), one cancelled and refunded (SP110, cancel id CSP110),
        // and one whose cancel waits for shop balance (SP111), one for each history tab.
        seed("600");
        book(1, 9, false);
        assertEquals("Success", cancelDirectly(book(1, 10, false)));
        String pending = book(1, 11, false);
        recharge("1650");
        assertEquals("no balance", cancelDirectly(pending));

        Customer_History h = launch(Customer_History.class);
        // Row 0 of the transactions tab is the 09:00 booking at 165.00; only the first ten
        // characters of the transaction time are compared, the date part, since the rest is the
        // time of payment.
        Customer_Transactions t = open(h, row(h, R.id.list_view_transaction, 0), Customer_Transactions.class);
        assertEquals("165.00", text(t, R.id.transaction_details_total));
        assertEquals(shown(LocalDate.now().plusDays(1), 9), text(t, R.id.transaction_details_booking_time));
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
                text(t, R.id.transaction_details_transaction_time).substring(0, 10));

        Customer_CancelDetails cd = open(h, row(h, R.id.list_view_cancel, 0), Customer_CancelDetails.class);
        assertEquals("CSP110", text(cd, R.id.cancel_details_cancel_id));
        assertEquals(shown(LocalDate.now().plusDays(1), 10), text(cd, R.id.cancel_details_booking_time));

        ((ViewPager) h.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The refund list is read after moving the pager to its third page; the pending cancel
        // shows 150.00 owed, paid by SofPay.
        Customer_Refund_Details rd = open(h, row(h, R.id.list_view_refund, 0), Customer_Refund_Details.class);
        assertEquals("150.00", text(rd, R.id.refund_details_refund_amt));
        assertEquals("SofPay", text(rd, R.id.refund_details_payment_method));
    }

    @Test
    public void theShopRefundsTheRowWhoseAcceptWasTapped() throws Exception {
        seed("600");
        book(1, 9, false);
        book(1, 10, false);
        recharge("1650");
        // After the recharge the shop can't cover either refund, so both cancels return "no
        // balance"; crediting the shop 1000 then lets it pay from the pending screen, and its
        // login preferences are written so that screen has a shop to act as.
        assertEquals("no balance", cancelDirectly("SP19"));
        assertEquals("no balance", cancelDirectly("SP110"));
        post("/admin/creditShop", "phone", SHOP_PHONE, "amount", "1000");
        context().getSharedPreferences("Shop_Login_Details", Context.MODE_PRIVATE).edit().putString("SName", SHOP)
                .putString("SPhone", SHOP_PHONE).commit();

        Shop_Cancel_Pending s = launch(Shop_Cancel_Pending.class);
        ListView list = (ListView) s.findViewById(R.id.cancel_pending_list_view);
        View first = row(s, R.id.cancel_pending_list_view, 0);
        first.findViewById(R.id.button_accept).performClick();
        // Accept on row 0 asks for confirmation; the view for position 1 is built while that
        // dialog is open, and the payment id the server then reports refunded must equal the id
        // that view shows.
        AlertDialog confirm = (AlertDialog) waitForDialog("Click Yes to Refund");
        View second = list.getAdapter().getView(1, null, list); // the list redraws meanwhile
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDialog("is Successfully Refunded");
        assertEquals(text(second, R.id.pending_cancel_booking_id),
                post("/ApiEndpoints/refundedBookingsUrl", "name", NAME, "phone", PHONE).getString("Payment_Id"));

        // With every reply turned into an error page, confirming a refund on the second row must
        // still close the loading dialog.
        answerAllWith("<html>Bad gateway</html>");
        second.findViewById(R.id.button_accept).performClick();
        ((AlertDialog) waitForDialog("Click Yes to Refund")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForProgressClosed();
    }
}
