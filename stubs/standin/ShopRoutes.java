package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.BookingServer.E;
import static standin.BookingServer.clock;
import static standin.BookingServer.day;
import static standin.BookingServer.integer;
import static standin.BookingServer.list;
import static standin.BookingServer.positive;
import static standin.BookingServer.row;
import static standin.BookingServer.rows;
import static standin.BookingServer.st;

/** Shop details, services (items), shop lists for customers and favourites (contract 2.3, 3 and 6). */
final class ShopRoutes {

    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    private final BookingServer srv;
    private final Store db;
    private final PageRoutes pages;

    ShopRoutes(BookingServer srv, PageRoutes pages) {
        this.srv = srv;
        this.db = srv.store;
        this.pages = pages;
    }

    void install() {
        srv.on("/ApiEndpoints/shopRegistrationDetailsUrl", r -> saveDetails(r, false));
        srv.on("/ServerUrls/shopDetailsUrl", r -> saveDetails(r, true));
        srv.on("/ApiEndpoints/getSaveDetailsUrl", r -> r.multipart ? pages.saveLogo(r) : saveDetails(r, false));
        srv.on("/ApiEndpoints/getLoadDetailsUrl", r -> details(r, false, false));
        srv.on("/ApiEndpoints/getShopDetailsUrl", r -> details(r, true, false));
        srv.on("/ServerUrls/fetchUrl", r -> details(r, false, true));
        srv.on("/ServerUrls/updateUrl", this::updateDetails);
        srv.on("/ServerUrls/shopServicesUrl", this::addItem);
        srv.on("/ApiEndpoints/addServiceUrl", this::addItem);
        srv.on("/ApiEndpoints/getItemsUrl", this::items);
        srv.on("/ApiEndpoints/editItemUrl", this::editItem);
        srv.on("/ApiEndpoints/deleteItemUrl", this::deleteItem);
        srv.on("/StringKeys/shopListUrl", this::allShops);
        srv.on("/StringKeys/nearShopsUrl", this::nearShops);
        srv.on("/StringKeys/searchShopUrl", this::searchShops);
        srv.on("/StringKeys/shopInfoUrl", this::shopImage);
        srv.on("/ApiEndpoints/shopDetailsUrl", this::shopImage);
        srv.on("/ApiEndpoints/addFavouriteUrl", this::addFavourite);
        srv.on("/ApiEndpoints/addFavouriteShopUrl", this::addFavourite);
        srv.on("/ApiEndpoints/removeFavouriteUrl", this::removeFavourite);
        srv.on("/StringKeys/getFavouriteShopUrl", this::favourites);
    }

    /** Reads s_type, s_holiday, s_open, s_close, s_seat (and s_holiday_date) into d; false if unusable. */
    private static boolean fill(BookingServer.Req r, Store.Details d) {
        String holidayDate = r.p("s_holiday_date");
        if (clock(r.p("s_open")) == null || clock(r.p("s_close")) == null || integer(r.p("s_seat")) < 1
                || (!holidayDate.isEmpty() && day(holidayDate) == null)) return false;
        d.type = r.p("s_type");
        d.holiday = r.p("s_holiday");
        d.open = r.p("s_open");
        d.close = r.p("s_close");
        d.seat = String.valueOf(integer(r.p("s_seat")));
        if (r.form.containsKey("s_holiday_date")) d.holidayDate = holidayDate.isEmpty() ? "" : day(holidayDate).toString();
        return true;
    }

    /** 2.3 / 3.1 / 3.2: stores the details once; 3.1 then asks for a first service. */
    private BookingServer.Reply saveDetails(BookingServer.Req r, boolean askServices) {
        Store.Shop s = db.shop(r.p("s_phone"), r.p("s_name"));
        if (s == null) return st("Failed");
        if (s.details != null) return st("Record Exist");
        Store.Details d = new Store.Details();
        if (!fill(r, d)) return st("Failed");
        s.details = d;
        if (r.has("s_latitude")) s.lat = r.p("s_latitude");
        if (r.has("s_longitude")) s.lon = r.p("s_longitude");
        if (r.has("s_address")) s.address = r.p("s_address");
        if (r.has("s_pincode")) s.pincode = r.p("s_pincode");
        if (askServices && db.itemsOf(s.phone).isEmpty()) return st("No Services");
        return st("Success");
    }

    /** 3.3 / 3.4 (+ Image_URL) / 3.5 (+ Holiday_Date). */
    private BookingServer.Reply details(BookingServer.Req r, boolean image, boolean holidayDate) {
        Store.Shop s = db.shop(r.p("phone"), r.p("name"));
        if (s == null || s.details == null) return st("Failed");
        Store.Details d = s.details;
        Map<String, String> row = row("Status", "Success", "Type", d.type, "Holiday", d.holiday, "Open", d.open,
                "Close", d.close, "Seat", d.seat);
        if (holidayDate) row.put("Holiday_Date", d.holidayDate);
        if (image) row.put("Image_URL", s.logo == null ? "no image" : r.url(s.logo));
        return E(row);
    }

    /** 3.6: the shop is named by s_phone only. */
    private BookingServer.Reply updateDetails(BookingServer.Req r) {
        Store.Shop s = db.shops.get(r.p("s_phone"));
        if (s == null) return st("Failed");
        if (s.details == null) return st("Details not exist");
        Store.Details d = new Store.Details();
        d.holidayDate = s.details.holidayDate;
        if (!fill(r, d)) return st("Failed");
        s.details = d;
        return st("Success");
    }

    /** 3.7 / 3.8: a new service; time (minutes) and rate must be numbers, names unique per shop. */
    private BookingServer.Reply addItem(BookingServer.Req r) {
        Store.Shop s = db.shop(r.p("s_phone"), r.p("s_name"));
        String name = r.p("s_item_name");
        if (s == null || name.isEmpty() || !positive(r.p("s_item_time")) || !positive(r.p("s_item_rate"))) return st("Failed");
        if (db.item(s.phone, name) != null) return st("Record Exist");
        Store.Item i = new Store.Item();
        i.id = db.next("");
        i.shop = s.phone;
        i.name = name;
        i.time = r.p("s_item_time");
        i.rate = r.p("s_item_rate");
        db.items.add(i);
        return st("Success");
    }

    /** 3.9 */
    private BookingServer.Reply items(BookingServer.Req r) {
        List<Map<String, String>> out = rows();
        Store.Shop s = db.shop(r.p("phone"), r.p("name"));
        if (s != null)
            for (Store.Item i : db.itemsOf(s.phone))
                out.add(row("Status", "Success", "Item", i.name, "Time", i.time, "Rate", i.rate, "Id", i.id));
        return list(out, "no data");
    }

    /** 3.10 */
    private BookingServer.Reply editItem(BookingServer.Req r) {
        Store.Shop s = db.shop(r.p("s_phone"), r.p("s_name"));
        String name = r.p("s_item_name");
        Store.Item i = null;
        for (Store.Item x : db.items) if (x.id.equals(r.p("s_item_id"))) i = x;
        if (s == null || i == null || !i.shop.equals(s.phone) || name.isEmpty()
                || !positive(r.p("s_item_time")) || !positive(r.p("s_item_rate"))) return st("Failed");
        Store.Item same = db.item(s.phone, name);
        if (same != null && same != i) return st("Failed");
        i.name = name;
        i.time = r.p("s_item_time");
        i.rate = r.p("s_item_rate");
        return st("Success");
    }

    /** 3.11: by id (and name, when sent). */
    private BookingServer.Reply deleteItem(BookingServer.Req r) {
        String id = r.p("id"), name = r.p("item");
        boolean gone = db.items.removeIf(i -> i.id.equals(id) && (name.isEmpty() || i.name.equals(name)));
        return st(gone ? "Success" : "Failed");
    }

    /** A shop-list row (3.12–3.14, 6.4); only shops with details are listed. */
    private static Map<String, String> shopRow(Store.Shop s) {
        Store.Details d = s.details;
        return row("Status", "Success", "Shop_Name", s.name, "Shop_Phone", s.phone, "Shop_Address", s.address,
                "Shop_Type", d.type, "Shop_Break", "", "Shop_Holiday", d.holiday, "Shop_Open", d.open,
                "Shop_Close", d.close, "Shop_Seat", d.seat, "Shop_Latitude", s.lat, "Shop_Longitude", s.lon);
    }

    /** 3.12 */
    private BookingServer.Reply allShops(BookingServer.Req r) {
        List<Map<String, String>> out = rows();
        for (Store.Shop s : db.shops.values()) if (s.details != null) out.add(shopRow(s));
        return list(out, "no data");
    }

    /** 3.13: shops of the chosen type within `distance` km (its leading number) of the point, nearest first. */
    private BookingServer.Reply nearShops(BookingServer.Req r) {
        Double lat = dbl(r.p("latitude")), lon = dbl(r.p("longitude"));
        Matcher m = NUMBER.matcher(r.p("distance"));
        List<Store.Shop> found = new ArrayList<>();
        List<Double> km = new ArrayList<>();
        if (lat != null && lon != null && m.find()) {
            double limit = Double.parseDouble(m.group());
            for (Store.Shop s : db.shops.values()) {
                Double slat = dbl(s.lat), slon = dbl(s.lon);
                if (s.details == null || slat == null || slon == null || !s.details.type.equalsIgnoreCase(r.p("type"))) continue;
                double d = haversine(lat, lon, slat, slon);
                if (d > limit) continue;
                int at = 0;
                while (at < km.size() && km.get(at) <= d) at++;
                found.add(at, s);
                km.add(at, d);
            }
        }
        List<Map<String, String>> out = rows();
        for (Store.Shop s : found) out.add(shopRow(s));
        return list(out, "no data");
    }

    /** Great-circle distance in km. */
    static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static Double dbl(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** 3.14: name contains the text, ignoring case. */
    private BookingServer.Reply searchShops(BookingServer.Req r) {
        String text = r.p("shopname").toLowerCase(Locale.ROOT);
        List<Map<String, String>> out = rows();
        for (Store.Shop s : db.shops.values())
            if (s.details != null && s.name.toLowerCase(Locale.ROOT).contains(text)) out.add(shopRow(s));
        return list(out, "no data");
    }

    /** 3.15 / 3.16: the shop's picture, "Failed" when it has none. */
    private BookingServer.Reply shopImage(BookingServer.Req r) {
        Store.Shop s = db.shops.get(r.p("phone"));
        if (s == null || s.logo == null) return st("Failed");
        return E(row("Status", "Success", "ImageURL", r.url(s.logo)));
    }

    /** 6.1 / 6.2 */
    private BookingServer.Reply addFavourite(BookingServer.Req r) {
        Store.Customer c = db.customer(r.p("cphone"), r.p("cname"));
        Store.Shop s = db.shop(r.p("sphone"), r.p("sname"));
        if (c == null || s == null) return st("Failed");
        return st(db.favourites.add(c.phone + "|" + s.phone) ? "Success" : "Data Exist");
    }

    /** 6.3 */
    private BookingServer.Reply removeFavourite(BookingServer.Req r) {
        return st(db.favourites.remove(r.p("cphone") + "|" + r.p("sphone")) ? "Success" : "Failed");
    }

    /** 6.4 */
    private BookingServer.Reply favourites(BookingServer.Req r) {
        List<Map<String, String>> out = rows();
        if (db.customer(r.p("cphone"), r.p("cname")) != null)
            for (String f : db.favourites) {
                String[] pair = f.split("\\|");
                Store.Shop s = db.shops.get(pair[1]);
                if (pair[0].equals(r.p("cphone")) && s != null && s.details != null) out.add(shopRow(s));
            }
        return list(out, "no data");
    }
}
