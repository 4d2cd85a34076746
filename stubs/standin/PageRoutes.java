package standin;

import static standin.BookingServer.st;

/** Help and terms pages (contract 9), picture uploads (10.1 and the shop's logo) and serving pictures. */
final class PageRoutes {

    private final BookingServer srv;
    private final Store db;

    PageRoutes(BookingServer srv) {
        this.srv = srv;
        this.db = srv.store;
    }

    void install() {
        srv.on("/StringKeys/getHelpUrl", r -> page("Help", CUSTOMER_HELP, "customerTermsUrl", "Terms and Conditions"));
        srv.on("/StringKeys/customerTermsUrl", r -> page("Terms and Conditions", CUSTOMER_TERMS, "getHelpUrl", "Help"));
        srv.on("/ApiEndpoints/helpUrl", r -> page("Help for Shops", SHOP_HELP, "shopTermsUrl", "Terms and Conditions"));
        srv.on("/ApiEndpoints/shopTermsUrl", r -> page("Terms and Conditions for Shops", SHOP_TERMS, "helpUrl", "Help"));
        srv.on("/StringKeys/passbookUploadUrl", this::savePassbook);
        srv.on("/images/", this::image);
    }

    private static BookingServer.Reply page(String title, String[] points, String link, String linkText) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>").append(title)
                .append("</title></head><body><h2>").append(title).append("</h2><ol>");
        for (String p : points) b.append("<li>").append(p).append("</li>");
        return BookingServer.Reply.html(b.append("</ol><p><a href=\"").append(link).append("\">").append(linkText)
                .append("</a></p></body></html>").toString());
    }

    private static final String[] CUSTOMER_HELP = {
            "Find a shop under View Shops, Near Shops (by type and distance) or by searching its name.",
            "Open a shop, press Book Now, tick the services you want, then pick a date, a seat and a free time.",
            "Pay within five minutes, from your wallet or through the payment gateway; otherwise the time is released.",
            "Your wallet is topped up by a shop (Adv.Payment). Add your bank details to move wallet money to your bank.",
            "You can cancel a booking before its time. The service rate comes back to your wallet; the booking charge does not."};
    private static final String[] CUSTOMER_TERMS = {
            "A booking is confirmed only after it is paid.",
            "The booking charge is kept when a booking is cancelled; the service rate is refunded to the wallet.",
            "A booking cannot be cancelled once its time has come.",
            "Transfers to a bank are paid by the administrator after checking the request.",
            "Your password is sent to your mobile number; keep it to yourself."};
    private static final String[] SHOP_HELP = {
            "Enter your shop details (type, weekly holiday, opening hours, seats) and at least one service.",
            "Customers book free times of each seat between your opening and closing hours.",
            "Buy credits from the administrator, then use them to top up customers' wallets (Adv.Payment) with your transaction password.",
            "Wallet bookings add the service rate to your balance; gateway bookings add it to your un-cleared balance.",
            "Refund cancelled bookings from Pending when your balance was too low at the time of cancelling."};
    private static final String[] SHOP_TERMS = {
            "Shop details and services must be true and kept up to date.",
            "A shop that cancels a booking refunds the full amount the customer paid from its balance.",
            "Wrong top-ups can be reported with a reduce request; the administrator decides on it.",
            "Transfers to a bank are paid by the administrator to the bank account saved with the passbook picture.",
            "Keep your login and transaction passwords to yourself."};

    private String store(byte[] picture, String kind, String phone) {
        String path = "/images/" + kind + "-" + phone + "-" + db.next("") + (png(picture) ? ".png" : ".jpg");
        db.images.put(path, picture);
        return path;
    }

    private static boolean png(byte[] b) {
        return b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    /** The shop's logo: multipart POST (image, shop_name, shop_phone) at getSaveDetailsUrl. */
    BookingServer.Reply saveLogo(BookingServer.Req r) {
        Store.Shop s = db.shop(r.p("shop_phone"), r.p("shop_name"));
        byte[] picture = r.files.get("image");
        if (s == null || picture == null || picture.length == 0) return st("Failed");
        s.logo = store(picture, "shop", s.phone);
        return st("Success");
    }

    /** 10.1: the passbook picture, accepted once the shop has bank details (8.23). */
    private BookingServer.Reply savePassbook(BookingServer.Req r) {
        Store.Shop s = db.shop(r.p("shop_phone"), r.p("shop_name"));
        byte[] picture = r.files.get("image");
        if (s == null || s.bank == null || picture == null || picture.length == 0) return st("Failed");
        s.bank.image = store(picture, "passbook", s.phone);
        return st("Success");
    }

    private BookingServer.Reply image(BookingServer.Req r) {
        byte[] b = db.images.get(r.path);
        if (b == null) return new BookingServer.Reply(404, "text/plain; charset=UTF-8", "no image".getBytes());
        return new BookingServer.Reply(200, png(b) ? "image/png" : "image/jpeg", b);
    }
}
