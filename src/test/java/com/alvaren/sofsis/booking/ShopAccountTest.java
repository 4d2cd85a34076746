/*
 * Drives the shop's account screens end to end against the test server. Before every test, seed
 * registers one shop and one customer through the server's registration endpoints and writes the
 * shop login preferences the screens read, so each screen opens as that shop. Tests move between
 * screens by taking the intent an activity started and launching its target with it (open).
 * Server-side effects are checked through post/status and the server's balance helpers. Some tests
 * make the server answer every request with one fixed body (answerAllWith) to drive the screens'
 * error paths.
 */
package com.alvaren.sofsis.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvaren.sofsis.account.Account_Home;
import com.alvaren.sofsis.shop_account.Enter_OTP;
import com.alvaren.sofsis.shop_account.Forgot_Transaction_Password;
import com.alvaren.sofsis.shop_account.Shop_Account_Home;
import com.alvaren.sofsis.shop_account.Shop_Recharge_Customer;
import com.alvaren.sofsis.shop_account.Shop_Recharge_Details;
import com.alvaren.sofsis.shop_account.Shop_Todays_Recharge;
import com.alvaren.sofsis.shop_account.Shop_Transaction_Password;
import com.alvaren.sofsis.shop_account.Shop_View_Balance;
import com.alvaren.sofsis.shop_account.Shop_View_Recharge_Details;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


/** The shop's account: transaction password, balance, customer recharges and their history. */
public class ShopAccountTest extends ServerTestBase {

    /**
     * The server keys balances and texted messages by phone, so SHOP_PHONE is also the key for
     * shopBalance, credits and lastMessage.
     */
    static final String SHOP = "Glam Studio", SHOP_PHONE = "9876500000";
    static final String CUSTOMER = "Asha Rao", PHONE = "9876543210";

    /** POSTs a form to the stand-in and returns the last reply element. */
    static JSONObject post(String path, String... kv) throws Exception {
        // The reply's "result" array is read and its last element returned; an empty array makes
        // getJSONObject(-1) throw a JSONException rather than return null.
        org.json.JSONArray a = new JSONObject(send(path, kv)).getJSONArray("result");
        return a.getJSONObject(a.length() - 1);
    }

    /**
     * getString throws when "Status" is absent, so a reply row without a status fails the test
     * instead of yielding an empty string.
     */
    static String status(String path, String... kv) throws Exception {
        return post(path, kv).getString("Status");
    }

    /** A registered shop and customer, and the shop's login as Shop_Login stores it. */
    @Before
    public void seed() throws Exception {
        // Registration is a two-call sequence: the token from this reply must be sent as
        // shop_token on the next request. The customer registration below repeats the pattern with
        // CRegToken.
        String st = post("/StringKeys/getShopRegistrationTokenUrl").getString("SRegToken");
        post("/StringKeys/getShopRegistrationUrl", "shop_token", st, "shop_name", SHOP, "shop_phone", SHOP_PHONE,
                "shop_password", "5678");
        String ct = post("/ApiEndpoints/getRegTokenUrl").getString("CRegToken");
        post("/ApiEndpoints/getCustomerRegistrationUrl", "customer_token", ct, "customer_name", CUSTOMER,
                "customer_email", "asha@example.com", "customer_phone", PHONE, "customer_password", "1234");
        // commit writes synchronously, so the activities launched afterwards already see the
        // shop's name, phone and a registration date of today in ISO order.
        context().getSharedPreferences("Shop_Login_Details", Context.MODE_PRIVATE).edit().putString("SName", SHOP)
                .putString("SPhone", SHOP_PHONE).putString("SRegDate", java.time.LocalDate.now().toString()).commit();
    }

    /**
     * Fails unless the last intent started by from targets type. It then launches type with that
     * same intent, so the extras the source screen put on it reach the new activity.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent i = waitForStarted(from);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return launch(type, i);
    }

    /**
     * Idling after the click lets the button's handler finish, for example starting the next
     * screen, before the caller inspects anything. The dialog must be a support AlertDialog or the
     * cast fails.
     */
    static void ok(android.app.Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Returns null when the layout shows no error; id must name a TextInputLayout.
     */
    static CharSequence error(Activity a, int id) {
        return ((TextInputLayout) a.findViewById(id)).getError();
    }

    /** Fills Shop_Transaction_Password's form and presses Create. */
    static void fillTransactionPassword(Shop_Transaction_Password s, String dob, String pw, String again) {
        setText(s, R.id.shop_tp_dob, dob);
        setText(s, R.id.shop_tp_password, pw);
        setText(s, R.id.shop_tp_confirm_password, again);
        // Validation runs only when Create is pressed, so each call re-checks all three fields as
        // they now stand.
        click(s, R.id.btn_shop_tp_create);
    }

    /**
     * With no transaction password yet, the account button leads to the create screen; once
     * TPCreated is "True", the same button goes straight to the account home.
     */
    @Test
    public void accountButtonCreatesTheTransactionPasswordThenOpensTheAccount() throws Exception {
        Shop_Home home = launch(Shop_Home.class);
        click(home, R.id.btn_account);
        Shop_Transaction_Password s = open(home, Shop_Transaction_Password.class);
        fillTransactionPassword(s, "05-06-1990", "4321", "4321");
        ok(waitForDialog("Transaction Password Created Successfully."));
        assertStarted(s, Shop_Account_Home.class);
        assertEquals("True", context().getSharedPreferences("Transaction_Password", 0).getString("TPCreated", ""));
        // the stand-in holds the password and the birth date that Forgot_Transaction_Password checks
        assertEquals("Success", status("/ApiEndpoints/changeTransactionPasswordUrl", "shop_name", SHOP,
                "shop_phone", SHOP_PHONE, "c_password", "4321", "new_password", "4321"));
        // The birth date was typed day-month-year and is matched here in year-month-day order,
        // which shows the screen reorders the date before sending it.
        assertEquals("Success", status("/ApiEndpoints/forgotTransactionPasswordUrl", "s_phone", SHOP_PHONE,
                "s_dob", "1990-06-05", "s_password", "777777"));
        click(home, R.id.btn_account);
        assertStarted(home, Shop_Account_Home.class);
    }

    @Test
    public void transactionPasswordFollowsTheChangePasswordRules() throws Exception {
        // Each failing fill stops at its first invalid field, so the error checked is the only one
        // the screen set for that attempt.
        Shop_Transaction_Password s = launch(Shop_Transaction_Password.class);
        // A year-first date is refused, so the field accepts only the day-month-year shape.
        fillTransactionPassword(s, "1990-06-05", "4321", "4321");
        assertEquals("Invalid Date Format", error(s, R.id.layout_shop_tp_dob));
        fillTransactionPassword(s, "05-06-1990", "432", "432");
        assertEquals("Password length between 4-10 Characters", error(s, R.id.layout_shop_tp_password));
        // Both 3 and 11 characters give the same message, bounding the accepted length to 4
        // through 10.
        fillTransactionPassword(s, "05-06-1990", "43214321432", "43214321432");
        assertEquals("Password length between 4-10 Characters", error(s, R.id.layout_shop_tp_password));
        fillTransactionPassword(s, "05-06-1990", "4321", "4322");
        assertEquals("Passwords not matching", error(s, R.id.layout_shop_tp_confirm_password));
        // nothing was sent: the password can still be created once, and only once
        assertEquals("Success", createTransactionPassword("1111"));
        // A valid form now fails because the server already holds a password. TPCreated stays
        // empty, so the flag is written only on success.
        fillTransactionPassword(s, "05-06-1990", "4321", "4321");
        waitForDialog("Failed to Create Transaction Password. Please Try again");
        assertEquals("", context().getSharedPreferences("Transaction_Password", 0).getString("TPCreated", ""));
    }

    /**
     * Creates the password through the same endpoint as a change, but with r_tpassword and a
     * year-month-day birth date in place of c_password/new_password.
     */
    static String createTransactionPassword(String pw) throws Exception {
        return status("/ApiEndpoints/changeTransactionPasswordUrl", "shop_name", SHOP, "shop_phone", SHOP_PHONE,
                "r_tpassword", pw, "s_dob", "1990-06-05");
    }

    /** A completed recharge of the customer by the shop, made through the stand-in's endpoints. */
    static void recharge(String id, String amount) throws Exception {
        // The same field set goes to both endpoints in this order, and each reply must carry its
        // own success status. r_tpassword must equal the password the test created beforehand,
        // which is why callers first call createTransactionPassword with 4321.
        String[] kv = {"r_cphone", PHONE, "r_amount", amount, "r_sname", SHOP, "r_sphone", SHOP_PHONE,
                "r_recharge_id", id, "r_tpassword", "4321"};
        assertEquals("Success", status("/ApiEndpoints/rechargeCustomerUrl", kv));
        assertEquals("Recharge Success", status("/ApiEndpoints/advancePaymentUrl", kv));
    }

    String shopBalance() {
        // setScale(2) gives two decimals to match the screens' text; for example, 500 credits
        // minus a 200 recharge reads "300.00". A value with more decimals would make setScale
        // throw.
        return server.shopBalance(SHOP_PHONE).setScale(2).toPlainString();
    }

    String wallet() {
        return server.walletBalance(PHONE).setScale(2).toPlainString();
    }

    void credits(String amount) {
        // Credits the shop directly on the server, without going through any app screen or
        // endpoint.
        server.creditShop(SHOP_PHONE, amount);
    }

    static ListView list(Activity a, int id, int rows) {
        ListView l = a.findViewById(id);
        // Waiting also for the latest dialog to stop showing ensures the list is read only after
        // the screen's progress dialog has closed. This assumes the screen showed at least one
        // dialog.
        waitUntil(rows + " rows", () -> l.getAdapter() != null && l.getAdapter().getCount() == rows
                && !ShadowDialog.getLatestDialog().isShowing());
        return l;
    }

    static android.view.View row(ListView l, int i) {
        // Builds a fresh row view with no convertView; the view is not attached to the list, so
        // clicking it reaches only listeners set on the row itself.
        return l.getAdapter().getView(i, null, l);
    }

    @Test
    public void accountHomeAndBalanceShowTheShopsCredits() throws Exception {
        // Uncleared balance stays at 0.00 because credits added this way never pass through a
        // pending state in the shown calls.
        credits("500");
        Shop_Account_Home home = launch(Shop_Account_Home.class);
        waitUntil("the balance", () -> "500.00".equals(text(home, R.id.shop_account_home_balance)));
        assertEquals("0.00", text(home, R.id.shop_account_home_uncleared_balance));
        click(home, R.id.btn_shop_balance);
        Shop_View_Balance balance = open(home, Shop_View_Balance.class);
        waitUntil("the balance", () -> "500.00".equals(text(balance, R.id.Acbalance)));
        assertEquals("0.00", text(balance, R.id.uncleared_balance));
    }

    @Test
    public void rechargeWithTheTransactionPasswordMovesCreditsToTheCustomersWallet() throws Exception {
        // Worked case: 500 credits, recharge 200, so the shop is left with 300.00 and the
        // customer's wallet shows 200.00.
        createTransactionPassword("4321");
        credits("500");
        Shop_Account_Home home = launch(Shop_Account_Home.class);
        click(home, R.id.btn_shop_recharge);
        Shop_Recharge_Customer r = open(home, Shop_Recharge_Customer.class);
        waitUntil("the balance", () -> "500.00".equals(text(r, R.id.shop_recharge_customer_balance)));
        setText(r, R.id.customer_phone, PHONE);
        setText(r, R.id.recharge_amount, "200");
        click(r, R.id.recharge);
        Enter_OTP otp = open(r, Enter_OTP.class);
        // The OTP screen's field takes the transaction password created above, not a texted code.
        setText(otp, R.id.EtOTP, "4321");
        click(otp, R.id.BtnOTP);
        ok(waitForDialog("Adv.Payment Successfully Completed"));
        Intent back = waitForStarted(otp);
        assertEquals(Shop_Account_Home.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP on the return intent means the recharge and OTP screens are
        // dropped above the existing account home rather than stacked under a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("300.00", shopBalance());
        // the customer's own account screen shows the credit and the shop that paid it
        context().getSharedPreferences("Customer_Login_Details", Context.MODE_PRIVATE).edit()
                .putString("CName", CUSTOMER).putString("CPhone", PHONE).commit();
        // Account_Home reads the customer login preferences written just above, so it lists that
        // customer's recharges.
        Account_Home account = launch(Account_Home.class);
        ListView rows = list(account, R.id.customer_recharge_list_view, 1);
        waitUntil("the wallet", () -> "200.00".equals(text(account, R.id.balance)));
        assertEquals(SHOP_PHONE, text(row(rows, 0), R.id.customer_recharge_shop_phone));
    }

    @Test
    public void rechargeIsRefusedForAWrongPasswordTooFewCreditsAndAnUnknownPhone() throws Exception {
        // Three refusals in turn: 150 exceeds the 100 credits, the phone belongs to no customer,
        // and 1234 is not the transaction password. The final balances prove nothing moved.
        createTransactionPassword("4321");
        credits("100");
        Shop_Recharge_Customer r = launch(Shop_Recharge_Customer.class);
        setText(r, R.id.customer_phone, PHONE);
        setText(r, R.id.recharge_amount, "150");
        click(r, R.id.recharge);
        ok(waitForDialog("You dont have Enough Credits to Recharge this Amount."));
        setText(r, R.id.customer_phone, "9000000001");
        setText(r, R.id.recharge_amount, "50");
        click(r, R.id.recharge);
        ok(waitForDialog("Phone Number Doesn't Match with any account."));
        setText(r, R.id.customer_phone, PHONE);
        setText(r, R.id.recharge_amount, "50");
        click(r, R.id.recharge);
        Enter_OTP otp = open(r, Enter_OTP.class);
        setText(otp, R.id.EtOTP, "1234");
        click(otp, R.id.BtnOTP);
        ok(waitForDialog("The Transaction Password you Entered is Invalid."));
        assertEquals("100.00", shopBalance());
        assertEquals("0.00", wallet());
    }

    @Test
    public void forgottenTransactionPasswordIsReplacedAfterPhoneAndBirthDateMatch() throws Exception {
        createTransactionPassword("4321");
        // No extras are given because only the forgot link is used on this screen.
        Intent i = new Intent(context(), Enter_OTP.class);
        Enter_OTP otp = launch(Enter_OTP.class, i);
        click(otp, R.id.forgot_TP);
        Forgot_Transaction_Password f = open(otp, Forgot_Transaction_Password.class);
        setText(f, R.id.shop_forgot_phone, SHOP_PHONE);
        // The day and month are swapped here, so the server finds no match; the next attempt uses
        // the correct order.
        setText(f, R.id.shop_forgot_dob, "06-05-1990");
        click(f, R.id.btn_shop_forgot_enter);
        waitForToast("Phone number or Date of Birth not match with any account !");
        setText(f, R.id.shop_forgot_dob, "05-06-1990");
        click(f, R.id.btn_shop_forgot_enter);
        waitForToast("New Transaction Password send to your mobile number");
        assertTrue(f.isFinishing());
        String message = server.lastMessage(SHOP_PHONE);
        // Stripping every non-digit leaves only the new password, so the length check holds only
        // if the message contains no other digits.
        String next = message.replaceAll("\\D", "");
        assertEquals(6, next.length());
        // Changing from the texted value succeeds only if it became the stored transaction
        // password.
        assertEquals("Success", status("/ApiEndpoints/changeTransactionPasswordUrl", "shop_name", SHOP,
                "shop_phone", SHOP_PHONE, "c_password", next, "new_password", "4321"));
        // A second request on the same day is refused by the server with a dialog, and nothing is
        // texted.
        Forgot_Transaction_Password again = launch(Forgot_Transaction_Password.class);
        setText(again, R.id.shop_forgot_phone, SHOP_PHONE);
        setText(again, R.id.shop_forgot_dob, "05-06-1990");
        click(again, R.id.btn_shop_forgot_enter);
        waitForDialog("You already Send a forgot password request today.");
    }

    @Test
    public void rechargeHistoryListsAllAndOneDayWithTotalsAndRowsOpenTheirDetails() throws Exception {
        // Two recharges, 200 and 150, give a listed total of 350.00 both for the full history and
        // for today.
        createTransactionPassword("4321");
        credits("1000");
        recharge("RE10000001", "200");
        recharge("RE10000002", "150");
        Shop_View_Balance balance = launch(Shop_View_Balance.class);
        click(balance, R.id.btn_recharge_list);
        Shop_Recharge_Details history = open(balance, Shop_Recharge_Details.class);
        ListView rows = list(history, R.id.recharge_list_view, 2);
        LinearLayout totals = history.findViewById(R.id.layout_RechargeTotal);
        waitUntil("the total", () -> viewHasText(totals, " Total : 350.00"));
        click(history, R.id.ShopRechargeDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so this picks January of an earlier year, a day with
        // no recharges.
        picker.updateDate(2020, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("No data Available");
        java.time.LocalDate today = java.time.LocalDate.now();
        click(history, R.id.ShopRechargeDate);
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // getMonthValue counts from 1, hence the minus one for the picker.
        picker.updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Choosing a date reloads the list, so the rows are fetched again rather than reused from
        // before.
        rows = list(history, R.id.recharge_list_view, 2);
        // The default locale's month name must match how the screen formats the date heading.
        String day = new java.text.SimpleDateFormat("dd MMMM yyyy").format(new java.util.Date());
        waitUntil("the day's total", () -> viewHasText(totals, "Date : " + day + "  Total : 350.00"));
        // The first row is the first recharge, so the details show its id and amount.
        row(rows, 0).performClick();
        Shop_View_Recharge_Details details = open(history, Shop_View_Recharge_Details.class);
        assertEquals(CUSTOMER, text(details, R.id.recharge_cust_name));
        assertEquals("RE10000001", text(details, R.id.recharge_cust_recharge_id));
        assertEquals("200.00", text(details, R.id.recharge_cust_amount));
    }

    /** Opens each recharge screen, sends its requests and waits until each closes its progress dialog. */
    static void rechargeScreensCloseTheirProgressDialogs() {
        // Each launch or click sends the screen's request; waitForProgressClosed must return
        // before the next step, so one screen that leaves its dialog open fails the whole run.
        launch(Shop_View_Balance.class);
        waitForProgressClosed();
        launch(Shop_Todays_Recharge.class);
        waitForProgressClosed();
        Shop_Recharge_Details history = launch(Shop_Recharge_Details.class);
        waitForProgressClosed();
        click(history, R.id.ShopRechargeDate);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForProgressClosed();
        Shop_Recharge_Customer r = launch(Shop_Recharge_Customer.class);
        waitForProgressClosed();
        setText(r, R.id.customer_phone, PHONE);
        setText(r, R.id.recharge_amount, "50");
        click(r, R.id.recharge);
        waitForProgressClosed();
        // The OTP screen is launched directly with the extras it reads for a recharge, so its
        // submit request runs whatever the recharge screen did with the canned reply.
        Intent i = new Intent(context(), Enter_OTP.class).putExtra("Customer_Phone", PHONE)
                .putExtra("Recharge_Amount", "50").putExtra("Shop_Name", SHOP).putExtra("Shop_Phone", SHOP_PHONE)
                .putExtra("Recharge_Id", "RE10000009");
        Enter_OTP otp = launch(Enter_OTP.class, i);
        setText(otp, R.id.EtOTP, "4321");
        click(otp, R.id.BtnOTP);
        waitForProgressClosed();
        Forgot_Transaction_Password f = launch(Forgot_Transaction_Password.class);
        setText(f, R.id.shop_forgot_phone, SHOP_PHONE);
        setText(f, R.id.shop_forgot_dob, "05-06-1990");
        click(f, R.id.btn_shop_forgot_enter);
        waitForProgressClosed();
    }

    @Test
    public void rechargeScreensCloseTheirProgressDialogOnAnErrorPage() throws Exception {
        // An HTML body is not JSON, so every screen takes its parse-failure path.
        answerAllWith("<html>Bad gateway</html>");
        rechargeScreensCloseTheirProgressDialogs();
    }

    @Test
    public void rechargeScreensCloseTheirProgressDialogOnAnEmptyResult() throws Exception {
        // A well-formed reply with no rows exercises each screen's empty-result path.
        answerAllWith("{\"result\":[]}");
        rechargeScreensCloseTheirProgressDialogs();
    }

    @Test
    public void rechargeRowsWithATimeWithoutSecondsShowTheTimeAsSent() throws Exception {
        // Every request gets this single row, so the history, today's list and the details all
        // receive a time with no seconds. Each must show it exactly as sent, without reformatting.
        answerAllWith("{\"result\":[{\"Status\":\"Success\",\"Customer_Name\":\"" + CUSTOMER
                + "\",\"Customer_Phone\":\"" + PHONE + "\",\"Amount\":\"200.00\",\"Recharge_Id\":\"RE10000001\","
                + "\"Time\":\"15-12-2026 10:00\",\"Total\":\"200.00\"}]}");
        Shop_Recharge_Details history = launch(Shop_Recharge_Details.class);
        ListView rows = list(history, R.id.recharge_list_view, 1);
        assertEquals("15-12-2026 10:00", text(row(rows, 0), R.id.recharge_time));
        Shop_Todays_Recharge today = launch(Shop_Todays_Recharge.class);
        rows = list(today, R.id.today_recharge_list_view, 1);
        assertEquals("15-12-2026 10:00", text(row(rows, 0), R.id.today_recharge_time));
        row(rows, 0).performClick();
        Shop_View_Recharge_Details details = open(today, Shop_View_Recharge_Details.class);
        assertEquals("15-12-2026 10:00", text(details, R.id.recharge_cust_date));
    }

    @Test
    public void todaysRechargesShowTheirTotalAndRowsOpenTheirDetails() throws Exception {
        // One recharge of 120 means today's list has one row and its total text contains "120.00".
        createTransactionPassword("4321");
        credits("1000");
        recharge("RE10000003", "120");
        Shop_View_Balance balance = launch(Shop_View_Balance.class);
        click(balance, R.id.btn_todays_recharge);
        Shop_Todays_Recharge today = open(balance, Shop_Todays_Recharge.class);
        ListView rows = list(today, R.id.today_recharge_list_view, 1);
        waitUntil("the total", () -> text(today, R.id.Shop_Today_Recharge_Total).contains("120.00"));
        row(rows, 0).performClick();
        Shop_View_Recharge_Details details = open(today, Shop_View_Recharge_Details.class);
        assertEquals(PHONE, text(details, R.id.recharge_cust_phone));
    }
}
