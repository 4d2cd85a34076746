package standin;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.BookingServer.E;
import static standin.BookingServer.fmt;
import static standin.BookingServer.list;
import static standin.BookingServer.money;
import static standin.BookingServer.now;
import static standin.BookingServer.num;
import static standin.BookingServer.row;
import static standin.BookingServer.rows;
import static standin.BookingServer.sameDay;
import static standin.BookingServer.st;

/**
 * Money (contract 7 and 8): wallet and shop balances, customer recharges paid by shops, reduce requests,
 * booking income, the shop ledger, bank details and transfers to bank.
 */
final class MoneyRoutes {

    private final BookingServer srv;
    private final Store db;

    MoneyRoutes(BookingServer srv) {
        this.srv = srv;
        this.db = srv.store;
    }

    void install() {
        srv.on("/ApiEndpoints/customerBalanceUrl", this::walletBalance);
        srv.on("/ApiEndpoints/balanceUrl", this::walletBalance);
        srv.on("/ApiUrls/balanceUrl", this::walletBalance);
        srv.on("/StringKeys/balanceUrl", this::walletBalance);
        srv.on("/StringKeys/rechargesUrl", this::customerRecharges);
        srv.on("/StringKeys/rechargesByDateUrl", this::customerRecharges);
        srv.on("/ApiEndpoints/customerBankDetailsUrl", this::customerBank);
        srv.on("/ApiEndpoints/addBankDetailsUrl", r -> addBank(db.customer(r.p("c_customer_phone"), r.p("c_customer_name")), r, "c_"));
        srv.on("/ApiEndpoints/transferRequestUrl", this::transferRequest);
        srv.on("/ApiEndpoints/pendingTransactionsUrl", r -> transfers(r, false, false));
        srv.on("/ApiEndpoints/customerTransactionsUrl", r -> transfers(r, false, true));
        srv.on("/ApiEndpoints/shopBalanceUrl", this::shopBalance);
        srv.on("/ApiEndpoints/rechargeCustomerUrl", this::startRecharge);
        srv.on("/ApiEndpoints/advancePaymentUrl", this::confirmRecharge);
        srv.on("/StringKeys/rechargeListUrl", this::shopRecharges);
        srv.on("/StringKeys/totalUrl", this::shopRechargeTotal);
        srv.on("/StringKeys/datedRechargeListUrl", this::shopRecharges);
        srv.on("/StringKeys/datedTotalUrl", this::shopRechargeTotal);
        srv.on("/StringKeys/todaysRechargeUrl", this::shopRecharges);
        srv.on("/StringKeys/todaysRechargeTotalUrl", this::shopRechargeTotal);
        srv.on("/StringKeys/getRechargeListUrl", this::shopRecharges);
        srv.on("/StringKeys/getReduceUrl", r -> reduce(r, "Already_Exist"));
        srv.on("/ApiEndpoints/reduceCreditRequestUrl", r -> reduce(r, "Failed"));
        srv.on("/StringKeys/getShopBookingsUrl", this::income);
        srv.on("/StringKeys/getShopTotalUrl", this::incomeTotal);
        srv.on("/StringKeys/getShopBookingsByDateUrl", this::income);
        srv.on("/StringKeys/getShopDateTotalUrl", this::incomeTotal);
        srv.on("/ApiEndpoints/shopAccountStatementUrl", this::ledger);
        srv.on("/StringKeys/getShopTransactionsUrl", this::ledger);
        srv.on("/StringKeys/bankTransfersUrl", r -> transfers(r, true, true));
        srv.on("/ApiEndpoints/pendingTransfersUrl", r -> transfers(r, true, false));
        srv.on("/StringKeys/bankDetailsUrl", this::shopBank);
        srv.on("/StringKeys/addBankDetailsUrl", r -> addBank(db.shop(r.p("s_shop_phone"), r.p("s_shop_name")), r, "s_"));
        srv.on("/StringKeys/bankRecordCheckUrl", this::bankRecordCheck);
        srv.on("/ApiEndpoints/shopBankDetailsUrl", this::shopBank);
    }

    /** 7.1–7.4 */
    private BookingServer.Reply walletBalance(BookingServer.Req r) {
        Store.Customer c = db.customer(r.p("cphone"), r.p("cname"));
        return c == null ? st("no data") : E(row("Status", "Success", "Balance", money(c.wallet)));
    }

    /** The day asked for by an optional datestring; null when none is sent. */
    private static LocalDate asked(BookingServer.Req r) {
        return r.has("datestring") ? BookingServer.day(r.p("datestring")) : null;
    }

    private static boolean badDay(BookingServer.Req r) {
        return r.has("datestring") && asked(r) == null;
    }

    /** Completed recharges (not reversed by the admin) of a shop or a customer, on a day if asked. */
    private List<Store.Recharge> recharges(String shop, String customer, BookingServer.Req r) {
        List<Store.Recharge> out = new ArrayList<>();
        if (badDay(r)) return out;
        for (Store.Recharge x : db.recharges.values())
            if (x.done && !x.reversed && (shop == null || x.shop.equals(shop)) && (customer == null || x.customer.equals(customer))
                    && sameDay(x.time, asked(r))) out.add(x);
        return out;
    }

    /** 7.5 / 7.6 */
    private BookingServer.Reply customerRecharges(BookingServer.Req r) {
        Store.Customer c = db.customer(r.p("customer_phone"), r.p("customer_name"));
        List<Map<String, String>> out = rows();
        if (c != null)
            for (Store.Recharge x : recharges(null, c.phone, r))
                out.add(row("Status", "Success", "Shop_Name", db.shops.get(x.shop).name, "Shop_Phone", x.shop,
                        "Amount", money(x.amount), "Recharge_Id", x.id, "Time", fmt(x.time)));
        return list(out, "no data");
    }

    /** 7.7 */
    private BookingServer.Reply customerBank(BookingServer.Req r) {
        Store.Customer c = db.customer(r.p("customer_phone"), r.p("customer_name"));
        if (c == null || c.bank == null) return st("Failed");
        return E(bankRow(c.bank));
    }

    private static Map<String, String> bankRow(Store.Bank b) {
        return row("Status", "Success", "Bank_Name", b.bankName, "Branch", b.branch, "IFSC_Code", b.ifsc,
                "Account_Holder", b.holder, "Account_No", b.accountNo, "Account_Type", b.type);
    }

    /** 7.8 / 8.22: bank details are saved once. */
    private BookingServer.Reply addBank(Store.Account a, BookingServer.Req r, String prefix) {
        if (a == null) return st("Failed");
        if (a.bank != null) return st("Record Exist");
        Store.Bank b = new Store.Bank();
        b.holder = r.p(prefix + "account_holder");
        b.accountNo = r.p(prefix + "account_no");
        b.type = r.p(prefix + "account_type");
        b.ifsc = r.p(prefix + "ifsc");
        b.bankName = r.p(prefix + "bank_name");
        b.branch = r.p(prefix + "branch");
        for (String v : new String[]{b.holder, b.accountNo, b.type, b.ifsc, b.bankName, b.branch})
            if (v.isEmpty()) return st("Failed");
        a.bank = b;
        return st("Success");
    }

    /**
     * 7.9, and the shop's own request (s_shop_name, s_shop_phone, s_amount): a pending transfer that the
     * admin pays out. Requests may not exceed the balance less the requests still pending.
     */
    private BookingServer.Reply transferRequest(BookingServer.Req r) {
        boolean shop = r.has("s_shop_phone");
        Store.Account a = shop ? db.shop(r.p("s_shop_phone"), r.p("s_shop_name"))
                : db.customer(r.p("c_customer_phone"), r.p("c_customer_name"));
        BigDecimal amount = num(r.p(shop ? "s_amount" : "c_amount"));
        if (a == null) return st("Failed");
        if (a.bank == null) return st("no bank details");
        if (amount == null || amount.signum() <= 0) return st("Failed");
        BigDecimal have = shop ? ((Store.Shop) a).balance : ((Store.Customer) a).wallet;
        if (amount.compareTo(have.subtract(db.pendingTransfers(a.phone, shop))) > 0) return st("no balance");
        Store.Transfer t = new Store.Transfer();
        t.id = db.next("TR");
        t.phone = a.phone;
        t.name = a.name;
        t.shop = shop;
        t.amount = amount;
        t.time = now();
        db.transfers.put(t.id, t);
        return st("Success");
    }

    /** 7.10 / 7.11 (customer) and 8.20 / 8.19 (shop): pending or completed transfers to bank. */
    private BookingServer.Reply transfers(BookingServer.Req r, boolean shop, boolean done) {
        Store.Account a = shop ? db.shop(r.p("shop_phone"), r.p("shop_name"))
                : db.customer(r.p("customer_phone"), r.p("customer_name"));
        List<Map<String, String>> out = rows();
        for (Store.Transfer t : db.transfers.values()) {
            if (a == null || t.shop != shop || !t.phone.equals(a.phone) || (t.doneTime != null) != done) continue;
            if (done)
                out.add(row("Status", "Success", "Account_Holder", t.holder, "Account_No", t.accountNo, "Amount", money(t.amount),
                        "Bank_Name", t.bankName, "Transaction_Id", t.txnId, "Request_ID", t.id,
                        "Request_Time", fmt(t.time), "Time", fmt(t.doneTime)));
            else
                out.add(row("Status", "Success", shop ? "Shop_Name" : "Customer_Name", t.name,
                        shop ? "Shop_Phone" : "Customer_Phone", t.phone, "Amount", money(t.amount), "Request_ID", t.id,
                        "Time", fmt(t.time)));
        }
        return list(out, "no data");
    }

    /** 8.1 */
    private BookingServer.Reply shopBalance(BookingServer.Req r) {
        Store.Shop s = db.shop(r.p("sphone"), r.p("sname"));
        return s == null ? st("no data")
                : E(row("Status", "Success", "Balance", money(s.balance), "UnClearedBalance", money(s.uncleared)));
    }

    /** 8.2: registers the recharge (no money moves until 8.3). */
    private BookingServer.Reply startRecharge(BookingServer.Req r) {
        Store.Shop s = db.shop(r.p("r_sphone"), r.p("r_sname"));
        BigDecimal amount = num(r.p("r_amount"));
        String id = r.p("r_recharge_id");
        Store.Recharge x = db.recharges.get(id);
        if (s == null || amount == null || amount.signum() <= 0 || id.isEmpty() || (x != null && (x.done || !x.shop.equals(s.phone))))
            return st("Failed");
        if (!db.customers.containsKey(r.p("r_cphone"))) return st("no data");
        if (s.balance.compareTo(amount) < 0) return st("no balance");
        x = new Store.Recharge();
        x.id = id;
        x.shop = s.phone;
        x.customer = r.p("r_cphone");
        x.amount = amount;
        db.recharges.put(id, x);
        return st("Success");
    }

    /** 8.3: with the shop's transaction password, moves the amount from the shop to the customer's wallet. */
    private BookingServer.Reply confirmRecharge(BookingServer.Req r) {
        Store.Shop s = db.shop(r.p("r_sphone"), r.p("r_sname"));
        if (s == null) return st("Recharge Failed");
        if (s.tpassword == null || !s.tpassword.equals(r.p("r_tpassword"))) return st("invalid transaction password");
        Store.Recharge x = db.recharges.get(r.p("r_recharge_id"));
        BigDecimal amount = num(r.p("r_amount"));
        if (x == null || !x.shop.equals(s.phone) || !x.customer.equals(r.p("r_cphone")) || amount == null
                || x.amount.compareTo(amount) != 0) return st("Recharge Failed");
        if (x.done) return st("Recharge Success");
        if (s.balance.compareTo(x.amount) < 0) return st("Recharge Failed");
        Store.Customer c = db.customers.get(x.customer);
        s.balance = s.balance.subtract(x.amount);
        c.wallet = c.wallet.add(x.amount);
        x.done = true;
        x.time = now();
        db.entry(s.phone, "Customer Recharge", x.amount, x.id, "");
        return st("Recharge Success");
    }

    /** 8.4 / 8.6 / 8.8 / 8.10 (datestring yyyy-MM-dd when sent). */
    private BookingServer.Reply shopRecharges(BookingServer.Req r) {
        Store.Shop s = db.shop(r.p("shop_phone"), r.p("shop_name"));
        List<Map<String, String>> out = rows();
        if (s != null)
            for (Store.Recharge x : recharges(s.phone, null, r))
                out.add(row("Status", "Success", "Customer_Name", db.customerName(x.customer), "Customer_Phone", x.customer,
                        "Amount", money(x.amount), "Recharge_Id", x.id, "Time", fmt(x.time)));
        return list(out, "no data");
    }

    /** 8.5 / 8.7 / 8.9 */
    private BookingServer.Reply shopRechargeTotal(BookingServer.Req r) {
        Store.Shop s = db.shop(r.p("shop_phone"), r.p("shop_name"));
        if (s == null) return st("no data");
        List<Store.Recharge> xs = recharges(s.phone, null, r);
        BigDecimal sum = BigDecimal.ZERO;
        for (Store.Recharge x : xs) sum = sum.add(x.amount);
        return xs.isEmpty() ? st("no data") : E(row("Status", "Success", "Total", money(sum)));
    }

    /** 8.11 / 8.12: a request to reverse a recharge, one per recharge (8.12 has no "Already_Exist"). */
    private BookingServer.Reply reduce(BookingServer.Req r, String duplicate) {
        Store.Shop s = db.shop(r.p("shop_phone"), r.p("shop_name"));
        Store.Recharge x = db.recharges.get(r.p("recharge_id"));
        BigDecimal amount = num(r.p("amount"));
        String id = r.p("request_id");
        if (s == null || id.isEmpty() || r.p("reason").isEmpty()) return st("Failed");
        if (x == null || !x.done || !x.shop.equals(s.phone) || !x.customer.equals(r.p("customer_phone")) || amount == null
                || x.amount.compareTo(amount) != 0) return st("no record");
        for (Store.Reduce q : db.reduces.values()) if (q.rechargeId.equals(x.id)) return st(duplicate);
        if (db.reduces.containsKey(id)) return st("Failed");
        Store.Reduce q = new Store.Reduce();
        q.id = id;
        q.rechargeId = x.id;
        q.shop = s.phone;
        q.customer = x.customer;
        q.amount = x.amount;
        q.reason = r.p("reason");
        q.time = now();
        db.reduces.put(id, q);
        System.out.println("[standin reduce request] " + id + " from shop " + q.shop + ": customer " + q.customer
                + ", amount " + money(q.amount) + ", reason: " + q.reason);
        return st("Success");
    }

    /** Active bookings of the shop, on the appointment day when datestring (yyyy-MM-dd) is sent. */
    private List<Store.Booking> incomeRows(BookingServer.Req r) {
        Store.Shop s = db.shop(r.p("shop_phone"), r.p("shop_name"));
        List<Store.Booking> out = new ArrayList<>();
        if (s != null && !badDay(r))
            for (Store.Booking b : db.bookings)
                if (b.cancel == null && b.shop.equals(s.phone) && sameDay(b.start, asked(r))) out.add(b);
        return out;
    }

    /** 8.13 / 8.15: Amount is the shop's share (the item rate). */
    private BookingServer.Reply income(BookingServer.Req r) {
        List<Map<String, String>> out = rows();
        for (Store.Booking b : incomeRows(r))
            out.add(row("Status", "Success", "Customer_Name", b.customerName, "Customer_Phone", b.customer,
                    "Amount", money(b.shopAmount), "Payment_Id", b.paymentId, "Pay_Method", b.payMethod, "Item_Name", b.items,
                    "Booking_Time", fmt(b.start), "Booked_On", fmt(b.bookedOn)));
        return list(out, "no data");
    }

    /** 8.14 / 8.16 */
    private BookingServer.Reply incomeTotal(BookingServer.Req r) {
        List<Store.Booking> bs = incomeRows(r);
        BigDecimal sum = BigDecimal.ZERO;
        for (Store.Booking b : bs) sum = sum.add(b.shopAmount);
        return bs.isEmpty() ? st("no data") : E(row("Status", "Success", "Total", money(sum)));
    }

    /** 8.17 / 8.18: the shop's ledger, latest first. */
    private BookingServer.Reply ledger(BookingServer.Req r) {
        Store.Shop s = db.shop(r.p("shop_phone"), r.p("shop_name"));
        List<Map<String, String>> out = rows();
        for (int i = db.ledger.size() - 1; i >= 0 && s != null; i--) {
            Store.Entry e = db.ledger.get(i);
            if (e.shop.equals(s.phone))
                out.add(row("Status", "Success", "Transaction", e.type, "Amount", money(e.amount), "Transaction_Id", e.txnId,
                        "Time", fmt(e.time), "Cancelled_By", e.cancelledBy));
        }
        return list(out, "no data");
    }

    /** 8.21 / 8.24: the shop's bank details and passbook picture ("no image" until uploaded). */
    private BookingServer.Reply shopBank(BookingServer.Req r) {
        Store.Shop s = db.shop(r.p("shop_phone"), r.p("shop_name"));
        if (s == null || s.bank == null) return st("Failed");
        Map<String, String> m = bankRow(s.bank);
        m.put("Image_URL", s.bank.image == null ? "no image" : r.url(s.bank.image));
        return E(m);
    }

    /** 8.23 */
    private BookingServer.Reply bankRecordCheck(BookingServer.Req r) {
        Store.Shop s = db.shop(r.p("shop_phone"), r.p("shop_name"));
        return st(s != null && s.bank != null ? "Record Exist" : "No Data");
    }
}
