/*
 * Keeps the cart, wishlist and recently viewed lists in three SQLite tables through one static
 * handle, bDatabase, which a caller such as CabWebpages must open before any method here runs.
 * CreateAllTable creates the tables if they are missing. Each getter reads every row, copies the
 * columns by position into a new model array, stores that array in a static field and returns it.
 * Inserts, updates and deletes write by column name, and updates and deletes pick their row by the
 * id primary key.
 */
package priretro.in.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Cart_Product_DB {
    /**
     * Null until a screen assigns it; every method here dereferences it without a check, so
     * calling one earlier throws a NullPointerException.
     */
    public static SQLiteDatabase bDatabase;
    /**
     * Each holds the array from the latest matching get call and is replaced, not merged, on the
     * next call.
     */
    public static Cart_Model[] cartData;
    public static Wishlist_model[] wishlistData;
    public static RecentViewModel[] recentData;

    public static String P_CART_TABLE = "cart_data";
    public static String RECENTVIEW_TABLE = "recentlist";
    public static String WISHLIST_TABLE = "wishlist";

    /**
     * Filled by the create methods and null until CreateAllTable has run.
     */
    public static String CREATE_P_CART_TABLE;
    public static String CREATE_WISHLIST_TABLE;
    public static String CREATE_RECENTVIEW_TABLE;

    /**
     * Every statement uses IF NOT EXISTS, so repeat calls do nothing to existing tables; an
     * existing table keeps its old columns, since nothing here alters a table.
     */
    public static void CreateAllTable() {
        createProductCartTable();
        createWishlistTable();
        createRecentlyView();
    }

    private static void createProductCartTable() {
        try {
            // This column order fixes the cursor indexes in getAllCarts: id is 0, P_Name 1, P_Qty
            // 2, through P_qty_ship 14, then P_ID 15, P_color 16, P_colorID 17, P_size 18 and
            // P_sizeID 19. Adding a column anywhere but the end shifts those indexes.
            CREATE_P_CART_TABLE = "CREATE TABLE IF NOT EXISTS " + P_CART_TABLE + "(id INTEGER " +
                    "PRIMARY KEY AUTOINCREMENT,P_Name TEXT,P_Qty INTEGER,P_price TEXT," +
                    "P_del_T TEXT,P_ship TEXT,P_store TEXT,P_image TEXT,P_slug TEXT," +
                    "P_sel_price TEXT,P_discount TEXT,P_code TEXT,P_rating TEXT," +
                    "P_qty_price TEXT,P_qty_ship TEXT," +
                    "P_ID TEXT,P_color TEXT,P_colorID TEXT," +
                    "P_size TEXT,P_sizeID TEXT)";
            bDatabase.execSQL(CREATE_P_CART_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void createWishlistTable() {
        try {
            // Same nine-column layout as the recently viewed table, so both getters read index 0
            // as id through index 8 as product_ID.
            CREATE_WISHLIST_TABLE = "CREATE TABLE IF NOT EXISTS " + WISHLIST_TABLE + "(id INTEGER "
                    + "PRIMARY KEY AUTOINCREMENT,productName TEXT," +
                    "productPrice TEXT,productSellingPrice TEXT,productDiscount TEXT," +
                    "productAvgRates TEXT,productImage TEXT,productSlug TEXT," +
                    "product_ID TEXT)";
            bDatabase.execSQL(CREATE_WISHLIST_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void createRecentlyView() {
        try {
            CREATE_RECENTVIEW_TABLE = "CREATE TABLE IF NOT EXISTS " + RECENTVIEW_TABLE + "(id " +
                    "INTEGER " + "PRIMARY KEY AUTOINCREMENT," +
                    "productName TEXT,productPrice TEXT,productSellingPrice TEXT," +
                    "productDiscount TEXT,productAvgRates TEXT,productImage TEXT,productSlug " +
                    "TEXT,product_ID TEXT)";
            bDatabase.execSQL(CREATE_RECENTVIEW_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Cart_Model[] getAllCarts() {

        // A query with all nulls selects every column and row with no ORDER BY, so rows come back
        // in whatever order SQLite returns them.
        Cursor cursor = bDatabase.query(P_CART_TABLE, null, null, null, null, null, null);
        // The array is sized to the row count. For an empty table, moveToFirst fails, isAfterLast
        // is already true, and a zero-length array is returned.
        cartData = new Cart_Model[cursor.getCount()];
        cursor.moveToFirst();
        int i = 0;

        while (!cursor.isAfterLast()) {

            cartData[i] = new Cart_Model();
            // Indexes follow the CREATE statement, not the Cart_Model constructor; for example,
            // index 12 is P_rating, which goes into p_ratting.
            cartData[i].setId(cursor.getInt(0));
            cartData[i].setP_name(cursor.getString(1));
            cartData[i].setP_qty(cursor.getInt(2));
            cartData[i].setP_price(cursor.getString(3));
            cartData[i].setP_del_time(cursor.getString(4));
            cartData[i].setP_ship(cursor.getString(5));
            cartData[i].setP_store(cursor.getString(6));
            cartData[i].setP_image(cursor.getString(7));
            cartData[i].setP_slug(cursor.getString(8));
            cartData[i].setP_sel_price(cursor.getString(9));
            cartData[i].setP_discount(cursor.getString(10));
            cartData[i].setP_code(cursor.getString(11));
            cartData[i].setP_ratting(cursor.getString(12));
            cartData[i].setP_qty_price(cursor.getString(13));
            cartData[i].setP_qty_ship(cursor.getString(14));
            cartData[i].setP_ID(cursor.getString(15));
            // The colour columns come before size in the table, so 16 and 17 are colour and 18 and
            // 19 are size.
            cartData[i].setPcolor(cursor.getString(16));
            cartData[i].setPcolorvId(cursor.getString(17));
            cartData[i].setPsize(cursor.getString(18));
            cartData[i].setPsizevId(cursor.getString(19));
            i++;
            cursor.moveToNext();
        }
        // Closed once all rows are copied, so the returned models hold no cursor.
        cursor.close();
        return cartData;
    }

    /*
     * Get Wish List Items
     * */
    public static Wishlist_model[] getWishItems() {

        // Reads the wishlist the same way: indexes 0 to 8 map to id, name, price, selling price,
        // discount, average rating, image, slug and product id.
        Cursor cursor = bDatabase.query(WISHLIST_TABLE, null, null, null, null, null, null);
        wishlistData = new Wishlist_model[cursor.getCount()];
        cursor.moveToFirst();
        int i = 0;

        while (!cursor.isAfterLast()) {

            wishlistData[i] = new Wishlist_model();
            wishlistData[i].setID(cursor.getInt(0));
            wishlistData[i].setProductName(cursor.getString(1));
            wishlistData[i].setProductPrice(cursor.getString(2));
            wishlistData[i].setProductSellingPrice(cursor.getString(3));
            wishlistData[i].setProductDiscount(cursor.getString(4));
            wishlistData[i].setProductAvgRates(cursor.getString(5));
            wishlistData[i].setProductImage(cursor.getString(6));
            wishlistData[i].setProductSlug(cursor.getString(7));
            wishlistData[i].setProductID(cursor.getString(8));

            i++;
            cursor.moveToNext();
        }
        cursor.close();
        return wishlistData;
    }

    /*
     * Get Recent list  Items
     * */
    public static RecentViewModel[] getRecentItems() {

        // Same mapping as getWishItems, since the recently viewed table has the same columns.
        Cursor cursor = bDatabase.query(RECENTVIEW_TABLE, null, null, null, null, null, null);
        recentData = new RecentViewModel[cursor.getCount()];
        cursor.moveToFirst();
        int i = 0;

        while (!cursor.isAfterLast()) {

            recentData[i] = new RecentViewModel();
            recentData[i].setID(cursor.getInt(0));
            recentData[i].setProductName(cursor.getString(1));
            recentData[i].setProductPrice(cursor.getString(2));
            recentData[i].setProductSellingPrice(cursor.getString(3));
            recentData[i].setProductDiscount(cursor.getString(4));
            recentData[i].setProductAvgRates(cursor.getString(5));
            recentData[i].setProductImage(cursor.getString(6));
            recentData[i].setProductSlug(cursor.getString(7));
            recentData[i].setProductID(cursor.getString(8));

            i++;
            cursor.moveToNext();
        }
        cursor.close();
        return recentData;
    }

    /*
     * CREATE Cart Prodduct ITEM
     * */
    public static void insertProductCart(String p_Name, int p_Qty, String p_price, String p_del_T,
                                         String p_ship, String p_store, String p_image, String p_slug,
                                         String p_sel_price, String p_discount, String p_code,
                                         String p_rating, String p_qty_price, String p_qty_ship,
                                         String p_ID, String p_color, String p_colorID,
                                         String p_size, String p_sizeID) {
        // No id is put, so SQLite assigns the next autoincrement key; p_Qty goes into the INTEGER
        // column, and every other value is stored as given, nulls included.
        ContentValues contentValues = new ContentValues();
        contentValues.put("P_Name", p_Name);
        contentValues.put("P_Qty", p_Qty);
        contentValues.put("P_price", p_price);
        contentValues.put("P_del_T", p_del_T);
        contentValues.put("P_ship", p_ship);
        contentValues.put("P_store", p_store);
        contentValues.put("P_image", p_image);
        contentValues.put("P_slug", p_slug);
        contentValues.put("P_sel_price", p_sel_price);
        contentValues.put("P_discount", p_discount);
        contentValues.put("P_code", p_code);
        contentValues.put("P_rating", p_rating);
        contentValues.put("P_qty_price", p_qty_price);
        contentValues.put("P_qty_ship", p_qty_ship);

        contentValues.put("P_ID", p_ID);
        contentValues.put("P_color", p_color);
        contentValues.put("P_colorID", p_colorID);
        contentValues.put("P_size", p_size);
        contentValues.put("P_sizeID", p_sizeID);

        // The new row id that insert returns is discarded, so callers learn it only by reading the
        // rows again with getAllCarts.
        bDatabase.insert(P_CART_TABLE, null, contentValues);
    }


    /*
     * CREATE WISHLIST ITEM
     * */
    public static void insertWishList(Wishlist_model model) {
        // Copies the model's fields directly; its ID is ignored and SQLite assigns a fresh key.
        ContentValues values = new ContentValues();
        values.put("productName", model.productName);
        values.put("productPrice", model.productPrice);
        values.put("productSellingPrice", model.productSellingPrice);
        values.put("productDiscount", model.productDiscount);
        values.put("productAvgRates", model.productAvgRates);
        values.put("productImage", model.productImage);
        values.put("productSlug", model.productSlug);
        values.put("product_ID", model.productID);
        bDatabase.insert(WISHLIST_TABLE, null, values);
    }

    /*
     * CREATE RECENT LIST ITEM
     * */
    public static void insertRecentList(String productName, String productPrice, String
            productSellingPrice, String productDiscount, String productAvgRates, String productImage,
                                        String productSlug, String ProductID) {
        // Adds a new row on every call, even for a product already in the table; nothing here
        // checks for duplicates or caps the list size.
        ContentValues values = new ContentValues();
        values.put("productName", productName);
        values.put("productPrice", productPrice);
        values.put("productSellingPrice", productSellingPrice);
        values.put("productDiscount", productDiscount);
        values.put("productAvgRates", productAvgRates);
        values.put("productImage", productImage);
        values.put("productSlug", productSlug);
        values.put("product_ID", ProductID);
        bDatabase.insert(RECENTVIEW_TABLE, null, values);
    }


    /*
 * Update to Cart Product DB
 * */
    public static void updateCartData(Cart_Model model) {
        // Rewrites every column of the row whose id equals model.id; an id of 7, for example,
        // gives the clause "id = 7". If no row has that id, nothing changes and no error is
        // raised.
        ContentValues values = new ContentValues();
        values.put("P_Name", model.p_name);
        values.put("P_Qty", model.p_qty);
        values.put("P_price", model.p_price);
        values.put("P_del_T", model.p_del_time);
        values.put("P_ship", model.p_ship);
        values.put("P_store", model.p_store);
        values.put("P_image", model.p_image);
        values.put("P_slug", model.p_slug);
        values.put("P_sel_price", model.p_sel_price);
        values.put("P_discount", model.p_discount);
        values.put("P_code", model.p_code);
        values.put("P_rating", model.p_ratting);
        values.put("P_qty_price", model.p_qty_price);
        values.put("P_qty_ship", model.p_qty_ship);

        values.put("P_ID", model.p_ID);
        values.put("P_color", model.pcolor);
        values.put("P_colorID", model.pcolorvId);
        values.put("P_size", model.psize);
        values.put("P_sizeID", model.psizevId);
        bDatabase.update(P_CART_TABLE, values, "id = " + model.id, null);
    }


    /*
     *  Update to Wish List Data
     * */
    public static void updatewishlistData(Wishlist_model model) {
        // Same whole-row rewrite for the wishlist, keyed by model.ID.
        ContentValues values = new ContentValues();
        values.put("productName", model.productName);
        values.put("productPrice", model.productPrice);
        values.put("productSellingPrice", model.productSellingPrice);
        values.put("productDiscount", model.productDiscount);
        values.put("productAvgRates", model.productAvgRates);
        values.put("productImage", model.productImage);
        values.put("productSlug", model.productSlug);
        values.put("product_ID", model.productID);
        bDatabase.update(WISHLIST_TABLE, values, "id = " + model.ID, null);
    }

    /*
     *  Delete Cart Product DB
     * */
    public static void deleteCartData(Cart_Model model) {
        // Removes only the row with this key; other rows for the same product are kept.
        bDatabase.delete(P_CART_TABLE, "id = " + model.id, null);
    }

    /*
     *  Delete Wish List Data
     * */
    public static void deletewishlistData(Wishlist_model model) {
        // Deletes by row key only, as deleteCartData does.
        bDatabase.delete(WISHLIST_TABLE, "id = " + model.ID, null);
    }

    /*
     *  Delete Recent List Data
     * */
    public static void deleterecentlistData(RecentViewModel model) {
        // Deletes by row key only, so other recently viewed rows for the same product remain.
        bDatabase.delete(RECENTVIEW_TABLE, "id = " + model.ID, null);
    }

}
