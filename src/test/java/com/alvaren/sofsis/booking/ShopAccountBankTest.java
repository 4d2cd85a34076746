/*
 * Drives the shop account screens end to end against the BookingServer. It covers reduce requests
 * from the list and by hand, saving bank details and uploading a passbook picture, transfers to
 * bank and their settlement, and the statement screens. ShopAccountTest provides the seeding, the
 * helpers that open started activities and read list rows, and the form posts, while server calls
 * credit balances and settle transfers directly. Two tests replace the server with fixed replies
 * to check that every loading dialog closes on an error page or an empty result. Another checks
 * that a time without seconds is shown unchanged on every screen.
 */
package com.alvaren.sofsis.booking;

import static com.alvaren.sofsis.booking.ShopAccountTest.PHONE;
import static com.alvaren.sofsis.booking.ShopAccountTest.SHOP;
import static com.alvaren.sofsis.booking.ShopAccountTest.SHOP_PHONE;
import static com.alvaren.sofsis.booking.ShopAccountTest.error;
import static com.alvaren.sofsis.booking.ShopAccountTest.list;
import static com.alvaren.sofsis.booking.ShopAccountTest.ok;
import static com.alvaren.sofsis.booking.ShopAccountTest.open;
import static com.alvaren.sofsis.booking.ShopAccountTest.post;
import static com.alvaren.sofsis.booking.ShopAccountTest.row;
import static com.alvaren.sofsis.booking.ShopAccountTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alvaren.sofsis.account.Shop_Pending_Request_Details;
import com.alvaren.sofsis.shop_account.Reduce_Credit_Request;
import com.alvaren.sofsis.shop_account.ShopAccountStatementAdapter;
import com.alvaren.sofsis.shop_account.Shop_Account_Home;
import com.alvaren.sofsis.shop_account.Shop_Account_Statement;
import com.alvaren.sofsis.shop_account.Shop_Add_Bank_Details;
import com.alvaren.sofsis.shop_account.Shop_All_Transactions;
import com.alvaren.sofsis.shop_account.Shop_Pending_Transfer_Request;
import com.alvaren.sofsis.shop_account.Shop_Reduce_Recharge_Details;
import com.alvaren.sofsis.shop_account.Shop_Reduce_Recharge_List;
import com.alvaren.sofsis.shop_account.Shop_Trans_To_Bank_Details;
import com.alvaren.sofsis.shop_account.Shop_Transfer_To_Bank;
import com.alvaren.sofsis.shop_account.Shop_View_Balance;
import com.alvaren.sofsis.shop_account.Shop_View_Bank_Details;
import com.alvaren.sofsis.shop_account.Shop_View_Tans_ToBank_Details;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/** The shop's account: reduce requests, bank details and passbook, transfers to bank, statements. */
public class ShopAccountBankTest extends ServerTestBase {

    /**
     * This instance is used only for its seed method. The other ShopAccountTest members are
     * reached through static imports.
     */
    private final ShopAccountTest seed = new ShopAccountTest();

    @Before
    public void seed() throws Exception {
        // JUnit runs the base class's startServer before this method, so the seeding posts reach a
        // live server. Each test then has a transaction password of 4321.
        seed.seed();
        ShopAccountTest.createTransactionPassword("4321");
    }

    private static void saveBank() throws Exception {
        // Posts the bank form straight to the server so tests that need bank details can skip the
        // screen. The reply's status must read Success.
        assertEquals("Success", status("/StringKeys/addBankDetailsUrl", "s_shop_name", SHOP, "s_shop_phone", SHOP_PHONE,
                "s_account_holder", "Glam Studio LLP", "s_account_no", "001234567890", "s_account_type", "Current",
                "s_ifsc", "SBIN0000001", "s_bank_name", "State Bank", "s_branch", "MG Road"));
    }

    private static void waitIdle(Activity a) {
        // Waits until there is no latest dialog or it has stopped showing, which means the
        // screen's request has been answered.
        waitUntil("the reply", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRechargeIsReducedFromTheListOnceAndByHandWithItsRechargeId() throws Exception {
        // A balance of 500 covers the recharges of 200 and 100 that follow, and those two give the
        // list its two rows.
        server.creditShop(SHOP_PHONE, "500");
        ShopAccountTest.recharge("RE10000001", "200");
        ShopAccountTest.recharge("RE10000002", "100");
        Shop_Account_Home home = launch(Shop_Account_Home.class);
        click(home, R.id.btn_reduce_request);
        Shop_Reduce_Recharge_List recharges = open(home, Shop_Reduce_Recharge_List.class);
        row(list(recharges, R.id.reduce_recharge_list_view, 2), 0).performClick();
        // Peeking leaves the intent queued so that open can still consume it. The copy is kept so
        // the same recharge can be opened again later.
        Intent first = shadowOf(recharges).peekNextStartedActivity();
        Shop_Reduce_Recharge_Details details = open(recharges, Shop_Reduce_Recharge_Details.class);
        assertEquals("RE10000001", text(details, R.id.recharge_cust_recharge_id));
        // The first send has no reason filled in, so the screen must refuse it with a prompt.
        click(details, R.id.BtnSendRequest);
        ok(waitForDialog("Please Enter the reason to reduce this Recharge."));
        setText(details, R.id.ET_Reduce_Reason, "Wrong number");
        click(details, R.id.BtnSendRequest);
        ok(waitForDialog("Request Send Successfully. Please wait for Admin's Response"));
        assertTrue(details.isFinishing());
        // Relaunching from the saved intent asks to reduce the same recharge a second time, and
        // the server must turn it down.
        Shop_Reduce_Recharge_Details again = launch(Shop_Reduce_Recharge_Details.class, first);
        setText(again, R.id.ET_Reduce_Reason, "Wrong number");
        click(again, R.id.BtnSendRequest);
        ok(waitForDialog("Aleady Send a Request to Reduce this amount."));

        // Back on the list screen, this link opens the form where the recharge id is typed by
        // hand.
        click(recharges, R.id.reduce_credit_request_link);
        Reduce_Credit_Request byHand = open(recharges, Reduce_Credit_Request.class);
        setText(byHand, R.id.input_reduce_request_customer_phone, PHONE);
        setText(byHand, R.id.input_reduce_request_amount, "100.00");
        setText(byHand, R.id.input_reduce_request_reason, "Paid twice");
        // RE10000009 was never recharged, so the server must report that no records were found.
        setText(byHand, R.id.input_reduce_request_recharge_id, "RE10000009");
        click(byHand, R.id.btn_send_request);
        ok(waitForDialog("No Records Found. Please check your details and try again."));
        // RE10000002 is the second recharge made above, so this request is accepted and the form
        // closes.
        setText(byHand, R.id.input_reduce_request_recharge_id, "RE10000002");
        click(byHand, R.id.btn_send_request);
        ok(waitForDialog("Request Send Successfully. Please wait for Admin's Response"));
        assertTrue(byHand.isFinishing());
    }

    @Test
    public void bankDetailsAreSavedAndThePassbookPictureIsUploaded() throws Exception {
        Shop_Account_Home home = launch(Shop_Account_Home.class);
        click(home, R.id.btn_shop_bank_details);
        Shop_Add_Bank_Details bank = open(home, Shop_Add_Bank_Details.class);
        waitIdle(bank);
        // The screen asks for storage permission when it starts. Answering with the recorded
        // request code and a grant completes that request.
        ShadowActivity.PermissionsRequest asked = shadowOf(bank).getLastRequestedPermission();
        bank.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitForToast("Permission granted now you can read the storage");
        // Saving with every field empty stops at the first check, the account holder's name.
        click(bank, R.id.btn_save_bank_details);
        assertEquals("Enter Account holder's Name", error(bank, R.id.input_layout_account_holder_name));
        setText(bank, R.id.input_account_holder_name, "Glam Studio LLP");
        setText(bank, R.id.input_account_no, "001234567890");
        setText(bank, R.id.input_account_type, "Current");
        setText(bank, R.id.input_ifsc, "SBIN0000001");
        setText(bank, R.id.input_bank_name, "State Bank");
        setText(bank, R.id.input_branch, "MG Road");
        click(bank, R.id.btn_save_bank_details);
        ok(waitForDialog("Bank Details Added Successfully. Please Upload your Bank Passbook's Front Page Image."));

        // A small PNG in the cache directory serves as the chosen picture, and its file URI is
        // returned as the chooser's result below.
        File picture = new File(context().getCacheDir(), "passbook.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(bank, R.id.btnImage);
        // receiveResult needs the very intent that was started for a result, so it is taken from
        // the queue first.
        Intent chooser = shadowOf(bank).getNextStartedActivityForResult().intent;
        shadowOf(bank).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        click(bank, R.id.btn_save_passbook_image);
        ok(waitForDialog("Passbook Image Uploaded Successfully."));
        // The server's copy of the bank details must now carry a passbook image URL built from the
        // shop phone.
        String image = post("/StringKeys/bankDetailsUrl", "shop_name", SHOP, "shop_phone", SHOP_PHONE).getString("Image_URL");
        assertTrue(image, image.startsWith("http://127.0.0.1:8089/images/passbook-" + SHOP_PHONE));

        // Once details exist, a new bank screen loads them and hides the save and image buttons.
        Shop_Add_Bank_Details saved = launch(Shop_Add_Bank_Details.class);
        waitIdle(saved);
        assertEquals("MG Road", text(saved, R.id.input_branch));
        assertEquals(View.INVISIBLE, saved.findViewById(R.id.btn_save_bank_details).getVisibility());
        assertEquals(View.INVISIBLE, saved.findViewById(R.id.btnImage).getVisibility());

        Shop_Transfer_To_Bank transfer = launch(Shop_Transfer_To_Bank.class);
        click(transfer, R.id.shop_transfer_view_bank_details);
        Shop_View_Bank_Details view = open(transfer, Shop_View_Bank_Details.class);
        // The details arrive from a background request, so the test waits on the text before
        // reading the other fields.
        waitUntil("the details", () -> "001234567890".equals(text(view, R.id.account_no)));
        assertEquals("SBIN0000001", text(view, R.id.ifsccode));
        // The passbook image also loads asynchronously and is polled until a drawable is set.
        waitUntil("the passbook", () -> ((ImageView) view.findViewById(R.id.passbook_logo)).getDrawable() != null);
    }

    @Test
    public void aTransferToBankStaysPendingUntilTheAdminPaysItOut() throws Exception {
        server.creditShop(SHOP_PHONE, "500");
        // The transfer needs both the 500 balance and saved bank details before it will be
        // accepted.
        saveBank();
        Shop_Account_Home home = launch(Shop_Account_Home.class);
        click(home, R.id.btn_transfer_to_bank);
        Shop_Transfer_To_Bank transfer = open(home, Shop_Transfer_To_Bank.class);
        // The balance is shown with two decimals, so 500 appears as 500.00.
        waitUntil("the balance", () -> "500.00".equals(text(transfer, R.id.shop_transfer_to_bank_balance)));
        setText(transfer, R.id.input_shop_transfer_request_amount, "300");
        click(transfer, R.id.btn_shop_transfer_request);
        ok(waitForDialog("Request Send Successfully. Please wait for Admin's Response"));
        // The transfer screen finishes after success, so a fresh one is launched to reach the
        // pending list.
        assertTrue(transfer.isFinishing());

        Shop_Transfer_To_Bank next = launch(Shop_Transfer_To_Bank.class);
        click(next, R.id.shop_transfer_pending_requests);
        Shop_Pending_Transfer_Request pending = open(next, Shop_Pending_Transfer_Request.class);
        row(list(pending, R.id.shop_pending_transactions_list_view, 1), 0).performClick();
        Shop_Pending_Request_Details request = open(pending, Shop_Pending_Request_Details.class);
        assertEquals("300.00", text(request, R.id.shop_pending_request_amount));
        assertEquals(SHOP, text(request, R.id.shop_pending_request_name));

        // Settles the request as an admin would. The 300 requested comes off 500 and leaves 200.
        server.settleTransfer(text(request, R.id.shop_pending_request_id), "UTR0001");
        // setScale(2) makes 200 print as 200.00. Without a rounding mode it would throw if the
        // balance had more than two non-zero decimals.
        assertEquals("200.00", server.shopBalance(SHOP_PHONE).setScale(2).toPlainString());
        Shop_View_Balance balance = launch(Shop_View_Balance.class);
        click(balance, R.id.btn_trans_to_bank_list);
        Shop_Trans_To_Bank_Details done = open(balance, Shop_Trans_To_Bank_Details.class);
        row(list(done, R.id.trans_to_bank_list_view, 1), 0).performClick();
        Shop_View_Tans_ToBank_Details paid = open(done, Shop_View_Tans_ToBank_Details.class);
        // The UTR given at settlement is shown as the transaction id of the paid transfer.
        assertEquals("UTR0001", text(paid, R.id.view_trans_transaction_id));
        assertEquals("Glam Studio LLP", text(paid, R.id.view_trans_account_holder));
        assertEquals("300.00", text(paid, R.id.view_trans_amount));
    }

    @Test
    public void aTransferNeedsBankDetailsAndMayNotExceedTheBalance() throws Exception {
        // With a balance of only 100, any transfer is refused first for missing bank details. Once
        // the details exist, 150 is refused for exceeding the balance.
        server.creditShop(SHOP_PHONE, "100");
        Shop_Transfer_To_Bank transfer = launch(Shop_Transfer_To_Bank.class);
        setText(transfer, R.id.input_shop_transfer_request_amount, "50");
        click(transfer, R.id.btn_shop_transfer_request);
        ok(waitForDialog("Add your Bank details first to send transfer request."));
        click(transfer, R.id.shop_transfer_view_bank_details);
        // Without bank details, the view screen shows a toast and finishes itself.
        Shop_View_Bank_Details none = open(transfer, Shop_View_Bank_Details.class);
        waitForToast("Bank Details Not Available.");
        assertTrue(none.isFinishing());
        // The details are saved through the server while the transfer screen stays open, and its
        // next click finds them.
        saveBank();
        setText(transfer, R.id.input_shop_transfer_request_amount, "150");
        click(transfer, R.id.btn_shop_transfer_request);
        ok(waitForDialog("Enter an amount less than balance."));
        click(transfer, R.id.shop_transfer_pending_requests);
        open(transfer, Shop_Pending_Transfer_Request.class);
        // No transfer was sent, so the pending list shows a dialog instead of rows.
        waitForDialog("No Pending Transfer Requests.");
    }

    @Test
    public void eachScreenClosesItsLoadingDialogOnAnErrorPage() throws Exception {
        // Every request now gets an HTML page instead of JSON, so each screen's reply handling
        // fails. Each screen must still close its progress dialog.
        answerAllWith("<html>Bad gateway</html>");
        for (Class<? extends Activity> type : java.util.Arrays.asList(Shop_Account_Home.class, Shop_Account_Statement.class,
                Shop_All_Transactions.class, Shop_Pending_Transfer_Request.class, Shop_Reduce_Recharge_List.class,
                Shop_Trans_To_Bank_Details.class, Shop_View_Bank_Details.class)) {
            launch(type);
            waitForProgressClosed();
        }
        // Besides its load, the bank screen sends two more requests: saving the details and
        // uploading the picture.
        Shop_Add_Bank_Details bank = launch(Shop_Add_Bank_Details.class);
        waitForProgressClosed();
        // Putting text in every field passes the form's empty-field checks, so the save request is
        // actually sent.
        for (int id : new int[]{R.id.input_account_holder_name, R.id.input_account_no, R.id.input_account_type,
                R.id.input_ifsc, R.id.input_bank_name, R.id.input_branch}) {
            setText(bank, id, "X");
        }
        click(bank, R.id.btn_save_bank_details);
        waitForProgressClosed();
        ((ImageView) bank.findViewById(R.id.passbook_image)).setImageBitmap(Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888));
        // The bitmap set on passbook_image just above gives the upload something to send without
        // going through the chooser.
        click(bank, R.id.btn_save_passbook_image);
        waitForProgressClosed();

        // The details screen is launched with only a Time extra, which is enough for it to send a
        // reduce request.
        Shop_Reduce_Recharge_Details details = launch(Shop_Reduce_Recharge_Details.class,
                new Intent(context(), Shop_Reduce_Recharge_Details.class).putExtra("Time", "2026-12-15 10:00:00"));
        setText(details, R.id.ET_Reduce_Reason, "Wrong number");
        click(details, R.id.BtnSendRequest);
        waitForProgressClosed();
        Reduce_Credit_Request byHand = launch(Reduce_Credit_Request.class);
        setText(byHand, R.id.input_reduce_request_customer_phone, PHONE);
        setText(byHand, R.id.input_reduce_request_amount, "100.00");
        setText(byHand, R.id.input_reduce_request_reason, "Paid twice");
        setText(byHand, R.id.input_reduce_request_recharge_id, "RE10000001");
        click(byHand, R.id.btn_send_request);
        waitForProgressClosed();
    }

    @Test
    public void listScreensCloseTheirLoadingDialogOnAnEmptyResult() throws Exception {
        // An empty result array parses but has no rows, and each list screen must still close its
        // dialog.
        answerAllWith("{\"result\":[]}");
        for (Class<? extends Activity> type : java.util.Arrays.asList(Shop_Reduce_Recharge_List.class,
                Shop_Account_Statement.class, Shop_All_Transactions.class, Shop_Pending_Transfer_Request.class,
                Shop_Trans_To_Bank_Details.class)) {
            launch(type);
            waitForProgressClosed();
        }
    }

    @Test
    public void aTimeWithoutSecondsIsShownAsSent() throws Exception {
        // This time has no seconds field, and every screen must show it exactly as sent.
        String time = "15-12-2026 10:00";
        // A single record carries every field that any of these screens reads, so the same reply
        // serves all of them.
        answerAllWith("{\"result\":[{\"Status\":\"Success\",\"Transaction\":\"Booking\",\"Amount\":\"80.00\","
                + "\"Transaction_Id\":\"X1\",\"Cancelled_By\":\"\",\"Customer_Name\":\"Asha Rao\",\"Customer_Phone\":\"" + PHONE
                + "\",\"Recharge_Id\":\"RE10000001\",\"Shop_Name\":\"" + SHOP + "\",\"Shop_Phone\":\"" + SHOP_PHONE
                + "\",\"Request_ID\":\"TR1001\",\"Account_Holder\":\"Glam Studio LLP\",\"Account_No\":\"001234567890\","
                + "\"Bank_Name\":\"State Bank\",\"Request_Time\":\"" + time + "\",\"Time\":\"" + time + "\"}]}");
        Shop_Account_Statement statement = launch(Shop_Account_Statement.class);
        assertEquals(time, text(row(list(statement, R.id.shop_account_statement_listview, 1), 0),
                R.id.shop_account_statement_transaction_time));
        Shop_Pending_Transfer_Request pending = launch(Shop_Pending_Transfer_Request.class);
        assertEquals(time, text(row(list(pending, R.id.shop_pending_transactions_list_view, 1), 0),
                R.id.shop_transfer_date));
        Shop_Trans_To_Bank_Details done = launch(Shop_Trans_To_Bank_Details.class);
        assertEquals(time, text(row(list(done, R.id.trans_to_bank_list_view, 1), 0),
                R.id.trans_to_bank_date));
        Shop_Reduce_Recharge_List recharges = launch(Shop_Reduce_Recharge_List.class);
        View recharge = row(list(recharges, R.id.reduce_recharge_list_view, 1), 0);
        assertEquals(time, text(recharge, R.id.reduce_recharge_time));
        recharge.performClick();
        // The details screen receives the time from the row it was opened from and must keep it
        // unchanged.
        assertEquals(time, text(open(recharges, Shop_Reduce_Recharge_Details.class), R.id.recharge_cust_date));
        Shop_All_Transactions all = launch(Shop_All_Transactions.class);
        TableLayout table = all.findViewById(R.id.TableTransactions);
        waitUntil("one row", () -> table.getChildCount() == 1);
        // The first cell of each table row holds the time.
        assertEquals(time, ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void statementAndAllTransactionsShowTheLedgerLatestFirst() throws Exception {
        // Before any credit the ledger is empty, so the statement shows a dialog and finishes.
        Shop_Account_Statement empty = launch(Shop_Account_Statement.class);
        ok(waitForDialog("No data Available."));
        assertTrue(empty.isFinishing());
        server.creditShop(SHOP_PHONE, "500");
        ShopAccountTest.recharge("RE10000001", "200");
        Shop_View_Balance balance = launch(Shop_View_Balance.class);
        click(balance, R.id.btn_shop_transactions);
        Shop_Account_Statement statement = open(balance, Shop_Account_Statement.class);
        // The two ledger entries are listed latest first, so the recharge comes before the credit.
        ListView rows = list(statement, R.id.shop_account_statement_listview, 2);
        TextView out = row(rows, 0).findViewById(R.id.shop_account_statement_transaction_amount);
        assertEquals("Customer Adv.Payment", text(row(rows, 0), R.id.shop_account_statement_transaction));
        assertEquals("200.00", out.getText().toString());
        // Outgoing and incoming amounts are drawn in different colors, checked here against the
        // exact values.
        assertEquals(Color.parseColor("#ba0938"), out.getCurrentTextColor());
        TextView in = row(rows, 1).findViewById(R.id.shop_account_statement_transaction_amount);
        assertEquals("500.00", in.getText().toString());
        assertEquals(Color.parseColor("#0c7209"), in.getCurrentTextColor());

        // a recycled row keeps no amount for a cancellation the customer made
        ArrayList<HashMap<String, String>> ledger = new ArrayList<>();
        // Two rows are built by hand: a recharge, then a booking cancellation made by the
        // customer.
        for (String[] e : new String[][]{{"Customer Recharge", ""}, {"Cancel Booking", "Customer"}}) {
            HashMap<String, String> m = new HashMap<>();
            m.put("Transaction", e[0]);
            m.put("Amount", "80.00");
            m.put("Transaction_Id", "X1");
            m.put("Time", "2024-01-02 10:00:00");
            m.put("Cancelled_By", e[1]);
            ledger.add(m);
        }
        ShopAccountStatementAdapter adapter = new ShopAccountStatementAdapter(ledger, statement);
        // Row 0's view is passed back as convertView for row 1. Row 1 must therefore clear the
        // 80.00 that row 0 set rather than keep it.
        View recycled = adapter.getView(1, adapter.getView(0, null, rows), rows);
        assertEquals("", text(recycled, R.id.shop_account_statement_transaction_amount));

        click(balance, R.id.btn_shop_all_transactions);
        Shop_All_Transactions all = open(balance, Shop_All_Transactions.class);
        TableLayout table = all.findViewById(R.id.TableTransactions);
        // The table rows are added after a background request, so the test waits for both of them.
        waitUntil("two rows", () -> table.getChildCount() == 2);
        TableRow first = (TableRow) table.getChildAt(0);
        // Column 1 holds the transaction name and column 3 the amount. The first row is the latest
        // entry, the recharge.
        assertEquals("Customer Recharge", ((TextView) first.getChildAt(1)).getText().toString());
        assertEquals("200.00", ((TextView) first.getChildAt(3)).getText().toString());
    }
}
