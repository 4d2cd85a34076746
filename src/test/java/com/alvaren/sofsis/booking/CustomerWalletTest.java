/*
 * Drives the customer wallet screens end to end against the server the base class answers from. A
 * seed step registers a customer and a shop over the form API, credits the shop, has it pay the
 * customer 250 in advance and stores the customer's login in shared preferences, so every screen
 * launched later reads that customer. Small helpers post forms, add bank details, file transfer
 * requests, wait for text or list rows and confirm dialogs. Each test launches a screen, waits for
 * its load, then checks what it shows, what it starts and what the server then holds.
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
import android.view.View;
import android.widget.ListView;

import com.alvaren.sofsis.account.Account_Home;
import com.alvaren.sofsis.account.CustomerRechargeListAdapter;
import com.alvaren.sofsis.account.Customer_Account_Home;
import com.alvaren.sofsis.account.Customer_Add_Bank_Details;
import com.alvaren.sofsis.account.Customer_Bank_Transactions;
import com.alvaren.sofsis.account.Customer_Pending_Request_Details;
import com.alvaren.sofsis.account.Customer_Pending_Transactions;
import com.alvaren.sofsis.account.Customer_Transfer_To_Bank;
import com.alvaren.sofsis.account.Customer_View_Bank_Transaction_Details;
import com.alvaren.sofsis.account.Customer_View_Recharge_Details;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.Calendar;

/** The customer's wallet: advance payments received, account hub, bank details, transfers to bank. */
public class CustomerWalletTest extends ServerTestBase {

    /**
     * The customer's name and phone are both the keys the endpoints look the wallet up by and the
     * values the screens are asserted to show.
     */
    private static final String NAME = "Asha Rao", PHONE = "9876543210";
    private static final String SHOP = "Style Point", SHOP_PHONE = "9123456780";

    /** POSTs a form to the stand-in and returns the first reply element. */
    private static JSONObject post(String path, String... kv) throws Exception {
        // Replies are JSON objects whose result array holds the records; only the first element is
        // read, so when an endpoint returns several rows the later ones are ignored.
        return new JSONObject(send(path, kv)).getJSONArray("result").getJSONObject(0);
    }

    /** A registered customer and shop; the shop buys credits from the admin and pays the customer 250 in advance. */
    @Before
    public void seed() throws Exception {
        // Each registration token must be sent back with the registration call that follows it, so
        // token and registration calls stay paired in this order.
        String ct = post("/ApiEndpoints/getRegTokenUrl").getString("CRegToken");
        post("/ApiEndpoints/getCustomerRegistrationUrl", "customer_token", ct, "customer_name", NAME,
                "customer_email", "asha@example.com", "customer_phone", PHONE, "customer_password", "1234");
        String st = post("/StringKeys/getShopRegistrationTokenUrl").getString("SRegToken");
        post("/StringKeys/getShopRegistrationUrl", "shop_token", st, "shop_name", SHOP, "shop_phone", SHOP_PHONE,
                "shop_password", "5678");
        // Sets the shop's transaction password, which the payment confirmation below must send as
        // r_tpassword.
        post("/ApiEndpoints/changeTransactionPasswordUrl", "shop_phone", SHOP_PHONE, "shop_name", SHOP,
                "new_password", "4321", "s_dob", "1990-01-01");
        // Gives the shop 1000 in credits so it has enough to pay out the 250 advance.
        post("/admin/creditShop", "phone", SHOP_PHONE, "amount", "1000");
        // The payment takes two posts: the first registers the request, and the second repeats the
        // same fields plus the transaction password to confirm it; the tests expect the wallet to
        // read 250.00 after both.
        String[] recharge = {"r_cphone", PHONE, "r_amount", "250", "r_sname", SHOP, "r_sphone", SHOP_PHONE,
                "r_recharge_id", "RE10000001"};
        assertEquals("Success", post("/ApiEndpoints/rechargeCustomerUrl", recharge).getString("Status"));
        // copyOf pads the array with two nulls, which the next lines fill, so confirm is the
        // recharge fields followed by the password key and value.
        String[] confirm = java.util.Arrays.copyOf(recharge, recharge.length + 2);
        confirm[recharge.length] = "r_tpassword";
        confirm[recharge.length + 1] = "4321";
        assertEquals("Recharge Success", post("/ApiEndpoints/advancePaymentUrl", confirm).getString("Status"));
        // The screens take the logged-in customer from these preference keys, so this must run
        // before any launch; commit writes synchronously, so the values are in place when it
        // returns.
        context().getSharedPreferences("Customer_Login_Details", Context.MODE_PRIVATE).edit()
                .putString("CName", NAME).putString("CPhone", PHONE).putString("CRegDate", "2024-01-05").commit();
    }

    /**
     * Saves bank details through the API rather than the form, for tests whose subject is the
     * transfer; the account number and bank fields are the ones later read back on the detail
     * screens.
     */
    private static void addBank() throws Exception {
        assertEquals("Success", post("/ApiEndpoints/addBankDetailsUrl", "c_customer_name", NAME, "c_customer_phone", PHONE,
                "c_account_holder", "Asha Rao", "c_account_no", "001122334455", "c_account_type", "Savings",
                "c_ifsc", "SBIN0001234", "c_bank_name", "State Bank", "c_branch", "MG Road").getString("Status"));
    }

    /**
     * Files a transfer request and returns its id, taken from the first pending row; that matches
     * the new request only when it is the sole one pending, as in the tests that use the id.
     */
    private static String requestTransfer(String amount) throws Exception {
        assertEquals("Success", post("/ApiEndpoints/transferRequestUrl", "c_customer_name", NAME,
                "c_customer_phone", PHONE, "c_amount", amount).getString("Status"));
        return post("/ApiEndpoints/pendingTransactionsUrl", "customer_name", NAME, "customer_phone", PHONE)
                .getString("Request_ID");
    }

    private static void waitForText(Activity a, int id, String expected) {
        // Polls because the screens fill these values only after their server reply arrives.
        waitUntil(expected + " shown", () -> expected.equals(text(a, id)));
    }

    /** Waits for the list's adapter and returns its row at the position, laid out as the list would. */
    private static View row(Activity a, int listId, int position) {
        ListView list = (ListView) a.findViewById(listId);
        // Waiting for the count to exceed the position, not just for an adapter, keeps getView
        // from being asked for a row that is not there yet.
        waitUntil("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        // A null convert view makes the adapter build a fresh row with the list as its parent.
        return list.getAdapter().getView(position, null, list);
    }

    private static <T extends Activity> T open(Class<T> type, Intent started) {
        // Checks the started intent names the expected activity, then launches it with that same
        // intent so its extras reach the screen.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return launch(type, started);
    }

    /**
     * Waits for the dialog with this message, presses its positive button, then lets queued work
     * run so effects such as finishing the activity are visible.
     */
    private static void ok(String message) {
        ((AlertDialog) waitForDialog(message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void myAccountShowsBalanceAndAdvancePaymentsAndOpensOne() {
        Account_Home home = launch(Account_Home.class);
        // The seeded 250 advance is shown with two decimals.
        waitForText(home, R.id.balance, "250.00");
        assertEquals(NAME, text(home, R.id.profile_cname));
        View row = row(home, R.id.customer_recharge_list_view, 0);
        assertEquals("RE10000001", text(row, R.id.customer_recharge_shop_recharge_id));
        assertEquals(SHOP_PHONE, text(row, R.id.customer_recharge_shop_phone));
        // Clicking the row starts the detail screen; waitForStarted hands that intent to open.
        row.performClick();
        Customer_View_Recharge_Details details = open(Customer_View_Recharge_Details.class, waitForStarted(home));
        assertEquals(SHOP, text(details, R.id.customer_view_recharge_shop_name));
        assertEquals("250.00", text(details, R.id.customer_view_recharge_amount));
        assertEquals("RE10000001", text(details, R.id.customer_view_recharge_recharge_id));
    }

    private static void pickDay(Account_Home home, Calendar day) {
        click(home, R.id.CustomerRechargeDateCalender);
        // The picker is the latest dialog the click showed; Calendar months are zero-based, which
        // is what updateDate expects.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void advancePaymentsOfAPickedDay() {
        Account_Home home = launch(Account_Home.class);
        // Waits for the initial list so the picked day's reply replaces a loaded list rather than
        // racing one still loading.
        row(home, R.id.customer_recharge_list_view, 0);
        // The seeded payment was made today, so yesterday has none; the screen reports No Data and
        // leaves the list without an adapter.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickDay(home, yesterday);
        ok("No Data.");
        assertEquals(null, ((ListView) home.findViewById(R.id.customer_recharge_list_view)).getAdapter());
        pickDay(home, Calendar.getInstance());
        assertEquals("RE10000001", text(row(home, R.id.customer_recharge_list_view, 0), R.id.customer_recharge_shop_recharge_id));
    }

    @Test
    public void accountHubShowsBalanceAndOpensItsScreens() {
        Customer_Account_Home hub = launch(Customer_Account_Home.class);
        waitForText(hub, R.id.customer_account_home_balance, "250.00");
        // buttons and screens are parallel arrays: the button at each index must start the screen
        // at the same index.
        int[] buttons = {R.id.btn_customer_transactions, R.id.btn_customer_add_bank_details, R.id.btn_customer_transfer_request,
                R.id.btn_customer_change_password, R.id.btn_customer_pending_request, R.id.btn_customer_bank_transactions};
        Class<?>[] screens = {Customer_History.class, Customer_Add_Bank_Details.class, Customer_Transfer_To_Bank.class,
                Customer_Change_Password.class, Customer_Pending_Transactions.class, Customer_Bank_Transactions.class};
        for (int i = 0; i < buttons.length; i++) {
            click(hub, buttons[i]);
            assertStarted(hub, screens[i]);
        }
    }

    @Test
    public void bankDetailsAreSavedOnceThenShownWithoutSave() throws Exception {
        Customer_Add_Bank_Details form = launch(Customer_Add_Bank_Details.class);
        // The screen first reads any saved bank details behind a progress dialog; clicking before
        // that dialog closes would race with the read.
        waitUntil("the read to end", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_customer_save_bank_details).getVisibility());
        // With every field empty, validation stops at the first one, the holder name, and shows
        // its message on that field's layout.
        click(form, R.id.btn_customer_save_bank_details);
        assertEquals("Enter Account holder's Name",
                ((TextInputLayout) form.findViewById(R.id.input_layout_customer_account_holder_name)).getError().toString());
        setText(form, R.id.input_customer_account_holder_name, "Asha Rao");
        setText(form, R.id.input_customer_account_no, "001122334455");
        setText(form, R.id.input_customer_account_type, "Savings");
        setText(form, R.id.input_customer_ifsc, "SBIN0001234");
        setText(form, R.id.input_customer_bank_name, "State Bank");
        setText(form, R.id.input_customer_branch, "MG Road");
        click(form, R.id.btn_customer_save_bank_details);
        ok("Bank Details Added Successfully.");
        // Confirming the success dialog finishes the form.
        assertTrue(form.isFinishing());
        assertEquals("SBIN0001234", post("/ApiEndpoints/customerBankDetailsUrl", "customer_name", NAME,
                "customer_phone", PHONE).getString("IFSC_Code"));

        // Once details exist, the screen fills the fields from the server and hides the save
        // button, so details are saved only once.
        Customer_Add_Bank_Details again = launch(Customer_Add_Bank_Details.class);
        waitForText(again, R.id.input_customer_branch, "MG Road");
        assertEquals("001122334455", text(again, R.id.input_customer_account_no));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btn_customer_save_bank_details).getVisibility());
    }

    /**
     * Waits for the balance to load before submitting, because the amount is checked against that
     * loaded value.
     */
    private static Customer_Transfer_To_Bank transfer(String amount) {
        Customer_Transfer_To_Bank screen = launch(Customer_Transfer_To_Bank.class);
        waitForText(screen, R.id.customer_transfer_to_bank_balance, "250.00");
        setText(screen, R.id.input_customer_transfer_request_amount, amount);
        click(screen, R.id.btn_customer_transfer_request);
        return screen;
    }

    @Test
    public void transferIsStoredAsPendingRequest() throws Exception {
        addBank();
        Customer_Transfer_To_Bank screen = transfer("200");
        ok("Request Send Successfully. Please wait for Admin's Response");
        assertTrue(screen.isFinishing());
        JSONObject pending = post("/ApiEndpoints/pendingTransactionsUrl", "customer_name", NAME, "customer_phone", PHONE);
        assertEquals("200.00", pending.getString("Amount"));
        // A request moves no money: the balance stays at 250 until an admin settles it.
        assertEquals(0, new BigDecimal("250").compareTo(server.walletBalance(PHONE)));
    }

    @Test
    public void transferIsRefusedWithoutBankDetailsAboveBalanceOrForZero() throws Exception {
        // Without bank details, even an amount well under the balance is refused.
        transfer("100");
        waitForDialog("Add your Bank details first to send transfer request.");
        addBank();
        // 250.01 is one cent above the 250 balance.
        transfer("250.01");
        waitForDialog("Enter an amount less than balance.");
        requestTransfer("200");
        // The screen still shows 250.00, yet 60 is refused, so the check counts pending requests:
        // 250 minus the 200 already requested leaves 50, which is below 60.
        transfer("60");
        waitForDialog("Enter an amount less than balance.");
        // "00" is zero and is reported as a missing amount on the field, not in a dialog.
        Customer_Transfer_To_Bank zero = transfer("00");
        assertEquals("Enter Amount", ((TextInputLayout) zero.findViewById(R.id.input_layout_customer_transfer_request_amount))
                .getError().toString());
    }

    @Test
    public void pendingRequestsListAndOpenOne() throws Exception {
        addBank();
        String id = requestTransfer("120");
        Customer_Pending_Transactions list = launch(Customer_Pending_Transactions.class);
        View row = row(list, R.id.customer_pending_transactions_list_view, 0);
        assertEquals(id, text(row, R.id.customer_transfer_request_id));
        assertEquals("120.00", text(row, R.id.customer_transfer_amount));
        row.performClick();
        Customer_Pending_Request_Details details = open(Customer_Pending_Request_Details.class, waitForStarted(list));
        assertEquals(NAME, text(details, R.id.customer_pending_request_name));
        assertEquals(PHONE, text(details, R.id.customer_pending_request_phone));
        assertEquals(id, text(details, R.id.customer_pending_request_id));
    }

    @Test
    public void rowsWhoseTimeHasNoSecondsShowItAsItIs() throws Exception {
        // Every endpoint gets this single reply, which carries the fields all wallet screens read
        // and times without seconds; each list and detail screen must show those times as given
        // instead of reformatting them or failing.
        answerAllWith("{\"result\":[{\"Status\":\"Success\",\"Balance\":\"250.00\",\"Shop_Name\":\"" + SHOP
                + "\",\"Shop_Phone\":\"" + SHOP_PHONE + "\",\"Customer_Name\":\"" + NAME + "\",\"Customer_Phone\":\""
                + PHONE + "\",\"Amount\":\"120.00\",\"Recharge_Id\":\"RE10000001\",\"Request_ID\":\"TR1\","
                + "\"Account_Holder\":\"Asha Rao\",\"Account_No\":\"001122334455\",\"Bank_Name\":\"State Bank\","
                + "\"Transaction_Id\":\"UTR1\",\"Request_Time\":\"15-12-2026 09:00\",\"Time\":\"15-12-2026 10:00\"}]}");
        Account_Home home = launch(Account_Home.class);
        View row = row(home, R.id.customer_recharge_list_view, 0);
        assertEquals("15-12-2026 10:00", text(row, R.id.customer_recharge_time));
        row.performClick();
        assertEquals("15-12-2026 10:00", text(open(Customer_View_Recharge_Details.class, waitForStarted(home)),
                R.id.customer_view_recharge_date));
        // A picked day loads through its own request, so its rows are checked again once the
        // adapter is the list adapter type.
        pickDay(home, Calendar.getInstance());
        ListView days = (ListView) home.findViewById(R.id.customer_recharge_list_view);
        waitUntil("the day's list", () -> days.getAdapter() instanceof CustomerRechargeListAdapter);
        assertEquals("15-12-2026 10:00", text(row(home, R.id.customer_recharge_list_view, 0), R.id.customer_recharge_time));

        Customer_Bank_Transactions bank = launch(Customer_Bank_Transactions.class);
        row = row(bank, R.id.customer_transactions_list_view, 0);
        assertEquals("15-12-2026 10:00", text(row, R.id.customer_trans_to_bank_date));
        row.performClick();
        Customer_View_Bank_Transaction_Details done = open(Customer_View_Bank_Transaction_Details.class, waitForStarted(bank));
        // The request time and the transaction time come from separate fields, and each is shown
        // in its own view.
        assertEquals("15-12-2026 09:00", text(done, R.id.customer_bank_transaction_request_date));
        assertEquals("15-12-2026 10:00", text(done, R.id.customer_bank_transaction_transaction_date));

        Customer_Pending_Transactions pending = launch(Customer_Pending_Transactions.class);
        row = row(pending, R.id.customer_pending_transactions_list_view, 0);
        assertEquals("15-12-2026 10:00", text(row, R.id.customer_transfer_date));
        row.performClick();
        assertEquals("15-12-2026 10:00", text(open(Customer_Pending_Request_Details.class, waitForStarted(pending)),
                R.id.customer_pending_request_date));
    }

    @Test
    public void walletScreensCloseTheirDialogOnAnErrorPage() throws Exception {
        // An HTML error page is not JSON; every screen must still close its progress dialog after
        // such a reply, whether on loading, picking a day or submitting.
        answerAllWith("<html>Bad gateway</html>");
        Account_Home home = launch(Account_Home.class);
        waitForProgressClosed();
        pickDay(home, Calendar.getInstance());
        waitForProgressClosed();
        launch(Customer_Account_Home.class);
        waitForProgressClosed();
        launch(Customer_Bank_Transactions.class);
        waitForProgressClosed();
        launch(Customer_Pending_Transactions.class);
        waitForProgressClosed();
        Customer_Add_Bank_Details form = launch(Customer_Add_Bank_Details.class);
        waitForProgressClosed();
        // Filling every field lets the form pass validation, so the save request is actually sent.
        int[] fields = {R.id.input_customer_account_holder_name, R.id.input_customer_account_no, R.id.input_customer_account_type,
                R.id.input_customer_ifsc, R.id.input_customer_bank_name, R.id.input_customer_branch};
        for (int id : fields) {
            setText(form, id, "x");
        }
        click(form, R.id.btn_customer_save_bank_details);
        waitForProgressClosed();
        Customer_Transfer_To_Bank transfer = launch(Customer_Transfer_To_Bank.class);
        waitForProgressClosed();
        setText(transfer, R.id.input_customer_transfer_request_amount, "100");
        click(transfer, R.id.btn_customer_transfer_request);
        waitForProgressClosed();
    }

    @Test
    public void settledTransferLeavesPendingAndIsListedWithItsBankDetails() throws Exception {
        addBank();
        String id = requestTransfer("120");
        // Settling the request with a transaction id returns that id in its reply.
        assertEquals("UTR778899", post("/admin/settleTransfer", "request_id", id, "transaction_id", "UTR778899")
                .getString("Transaction_Id"));
        // Settlement is what deducts the money: 250 minus 120 leaves 130.
        assertEquals(0, new BigDecimal("130").compareTo(server.walletBalance(PHONE)));

        Customer_Bank_Transactions list = launch(Customer_Bank_Transactions.class);
        View row = row(list, R.id.customer_transactions_list_view, 0);
        assertEquals("UTR778899", text(row, R.id.customer_trans_to_bank_transaction_id));
        row.performClick();
        Customer_View_Bank_Transaction_Details details =
                open(Customer_View_Bank_Transaction_Details.class, waitForStarted(list));
        assertEquals("State Bank", text(details, R.id.customer_bank_transaction_bank));
        assertEquals("001122334455", text(details, R.id.customer_bank_transaction_account_no));
        assertEquals(id, text(details, R.id.customer_bank_transaction_request_id));
        assertEquals("120.00", text(details, R.id.customer_bank_transaction_amount));

        Customer_Pending_Transactions pending = launch(Customer_Pending_Transactions.class);
        // With its only request settled, the pending screen reports none, and confirming that
        // dialog finishes it.
        ok("No Pending Transfer Requests.");
        assertTrue(pending.isFinishing());
    }

    @Test
    public void noBankTransactionsSaysSoAndOkCloses() {
        // The seed makes no transfers, so the screen opens with no transactions to list.
        Customer_Bank_Transactions list = launch(Customer_Bank_Transactions.class);
        ok("No Transactions.");
        assertTrue(list.isFinishing());
    }
}
