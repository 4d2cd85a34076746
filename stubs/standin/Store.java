package standin;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's data, all in memory (server-contract.md section 11). Customers and shops are
 * keyed by phone, as the app identifies both by phone (plus name where it sends one). Money is kept
 * as BigDecimal and shown with two decimals. Callers hold the Store's lock (BookingServer serves one
 * request at a time).
 */
final class Store {

    /** Six-minute life of a slot hold: the payment screen gives up after five and releases it. */
    static final long HOLD_MS = 6 * 60 * 1000L;

    static class Account {
        String name, phone, password, ip, lastIp, regDate;
        long lastForgot = Long.MIN_VALUE / 2;
        Bank bank;
    }

    static final class Customer extends Account {
        String email;
        BigDecimal wallet = BigDecimal.ZERO;
    }

    static final class Shop extends Account {
        String lat, lon, address, pincode, state, tpassword, logo;
        LocalDate dob;
        long lastForgotTp = Long.MIN_VALUE / 2;
        BigDecimal balance = BigDecimal.ZERO, uncleared = BigDecimal.ZERO;
        Details details;
    }

    static final class Details {
        String type, holiday, holidayDate = "", open, close, seat;
    }

    static final class Bank {
        String holder, accountNo, type, ifsc, bankName, branch, image;
    }

    static final class Item {
        String id, shop, name, time, rate;
    }

    /** A slot held by 4.4 until it is paid (4.6 / PayU success) or released (4.8). */
    static final class Hold {
        String shop, shopName, customer, customerName, seat, dateText, timeText, items, rate, minutes;
        LocalDateTime start, end;
        long created;
    }

    static final class Booking {
        String shop, shopName, customer, customerName, seat, dateText, items, rate, minutes, payMethod, paymentId;
        BigDecimal total, shopAmount;
        LocalDateTime start, end, bookedOn;
        Cancel cancel;
    }

    /** Cancellation of a booking; refundTime stays null while the refund is pending (5.4, 5.8). */
    static final class Cancel {
        String id, by;
        BigDecimal refund;
        LocalDateTime time, refundTime;
    }

    static final class Recharge {
        String id, shop, customer;
        BigDecimal amount;
        LocalDateTime time;
        boolean done, reversed;
    }

    static final class Reduce {
        String id, rechargeId, shop, customer, reason;
        BigDecimal amount;
        LocalDateTime time;
        boolean settled;
    }

    static final class Transfer {
        String id, phone, name, txnId, holder, accountNo, bankName;
        boolean shop;
        BigDecimal amount;
        LocalDateTime time, doneTime;
    }

    static final class Entry {
        String shop, type, txnId, cancelledBy;
        BigDecimal amount;
        LocalDateTime time;
    }

    final Map<String, Customer> customers = new LinkedHashMap<>();
    final Map<String, Shop> shops = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final List<Item> items = new ArrayList<>();
    final List<Hold> holds = new ArrayList<>();
    final List<Booking> bookings = new ArrayList<>();
    final Map<String, Recharge> recharges = new LinkedHashMap<>();
    final Map<String, Reduce> reduces = new LinkedHashMap<>();
    final Map<String, Transfer> transfers = new LinkedHashMap<>();
    final List<Entry> ledger = new ArrayList<>();
    final Set<String> favourites = new LinkedHashSet<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, String> messages = new HashMap<>();
    private int seq = 1000;

    // Settings of 4.5 / 4.7 (the platform's booking charge and the gateway's).
    BigDecimal commission = new BigDecimal("10"), payuCommission = new BigDecimal("2");
    String payuKey = "standinKey", payuMerchantId = "4900000", payuSalt = "standinSalt";

    String next(String prefix) {
        return prefix + (++seq);
    }

    private static boolean named(Account a, String name) {
        return a != null && (name == null || name.isEmpty() || a.name.equalsIgnoreCase(name));
    }

    Customer customer(String phone, String name) {
        Customer c = customers.get(phone);
        return named(c, name) ? c : null;
    }

    Shop shop(String phone, String name) {
        Shop s = shops.get(phone);
        return named(s, name) ? s : null;
    }

    String customerName(String phone) {
        Customer c = customers.get(phone);
        return c == null ? "" : c.name;
    }

    List<Item> itemsOf(String shop) {
        List<Item> out = new ArrayList<>();
        for (Item i : items) if (i.shop.equals(shop)) out.add(i);
        return out;
    }

    Item item(String shop, String name) {
        for (Item i : items) if (i.shop.equals(shop) && i.name.equalsIgnoreCase(name)) return i;
        return null;
    }

    /** Drops holds older than HOLD_MS and returns the rest. */
    List<Hold> liveHolds() {
        long now = System.currentTimeMillis();
        holds.removeIf(h -> now - h.created > HOLD_MS);
        return holds;
    }

    /** Intervals [start, end) taken on a seat of a shop: active bookings and live holds, by start. */
    List<LocalDateTime[]> busy(String shop, String seat) {
        List<LocalDateTime[]> out = new ArrayList<>();
        for (Booking b : bookings)
            if (b.cancel == null && b.shop.equals(shop) && b.seat.equals(seat)) out.add(new LocalDateTime[]{b.start, b.end});
        for (Hold h : liveHolds())
            if (h.shop.equals(shop) && h.seat.equals(seat)) out.add(new LocalDateTime[]{h.start, h.end});
        out.sort((a, b) -> a[0].compareTo(b[0]));
        return out;
    }

    BigDecimal pendingTransfers(String phone, boolean shop) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Transfer t : transfers.values())
            if (t.doneTime == null && t.shop == shop && t.phone.equals(phone)) sum = sum.add(t.amount);
        return sum;
    }

    void entry(String shop, String type, BigDecimal amount, String txnId, String cancelledBy) {
        Entry e = new Entry();
        e.shop = shop;
        e.type = type;
        e.amount = amount;
        e.txnId = txnId;
        e.cancelledBy = cancelledBy;
        e.time = BookingServer.now();
        ledger.add(e);
    }

    /** Stands in for the text message the real server sends: one line on System.out. */
    void sms(String phone, String who, String text) {
        messages.put(phone, text);
        System.out.println("[standin SMS] to " + phone + " (" + who + "): " + text);
    }
}
