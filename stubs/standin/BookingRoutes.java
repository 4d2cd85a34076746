/*
 * Serves the booking and cancellation routes on the in-memory BookingServer, reading and changing
 * the shared Store. A slot is first held after checks on the shop's window, holidays and overlap
 * with busy intervals on that seat. The hold becomes a booking through a wallet payment or the
 * PayU return page; for example, a rate of 200 with a 5% commission gives a total of 210.00. A
 * cancellation attaches a Cancel to the booking, and a null refundTime marks the refund as still
 * due until the shop's balance covers it.
 */
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.BookingServer.E;
import static standin.BookingServer.clock;
import static standin.BookingServer.day;
import static standin.BookingServer.dt;
import static standin.BookingServer.fmt;
import static standin.BookingServer.holiday;
import static standin.BookingServer.integer;
import static standin.BookingServer.list;
import static standin.BookingServer.money;
import static standin.BookingServer.now;
import static standin.BookingServer.num;
import static standin.BookingServer.obj;
import static standin.BookingServer.row;
import static standin.BookingServer.rows;
import static standin.BookingServer.sameDay;
import static standin.BookingServer.st;
import static standin.BookingServer.window;

/**
 * Booking (contract 4): items, seats, free windows, slot holds, paying from the wallet or through PayU
 * (hash and return pages), booking lists; and cancellations and refunds (contract 5).
 */
final class BookingRoutes {

    private static final BigDecimal HUNDRED = new BigDecimal("100");

    private final BookingServer srv;
    private final Store db;

    BookingRoutes(BookingServer srv) {
        this.srv = srv;
        this.db = srv.store;
    }

    void install() {
        srv.on("/ApiUrls/shopItemsUrl", this::shopItems);
        srv.on("/ApiUrls/seatsUrl", this::seats);
        srv.on("/ApiUrls/timeSlotsUrl", this::timeSlots);
        srv.on("/ApiUrls/bookingUrl", this::hold);
        srv.on("/ApiEndpoints/commissionUrl", this::commission);
        srv.on("/ApiEndpoints/payuBookingUrl", this::payFromWallet);
        srv.on("/ApiEndpoints/paymentHashUrl", this::paymentHash);
        srv.on("/ApiEndpoints/bookingUrl", this::release);
        srv.on("/payu/success", this::payuSuccess);
        srv.on("/payu/failure", this::payuFailure);
        srv.on("/ApiUrls/getBookingsUrl", this::customerBookings);
        srv.on("/ApiUrls/getBookingsByDateUrl", this::customerBookings);
        srv.on("/ApiEndpoints/getBookingsUrl", this::shopBookings);
        srv.on("/ApiEndpoints/getBookingsByDateUrl", this::shopBookings);
        srv.on("/ApiEndpoints/bookingCountUrl", this::bookingCount);
        srv.on("/ApiEndpoints/cancelSofPayUrl", this::customerCancel);
        srv.on("/ApiEndpoints/cancelPayUUrl", this::customerCancel);
        srv.on("/ApiEndpoints/getCancelBookingUrl", this::shopCancel);
        srv.on("/ApiEndpoints/shopCancelBookingsUrl", this::pendingCancels);
        srv.on("/ApiEndpoints/cancelPendingUrl", this::pendingCancels);
        srv.on("/ApiEndpoints/refundUrl", this::refund);
        srv.on("/ApiEndpoints/cancelledBookingsUrl", this::cancelledBookings);
        srv.on("/ApiEndpoints/refundedBookingsUrl", this::refundList);
    }

    /** 4.1 */
    private BookingServer.Reply shopItems(BookingServer.Req r) {
        List<Map<String, String>> out = rows();
        for (Store.Item i : db.itemsOf(r.p("phone")))
            out.add(row("Status", "Success", "Item_Name", i.name, "Item_Rate", i.rate, "Item_Time", i.time));
        return list(out, "Failed");
    }

    /** 4.2 */
    private BookingServer.Reply seats(BookingServer.Req r) {
        Store.Shop s = db.shops.get(r.p("phone"));
        if (s == null || s.details == null) return st("Failed");
        return E(row("Status", "Success", "Seat", s.details.seat));
    }

    private static Map<String, String> span(String status, LocalDateTime from, LocalDateTime to) {
        return row("Status", status, "Time From", fmt(from), "Time To", fmt(to));
    }

    /**
     * 4.3: the shop's working window on that day split into "Free" gaps and "Booked" intervals (bookings
     * and live holds on that seat). A holiday, or a day that cannot be read, is one "Booked" row.
     */
    private BookingServer.Reply timeSlots(BookingServer.Req r) {
        Store.Shop s = db.shops.get(r.p("shop_phone"));
        LocalDate d = day(r.p("date"));
        if (s == null || s.details == null || d == null || window(s, d) == null) return st("Booked");
        LocalDateTime[] w = window(s, d);
        if (holiday(s, d)) return E(span("Booked", w[0], w[1]));
        List<Map<String, String>> out = rows();
        LocalDateTime earliest = now().truncatedTo(ChronoUnit.MINUTES).plusMinutes(1);
        LocalDateTime cursor = w[0].isBefore(earliest) ? earliest : w[0];
        for (LocalDateTime[] b : db.busy(s.phone, String.valueOf(integer(r.p("seat"))))) {
            if (!b[1].isAfter(w[0]) || !b[0].isBefore(w[1])) continue;
            LocalDateTime from = b[0].isBefore(w[0]) ? w[0] : b[0], to = b[1].isAfter(w[1]) ? w[1] : b[1];
            if (from.isAfter(cursor)) out.add(span("Free", cursor, from));
            out.add(span("Booked", from, to));
            if (to.isAfter(cursor)) cursor = to;
        }
        if (cursor.isBefore(w[1])) out.add(span("Free", cursor, w[1]));
        if (out.isEmpty()) out.add(span("Booked", w[0], w[1]));
        return E(out);
    }

    /** 4.4: holds the slot for the payment screen. */
    private BookingServer.Reply hold(BookingServer.Req r) {
        Store.Shop s = db.shops.get(r.p("c_shop_phone"));
        Store.Customer c = db.customer(r.p("c_customer_phone"), r.p("c_customer_name"));
        LocalDate d = day(r.p("c_date"));
        LocalTime t = clock(r.p("c_time"));
        BigDecimal minutes = num(r.p("c_item_time")), rate = num(r.p("c_item_rate"));
        int seat = integer(r.p("c_seatno"));
        if (s == null || s.details == null || c == null || d == null || t == null || minutes == null || minutes.signum() <= 0
                || rate == null || rate.signum() < 0 || seat < 1 || seat > integer(s.details.seat) || window(s, d) == null)
            return st("Failed");
        if (holiday(s, d)) return st("Holiday");
        LocalDateTime start = d.atTime(t), end = start.plusSeconds(minutes.multiply(new BigDecimal(60)).longValue());
        LocalDateTime[] w = window(s, d);
        if (start.isBefore(now()) || start.isBefore(w[0]) || end.isAfter(w[1])) return st("Time up");
        for (LocalDateTime[] b : db.busy(s.phone, String.valueOf(seat)))
            if (b[0].isBefore(end) && start.isBefore(b[1])) return st("Time up");
        Store.Hold h = new Store.Hold();
        h.shop = s.phone;
        h.shopName = s.name;
        h.customer = c.phone;
        h.customerName = c.name;
        h.seat = String.valueOf(seat);
        h.dateText = r.p("c_date");
        h.timeText = r.p("c_time");
        h.items = r.p("c_item_name");
        h.rate = r.p("c_item_rate");
        h.minutes = r.p("c_item_time");
        h.start = start;
        h.end = end;
        h.created = System.currentTimeMillis();
        db.holds.add(h);
        return st("Success");
    }

    /** 4.5 */
    private BookingServer.Reply commission(BookingServer.Req r) {
        return E(row("Status", "Success", "Commision", db.commission.toPlainString(),
                "PayUCommision", db.payuCommission.toPlainString(), "PayU_Key", db.payuKey,
                "PayU_Merchant_Id", db.payuMerchantId));
    }

    private static BigDecimal withCharge(BigDecimal rate, BigDecimal percent) {
        return rate.add(rate.multiply(percent).divide(HUNDRED, 2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
    }

    private Store.Hold findHold(String shop, String customer, LocalDateTime start, String seat) {
        for (Store.Hold h : db.liveHolds())
            if (h.shop.equals(shop) && h.customer.equals(customer) && h.start.equals(start) && (seat == null || h.seat.equals(seat)))
                return h;
        return null;
    }

    private boolean paymentUsed(String id) {
        for (Store.Booking b : db.bookings) if (b.paymentId.equals(id)) return true;
        return false;
    }

    /** Turns a hold into a booking and records the shop's share in its ledger. */
    private Store.Booking book(Store.Hold h, String method, String paymentId, BigDecimal total) {
        Store.Booking b = new Store.Booking();
        b.shop = h.shop;
        b.shopName = h.shopName;
        b.customer = h.customer;
        b.customerName = h.customerName;
        b.seat = h.seat;
        b.dateText = h.dateText;
        b.items = h.items;
        b.rate = h.rate;
        b.minutes = h.minutes;
        b.start = h.start;
        b.end = h.end;
        b.payMethod = method;
        b.paymentId = paymentId;
        b.total = total;
        b.shopAmount = num(h.rate);
        b.bookedOn = now();
        db.bookings.add(b);
        db.holds.remove(h);
        db.entry(b.shop, "Booking", b.shopAmount, paymentId, "");
        return b;
    }

    /**
     * 4.6: pays a held slot from the wallet: rate plus the booking charge (the server's own percentage);
     * the shop's balance gets the rate, the charge stays with the platform.
     */
    private BookingServer.Reply payFromWallet(BookingServer.Req r) {
        Store.Customer c = db.customer(r.p("c_customer_phone"), r.p("c_customer_name"));
        LocalDate d = day(r.p("c_date"));
        LocalTime t = clock(r.p("c_time"));
        Store.Hold h = c == null || d == null || t == null ? null
                : findHold(r.p("c_shop_phone"), c.phone, d.atTime(t), String.valueOf(integer(r.p("c_seat"))));
        if (h == null) return st("no data");
        String paymentId = r.p("c_paymentid");
        if (paymentId.isEmpty() || paymentUsed(paymentId)) return st("Failed");
        BigDecimal total = withCharge(num(h.rate), db.commission);
        if (c.wallet.compareTo(total) < 0) return st("no balance");
        c.wallet = c.wallet.subtract(total);
        Store.Shop s = db.shops.get(h.shop);
        s.balance = s.balance.add(num(h.rate));
        book(h, "SofPay", paymentId, total);
        return E(row("Status", "Success", "Balance", money(c.wallet)));
    }

    static String sha512(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 4.7: the PayU request hash; the reply is a bare object, not the result envelope. */
    private BookingServer.Reply paymentHash(BookingServer.Req r) {
        String txnid = r.p("txnid"), amount = r.p("amount");
        if (!db.payuKey.equals(r.p("key")) || txnid.isEmpty() || num(amount) == null)
            return BookingServer.Reply.json(obj(row("status", "0", "result", "Invalid payment request")));
        String hash = sha512(String.join("|", db.payuKey, txnid, amount, r.first("productInfo", "productinfo"),
                r.first("firstName", "firstname"), r.p("email"), r.p("udf1"), r.p("udf2"), r.p("udf3"), r.p("udf4"),
                r.p("udf5"), "", "", "", "", "", db.payuSalt));
        return BookingServer.Reply.json(obj(row("status", "1", "result", hash)));
    }

    /** 4.8: releases the customer's hold on that slot (no seat is sent); always "Success". */
    private BookingServer.Reply release(BookingServer.Req r) {
        LocalDate d = day(r.p("date"));
        LocalTime t = clock(r.p("time"));
        db.holds.removeIf(h -> h.shop.equals(r.p("shop_phone")) && h.customer.equals(r.p("customer_phone"))
                && (d != null && t != null ? h.start.equals(d.atTime(t)) : h.timeText.equals(r.p("time"))));
        return st("Success");
    }

    private static BookingServer.Reply page(String title, String text) {
        return BookingServer.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h2>" + title + "</h2><p>" + text + "</p></body></html>");
    }

    /**
     * PayU return page (surl): the gateway posts the payment fields; udf1..udf5 carry the customer phone,
     * shop name, shop phone, appointment date-time and seat. The held slot becomes a "PayU" booking paid
     * rate + rate x (Commision + PayUCommision)%; the shop's share goes to its un-cleared balance.
     */
    private BookingServer.Reply payuSuccess(BookingServer.Req r) {
        String txnid = r.p("txnid"), amount = r.p("amount"), status = r.p("status");
        if (r.has("hash") && !r.p("hash").equalsIgnoreCase(sha512(String.join("|", db.payuSalt, status, "", "", "", "", "",
                r.p("udf5"), r.p("udf4"), r.p("udf3"), r.p("udf2"), r.p("udf1"), r.p("email"), r.p("firstname"),
                r.p("productinfo"), amount, txnid, db.payuKey))))
            return page("Payment not accepted", "The payment details could not be verified.");
        LocalDateTime start = dt(r.p("udf4"));
        Store.Hold h = start == null ? null : findHold(r.p("udf3"), r.p("udf1"), start, String.valueOf(integer(r.p("udf5"))));
        BigDecimal paid = num(amount);
        if (!status.isEmpty() && !status.equalsIgnoreCase("success") || txnid.isEmpty() || paymentUsed(txnid) || h == null
                || paid == null)
            return page("Booking failed", "No held slot matches this payment.");
        BigDecimal total = withCharge(num(h.rate), db.commission.add(db.payuCommission));
        if (paid.subtract(total).abs().compareTo(new BigDecimal("0.01")) > 0)
            return page("Booking failed", "The amount paid does not match the booking.");
        Store.Shop s = db.shops.get(h.shop);
        s.uncleared = s.uncleared.add(num(h.rate));
        book(h, "PayU", txnid, total);
        return page("Payment successful", "Your booking is confirmed.");
    }

    /** PayU failure page (furl): the slot is released. */
    private BookingServer.Reply payuFailure(BookingServer.Req r) {
        LocalDateTime start = dt(r.p("udf4"));
        Store.Hold h = start == null ? null : findHold(r.p("udf3"), r.p("udf1"), start, null);
        if (h != null) db.holds.remove(h);
        return page("Payment failed", "The payment did not go through. No booking was made.");
    }

    private static Map<String, String> bookingRow(Store.Booking b) {
        return row("Status", "Success", "Shop_Name", b.shopName, "Shop_Phone", b.shop, "Item_Name", b.items,
                "Item_Rate", b.rate, "Total", money(b.total), "Item_Time", b.minutes, "Date", b.dateText,
                "TimeBooked", fmt(b.start), "Customer_Name", b.customerName, "Customer_Phone", b.customer, "Seat", b.seat,
                "Pay_Method", b.payMethod, "Payment_Id", b.paymentId, "Transaction_Time", fmt(b.bookedOn));
    }

    /** 4.9 / 4.10 (with datestring d-M-yyyy): the customer's active bookings, latest appointment first. */
    private BookingServer.Reply customerBookings(BookingServer.Req r) {
        LocalDate d = r.has("datestring") ? day(r.p("datestring")) : null;
        Store.Customer c = db.customer(r.p("customer_phone"), r.p("customer_name"));
        List<Map<String, String>> out = rows();
        if (c != null && (d != null || !r.has("datestring")))
            db.bookings.stream().filter(b -> b.cancel == null && b.customer.equals(c.phone) && sameDay(b.start, d))
                    .sorted(Comparator.comparing((Store.Booking b) -> b.start).reversed())
                    .forEach(b -> out.add(bookingRow(b)));
        return list(out, "no data");
    }

    private List<Store.Booking> shopDay(BookingServer.Req r) {
        LocalDate d = r.has("datestring") ? day(r.p("datestring")) : null;
        Store.Shop s = db.shop(r.p("shop_phone"), r.p("shop_name"));
        List<Store.Booking> out = new ArrayList<>();
        if (s != null && (d != null || !r.has("datestring")))
            db.bookings.stream().filter(b -> b.cancel == null && b.shop.equals(s.phone) && sameDay(b.start, d))
                    .sorted(Comparator.comparing(b -> b.start)).forEach(out::add);
        return out;
    }

    /** 4.11 (all, or one day when datestring is sent) / 4.12 (datestring d-M-yyyy). */
    private BookingServer.Reply shopBookings(BookingServer.Req r) {
        List<Map<String, String>> out = rows();
        for (Store.Booking b : shopDay(r)) out.add(bookingRow(b));
        return list(out, "no data");
    }

    /** 4.13 */
    private BookingServer.Reply bookingCount(BookingServer.Req r) {
        int n = shopDay(r).size();
        return n == 0 ? st("no data") : E(row("Status", "Success", "Number", String.valueOf(n)));
    }

    private Store.Booking activeBooking(String shop, String customer, String paymentId) {
        for (Store.Booking b : db.bookings)
            if (b.cancel == null && b.shop.equals(shop) && b.customer.equals(customer) && b.paymentId.equals(paymentId)) return b;
        return null;
    }

    private static Store.Cancel cancel(Store.Booking b, String id, String by, BigDecimal refund) {
        Store.Cancel x = new Store.Cancel();
        x.id = id.isEmpty() ? String.valueOf(System.currentTimeMillis()) : id;
        x.by = by;
        x.refund = refund;
        x.time = now();
        b.cancel = x;
        return x;
    }

    /** Moves a refund from the shop's balance to the customer's wallet. */
    private void payRefund(Store.Shop s, Store.Booking b) {
        Store.Customer c = db.customers.get(b.customer);
        s.balance = s.balance.subtract(b.cancel.refund);
        c.wallet = c.wallet.add(b.cancel.refund);
        b.cancel.refundTime = now();
        db.entry(s.phone, "Cancel Booking", b.cancel.refund, b.cancel.id, b.cancel.by);
    }

    /**
     * 5.1 / 5.2: the customer cancels before the appointment; the item rate goes back to the wallet from
     * the shop's balance, or the refund waits ("no balance") until the shop pays it (5.6).
     */
    private BookingServer.Reply customerCancel(BookingServer.Req r) {
        Store.Booking b = activeBooking(r.p("c_sphone"), r.p("c_cphone"), r.p("c_payment_id"));
        if (b == null) return st("Failed");
        if (!now().isBefore(b.start)) return st("Cannot Cancel");
        Store.Shop s = db.shops.get(b.shop);
        cancel(b, r.p("c_cancelid"), "Customer", b.shopAmount);
        if (s.balance.compareTo(b.cancel.refund) < 0) return st("no balance");
        payRefund(s, b);
        return st("Success");
    }

    /** 5.3: the shop cancels and refunds everything the customer paid, or nothing changes. */
    private BookingServer.Reply shopCancel(BookingServer.Req r) {
        Store.Booking b = activeBooking(r.p("s_sphone"), r.p("s_cphone"), r.p("s_payment_id"));
        if (b == null) return st("Failed");
        if (!now().isBefore(b.start)) return st("Cannot Cancel");
        Store.Shop s = db.shops.get(b.shop);
        if (s.balance.compareTo(b.total) < 0) return st("no balance");
        cancel(b, r.p("s_cancelid"), "Shop", b.total);
        payRefund(s, b);
        return st("Success");
    }

    /** 5.4 / 5.5: the shop's cancellations whose refund is still due. */
    private BookingServer.Reply pendingCancels(BookingServer.Req r) {
        Store.Shop s = db.shop(r.p("shop_phone"), r.p("shop_name"));
        List<Map<String, String>> out = rows();
        for (Store.Booking b : db.bookings)
            if (s != null && b.shop.equals(s.phone) && b.cancel != null && b.cancel.refundTime == null)
                out.add(row("Status", "Success", "Shop_Name", b.shopName, "Shop_Phone", b.shop, "Item_Name", b.items,
                        "Item_Rate", b.rate, "Refund_Amt", money(b.cancel.refund), "TimeBooked", fmt(b.start),
                        "Customer_Name", b.customerName, "Customer_Phone", b.customer, "Seat", b.seat,
                        "Pay_Method", b.payMethod, "Payment_Id", b.paymentId, "Cancel_Id", b.cancel.id));
        return list(out, "no data");
    }

    /** 5.6 */
    private BookingServer.Reply refund(BookingServer.Req r) {
        Store.Shop s = db.shop(r.p("p_sphone"), r.p("p_sname"));
        for (Store.Booking b : db.bookings)
            if (s != null && b.shop.equals(s.phone) && b.cancel != null && b.cancel.refundTime == null
                    && b.cancel.id.equals(r.p("p_cancelid"))) {
                if (s.balance.compareTo(b.cancel.refund) < 0) return st("no balance");
                payRefund(s, b);
                return st("Success");
            }
        return st("Failed");
    }

    private static Map<String, String> cancelRow(Store.Booking b) {
        return row("Status", "Success", "Shop_Name", b.shopName, "Shop_Phone", b.shop, "Time_Booked", fmt(b.start),
                "Seat", b.seat, "Item_Name", b.items, "Item_Rate", b.rate, "Pay_Method", b.payMethod,
                "Payment_Id", b.paymentId, "Cancel_Id", b.cancel.id);
    }

    /** 5.7 ("Cancel" tab): the customer's cancellations that have been refunded. */
    private BookingServer.Reply cancelledBookings(BookingServer.Req r) {
        Store.Customer c = db.customer(r.p("phone"), r.p("name"));
        List<Map<String, String>> out = rows();
        for (Store.Booking b : db.bookings)
            if (c != null && b.cancel != null && b.cancel.refundTime != null && b.customer.equals(c.phone)) {
                Map<String, String> m = cancelRow(b);
                m.put("Cancel_Time", fmt(b.cancel.time));
                out.add(m);
            }
        return list(out, "no data");
    }

    /** 5.8 ("Pending" tab): refunds still due; Refund_Time is when the refund fell due (the cancellation). */
    private BookingServer.Reply refundList(BookingServer.Req r) {
        Store.Customer c = db.customer(r.p("phone"), r.p("name"));
        List<Map<String, String>> out = rows();
        for (Store.Booking b : db.bookings)
            if (c != null && b.cancel != null && b.cancel.refundTime == null && b.customer.equals(c.phone)) {
                Map<String, String> m = cancelRow(b);
                m.put("Refund_Amt", money(b.cancel.refund));
                m.put("Refund_Time", fmt(b.cancel.time));
                out.add(m);
            }
        return list(out, "no data");
    }
}
