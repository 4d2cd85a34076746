/*
 * Drives the Booking and Customer_Booking_Payment screens under Robolectric against the server
 * reached through ServerTestBase, then checks both what the screens show and the balances and
 * slots the server holds. Each test first calls seed, which registers the shop and customer, fills
 * the wallet and writes the login preferences. pickSlots and bookFirstSlot then walk the screens
 * through service, date, slot and Pay to reach the payment screen. pay and ok answer its dialogs,
 * and openingSlotFree plus the server balances confirm the outcome. The shared constants tie the
 * preferences, the server records and the intent extras to the same customer and shop.
 */
package com.alvaren.sofsis.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.payUMoney.sdk.PayUmoneyActivity;
import com.payUMoney.sdk.PayUmoneySdkInitilizer;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** Booking a slot and paying for it from the wallet or by card; releasing the held slot. */
public class BookingTest extends ServerTestBase {

    /**
     * PHONE is the key the wallet, the login preferences and the booking lookups all use, so every
     * check of the customer goes through it.
     */
    static final String NAME = "Ravi Kumar", PHONE = "9876501234", EMAIL = "ravi@example.com";
    static final String SHOP = "Glow Salon", SHOP_PHONE = "9123400001";

    /** POSTs a form to the stand-in and returns the first reply element. */
    static JSONObject post(String path, String... kv) throws Exception {
        // The reply is parsed as a JSON object whose "result" array holds the answer; only its
        // first element is returned, so callers read fields such as "Status" straight from it.
        return new JSONObject(send(path, kv)).getJSONArray("result").getJSONObject(0);
    }

    /**
     * Registration takes two calls: a fresh token comes first, and the registration must present
     * it. The email is built from the phone, so two customers with distinct phones never share
     * one.
     */
    static void register(String name, String phone) throws Exception {
        String t = post("/ApiEndpoints/getRegTokenUrl").getString("CRegToken");
        post("/ApiEndpoints/getCustomerRegistrationUrl", "customer_token", t, "customer_name", name,
                "customer_email", phone + "@example.com", "customer_phone", phone, "customer_password", "1234");
    }

    /**
     * A shop open 09:00 AM to 06:00 PM with two seats and two services, which bought 2000 in credits and
     * paid the logged-in customer {@code wallet} in advance.
     */
    static void seed(String wallet) throws Exception {
        register(NAME, PHONE);
        // The shop follows the same token-then-register order as a customer, under its own paths.
        String t = post("/StringKeys/getShopRegistrationTokenUrl").getString("SRegToken");
        post("/StringKeys/getShopRegistrationUrl", "shop_token", t, "shop_name", SHOP, "shop_phone", SHOP_PHONE,
                "shop_password", "5678");
        // Two seats here make the seat spinner meaningful; the tests always book seat 1.
        assertEquals("Success", post("/ApiEndpoints/shopRegistrationDetailsUrl", "s_name", SHOP, "s_phone", SHOP_PHONE,
                "s_type", "Salon", "s_holiday", "None", "s_open", "09:00 AM", "s_close", "06:00 PM", "s_seat", "2")
                .getString("Status"));
        // Hair Cut takes 30 minutes at 150 and Shave 15 minutes at 50, and the expected totals in
        // the tests are built on these rates.
        for (String[] item : new String[][]{{"Hair Cut", "30", "150"}, {"Shave", "15", "50"}})
            post("/ApiEndpoints/addServiceUrl", "s_name", SHOP, "s_phone", SHOP_PHONE, "s_item_name", item[0],
                    "s_item_time", item[1], "s_item_rate", item[2]);
        // Transaction password 4321 must be set before recharge, because the advance payment step
        // presents it as r_tpassword.
        post("/ApiEndpoints/changeTransactionPasswordUrl", "shop_phone", SHOP_PHONE, "shop_name", SHOP,
                "new_password", "4321", "s_dob", "1990-01-01");
        // Starting from 2000, a recharge of 500 leaves the shop 1500, which is why a paid 150 Hair
        // Cut is expected to leave it at 1650.
        post("/admin/creditShop", "phone", SHOP_PHONE, "amount", "2000");
        recharge(wallet);
        // commit writes synchronously, so the customer counts as logged in before any screen is
        // launched.
        context().getSharedPreferences("Customer_Login_Details", Context.MODE_PRIVATE).edit().putString("CName", NAME)
                .putString("CPhone", PHONE).putString("CEmail", EMAIL).putString("CRegDate", "2024-01-05").commit();
    }

    /** The shop pays the customer an amount in advance, from its balance into the wallet. */
    static void recharge(String amount) throws Exception {
        // nanoTime makes the id distinct on every call, and the same id links the recharge request
        // to its confirmation.
        String id = "RE" + System.nanoTime();
        post("/ApiEndpoints/rechargeCustomerUrl", "r_cphone", PHONE, "r_amount", amount, "r_sname", SHOP,
                "r_sphone", SHOP_PHONE, "r_recharge_id", id);
        // Only the second call, confirmed with the transaction password, is expected to answer
        // "Recharge Success" and move the money.
        assertEquals("Recharge Success", post("/ApiEndpoints/advancePaymentUrl", "r_cphone", PHONE, "r_amount", amount,
                "r_sname", SHOP, "r_sphone", SHOP_PHONE, "r_recharge_id", id, "r_tpassword", "4321").getString("Status"));
    }

    /** The extras the shop details screen hands to Booking. */
    static Intent shopIntent() {
        return new Intent(context(), Booking.class).putExtra("Shop_Name", SHOP).putExtra("Shop_Phone", SHOP_PHONE)
                .putExtra("Shop_Address", "MG Road").putExtra("Shop_Type", "Salon").putExtra("Shop_Holiday", "None")
                .putExtra("Shop_Open", "09:00 AM").putExtra("Shop_Close", "06:00 PM").putExtra("Shop_Seat", "2");
    }

    /** Clicks the card of a row of a date or time list, as a tap on it would. */
    static void tapRow(RecyclerView list, int position, int cardId) {
        // A fresh holder is created and bound to the position instead of using an on-screen row,
        // so the click fires whatever listener the adapter sets when it binds.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(cardId).performClick();
        // Idling the main looper lets the work the click posted, such as loading slots, run before
        // the caller continues.
        idle();
    }

    /**
     * Reads a row's text through a freshly bound holder, the same way tapRow clicks one, so it
     * works whether or not the row is laid out.
     */
    static String rowText(RecyclerView list, int position, int textId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(textId)).getText().toString();
    }

    /** Ticks the first service, picks tomorrow and seat 1; returns the screen with its free slots loaded. */
    static Booking pickSlots() {
        Booking b = launch(Booking.class, shopIntent());
        LinearLayout items = (LinearLayout) b.findViewById(R.id.select_Item_Layout);
        // The services arrive from the server asynchronously; clicking before both rows exist
        // would tick nothing.
        waitUntil("the services", () -> items.getChildCount() == 2);
        items.getChildAt(0).performClick();
        tapRow((RecyclerView) b.findViewById(R.id.recycler_view_booking_date), 0, R.id.card_view_booking_date);
        RecyclerView times = (RecyclerView) b.findViewById(R.id.recycler_view_booking_time);
        // The slot list only gets an adapter once the date pick has loaded slots, so both the null
        // check and the count are needed.
        waitUntil("the free slots", () -> times.getAdapter() != null && times.getAdapter().getItemCount() > 0);
        return b;
    }

    /** Picks the first free slot of tomorrow and presses Pay; returns the payment screen it opens. */
    static ActivityController<Customer_Booking_Payment> bookFirstSlot() {
        Booking b = pickSlots();
        RecyclerView times = (RecyclerView) b.findViewById(R.id.recycler_view_booking_time);
        // The first free slot is expected to be the opening time, which openingSlotFree later
        // checks on the server.
        assertEquals("09:00 AM", rowText(times, 0, R.id.tv_booking_time));
        tapRow(times, 0, R.id.card_view_booking_time);
        click(b, R.id.booking_pay);
        // Robolectric records the started payment screen without running it, so its intent is
        // captured here and built by hand below.
        Intent pay = waitForStarted(b);
        assertEquals(Customer_Booking_Payment.class.getName(), pay.getComponent().getClassName());
        // Pay closes the booking screen, so backing out of payment cannot return to it.
        assertTrue(b.isFinishing());
        ActivityController<Customer_Booking_Payment> c = Robolectric.buildActivity(Customer_Booking_Payment.class, pay).setup();
        // An empty balance field means the wallet balance is still loading, and paying earlier
        // would act on no balance.
        waitUntil("the balance", () -> ((TextView) c.get().findViewById(R.id.Balance)).getText().length() > 0);
        return c;
    }

    /** Chooses a payment method, presses Pay and confirms the amount shown. */
    static void pay(Customer_Booking_Payment p, int method, String total) {
        ((Spinner) p.findViewById(R.id.spinnerPaymentMethod)).setSelection(method);
        // In these tests index 1 pays from the wallet and index 2 by card.
        click(p, R.id.Pay);
        ((AlertDialog) waitForDialog("Total : Rs." + total)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * compareTo ignores scale, so "335" matches 335.00; the message shows both values when they
     * differ.
     */
    static void assertMoney(String expected, BigDecimal actual) {
        assertEquals(expected + " <> " + actual, 0, new BigDecimal(expected).compareTo(actual));
    }

    /**
     * Waits for a dialog with the given text and accepts it.
     */
    static void ok(String text) {
        ((AlertDialog) waitForDialog(text)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A day, days from today, as the booking screen writes it. */
    static String day(int days) {
        // Locale.ENGLISH keeps the weekday and month names independent of the device locale.
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("EEE dd MMMM yyyy", Locale.ENGLISH));
    }

    /** Whether seat 1 is free tomorrow from the shop's opening at 09:00. */
    static boolean openingSlotFree() throws Exception {
        // Seat 1 and tomorrow match what pickSlots chooses, so this sees the slot bookFirstSlot
        // holds.
        JSONObject first = post("/ApiUrls/timeSlotsUrl", "date", day(1), "open", "09:00 AM", "close", "06:00 PM",
                "shop_phone", SHOP_PHONE, "seat", "1");
        // Free status alone is not enough: the first slot must also start at 09:00, because a held
        // 09:00 slot makes a later one come first.
        return first.getString("Status").equals("Free") && first.getString("Time From").endsWith(" 09:00:00");
    }

    /**
     * The wallet starts at 500 and pays 165, leaving 335; the shop goes from 1500 to 1650, so it
     * receives the 150 rate.
     */
    @Test
    public void bookAndPayFromWallet() throws Exception {
        seed("500");
        ActivityController<Customer_Booking_Payment> c = bookFirstSlot();
        Customer_Booking_Payment p = c.get();
        assertEquals("500.00", ((TextView) p.findViewById(R.id.Balance)).getText().toString());
        pay(p, 1, "165.0");
        ok("Succesfully Booked for Hair Cut,  On " + day(1) + ", 09:00 AM at " + SHOP + " Seat No.1 Available Balance Rs.335.00");
        assertStarted(p, Customer_Home_Screen.class);
        assertMoney("335", server.walletBalance(PHONE));
        assertMoney("1650", server.shopBalance(SHOP_PHONE));
        c.destroy(); // as leaving for the home screen with CLEAR_TOP does
        // Six minutes is past the five-minute hold timer, so a home-screen start here would mean
        // the destroyed screen's timer still fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertNull("the payment timer pulls the customer home again", shadowOf(p).getNextStartedActivity());
    }

    /**
     * Unlike the test above, the screen is not destroyed, so the successful payment itself must
     * cancel the timer.
     */
    @Test
    public void aPaidBookingStopsTheHoldTimer() throws Exception {
        seed("500");
        Customer_Booking_Payment p = bookFirstSlot().get();
        pay(p, 1, "165.0");
        waitForDialog("Succesfully Booked");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        waitForProgressClosed();
        assertNull("the hold timer pulls the customer home", shadowOf(p).getNextStartedActivity());
    }

    /**
     * The first half releases the held slot through Back and its confirmation; the second half
     * lets the five-minute timer do the same.
     */
    @Test
    public void backAndTheTimerReleaseTheHeldSlot() throws Exception {
        seed("500");
        ActivityController<Customer_Booking_Payment> c = bookFirstSlot();
        Customer_Booking_Payment p = c.get();
        assertFalse(openingSlotFree());
        p.onBackPressed();
        ok("Are you sure? Selected Time slot will be cancelled.");
        assertStarted(p, Customer_Home_Screen.class);
        assertTrue(openingSlotFree());
        c.destroy();

        p = bookFirstSlot().get();
        assertFalse(openingSlotFree());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertStarted(p, Customer_Home_Screen.class);
        assertTrue(openingSlotFree());
    }

    /**
     * A wallet of 100 cannot cover 165, so neither balance moves and the held slot is released.
     */
    @Test
    public void tooLowBalanceBooksNothingAndReleasesTheSlot() throws Exception {
        seed("100");
        Customer_Booking_Payment p = bookFirstSlot().get();
        pay(p, 1, "165.0");
        ok("No Balance. Please Recharge your Account and Try again.");
        assertStarted(p, Customer_Home_Screen.class);
        assertTrue(openingSlotFree());
        assertMoney("100", server.walletBalance(PHONE));
        assertMoney("1900", server.shopBalance(SHOP_PHONE));
    }

    /**
     * Pay with nothing ticked must stop at "Select an Item." before any slot is checked.
     */
    @Test
    public void payAsksForAnItemAndRefusesASlotTakenMeanwhile() throws Exception {
        seed("500");
        Booking b = launch(Booking.class, shopIntent());
        waitUntil("the services", () -> ((LinearLayout) b.findViewById(R.id.select_Item_Layout)).getChildCount() == 2);
        click(b, R.id.booking_pay);
        waitForDialog("Select an Item.");

        Booking b2 = pickSlots();
        tapRow((RecyclerView) b2.findViewById(R.id.recycler_view_booking_time), 0, R.id.card_view_booking_time);
        register("Meena Das", "9876505678");
        // A 15-minute Shave at 09:15 on seat 1 overlaps the 30-minute Hair Cut from 09:00, so the
        // slot b2 chose is no longer free when Pay is pressed.
        assertEquals("Success", post("/ApiUrls/bookingUrl", "c_shop_name", SHOP, "c_shop_phone", SHOP_PHONE,
                "c_item_name", "Shave, ", "c_item_rate", "50.0", "c_item_time", "15.0", "c_date", day(1),
                "c_time", "09:15 AM", "c_seatno", "1", "c_customer_name", "Meena Das", "c_customer_phone", "9876505678")
                .getString("Status"));
        click(b2, R.id.booking_pay);
        ok("Cannot Select this Time. \nPlease Choose another Time.");
        // The refused booking leaves the screen open so another time can be chosen.
        assertFalse(b2.isFinishing());
    }

    /**
     * Ticking Shave, then Hair Cut, then unticking Shave must leave exactly "Hair Cut, " listed.
     */
    @Test
    public void untickingAServiceKeepsTheOthersListedAsTicking() throws Exception {
        seed("500");
        Booking b = launch(Booking.class, shopIntent());
        LinearLayout items = (LinearLayout) b.findViewById(R.id.select_Item_Layout);
        waitUntil("the services", () -> items.getChildCount() == 2);
        items.getChildAt(1).performClick();
        items.getChildAt(0).performClick();
        items.getChildAt(1).performClick();
        assertTrue(viewHasText(b.findViewById(R.id.TotalItemsLayout), "Hair Cut, "));
    }

    @Test
    public void untickingTheServiceWhileSlotsLoadListsNone() throws Exception {
        seed("500");
        Booking b = pickSlots();
        Spinner seats = (Spinner) b.findViewById(R.id.booking_select_seat);
        // Calling the listener directly starts a fresh slot load for seat index 0, and the service
        // is unticked while that load is under way.
        seats.getOnItemSelectedListener().onItemSelected(seats, null, 0, 0);
        ((LinearLayout) b.findViewById(R.id.select_Item_Layout)).getChildAt(0).performClick();
        waitForProgressClosed();
        assertEquals(0, ((RecyclerView) b.findViewById(R.id.recycler_view_booking_time)).getAdapter().getItemCount());
    }

    /**
     * After the first screen is destroyed, a date pick on a second screen must not reach it, so
     * its bookingDate stays empty.
     */
    @Test
    public void aClosedBookingScreenNoLongerHearsDatePicks() throws Exception {
        seed("500");
        ActivityController<Booking> closed = Robolectric.buildActivity(Booking.class, shopIntent()).setup();
        waitUntil("the services", () -> ((LinearLayout) closed.get().findViewById(R.id.select_Item_Layout)).getChildCount() == 2);
        closed.destroy();
        pickSlots();
        assertEquals("", closed.get().bookingDate);
    }

    /**
     * After answerAllWith, every request gets an HTML page instead of JSON. Each screen and step
     * must close its progress dialog rather than leave it spinning.
     */
    @Test
    public void anErrorPageClosesTheLoadingDialogsAndPayWaitsForTheCharges() throws Exception {
        seed("500");
        Customer_Booking_Payment p = bookFirstSlot().get();
        Booking b = pickSlots();
        tapRow((RecyclerView) b.findViewById(R.id.recycler_view_booking_time), 0, R.id.card_view_booking_time);
        answerAllWith("<html>Bad gateway</html>");
        pay(p, 1, "165.0");
        waitForProgressClosed();
        click(b, R.id.booking_pay);
        waitForProgressClosed();
        launch(Booking.class, shopIntent());
        waitForProgressClosed();
        // Launched directly with the extras Booking would pass, this payment screen never receives
        // its charges.
        Customer_Booking_Payment q = launch(Customer_Booking_Payment.class, new Intent(context(), Customer_Booking_Payment.class)
                .putExtra("Shop_Name", SHOP).putExtra("Shop_Phone", SHOP_PHONE).putExtra("Item_Name", "Hair Cut, ")
                .putExtra("Item_Rate", "150.0").putExtra("Item_Time", "30.0").putExtra("Date", day(1))
                .putExtra("Time", "09:00 AM").putExtra("SeatNo", "1"));
        waitForProgressClosed();
        ((Spinner) q.findViewById(R.id.spinnerPaymentMethod)).setSelection(2);
        click(q, R.id.Pay);
        // With no charges loaded, a card payment must show the error instead of opening the
        // gateway.
        assertTrue(viewHasText(q.getWindow().getDecorView(), "Error !"));
    }

    /** Opens the gateway screen the payment screen asked for and hands its answer back, as Android would. */
    static void gatewayAnswers(Customer_Booking_Payment p) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitUntil("the gateway to open", () -> {
            // Starts are drained until the one with the gateway's request code turns up, skipping
            // any others queued before it.
            while ((started[0] = shadowOf(p).getNextStartedActivityForResult()) != null)
                if (started[0].requestCode == PayUmoneySdkInitilizer.PAYU_SDK_PAYMENT_REQUEST_CODE) return true;
            return false;
        });
        // Discards one plain start record so later checks of started activities look past the
        // gateway start.
        shadowOf(p).getNextStartedActivity();
        PayUmoneyActivity gateway = Robolectric.buildActivity(PayUmoneyActivity.class, started[0].intent).setup().get();
        waitUntil("the gateway to answer", gateway::isFinishing);
        // Handing the gateway's result code and intent back runs the payment screen's result
        // handling, as returning from the gateway would.
        shadowOf(p).receiveResult(started[0].intent, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        idle();
    }

    @Test
    public void cardPaymentPaidBooksThroughTheGatewayCallback() throws Exception {
        seed("500");
        Customer_Booking_Payment p = bookFirstSlot().get();
        // Without this flag the gateway reports the payment unpaid, which is the case the last
        // test relies on.
        PayUmoneySdkInitilizer.setNextPaymentPaidForTest(true);
        pay(p, 2, "168.0");
        gatewayAnswers(p);
        ok("Succesfully Booked for Hair Cut,  On ");
        JSONObject booking = post("/ApiUrls/getBookingsUrl", "customer_name", NAME, "customer_phone", PHONE);
        assertEquals("PayU", booking.getString("Pay_Method"));
        assertEquals("168.00", booking.getString("Total"));
        assertTrue(booking.getString("Payment_Id").startsWith("PG"));
        // A card payment leaves the wallet at 500 while the booking records PayU, 168.00 and a
        // payment id starting with PG.
        assertMoney("500", server.walletBalance(PHONE));
        assertFalse(openingSlotFree());
    }

    /**
     * The unpaid gateway answer must fail the booking, send the customer home and free the held
     * 09:00 slot.
     */
    @Test
    public void cardPaymentLeftUnpaidFailsAndReleasesTheSlot() throws Exception {
        seed("500");
        Customer_Booking_Payment p = bookFirstSlot().get();
        pay(p, 2, "168.0");
        gatewayAnswers(p);
        ok("Booking Failed.");
        assertStarted(p, Customer_Home_Screen.class);
        assertTrue(openingSlotFree());
    }
}

