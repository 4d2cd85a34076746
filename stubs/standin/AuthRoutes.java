/*
 * Registers the customer and shop account routes on the in-memory BookingServer and keeps its
 * accounts in the shared Store, keyed by phone number. A registration token is stored with its
 * kind and removed on first use, even when the kind does not match. Password resets and
 * transaction-password resets are allowed once per 24 hours per account, and every change is
 * answered with a Status row.
 */
package standin;

import java.time.LocalDate;
import java.util.UUID;

import static standin.BookingServer.E;
import static standin.BookingServer.day;
import static standin.BookingServer.row;
import static standin.BookingServer.st;

/** Registration, login and passwords of customers and shops (contract sections 1 and 2). */
final class AuthRoutes {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final BookingServer srv;
    private final Store db;

    AuthRoutes(BookingServer srv) {
        this.srv = srv;
        this.db = srv.store;
    }

    void install() {
        srv.on("/ApiEndpoints/getRegTokenUrl", r -> token("customer", "CRegToken"));
        srv.on("/ApiEndpoints/getCustomerRegistrationUrl", this::registerCustomer);
        srv.on("/ApiEndpoints/customerLoginUrl", this::customerLogin);
        srv.on("/StringKeys/getForgetPasswordUrl", this::customerForgot);
        srv.on("/StringKeys/getChangePasswordUrl", this::customerChange);
        srv.on("/StringKeys/getShopRegistrationTokenUrl", r -> token("shop", "SRegToken"));
        srv.on("/StringKeys/getShopRegistrationUrl", this::registerShop);
        srv.on("/ApiEndpoints/shopLoginUrl", this::shopLogin);
        srv.on("/ApiEndpoints/forgetPasswordUrl", this::shopForgot);
        srv.on("/ApiEndpoints/changePasswordUrl", this::shopChange);
        srv.on("/ApiEndpoints/changeTransactionPasswordUrl", this::shopTransactionPassword);
        srv.on("/ApiEndpoints/forgotTransactionPasswordUrl", this::shopForgotTransactionPassword);
    }

    /** 1.1 / 2.1: a one-time registration token (the reply element has no Status). */
    private BookingServer.Reply token(String kind, String field) {
        String t = UUID.randomUUID().toString().replace("-", "");
        db.tokens.put(t, kind);
        return E(row(field, t));
    }

    private boolean spend(String token, String kind) {
        return kind.equals(db.tokens.remove(token));
    }

    /** 1.2 */
    private BookingServer.Reply registerCustomer(BookingServer.Req r) {
        if (!spend(r.p("customer_token"), "customer")) return st("Failed");
        String name = r.p("customer_name"), email = r.p("customer_email"), phone = r.p("customer_phone");
        String password = r.p("customer_password");
        if (db.customers.containsKey(phone)) return st("Phone Number Exist");
        for (Store.Customer c : db.customers.values()) if (c.email.equalsIgnoreCase(email)) return st("Email Exist");
        if (name.isEmpty() || email.isEmpty() || phone.isEmpty() || password.isEmpty()) return st("Failed");
        Store.Customer c = new Store.Customer();
        c.name = name;
        c.email = email;
        c.phone = phone;
        c.password = password;
        c.ip = c.lastIp = r.p("customer_ip_address");
        c.regDate = BookingServer.today();
        db.customers.put(phone, c);
        db.sms(phone, "customer " + name, "Registration successful. Your password is " + password);
        return st("Success");
    }

    /** 1.3 */
    private BookingServer.Reply customerLogin(BookingServer.Req r) {
        Store.Customer c = db.customers.get(r.p("c_phone"));
        if (c == null || !c.password.equals(r.p("c_password"))) return st("Login Failed");
        c.lastIp = r.p("c_ip_address");
        return E(row("Status", "Success", "CustomerName", c.name, "Email", c.email, "Phone", c.phone,
                "Password", c.password, "Reg_Date", c.regDate));
    }

    /** 1.4 */
    private BookingServer.Reply customerForgot(BookingServer.Req r) {
        return forgot(db.customers.get(r.p("c_phone")), r.p("c_password"), "customer");
    }

    /** 1.5 */
    private BookingServer.Reply customerChange(BookingServer.Req r) {
        return change(db.customer(r.p("customer_phone"), r.p("customer_name")), r.p("c_password"), r.p("new_password"));
    }

    /** 2.2 */
    private BookingServer.Reply registerShop(BookingServer.Req r) {
        if (!spend(r.p("shop_token"), "shop")) return st("Failed");
        String name = r.p("shop_name"), phone = r.p("shop_phone"), password = r.p("shop_password");
        if (db.shops.containsKey(phone)) return st("Phone Number Exist");
        if (name.isEmpty() || phone.isEmpty() || password.isEmpty()) return st("Failed");
        Store.Shop s = new Store.Shop();
        s.name = name;
        s.phone = phone;
        s.password = password;
        s.lat = r.p("shop_latitude");
        s.lon = r.p("shop_longitude");
        s.address = r.p("shop_address");
        s.pincode = r.p("shop_pincode");
        s.state = r.p("shop_state");
        s.ip = s.lastIp = r.p("shop_ip_address");
        s.regDate = BookingServer.today();
        db.shops.put(phone, s);
        db.sms(phone, "shop " + name, "Registration successful. Your password is " + password);
        return st("Success");
    }

    /** 2.4 */
    private BookingServer.Reply shopLogin(BookingServer.Req r) {
        Store.Shop s = db.shops.get(r.p("s_phone"));
        if (s == null || !s.password.equals(r.p("s_password"))) return st("Login Failed");
        s.lastIp = r.p("s_ip_address");
        return E(row("Status", "Success", "ShopName", s.name, "Phone", s.phone, "Password", s.password,
                "Latitude", s.lat, "Longitude", s.lon, "Address", s.address, "Pincode", s.pincode, "Reg_Date", s.regDate,
                "Shop_Details", s.details != null ? "details_exist" : "no details",
                "Shop_Services", db.itemsOf(s.phone).isEmpty() ? "no services" : "services_exist"));
    }

    /** 2.5 (wire names inferred in the contract: s_phone, s_password). */
    private BookingServer.Reply shopForgot(BookingServer.Req r) {
        return forgot(db.shops.get(r.p("s_phone")), r.p("s_password"), "shop");
    }

    /** 2.6 */
    private BookingServer.Reply shopChange(BookingServer.Req r) {
        return change(db.shop(r.p("shop_phone"), r.p("shop_name")), r.p("c_password"), r.p("new_password"));
    }

    /**
     * 2.7, and the creation of the transaction password by Shop_Transaction_Password: a request with a
     * date of birth (s_dob), the new password under r_tpassword and no current password creates it once
     * and stores the date of birth that 2.8 checks.
     */
    private BookingServer.Reply shopTransactionPassword(BookingServer.Req r) {
        Store.Shop s = db.shop(r.first("shop_phone", "s_phone"), r.first("shop_name", "s_name"));
        String next = r.first("new_password", "r_tpassword");
        if (r.has("s_dob") && !r.has("c_password")) {
            LocalDate dob = day(r.p("s_dob"));
            if (s == null || next.isEmpty() || dob == null || s.tpassword != null) return st("Failed");
            s.tpassword = next;
            s.dob = dob;
            return st("Success");
        }
        if (s == null || next.isEmpty()) return st("Failed");
        if (s.tpassword == null || !s.tpassword.equals(r.p("c_password"))) return st("Current Password not matching");
        s.tpassword = next;
        return st("Success");
    }

    /** 2.8: phone and date of birth must match; once per 24 hours. */
    private BookingServer.Reply shopForgotTransactionPassword(BookingServer.Req r) {
        Store.Shop s = db.shops.get(r.p("s_phone"));
        LocalDate dob = day(r.p("s_dob"));
        if (s == null || s.dob == null || !s.dob.equals(dob)) return st("Failed");
        long now = System.currentTimeMillis();
        if (now - s.lastForgotTp < DAY_MS) return st("already send");
        String next = r.p("s_password");
        if (next.isEmpty()) return st("Failed");
        s.tpassword = next;
        s.lastForgotTp = now;
        db.sms(s.phone, "shop " + s.name, "Your new transaction password is " + next);
        return st("Success");
    }

    /** 1.4 / 2.5: sets the new password the app generated, once per 24 hours. */
    private BookingServer.Reply forgot(Store.Account a, String next, String kind) {
        if (a == null) return st("Failed");
        long now = System.currentTimeMillis();
        if (now - a.lastForgot < DAY_MS) return st("already send");
        if (next.isEmpty()) return st("Failed");
        a.password = next;
        a.lastForgot = now;
        db.sms(a.phone, kind + " " + a.name, "Your new password is " + next);
        return st("Success");
    }

    /** 1.5 / 2.6 */
    private static BookingServer.Reply change(Store.Account a, String current, String next) {
        if (a == null || next.isEmpty()) return st("Failed");
        if (!a.password.equals(current)) return st("Current Password not matching");
        a.password = next;
        return st("Success");
    }
}
