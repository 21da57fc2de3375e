/*
 * Stand-in for the shop's web server, which can't be had: api.php (every apiname the app calls), the pages
 * the app opens in a WebView, /admin/gcm/register.php and the images, the same behind every host name in
 * stubs/hosts. HTTPS on port 443 (key store = javax.net.ssl.trustStore, made by the build) and HTTP on port 80,
 * at the address the hosts file gives www.shop.example (127.0.0.1). Answers are computed from seed.json (read fresh at each start) and what earlier calls stored;
 * every image path answers with placeholder.png.
 */
package priretro.in.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Builds an in-memory shop from seed.json in load(), turning each seeded product into one Product
 * per listed colour (or one when it lists none), then serves requests through handle. handle
 * answers image paths with the PNG bytes; for other paths it merges the URL query and any
 * form-encoded body into one map and passes it to route. route is synchronized, so only one
 * request at a time reads or changes the shared maps and lists; it sends /api.php to api by
 * apiname, stores push tokens, and renders other paths as HTML through page. Checkout needs three
 * page requests in order: the shipping-address page builds checkout from the cart, the payment
 * page shows it, and thanks.php turns it into an order, lowers stock and clears it; the three cab
 * pages use cab the same way. An unknown product or store raises NotFound, which route turns into
 * a 404 JSON answer.
 */
public final class ShopServer {
    static final String DIR = System.getProperty("shop.dir", "stubs/server");
    static final int PAGE = 10;

    static final class Cat { int id, parent, minDiscount; String name, slug; }
    static final class Product {
        int id, cat, brand, store, mrp, price, qty, sold, cod, group; boolean combo;
        String name, slug, color = "", colorCode = "", features, video = "";
        List<String> sizes = new ArrayList<>(); int[] stars = new int[5];
    }
    static final class User { Map<String, String> f = new LinkedHashMap<>(); List<Integer> wish = new ArrayList<>(); JSONArray gifts = new JSONArray(); }
    static final class Review { int pid, score; String uid, name, title, text, date; }
    static final class Reply {
        final int code; final String type; final byte[] body;
        Reply(int code, String type, String body) { this(code, type, body.getBytes(StandardCharsets.UTF_8)); }
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }
    static final class NotFound extends RuntimeException { NotFound(String m) { super(m); } }

    private HttpsServer https;
    private HttpServer http;
    private ExecutorService pool;
    private byte[] png;
    private String base;
    private JSONObject seed;
    private final Map<Integer, Cat> cats = new LinkedHashMap<>();
    private final Map<Integer, String> brands = new LinkedHashMap<>();
    private final Map<Integer, JSONArray> stores = new LinkedHashMap<>();
    private final List<Product> products = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Review> reviews = new ArrayList<>();
    private final List<JSONObject> enquiries = new ArrayList<>(), orders = new ArrayList<>(), bookings = new ArrayList<>();
    private final Map<String, List<JSONObject>> carts = new HashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private JSONObject checkout, cab;

    /** Starts both listeners with fresh data from seed.json. */
    public static ShopServer start() throws Exception {
        ShopServer s = new ShopServer();
        s.load();
        String store = System.getProperty("javax.net.ssl.trustStore", "target/test.p12");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        s.pool = Executors.newCachedThreadPool();
        // the address the hosts file gives the names (127.0.0.1 in stubs/hosts; another copy lets two runs side by side)
        InetAddress at;
        try { at = InetAddress.getByName("www.shop.example"); } catch (UnknownHostException e) { at = InetAddress.getLoopbackAddress(); }
        s.https = HttpsServer.create(new InetSocketAddress(at, 443), 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        s.http = HttpServer.create(new InetSocketAddress(at, 80), 0);
        for (HttpServer h : new HttpServer[]{s.https, s.http}) {
            h.createContext("/", s::handle);
            h.setExecutor(s.pool);
            h.start();
        }
        return s;
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        ShopServer s = start();
        System.out.println("Shop server on " + s.https.getAddress().getAddress().getHostAddress() + ", ports 443 and 80 (Ctrl-C stops it)");
    }

    /** The answer to a GET of path?query on https://www.shop.example, without the network (for tests). */
    public synchronized String get(String pathAndQuery) {
        int q = pathAndQuery.indexOf('?');
        Map<String, String> p = new LinkedHashMap<>();
        if (q >= 0) parse(pathAndQuery.substring(q + 1), p);
        return new String(route(q < 0 ? pathAndQuery : pathAndQuery.substring(0, q), p, "https://www.shop.example").body, StandardCharsets.UTF_8);
    }

    /** Push tokens stored by /admin/gcm/register.php: regId -> "customer_id imei". */
    public synchronized Map<String, String> tokens() { return new LinkedHashMap<>(tokens); }

    /** The items product_cart_app stored for user uid, in order. */
    public synchronized List<JSONObject> cart(String uid) { return new ArrayList<>(carts.getOrDefault(uid, new ArrayList<>())); }

    // ---------------------------------------------------------------- data

    private void load() throws Exception {
        png = Files.readAllBytes(Paths.get(DIR, "placeholder.png"));
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR, "seed.json")), StandardCharsets.UTF_8));
        JSONArray a = seed.getJSONArray("categories");
        for (int i = 0; i < a.length(); i++) {
            JSONArray r = a.getJSONArray(i);
            Cat c = new Cat();
            c.id = r.getInt(0); c.parent = r.getInt(1); c.name = r.getString(2); c.slug = r.getString(3);
            c.minDiscount = r.optInt(4);
            cats.put(c.id, c);
        }
        a = seed.getJSONArray("brands");
        for (int i = 0; i < a.length(); i++) brands.put(a.getJSONArray(i).getInt(0), a.getJSONArray(i).getString(1));
        a = seed.getJSONArray("stores");
        for (int i = 0; i < a.length(); i++) stores.put(a.getJSONArray(i).getInt(0), a.getJSONArray(i));
        a = seed.getJSONArray("products");
        for (int i = 0; i < a.length(); i++) {
            JSONArray r = a.getJSONArray(i), colors = r.getJSONArray(7);
            for (int k = 0; k < Math.max(1, colors.length()); k++) {
                Product p = new Product();
                p.id = products.size() + 1; p.group = i;
                p.name = r.getString(0); p.cat = r.getInt(1); p.brand = r.getInt(2); p.store = r.getInt(3);
                p.mrp = r.getInt(4); p.price = r.getInt(5); p.qty = r.getInt(6); p.sold = r.getInt(10);
                p.features = r.getString(11);
                JSONObject x = r.optJSONObject(12);
                if (x != null) { p.cod = x.optInt("cod"); p.combo = x.optInt("combo") == 1; p.video = x.optString("video"); }
                for (int s = 0; s < r.getJSONArray(8).length(); s++) p.sizes.add(r.getJSONArray(8).getString(s));
                for (int s = 0; s < 5; s++) p.stars[s] = r.getJSONArray(9).getInt(s);
                if (colors.length() > 0) {
                    String[] c = colors.getString(k).split(":");
                    p.color = c[0]; p.colorCode = "#" + c[1];
                    p.name = p.name + " - " + p.color;
                }
                p.slug = slug(p.name);
                products.add(p);
            }
        }
        a = seed.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = new User();
            for (String k : new String[]{"firstname", "lastname", "user_email", "user_contact_no", "password", "credits", "user_dob",
                    "user_gender", "user_married_status", "user_address", "user_pincode", "user_city"}) u.f.put(k, o.optString(k));
            u.f.put("id", o.getString("id"));
            for (int k = 0; k < o.getJSONArray("wish").length(); k++) u.wish.add(bySlug(o.getJSONArray("wish").getString(k)).id);
            u.gifts = o.getJSONArray("gift_cards");
            users.put(u.f.get("id"), u);
        }
        a = seed.getJSONArray("reviews");
        for (int i = 0; i < a.length(); i++) {
            JSONArray r = a.getJSONArray(i);
            addReview(bySlug(r.getString(0)).id, r.getString(1), r.getString(2), r.getInt(3), r.getString(4), r.getString(5), r.getString(6));
        }
    }

    static String slug(String s) { return s.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""); }

    private Product bySlug(String slug) {
        for (Product p : products) if (p.slug.equals(slug)) return p;
        return null;
    }

    private Product byId(String id) {
        for (Product p : products) if (String.valueOf(p.id).equals(id)) return p;
        return null;
    }

    private Cat catBySlug(String slug) {
        for (Cat c : cats.values()) if (c.slug.equals(slug)) return c;
        return null;
    }

    private boolean in(Product p, Cat c) {
        if (c.minDiscount > 0) return disc(p) >= c.minDiscount;
        return p.cat == c.id || cats.get(p.cat).parent == c.id;
    }

    private List<Product> inCat(Cat c) {
        List<Product> l = new ArrayList<>();
        for (Product p : products) if (in(p, c)) l.add(p);
        return l;
    }

    static int disc(Product p) { return p.mrp > p.price ? Math.round((p.mrp - p.price) * 100f / p.mrp) : 0; }

    private int[] stars(Product p) {
        int[] s = p.stars.clone();
        for (Review r : reviews) if (r.pid == p.id) s[r.score - 1]++;
        return s;
    }

    private double avg(Product p) {
        int[] s = stars(p);
        int n = 0, sum = 0;
        for (int i = 0; i < 5; i++) { n += s[i]; sum += s[i] * (i + 1); }
        return n == 0 ? 0 : (double) sum / n;
    }

    static String one(double d) { return String.format(Locale.US, "%.1f", d); }

    private int shipping(Product p) throws JSONException {
        JSONObject s = seed.getJSONObject("shipping");
        return p.price >= s.getInt("free_above") ? 0 : s.getInt("charge");
    }

    private String days(Product p) throws JSONException { return stores.get(p.store).getString(5); }

    private String image(Product p) { return base + "/products/thumbs/" + p.slug + ".jpg"; }

    private String code(Product p) { return String.format(Locale.US, "PR%04d", p.id); }

    private User user(String id) { return id == null ? null : users.get(id); }

    private String today() { return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()); }

    private void addReview(int pid, String uid, String name, int score, String title, String text, String date) {
        Review r = new Review();
        r.pid = pid; r.uid = uid; r.name = name; r.score = score; r.title = title; r.text = text; r.date = date;
        reviews.add(r);
    }

    /** The product row every list reads. */
    private JSONObject productRow(Product p) throws JSONException {
        return new JSONObject().put("product_id", "" + p.id).put("product_name", p.name).put("product_stock", p.qty > 0 ? "1" : "0")
                .put("product_slug", p.slug).put("product_price", "" + p.mrp).put("product_selling_price", "" + p.price)
                .put("product_discount", "" + disc(p)).put("product_image", image(p)).put("product_avg_rate", one(avg(p)))
                .put("product_url", base + "/product/" + p.slug);
    }

    private JSONObject page(List<Product> l, Map<String, String> q, String key) throws JSONException {
        int page = Math.max(1, num(q.get("page"), 1));
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(l.size(), page * PAGE); i++) a.put(productRow(l.get(i)));
        return new JSONObject().put(key, a).put("count", "" + l.size()).put("success", l.isEmpty() ? "false" : "true");
    }

    static int num(String s, int dflt) {
        try { return (int) Math.floor(Double.parseDouble(s.trim())); } catch (RuntimeException e) { return dflt; }
    }

    /** Sort codes of the app: pr popularity, lt latest, lth price low to high, htl price high to low. */
    static void sort(List<Product> l, String code) {
        Comparator<Product> c;
        switch (code == null ? "pr" : code) {
            case "lt": c = Comparator.comparingInt(p -> -p.id); break;
            case "lth": c = Comparator.comparingInt(p -> p.price); break;
            case "htl": c = Comparator.comparingInt(p -> -p.price); break;
            default: c = Comparator.comparingInt(p -> -p.sold);
        }
        l.sort(c.thenComparingInt(p -> p.id));
    }

    private boolean matches(Product p, String keyword) {
        Cat c = cats.get(p.cat);
        String text = (p.name + " " + brands.get(p.brand) + " " + c.name + " " + cats.get(c.parent).name).toLowerCase(Locale.US);
        for (String w : keyword.toLowerCase(Locale.US).split("[+\\s]+")) if (!text.contains(w)) return false;
        return true;
    }

    static Set<Integer> ids(String csv) {
        Set<Integer> s = new LinkedHashSet<>();
        if (csv != null) for (String x : csv.split(",")) if (num(x, -1) >= 0) s.add(num(x, -1));
        return s;
    }

    /** search, product_search_short and search_filter: keyword (may be empty), category_slug (the category list). */
    private JSONObject listing(String api, Map<String, String> q) throws JSONException {
        Cat c = catBySlug(q.getOrDefault("category_slug", ""));
        boolean filter = api.equals("search_filter");
        Set<Integer> brandIds = ids(q.get("product_brand")), catIds = ids(q.get("product_category"));
        int min = num(q.get("product_min_price"), Integer.MIN_VALUE), max = num(q.get("product_max_price"), Integer.MAX_VALUE);
        List<Product> l = new ArrayList<>();
        for (Product p : products) {
            if (!matches(p, q.getOrDefault("keyword", "").trim())) continue;
            if (q.containsKey("category_slug") && (c == null || !in(p, c))) continue;
            if (filter && (p.price < min || p.price > max || !brandIds.isEmpty() && !brandIds.contains(p.brand))) continue;
            if (filter && !catIds.isEmpty() && catIds.stream().noneMatch(id -> cats.containsKey(id) && in(p, cats.get(id)))) continue;
            l.add(p);
        }
        sort(l, filter ? q.get("product_sort") : q.get("short"));
        Set<String> catList = new LinkedHashSet<>();
        for (Product p : l) catList.add("" + p.cat);
        return page(l, q, "product_list").put("category_id", c != null ? "" + c.id : String.join(",", catList));
    }

    private JSONObject catRow(Cat c, int count) throws JSONException {
        return new JSONObject().put("category_id", "" + c.id).put("category_name", c.name).put("category_slug", c.slug)
                .put("category_parent_id", "" + Math.max(0, c.parent)).put("count", "" + count);
    }

    private JSONArray children(Cat parent) throws JSONException {
        JSONArray a = new JSONArray();
        for (Cat c : cats.values()) if (c.parent == parent.id) a.put(catRow(c, inCat(c).size()));
        return a;
    }

    /** filter_price and filter_brand over a list of products. */
    private JSONObject priceBrands(List<Product> l, JSONObject o) throws JSONException {
        JSONArray price = new JSONArray(), brand = new JSONArray();
        if (!l.isEmpty()) {
            int min = Integer.MAX_VALUE, max = 0;
            for (Product p : l) { min = Math.min(min, p.price); max = Math.max(max, p.price); }
            price.put(new JSONObject().put("max_price", "" + max).put("min_price", "" + min));
        }
        Set<Integer> seen = new LinkedHashSet<>();
        for (Product p : l) if (seen.add(p.brand)) brand.put(new JSONObject().put("brand_value", "" + p.brand).put("brand_name", brands.get(p.brand)));
        return o.put("filter_price", price).put("filter_brand", brand);
    }

    private JSONArray group(Product p) throws JSONException {
        JSONArray a = new JSONArray();
        if (p.color.isEmpty()) return a;
        for (Product g : products)
            if (g.group == p.group) a.put(new JSONObject().put("variation_id", "" + g.id * 100).put("product_id", "" + g.id)
                    .put("product_slug", g.slug).put("color_code", g.colorCode).put("product_price", "" + g.mrp)
                    .put("product_selling_price", "" + g.price).put("product_save_percentage", "" + disc(g))
                    .put("product_avg_rates", one(avg(g))).put("product_image", image(g)).put("color", g.color)
                    .put("price", "" + g.price).put("quantity", "" + g.qty).put("product_name", g.name));
        return a;
    }

    private JSONObject cartRow(Product p) throws JSONException {
        return new JSONObject().put("product_id", "" + p.id).put("product_stock", p.qty > 0 ? "1" : "0").put("product_name", p.name)
                .put("product_price", "" + p.mrp).put("product_selling_price", "" + p.price).put("product_discount", "" + disc(p))
                .put("product_slug", p.slug).put("product_deli_days", days(p)).put("shipping_charge", "" + shipping(p))
                .put("store_name", stores.get(p.store).getString(1)).put("product_code", code(p))
                .put("product_avg_rate", one(avg(p))).put("product_image", image(p));
    }

    /** Lowest monthly instalment over the banks' plans, or 0 when the price is below the EMI threshold. */
    private int emiFrom(int amount) throws JSONException {
        if (amount < seed.getJSONObject("shipping").getInt("emi_above")) return 0;
        double best = Double.MAX_VALUE;
        JSONArray banks = seed.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            JSONArray plans = banks.getJSONArray(i).getJSONArray(2);
            for (int k = 0; k < plans.length(); k++) {
                int n = plans.getJSONArray(k).getInt(0);
                double r = plans.getJSONArray(k).getDouble(1) / 1200;
                best = Math.min(best, amount * r * Math.pow(1 + r, n) / (Math.pow(1 + r, n) - 1));
            }
        }
        return (int) Math.ceil(best);
    }

    private String storeRating(int store) {
        double sum = 0; int n = 0;
        for (Product p : products) {
            double a = p.store == store ? avg(p) : 0;
            if (a > 0) { sum += a; n++; }
        }
        return n == 0 ? "" : one(sum / n);
    }

    private List<Review> storeReviews(int store) {
        List<Review> l = new ArrayList<>();
        for (Review r : reviews) if (byId("" + r.pid).store == store) l.add(r);
        return l;
    }

    private JSONObject profile(User u) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"firstname", "lastname", "user_email", "user_dob", "user_address", "user_pincode",
                "user_gender", "user_married_status", "user_contact_no", "user_city"}) o.put(k, u.f.get(k));
        return new JSONObject().put("edit_profile", new JSONArray().put(o));
    }

    private User userByLogin(String login) {
        for (User u : users.values())
            if (u.f.get("user_email").equalsIgnoreCase(login) || u.f.get("user_contact_no").equals(login)) return u;
        return null;
    }

    private User newUser(String first, String last, String email, String mobile, String password) {
        User u = new User();
        u.f.put("id", "" + (users.size() + 1));
        u.f.put("firstname", first); u.f.put("lastname", last); u.f.put("user_email", email); u.f.put("user_contact_no", mobile);
        u.f.put("password", password); u.f.put("credits", "0");
        for (String k : new String[]{"user_dob", "user_gender", "user_married_status", "user_address", "user_pincode", "user_city"}) u.f.put(k, "");
        users.put(u.f.get("id"), u);
        return u;
    }

    static JSONObject ok(String k, String v) throws JSONException { return new JSONObject().put("success", "true").put(k, v); }
    static JSONObject no(String message) throws JSONException { return new JSONObject().put("success", "false").put("message", message); }

    /** Stored as sent: d/M/yyyy as the date picker writes it. */
    static String dob(String s) {
        String[] d = s.split("/");
        if (d.length != 3) return "";
        return s;
    }

    // ---------------------------------------------------------------- api.php

    private Object api(String name, Map<String, String> q) throws JSONException {
        User u = user(q.get("USER_PK_ID"));
        Product p;
        List<Product> l = new ArrayList<>(products);
        switch (name == null ? "" : name) {
            case "main_category": {
                JSONArray a = new JSONArray();
                for (Cat c : cats.values())
                    if (c.parent == 0) a.put(catRow(c, inCat(c).size()).put("category_image", base + "/images/category-" + c.slug + ".png"));
                return a;
            }
            case "sub_category_list": {
                Cat c = cats.get(num(q.get("catid"), -1));
                JSONArray a = new JSONArray();
                if (c == null) return a;
                a.put(new JSONObject().put("category_name", "View All").put("category_slug", c.slug));
                for (Cat s : cats.values()) if (s.parent == c.id) a.put(new JSONObject().put("category_name", s.name).put("category_slug", s.slug));
                return a;
            }
            case "banner": {
                JSONArray a = new JSONArray(), b = seed.getJSONArray("banners");
                for (int i = 0; i < b.length(); i++) a.put(new JSONObject().put("banner_title", b.getJSONArray(i).getString(0))
                        .put("banner_link", b.getJSONArray(i).getString(1)).put("banner_image", base + b.getJSONArray(i).getString(2)));
                return new JSONObject().put("banner", a);
            }
            case "all_advertiselist": {
                JSONArray a = new JSONArray(), b = seed.getJSONArray("ads");
                for (int i = 0; i < b.length(); i++)
                    if (String.valueOf(b.getJSONArray(i).getInt(0)).equals(q.get("id")))
                        a.put(new JSONObject().put("ca_category_id", "" + b.getJSONArray(i).getInt(0)).put("category_name", b.getJSONArray(i).getString(1))
                                .put("category_link", b.getJSONArray(i).getString(2)).put("category_image", base + b.getJSONArray(i).getString(3)));
                return new JSONObject().put("all_advertiselist", a);
            }
            case "newspaper_advertisement": {
                JSONArray a = new JSONArray(), b = seed.getJSONArray("news");
                for (int i = 0; i < b.length(); i++) a.put(new JSONObject().put("id", "" + b.getJSONArray(i).getInt(0)).put("title", b.getJSONArray(i).getString(1))
                        .put("image", b.getJSONArray(i).getString(2)).put("modified_date", b.getJSONArray(i).getString(3)));
                return new JSONObject().put("success", a.length() > 0 ? "true" : "false").put("image_path", base + "/images/news/").put("news_adds", a);
            }
            case "new_arrival":
                sort(l, "lt");
                return page(l, q, name);
            case "best_deal":
                l.removeIf(x -> disc(x) < 20);
                l.sort(Comparator.comparingInt((Product x) -> -disc(x)).thenComparingInt(x -> x.id));
                return page(l, q, name);
            case "combo_offer":
                l.removeIf(x -> !x.combo);
                return page(l, q, name);
            case "best_seller":
                sort(l, "pr");
                return page(l, q, name);
            case "recent_view": {
                JSONArray a = new JSONArray();
                for (String id : q.getOrDefault("productid", "").split(","))
                    if (!id.isEmpty()) a.put(new JSONObject().put("product_id", id).put("status", byId(id) != null ? "0" : "1"));
                return new JSONObject().put("recent_view", a);
            }
            case "search":
            case "product_search_short":
            case "search_filter":
                return listing(name, q);
            case "filter_category_brand": {
                l.removeIf(x -> !matches(x, q.getOrDefault("keyword", "").trim()));
                Map<Integer, Integer> count = new LinkedHashMap<>();
                for (Product x : l) { count.merge(cats.get(x.cat).parent, 1, Integer::sum); count.merge(x.cat, 1, Integer::sum); }
                JSONArray a = new JSONArray();
                for (Cat c : cats.values()) if (c.parent == 0 && count.containsKey(c.id)) a.put(catRow(c, count.get(c.id)));
                for (Cat c : cats.values()) if (c.parent > 0 && count.containsKey(c.id)) a.put(catRow(c, count.get(c.id)));
                return priceBrands(l, new JSONObject().put("filter_category", a));
            }
            case "product_main_category": {
                Cat c = catBySlug(q.get("category_slug"));
                JSONArray a = new JSONArray();
                if (c != null) a.put(catRow(c, inCat(c).size()));
                return new JSONObject().put("product_category", a).put("product_category1", c != null ? children(c) : new JSONArray());
            }
            case "filter_price": {
                Cat c = catBySlug(q.get("category_slug"));
                return priceBrands(c != null ? inCat(c) : new ArrayList<>(), new JSONObject());
            }
            case "product_sub_category_new": {
                Cat c = catBySlug(q.get("category_slug"));
                JSONArray a = c != null ? children(c) : new JSONArray();
                return new JSONObject().put("product_category", a).put("true", a.length() > 0 ? "true" : "false");
            }
            case "brand":
                l.removeIf(x -> !String.valueOf(x.brand).equals(q.get("brand_id")));
                sort(l, "pr");
                return page(l, q, "branddata");
            case "store": {
                JSONArray s = stores.get(num(q.get("product_store"), -1));
                if (s == null) throw new NotFound("Store not found");
                int sid = s.getInt(0);
                l.removeIf(x -> x.store != sid);
                sort(l, "pr");
                JSONObject store = new JSONObject().put("store_slug", s.getString(2)).put("store_logo", base + "/images/store-" + s.getString(2) + ".png")
                        .put("store_url", base + "/store/" + s.getString(2)).put("store_phone", s.getString(3))
                        .put("store_address", s.getString(4)).put("store_reviews", "" + storeReviews(sid).size());
                return page(l, q, "store_product_list").put("store", new JSONArray().put(store));
            }
            case "product_detail": {
                p = bySlug(q.get("product_slug"));
                if (p == null) throw new NotFound("Product not found");
                int emi = emiFrom(p.price);
                JSONArray st = stores.get(p.store);
                JSONObject d = new JSONObject().put("product_name", p.name).put("product_video", p.video)
                        .put("product_description", "<p>" + p.name + " by " + brands.get(p.brand) + ".</p><ul><li>" + p.features.replace("|", "</li><li>") + "</li></ul>")
                        .put("product_deli_days", days(p)).put("store_name", st.getString(1)).put("store_avg_rates", storeRating(p.store))
                        .put("product_COD", "" + p.cod).put("ischart", p.sizes.isEmpty() ? "0" : "1")
                        .put("chart_image", p.sizes.isEmpty() ? "" : base + "/images/size-chart-" + cats.get(p.cat).slug + ".png")
                        .put("product_features", base + "/product-features-webpage.php?product_slug=" + p.slug)
                        .put("product_features_status", p.features.isEmpty() ? "0" : "1")
                        .put("product_all_review", base + "/product-reviews-webpage.php?product_slug=" + p.slug)
                        .put("product_code", code(p)).put("product_stock", p.qty > 0 ? "1" : "0").put("shipping_charge", "" + shipping(p))
                        .put("product_colo_size", p.color.isEmpty() && p.sizes.isEmpty() ? "0" : "1").put("product_store", "" + p.store)
                        .put("brand_id", "" + p.brand).put("brand_name", brands.get(p.brand)).put("product_url", base + "/product/" + p.slug)
                        .put("emi_available", emi > 0 ? "1" : "0").put("emi_start_with", emi > 0 ? "" + emi : "");
                int[] s = stars(p);
                JSONObject r = new JSONObject().put("first_rating", "" + s[0]).put("second_rating", "" + s[1]).put("third_rating", "" + s[2])
                        .put("four_rating", "" + s[3]).put("five_rating", "" + s[4]).put("average_rating", one(avg(p)).replace(".0", ""));
                return new JSONObject().put("product_details", new JSONArray().put(d)).put("product_rating", new JSONArray().put(r));
            }
            case "product_image": {
                p = bySlug(q.get("product_slug"));
                JSONArray a = new JSONArray();
                if (p != null) for (int i = 2; i <= 3; i++) a.put(new JSONObject().put("listing_image", base + "/products/thumbs/" + p.slug + "-" + i + ".jpg"));
                return new JSONObject().put("product_image", a);
            }
            case "product_group": {
                p = bySlug(q.get("product_slug"));
                if (p == null) throw new NotFound("Product not found");
                JSONArray sizes = new JSONArray();
                for (int i = 0; i < p.sizes.size(); i++)
                    sizes.put(new JSONObject().put("variation_id", "" + (p.id * 100 + i + 1)).put("size", p.sizes.get(i)).put("mrp_price", "" + p.mrp)
                            .put("selling_price", "" + p.price).put("quantity", "" + p.qty).put("product_COD", "" + p.cod).put("discount", "" + disc(p)));
                return new JSONObject().put("group_color", group(p)).put("group_size", sizes);
            }
            case "related_product": {
                Product me = byId(q.get("product_id"));
                JSONArray a = new JSONArray();
                if (me != null) for (Product x : products) if (x.cat == me.cat && x.group != me.group && a.length() < 8) a.put(productRow(x));
                return new JSONObject().put("success", a.length() > 0 ? "true" : "false").put("related_product", a);
            }
            case "wishlist_cart": {
                p = bySlug(q.get("product_slug"));
                return new JSONObject().put("success", p != null ? "true" : "false").put("product_list", p != null ? new JSONArray().put(cartRow(p)) : new JSONArray());
            }
            case "banklist": {
                JSONArray a = new JSONArray(), b = seed.getJSONArray("banks");
                for (int i = 0; i < b.length(); i++) {
                    JSONArray plans = new JSONArray(), bp = b.getJSONArray(i).getJSONArray(2);
                    for (int k = 0; k < bp.length(); k++) plans.put(new JSONObject().put("months", "" + bp.getJSONArray(k).getInt(0)).put("interest", "" + bp.getJSONArray(k).getInt(1)));
                    a.put(new JSONObject().put("bank_id", "" + b.getJSONArray(i).getInt(0)).put("bank_name", b.getJSONArray(i).getString(1))
                            .put("bank_image", base + "/images/bank-" + b.getJSONArray(i).getInt(0) + ".png").put("emi", plans));
                }
                return new JSONObject().put("success", "true").put("emi_above", "" + seed.getJSONObject("shipping").getInt("emi_above")).put("banklist", a);
            }
            case "delivery_pin": {
                String pin = q.getOrDefault("pincode", "");
                JSONArray pins = seed.getJSONArray("pincodes");
                for (int i = 0; i < pins.length(); i++)
                    if (pins.getJSONArray(i).getString(0).equals(pin))
                        return ok("message", "Delivery available at " + pin + " (" + pins.getJSONArray(i).getString(1) + ") in " + pins.getJSONArray(i).getInt(2) + " days");
                return no("Sorry, we do not deliver to " + pin + " yet");
            }
            case "whishlist": {
                p = byId(q.get("product_id"));
                if (u == null || p == null) return no("Please login to add products to your wish list");
                if (!u.wish.contains(p.id)) u.wish.add(p.id);
                return ok("message", "Product added to your wish list");
            }
            case "whishlist_delete": {
                p = byId(q.get("product_id"));
                if (u == null || p == null || !u.wish.remove((Integer) p.id)) return no("Product is not in your wish list");
                return ok("message", "Product removed from your wish list");
            }
            case "all_whishlist": {
                JSONArray a = new JSONArray();
                if (u != null) for (int id : u.wish) a.put(productRow(byId("" + id)));
                return new JSONObject().put("all_whishlist", a);
            }
            case "product_cart_app": {
                String uid = q.getOrDefault("userid", "null");
                try {
                    JSONObject item = new JSONObject(q.getOrDefault("product_ids", ""));
                    if (user(uid) == null || byId(item.optString("productid")) == null) return no("Product not added");
                    carts.computeIfAbsent(uid, k -> new ArrayList<>()).add(item);
                    return ok("message", "Product added to your cart");
                } catch (JSONException e) {
                    return no("Product not added");
                }
            }
            case "product_quantity_new": {
                JSONArray in, a = new JSONArray();
                try { in = new JSONArray("[" + q.getOrDefault("product_ids", "") + "]"); } catch (JSONException e) { in = new JSONArray(); }
                for (int i = 0; i < in.length(); i++) {
                    p = byId(in.getJSONObject(i).optString("productid"));
                    if (p == null) {
                        a.put(new JSONObject().put("product_id", in.getJSONObject(i).optString("productid")).put("product_qty", "0").put("status", "1")
                                .put("product_deli_days", "").put("product_shipping_charge", "0").put("product_price", "0")
                                .put("product_selling_price", "0").put("product_discount", "0"));
                        continue;
                    }
                    a.put(new JSONObject().put("product_id", "" + p.id).put("product_qty", "" + p.qty).put("status", p.qty > 0 ? "0" : "1")
                            .put("product_deli_days", days(p)).put("product_shipping_charge", "" + shipping(p)).put("product_price", "" + p.mrp)
                            .put("product_selling_price", "" + p.price).put("product_discount", "" + disc(p)));
                }
                return new JSONObject().put("product_quantity", a);
            }
            case "inquiry_cab":
            case "inquiry_product": {
                // a product enquiry, or the cab enquiry of CabInqury (inquiry_cab, no product)
                String pid = name.equals("inquiry_cab") ? "" : q.getOrDefault("product_id", ""), email = q.getOrDefault("email", "").trim();
                if (!pid.isEmpty() && byId(pid) == null) return no("Product not found");
                if (q.getOrDefault("name", "").trim().isEmpty() || !email.contains("@") || q.getOrDefault("message", "").trim().isEmpty())
                    return no("Please fill in your name, email and message");
                if (!pid.isEmpty())
                    for (JSONObject e : enquiries) if (e.getString("product_id").equals(pid) && e.getString("email").equalsIgnoreCase(email))
                        return no("You have already enquired about this product");
                enquiries.add(new JSONObject().put("user_id", q.getOrDefault("user_id", "null")).put("product_id", pid).put("name", q.get("name"))
                        .put("email", email).put("message", q.get("message")).put("date", today()));
                return ok("message", "Thank you for your enquiry. We will contact you soon.");
            }
            case "product_give_review": {
                p = byId(q.get("product_id"));
                int score = Math.round(Float.parseFloat(q.getOrDefault("score", "0")));
                JSONObject no = new JSONObject().put("true", "false");
                if (u == null) return no.put("success", "Please login to write a review");
                if (p == null) return no.put("success", "Product not found");
                if (score < 1 || score > 5) return no.put("success", "Please rate the product");
                for (Review r : reviews) if (r.pid == p.id && r.uid.equals(u.f.get("id"))) return no.put("success", "You have already reviewed this product");
                addReview(p.id, u.f.get("id"), (u.f.get("firstname") + " " + u.f.get("lastname")).trim(), score,
                        q.getOrDefault("pr_comment_title", ""), q.getOrDefault("product_review", ""), today());
                return new JSONObject().put("true", "true").put("success", "Thank you! Your review has been submitted.");
            }
            case "login": {
                User x = userByLogin(q.getOrDefault("useremail", "").trim());
                if (x == null) return no("This email id or mobile number is not registered with us");
                if (!x.f.get("password").equals(q.get("userpassword"))) return no("Wrong password. Please try again");
                return new JSONObject().put("success", "true").put("USER_PK_ID", x.f.get("id"))
                        .put("USER_PK_NAME", (x.f.get("firstname") + " " + x.f.get("lastname")).trim())
                        .put("USER_PK_EMAIL", x.f.get("user_email")).put("USER_CREDITS", x.f.get("credits"));
            }
            case "registration":
                return q.containsKey("step") ? registerStep(q) : registerForm(q);
            case "resendotp": {
                String mobile = q.getOrDefault("usermobile", "");
                if (!mobile.matches("\\d{10,}")) return no("Please enter a valid mobile number");
                return ok("message", "OTP sent to " + mobile);
            }
            case "forgot": {
                User x = userByLogin(q.getOrDefault("useremail", "").trim());
                if (x == null) return no("This email id is not registered with us");
                return ok("message", "A link to reset your password has been sent to " + x.f.get("user_email"));
            }
            case "get_profile":
            case "get_profile_new":
                return u == null ? new JSONObject().put("edit_profile", new JSONArray()) : profile(u);
            case "edit_profile": {
                if (u == null) return no("User not found");
                u.f.put("firstname", q.getOrDefault("userfirstname", "")); u.f.put("lastname", q.getOrDefault("userlastname", ""));
                u.f.put("user_city", q.getOrDefault("user_city", "")); u.f.put("user_dob", dob(q.getOrDefault("user_dob", "")));
                u.f.put("user_pincode", q.getOrDefault("user_pincode", "")); u.f.put("user_contact_no", q.getOrDefault("user_contact_no", ""));
                u.f.put("user_address", q.getOrDefault("user_address", ""));
                u.f.put("user_gender", "0".equals(q.get("user_gender")) ? "" : q.getOrDefault("user_gender", ""));
                u.f.put("user_married_status", "0".equals(q.get("user_married_status")) ? "" : q.getOrDefault("user_married_status", ""));
                return new JSONObject().put("success", "Your profile has been updated successfully!");
            }
            case "change_password": {
                if (u == null) return new JSONObject().put("message", "User not found");
                if (!u.f.get("password").equals(q.get("useroldpassword"))) return new JSONObject().put("message", "Your old password is incorrect");
                if (q.getOrDefault("usernewpassword", "").length() < 6) return new JSONObject().put("message", "The password must be at least 6 characters");
                u.f.put("password", q.get("usernewpassword"));
                return new JSONObject().put("message", "Your password has been updated successfully!");
            }
            default:
                throw new NotFound("Unknown apiname " + name);
        }
    }

    /** RegistrationPage: step 1 email, step 2 mobile, step 4 password creates the user. */
    private JSONObject registerStep(Map<String, String> q) throws JSONException {
        String step = q.get("step"), email = q.getOrDefault("useremail", "").trim(), mobile = q.getOrDefault("usermobile", "").trim();
        if (!email.contains("@")) return no("Please enter a valid email id");
        if (userByLogin(email) != null) return no("This email id is already registered. Please login");
        if (step.equals("1")) return new JSONObject().put("success", "true").put("step", step);
        if (!mobile.matches("\\d{10,}")) return no("Please enter a valid mobile number");
        if (userByLogin(mobile) != null) return no("This mobile number is already registered");
        if (step.equals("2")) return new JSONObject().put("success", "true").put("step", step);
        if (!step.equals("4")) return no("Unknown step");
        if (q.getOrDefault("userpassword", "").length() < 6) return no("The password must be at least 6 characters");
        User u = newUser("", "", email, mobile, q.get("userpassword"));
        return new JSONObject().put("success", "true").put("step", step).put("USER_PK_ID", u.f.get("id"))
                .put("USER_PK_EMAIL", email).put("USER_PK_MOBILE", mobile);
    }

    /** LogInPage's sign-up form (form body). */
    private JSONObject registerForm(Map<String, String> q) throws JSONException {
        String name = q.getOrDefault("userfullname", "").trim(), email = q.getOrDefault("useremail", "").trim(), pass = q.getOrDefault("userpassword", "");
        if (name.isEmpty() || !email.contains("@")) return no("Please enter your name and a valid email id");
        if (userByLogin(email) != null) return no("This email id is already registered. Please login");
        if (pass.length() < 6) return no("The password must be at least 6 characters");
        if (!pass.equals(q.get("userconfirmpassword"))) return no("The passwords do not match");
        int sp = name.indexOf(' ');
        User u = newUser(sp < 0 ? name : name.substring(0, sp), sp < 0 ? "" : name.substring(sp + 1), email, "", pass);
        return new JSONObject().put("success", "true").put("message", "Thank you for registering. Please login to continue.").put("USER_PK_ID", u.f.get("id"));
    }

    // ---------------------------------------------------------------- pages

    static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private String productLine(Product p) throws JSONException {
        return "<li>" + esc(p.name) + " - " + p.price + " Rs." + (disc(p) > 0 ? " <s>" + p.mrp + " Rs.</s> " + disc(p) + "% off" : "") + "</li>";
    }

    private String reviewList(List<Review> l) {
        if (l.isEmpty()) return "<p>No reviews yet.</p>";
        StringBuilder b = new StringBuilder("<ul>");
        for (Review r : l) b.append("<li><b>").append(r.score).append("/5 ").append(esc(r.title)).append("</b> - ").append(esc(byId("" + r.pid).name))
                .append("<br>").append(esc(r.text)).append("<br><small>").append(esc(r.name)).append(", ").append(r.date).append("</small></li>");
        return b.append("</ul>").toString();
    }

    private String page(String path, Map<String, String> q) throws JSONException {
        User u = user(q.get("USER_PK_ID"));
        StringBuilder b = new StringBuilder();
        switch (path) {
            case "/deal-offer-webpage.php": {
                List<Product> l = new ArrayList<>(products);
                l.removeIf(p -> disc(p) < 40);
                l.sort(Comparator.comparingInt(p -> -disc(p)));
                b.append("<p>Extra discounts of 40% and more:</p><ul>");
                for (Product p : l) b.append(productLine(p));
                JSONArray banks = seed.getJSONArray("banks");
                b.append("</ul><p>No-cost EMI on orders above ").append(seed.getJSONObject("shipping").getInt("emi_above")).append(" Rs. with:</p><ul>");
                for (int i = 0; i < banks.length(); i++) b.append("<li>").append(esc(banks.getJSONArray(i).getString(1))).append("</li>");
                return html("Additional Discounts", b.append("</ul>").toString());
            }
            case "/product-features-webpage.php":
            case "/product-reviews-webpage.php": {
                Product p = bySlug(q.get("product_slug"));
                if (p == null) throw new NotFound("Product not found");
                if (path.startsWith("/product-features")) {
                    b.append("<ul><li>Brand: ").append(esc(brands.get(p.brand))).append("</li>");
                    if (!p.color.isEmpty()) b.append("<li>Colour: ").append(esc(p.color)).append("</li>");
                    if (!p.sizes.isEmpty()) b.append("<li>Sizes: ").append(esc(String.join(", ", p.sizes))).append("</li>");
                    for (String f : p.features.split("\\|")) b.append("<li>").append(esc(f)).append("</li>");
                    return html(p.name, b.append("</ul>").toString());
                }
                List<Review> l = new ArrayList<>();
                for (Review r : reviews) if (r.pid == p.id) l.add(r);
                int[] s = stars(p);
                return html(p.name, "<p>Average rating " + one(avg(p)) + " from " + (s[0] + s[1] + s[2] + s[3] + s[4]) + " ratings</p>" + reviewList(l));
            }
            case "/store_detail_webpage.php":
            case "/store_review_webpage.php": {
                JSONArray s = null;
                for (JSONArray x : stores.values()) if (x.getString(2).equals(q.get("store_url"))) s = x;
                if (s == null) throw new NotFound("Store not found");
                int count = 0;
                for (Product p : products) if (p.store == s.getInt(0)) count++;
                if (path.startsWith("/store_review")) return html(s.getString(1) + " reviews", reviewList(storeReviews(s.getInt(0))));
                return html(s.getString(1), "<p>" + esc(s.getString(4)) + "<br>Phone: " + esc(s.getString(3)) + "<br>Rating: "
                        + storeRating(s.getInt(0)) + "<br>Products: " + count + "<br>Delivery in " + esc(s.getString(5)) + "</p>");
            }
            case "/myorder_webpage.php":
            case "/myenquiries_webpage.php":
            case "/myreviews_webpage.php":
            case "/egift_webpage.php":
            case "/ewallet_webpage.php": {
                if (u == null) return html("Please login", "<p>Please login to see your account.</p>");
                String id = u.f.get("id");
                if (path.equals("/ewallet_webpage.php"))
                    return html("My Wallet", "<p>Wallet balance: " + esc(u.f.get("credits")) + " Rs.</p>");
                if (path.equals("/egift_webpage.php")) {
                    b.append("<ul>");
                    for (int i = 0; i < u.gifts.length(); i++) b.append("<li>").append(esc(u.gifts.getJSONArray(i).getString(0))).append(": ")
                            .append(u.gifts.getJSONArray(i).getString(1)).append(" Rs., valid till ").append(u.gifts.getJSONArray(i).getString(2)).append("</li>");
                    return html("My E-GIFT", u.gifts.length() == 0 ? "<p>No e-gift cards.</p>" : b.append("</ul>").toString());
                }
                if (path.equals("/myreviews_webpage.php")) {
                    List<Review> l = new ArrayList<>();
                    for (Review r : reviews) if (r.uid.equals(id)) l.add(r);
                    return html("My Reviews", reviewList(l));
                }
                if (path.equals("/myenquiries_webpage.php")) {
                    for (JSONObject e : enquiries)
                        if (e.getString("user_id").equals(id) || e.getString("email").equalsIgnoreCase(u.f.get("user_email")))
                            b.append("<li>").append(e.getString("product_id").isEmpty() ? "Cab enquiry" : esc(byId(e.getString("product_id")).name))
                                    .append(" (").append(e.getString("date")).append("): ").append(esc(e.getString("message"))).append("</li>");
                    return html("My Inquiries", b.length() == 0 ? "<p>No enquiries yet.</p>" : "<ul>" + b + "</ul>");
                }
                for (JSONObject o : orders)
                    if (o.getString("user").equals(id)) b.append("<li>Order #").append(o.getInt("id")).append(" of ").append(o.getString("date"))
                            .append(": ").append(esc(o.getString("summary"))).append(" - ").append(o.getInt("total")).append(" Rs., ").append(o.getString("status")).append("</li>");
                return html("My Orders", b.length() == 0 ? "<p>No orders yet.</p>" : "<ul>" + b + "</ul>");
            }
            case "/shipping-address-webpages.php":
                return shipping(q);
            case "/payment-option-webpages.php":
                if (checkout == null) return html("Payment", "<p>Your cart is empty.</p>");
                return html("Payment", "<p>Order total: " + checkout.getInt("total") + " Rs. (" + esc(checkout.getString("summary"))
                        + ")</p><p><a href=\"/thanks.php\">Cash on delivery: place the order</a></p>");
            case "/thanks.php": {
                if (checkout == null) return html("Thank you", "<p>There is no order to place.</p>");
                JSONObject o = checkout.put("id", orders.size() + 1).put("date", today()).put("status", "Placed");
                JSONArray items = o.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    Product p = byId(items.getJSONObject(i).getString("product_id"));
                    int n = items.getJSONObject(i).getInt("quantity");
                    p.qty = Math.max(0, p.qty - n);
                    p.sold += n;
                }
                orders.add(o);
                checkout = null;
                return html("Thank you", "<p>Your order #" + o.getInt("id") + " has been placed. It will be delivered to "
                        + esc(o.getString("address")) + ".</p>");
            }
            case "/car-booking-webpage.php": {
                JSONArray cars = seed.getJSONArray("cabs");
                int pick = num(q.get("car"), 0);
                for (int i = 0; i < cars.length(); i++) {
                    JSONArray c = cars.getJSONArray(i);
                    if (c.getInt(0) == pick) cab = new JSONObject().put("user", q.getOrDefault("USER_PK_ID", "")).put("car", c.getString(1)).put("fare", c.getInt(3));
                    b.append("<li><a href=\"/car-booking-webpage.php?USER_PK_ID=").append(esc(q.getOrDefault("USER_PK_ID", ""))).append("&amp;car=").append(c.getInt(0))
                            .append("\">").append(esc(c.getString(1))).append(", ").append(c.getInt(2)).append(" seats, ").append(c.getInt(3)).append(" Rs./km</a></li>");
                }
                String chosen = cab != null && pick > 0 ? "<p>Selected: " + esc(cab.getString("car")) + "</p><p><a href=\"/car-payment-webpage.php\">Continue to payment</a></p>" : "";
                return html("Pickup Details", "<p>Choose a car:</p><ul>" + b + "</ul>" + chosen);
            }
            case "/car-payment-webpage.php":
                if (cab == null) return html("Payment Details", "<p>No car selected.</p>");
                return html("Payment Details", "<p>" + esc(cab.getString("car")) + " at " + cab.getInt("fare")
                        + " Rs./km, paid to the driver.</p><p><a href=\"/book-a-car.php\">Book the car</a></p>");
            case "/book-a-car.php":
                if (cab == null) return html("Book a car", "<p>No car selected.</p>");
                bookings.add(cab.put("id", bookings.size() + 1).put("date", today()));
                cab = null;
                return html("Book a car", "<p>Your car has been booked (booking #" + bookings.size() + ").</p>");
            default:
                throw new NotFound("No page " + path);
        }
    }

    /** The first checkout page: the cart (data1), totals and user (data2) and the address (data3) from MyCart. */
    private String shipping(Map<String, String> q) throws JSONException {
        JSONObject items, info, addr;
        try {
            items = new JSONObject(q.getOrDefault("data1", "{}"));
            info = new JSONObject(q.getOrDefault("data2", "{}"));
            addr = new JSONObject(q.getOrDefault("data3", "{}"));
        } catch (JSONException e) {
            return html("Shipping Address", "<p>The cart could not be read.</p>");
        }
        JSONArray lines = new JSONArray();
        StringBuilder b = new StringBuilder("<ul>"), summary = new StringBuilder();
        int gross = 0, ship = 0;
        for (Iterator<String> keys = items.keys(); keys.hasNext(); ) {
            JSONObject it = items.getJSONObject(keys.next());
            Product p = byId(it.optString("product_id"));
            if (p == null) continue;
            int n = Math.max(1, num(it.optString("quantity"), 1));
            JSONArray atr = it.optJSONArray("atr_id");
            String size = "";
            if (atr != null && atr.length() > 0) {
                int vid = num(atr.getJSONObject(0).optString("2"), 0);
                if (vid / 100 == p.id && vid % 100 >= 1 && vid % 100 <= p.sizes.size()) size = p.sizes.get(vid % 100 - 1);
            }
            gross += p.price * n;
            ship += shipping(p) * n;
            lines.put(new JSONObject().put("product_id", "" + p.id).put("quantity", n).put("size", size).put("price", p.price));
            summary.append(summary.length() > 0 ? ", " : "").append(n).append(" x ").append(p.name).append(size.isEmpty() ? "" : " (" + size + ")");
            b.append("<li>").append(n).append(" x ").append(esc(p.name)).append(size.isEmpty() ? "" : " (" + esc(size) + ")").append(" - ").append(p.price * n).append(" Rs.</li>");
        }
        if (lines.length() == 0) { checkout = null; return html("Shipping Address", "<p>Your cart is empty.</p>"); }
        String address = String.join(", ", addr.optString("shipping-username"), addr.optString("shipping-address-1"),
                addr.optString("shipping-city"), addr.optString("shipping-zip"), addr.optString("shipping-mobile"));
        checkout = new JSONObject().put("user", info.optString("USER_PK_ID")).put("items", lines).put("summary", summary.toString())
                .put("gross", gross).put("shipping", ship).put("total", gross + ship).put("address", address);
        b.append("</ul><p>Subtotal ").append(gross).append(" Rs., shipping ").append(ship == 0 ? "FREE" : ship + " Rs.").append(", total ")
                .append(gross + ship).append(" Rs.</p><p>Ship to: ").append(esc(address)).append("</p><p><a href=\"/payment-option-webpages.php\">Continue to payment</a></p>");
        return html("Shipping Address", b.toString());
    }

    // ---------------------------------------------------------------- HTTP

    static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private synchronized Reply route(String path, Map<String, String> q, String base) {
        this.base = base;
        try {
            if (path.equals("/api.php")) {
                Object o = api(q.get("apiname"), q);
                return new Reply(200, "application/json; charset=utf-8", o.toString());
            }
            if (path.equals("/admin/gcm/register.php")) {
                if (q.getOrDefault("regId", "").isEmpty()) return new Reply(200, "application/json", no("regId is missing").toString());
                tokens.put(q.get("regId"), q.getOrDefault("customer_id", "") + " " + q.getOrDefault("imei", ""));
                return new Reply(200, "application/json", ok("message", "Device registered").toString());
            }
            return new Reply(200, "text/html; charset=utf-8", page(path, q));
        } catch (NotFound e) {
            return new Reply(404, "application/json", "{\"success\":\"false\",\"message\":\"" + e.getMessage() + "\"}");
        } catch (JSONException e) {
            e.printStackTrace();
            return new Reply(500, "text/plain", e.toString());
        }
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            Reply r;
            if (path.matches("(?i).*\\.(png|jpe?g|gif)$")) {
                r = new Reply(200, "image/png", png);
            } else {
                Map<String, String> q = new LinkedHashMap<>();
                parse(ex.getRequestURI().getRawQuery(), q);
                q.keySet().removeIf(k -> k.endsWith("password")); // passwords count only in the form body, never in the URL
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] body = ex.getRequestBody().readAllBytes();
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(new String(body, StandardCharsets.UTF_8), q);
                String host = ex.getRequestHeaders().getFirst("Host");
                r = route(path, q, (ex instanceof HttpsExchange ? "https://" : "http://") + (host == null ? "www.shop.example" : host));
            }
            ex.getResponseHeaders().add("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, r.body.length);
            ex.getResponseBody().write(r.body);
        } catch (Exception e) {
            e.printStackTrace();
            try { ex.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }
}
