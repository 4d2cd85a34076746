/*
 * Exercises customer sign-up, login, forgotten password, change password, help and terms screens
 * against a local test server, checking what each screen shows and what the server and shared
 * preferences hold afterwards. Static helpers either talk to the server directly (call,
 * seedCustomer, canLogIn) to set up or verify accounts, or drive screens through their views
 * (fillRegistration, logIn, press, ok). Most tests seed an account over HTTP, run one screen, then
 * confirm the result by logging in over HTTP, so each flow is checked end to end. Generated
 * passwords are read back from the server's last text message through textedPassword.
 */
package com.alvaren.sofsis.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.alvaren.sofsis.account.Customer_Account_Home;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Customer sign-up, login, forgotten and changed passwords, help and terms pages. */
public class CustomerAuthTest extends ServerTestBase {

    /**
     * Ten digits, so it passes the registration screen's 10-digit phone check; the tests use a
     * number differing only in its last digit as the unregistered phone.
     */
    static final String PHONE = "9876543210";

    /** Sends a request to the stand-in as the app does and returns the reply's first row. */
    static JSONObject call(String url, String... kv) throws Exception {
        // Builds a form body from alternating key and value arguments, so kv must hold an even
        // count. Only values are URL-encoded and pairs are joined with '&': ("a","x y","b","1")
        // gives a=x+y&b=1.
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            data.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        URLConnection c = new URL(url).openConnection();
        // With no pairs nothing is written and output stays off, so the request is a plain GET;
        // turning output on for an HTTP connection makes it send a POST.
        if (kv.length > 0) {
            c.setDoOutput(true);
            OutputStreamWriter w = new OutputStreamWriter(c.getOutputStream());
            w.write(data.toString());
            w.flush();
        }
        // Only the first line of the reply is read, so the server's JSON must arrive on one line;
        // the result is element 0 of its "result" array, and a reply that isn't JSON throws here.
        String line = new BufferedReader(new InputStreamReader(c.getInputStream())).readLine();
        return new JSONObject(line).getJSONArray("result").getJSONObject(0);
    }

    static void seedCustomer(String name, String email, String phone, String password) throws Exception {
        // Registration needs a fresh token from the token endpoint, so seeding always takes these
        // two calls in this order; the assertion fails the test during setup if the server refuses
        // the account.
        String token = call(ApiEndpoints.getRegTokenUrl()).getString("CRegToken");
        assertEquals("Success", call(ApiEndpoints.getCustomerRegistrationUrl(), "customer_token", token,
                "customer_name", name, "customer_email", email, "customer_phone", phone,
                "customer_password", password, "customer_ip_address", "192.0.2.9").getString("Status"));
    }

    static boolean canLogIn(String phone, String password) throws Exception {
        // True only when the login reply's Status is exactly "Success"; tests use it to prove
        // which password the server currently accepts and which it no longer does.
        return "Success".equals(call(ApiEndpoints.customerLoginUrl(), "c_phone", phone, "c_password", password)
                .getString("Status"));
    }

    /** The four-digit password in the stand-in's last text message to the phone. */
    String textedPassword(String phone) {
        // Requires that some message was sent to the phone. The pattern takes the first run of
        // exactly four digits with word boundaries on both sides, so longer digit runs such as the
        // ten-digit phone number never match.
        String text = server.lastMessage(phone);
        assertTrue("no message to " + phone, text != null);
        Matcher m = Pattern.compile("\\b\\d{4}\\b").matcher(text);
        assertTrue(text, m.find());
        return m.group();
    }

    /**
     * Depth-first search of the view tree for a Button whose text equals the given text exactly;
     * children are tried in index order, the first match wins, and null means no such button
     * exists.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    static void press(Activity a, String text) {
        // Searching from the decor view covers the whole window, not only the content view; press
        // expects the button to exist and idles afterwards so the click's effects can be checked.
        button(a.getWindow().getDecorView(), text).performClick();
        idle();
    }

    static void waitForShown(Activity a, String text) {
        // Looks only inside the content view and polls rather than checking once, because the text
        // appears after the server replies.
        waitUntil("\"" + text + "\" on screen", () -> viewHasText(a.findViewById(android.R.id.content), text));
    }

    /**
     * The cast limits this to support-library alert dialogs; the positive button is the one that
     * confirms, such as OK on a success message.
     */
    static void ok(android.app.Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String pref(String file, String key) {
        // Returns null when the file holds no such key, which is how the tests prove nothing was
        // saved after a failed login.
        return context().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Opens a new registration screen with name, email and phone filled in and the terms box
     * ticked, so each test changes only the field it checks; no password is entered because
     * registration texts one.
     */
    static CustomerRegistration fillRegistration(String name, String email, String phone) {
        CustomerRegistration reg = launch(CustomerRegistration.class);
        setText(reg, R.id.cname, name);
        setText(reg, R.id.cemail, email);
        setText(reg, R.id.cphone, phone);
        ((CheckBox) reg.findViewById(R.id.checkboxCustomerTerms)).setChecked(true);
        return reg;
    }

    static Activity logIn(String phone, String password) {
        // Launches a fresh login screen each time and returns it, so the caller can assert which
        // screen it started or what text it shows.
        Customer_Login login = launch(Customer_Login.class);
        setText(login, R.id.cust_phone, phone);
        setText(login, R.id.cust_password, password);
        press(login, "Login");
        return login;
    }

    // ---- 1. register ------------------------------------------------------------------------------

    @Test
    public void registrationStoresTheCustomerTextsThePasswordAndOpensLogin() throws Exception {
        // The password comes only from the text message, so logging in with it over HTTP proves
        // registration both stored the account and sent the right password; the returned row also
        // carries the stored name and email.
        CustomerRegistration reg = fillRegistration("Ann", "ann@example.com", PHONE);
        click(reg, R.id.cregister);
        ok(waitForDialog("Registration Successful. Password Send to your Mobile number"));
        assertStarted(reg, Customer_Login.class);
        assertEquals("Success", pref("CustomerRegistration", "CustomerRegister"));
        JSONObject row = call(ApiEndpoints.customerLoginUrl(), "c_phone", PHONE, "c_password", textedPassword(PHONE));
        assertEquals("Success", row.getString("Status"));
        assertEquals("Ann", row.getString("CustomerName"));
        assertEquals("ann@example.com", row.getString("Email"));
    }

    @Test
    public void registrationRefusesARegisteredPhoneOrEmail() throws Exception {
        // The first attempt reuses the seeded phone, the second a new phone with the seeded email,
        // so each duplicate check is hit on its own. Afterwards the seeded account still logs in
        // with 1234 and no text went to the new phone, so neither refusal changed anything.
        seedCustomer("Ann", "ann@example.com", PHONE, "1234");
        click(fillRegistration("Bob", "bob@example.com", PHONE), R.id.cregister);
        waitForToast("Mobile Number already Exist. \nTry another Number");
        click(fillRegistration("Bob", "ann@example.com", "9876543211"), R.id.cregister);
        waitForToast("Email already Exist. \nTry another.");
        assertTrue(canLogIn(PHONE, "1234"));
        assertNull(server.lastMessage("9876543211"));
    }

    @Test
    public void registrationStopsAtAnEmptyFieldOrUncheckedTerms() {
        // An empty name is caught before any request: no dialog of any kind appears, not even a
        // loading one, and the error sits on the name's input layout.
        CustomerRegistration reg = fillRegistration("", "ann@example.com", PHONE);
        click(reg, R.id.cregister);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Enter Your Name", ((TextInputLayout) reg.findViewById(R.id.cust_reg_name)).getError());
        // "98765" has five digits, so the phone check fails and its error shows on the phone's
        // input layout.
        reg = fillRegistration("Ann", "ann@example.com", "98765");
        click(reg, R.id.cregister);
        assertEquals("Enter 10 digit Mobile number", ((TextInputLayout) reg.findViewById(R.id.cust_reg_phone)).getError());
        // With every field valid but the terms box cleared, the screen shows a dialog; no
        // ProgressDialog among all dialogs shown means no request was started.
        reg = fillRegistration("Ann", "ann@example.com", PHONE);
        ((CheckBox) reg.findViewById(R.id.checkboxCustomerTerms)).setChecked(false);
        click(reg, R.id.cregister);
        waitForDialog("Agree Terms and Conditions to Continue Registration");
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
    }

    // ---- 2. log in --------------------------------------------------------------------------------

    @Test
    public void loginStoresTheCustomerAndOpensHome() throws Exception {
        // Seeds directly over HTTP so only the login screen is under test. A successful login
        // stores a Success flag in one preferences file and the customer's details in another, but
        // never the password.
        seedCustomer("Ann", "ann@example.com", PHONE, "4321");
        assertStarted(logIn(PHONE, "4321"), Customer_Home_Screen.class);
        assertEquals("Success", pref("CustomerLogin", "Customer_Login"));
        assertEquals("Ann", pref("Customer_Login_Details", "CName"));
        assertEquals("ann@example.com", pref("Customer_Login_Details", "CEmail"));
        assertEquals(PHONE, pref("Customer_Login_Details", "CPhone"));
        assertNull(pref("Customer_Login_Details", "CPassword"));
        // The account was seeded moments earlier, so the stored registration date is today, in the
        // ISO year-month-day form LocalDate.toString gives.
        assertEquals(java.time.LocalDate.now().toString(), pref("Customer_Login_Details", "CRegDate"));
    }

    @Test
    public void loginWithAWrongPasswordShowsInvalidAndStoresNothing() throws Exception {
        seedCustomer("Ann", "ann@example.com", PHONE, "4321");
        // Nothing started and both preference keys still null show that a failed login leaves no
        // partly stored session behind.
        Activity login = logIn(PHONE, "1111");
        waitForShown(login, "Invalid Phone Or Password");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(pref("Customer_Login_Details", "CPhone"));
        assertNull(pref("CustomerLogin", "Customer_Login"));
    }

    // ---- 3. forgot password -----------------------------------------------------------------------

    @Test
    public void forgotPasswordStoresTheNewPasswordForTheNextLogin() throws Exception {
        // The login screen's forget link is checked only for starting the right screen; a fresh
        // forgot-password screen is then launched directly to run the request.
        seedCustomer("Ann", "ann@example.com", PHONE, "4321");
        Customer_Login login = launch(Customer_Login.class);
        click(login, R.id.cust_forget);
        assertStarted(login, Customer_ForgetPassword.class);
        Customer_ForgetPassword forgot = launch(Customer_ForgetPassword.class);
        setText(forgot, R.id.custmob, PHONE);
        press(forgot, "Send");
        waitForToast("Password send to your mobile number");
        assertTrue(forgot.isFinishing());
        // The old password stops working and the texted one opens home, so the reset replaced the
        // stored password rather than adding a second one.
        String next = textedPassword(PHONE);
        assertFalse(canLogIn(PHONE, "4321"));
        assertStarted(logIn(PHONE, next), Customer_Home_Screen.class);
    }

    @Test
    public void forgotPasswordRefusesAnUnknownPhoneAndASecondRequestTheSameDay() throws Exception {
        seedCustomer("Ann", "ann@example.com", PHONE, "4321");
        Customer_ForgetPassword forgot = launch(Customer_ForgetPassword.class);
        // An unknown number is refused with a toast and leaves the screen open for a retry; the
        // same screen then succeeds with the seeded number and closes.
        setText(forgot, R.id.custmob, "9876543211");
        press(forgot, "Send");
        waitForToast("Phone number not exist !");
        assertFalse(forgot.isFinishing());
        setText(forgot, R.id.custmob, PHONE);
        press(forgot, "Send");
        waitForToast("Password send to your mobile number");
        String first = textedPassword(PHONE);
        // A second request on the same day is refused with a dialog that closes the screen, and
        // the first reset password still works, so the refusal changed nothing.
        forgot = launch(Customer_ForgetPassword.class);
        setText(forgot, R.id.custmob, PHONE);
        press(forgot, "Send");
        ok(waitForDialog("You already Send a forgot password request today"));
        assertTrue(forgot.isFinishing());
        assertTrue(canLogIn(PHONE, first));
    }

    // ---- 4. change password -----------------------------------------------------------------------

    static Customer_Change_Password changeScreen(String current, String next, String confirm) {
        // Writes a logged-in customer's name and phone to the login preferences before launching,
        // then fills current, new and confirm fields and taps change; the caller waits for
        // whatever the screen shows next.
        context().getSharedPreferences("Customer_Login_Details", Context.MODE_PRIVATE).edit()
                .putString("CName", "Ann").putString("CPhone", PHONE).commit();
        Customer_Change_Password screen = launch(Customer_Change_Password.class);
        setText(screen, R.id.customer_current_password, current);
        setText(screen, R.id.customer_new_password, next);
        setText(screen, R.id.customer_confirm_password, confirm);
        click(screen, R.id.btn_customer_change_password);
        return screen;
    }

    @Test
    public void changePasswordStoresTheNewPassword() throws Exception {
        seedCustomer("Ann", "ann@example.com", PHONE, "4321");
        // Checks only that the account hub's button starts the change screen; the change itself
        // runs on a screen launched by changeScreen.
        Customer_Account_Home hub = launch(Customer_Account_Home.class);
        click(hub, R.id.btn_customer_change_password);
        assertStarted(hub, Customer_Change_Password.class);
        changeScreen("4321", "secret99", "secret99");
        waitForDialog("Password Changed Sucessfully.");
        // Both login checks are needed: the new password working and the old one failing show the
        // stored password was replaced.
        assertTrue(canLogIn(PHONE, "secret99"));
        assertFalse(canLogIn(PHONE, "4321"));
    }

    @Test
    public void changePasswordRefusesAWrongCurrentPasswordOrAMismatch() throws Exception {
        seedCustomer("Ann", "ann@example.com", PHONE, "4321");
        // A wrong current password is refused by the server with a dialog, after which the screen
        // empties the current-password field for another try.
        Customer_Change_Password screen = changeScreen("1111", "secret99", "secret99");
        ok(waitForDialog("Current Password is not matching"));
        assertEquals("", screen.currentPasswordEdit.getText().toString());
        // A mismatch between new and confirm is caught on the screen: the error shows on the
        // confirm layout and no loading dialog is latest, so nothing was sent; the seeded password
        // still logs in after both attempts.
        screen = changeScreen("4321", "secret99", "secret98");
        assertEquals("Passwords not matching",
                ((TextInputLayout) screen.findViewById(R.id.layout_customer_confirm_password)).getError());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(canLogIn(PHONE, "4321"));
    }

    @Test
    public void loginForgotAndChangePasswordCloseTheirLoadingDialogOnAnErrorPage() throws Exception {
        // Every reply becomes an HTML page, which the screens can't parse as JSON; each of the
        // three flows must still dismiss its loading dialog rather than leave it showing.
        answerAllWith("<html>Bad gateway</html>");
        logIn(PHONE, "4321");
        waitForProgressClosed();
        Customer_ForgetPassword forgot = launch(Customer_ForgetPassword.class);
        setText(forgot, R.id.custmob, PHONE);
        press(forgot, "Send");
        waitForProgressClosed();
        changeScreen("4321", "secret99", "secret99");
        waitForProgressClosed();
    }

    // ---- 5. help and terms ------------------------------------------------------------------------

    static String page(Activity a, int webView) throws Exception {
        // The web view's shadow records the URL it was asked to load but renders nothing, so the
        // page is fetched again with a separate request; the \A delimiter makes Scanner return the
        // whole stream as one token.
        String url = shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
        assertTrue("nothing loaded", url != null);
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void helpAndTermsPagesLoadFromTheServer() throws Exception {
        // The terms link and floating button on the registration screen start the terms and help
        // screens; each page is then shown to come from the server by the heading its body
        // contains.
        CustomerRegistration reg = launch(CustomerRegistration.class);
        click(reg, R.id.Customer_Terms_and_Conditions);
        assertStarted(reg, Customer_Terms_and_Conditions.class);
        click(reg, R.id.fab);
        assertStarted(reg, Customer_Help.class);
        assertTrue(page(launch(Customer_Help.class), R.id.webViewCustomerHelp).contains("<h2>Help</h2>"));
        assertTrue(page(launch(Customer_Terms_and_Conditions.class), R.id.webViewCustomerTerms)
                .contains("<h2>Terms and Conditions</h2>"));
    }
}
