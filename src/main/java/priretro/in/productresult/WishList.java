/*
 * Shows the locally stored wishlist as a list where each row can be opened, removed, moved to the
 * cart, or moved to the cart and then checked out. Rows are copied from Cart_Product_DB into
 * listdata, which the adapter holds by reference, so GetAllWish refills it in place on create and
 * on resume. A move starts with GetColSize, which fetches the product's color and size variants
 * and then goes either through showSizePicker or straight to MovetoCart. MovetoCart fetches cart
 * data, inserts one cart row and starts Delete_WishList, which deletes the product on the server
 * and then locally through removeItem. These steps pass state through activity fields rather than
 * arguments: posr holds the row, pc whether the cart opens afterwards, and the product and size or
 * color fields carry the chosen variant, so each step reads what the step before it left there.
 */
package priretro.in.productresult;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import priretro.in.HomeNew;
import priretro.in.R;
import priretro.in.analytics.MyApplication;
import priretro.in.db.Cart_Model;
import priretro.in.db.Cart_Product_DB;
import priretro.in.db.Wishlist_model;
import priretro.in.model.CommonUtils;
import priretro.in.model.ConnectionDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishList extends AppCompatActivity {

    RelativeLayout emptyWishlist;
    /**
     * Server answer of the latest Delete_WishList request. It is reset to "" before each request,
     * so a failed call never reuses an earlier "true".
     */
    String success = "";
    ConnectionDetector cd;
    /**
     * Filled by GetColSize from group_color and group_size, with one map per variant whose keys
     * are the JSON key names. Product_Sizes is cleared by the row popup before each GetColSize
     * run.
     */
    ArrayList<HashMap<String, String>> Product_Colors, Product_Sizes;
    /**
     * Rows shown by the list, in reverse of the database order. The adapter holds this same
     * object, so it is refilled in place and never reassigned.
     */
    ArrayList<Wishlist_model> listdata;
    /**
     * Fields of the move in progress. GetColSize resets the prices, the stock and the size and
     * color strings, showSizePicker fills the size ones, and MovetoCart fills the rest before it
     * builds the cart row.
     */
    String u_id = "", product_price, product_slug, product_name, product_image, product_code, product_avg_rate, product_stock,
            product_id, product_deli_days, shipping_charge, store_name, product_discount, selcolo = "", selcvID = "", size = "", sizevID = "";
    /**
     * pDialog is shown by GetColSize and by Delete_WishList, and pcart by MovetoCart. Each task
     * dismisses its dialog in onPostExecute.
     */
    ProgressDialog pDialog, pcart;
    ListView wish;
    AppCompatButton keepShopping;
    CustomAdapter customAdapter;
    /**
     * posr is the list index that the latest popup action acted on. dbc is the index last tapped
     * in the size dialog and is -1 before any tap.
     */
    int posr = 0, dbc = -1;
    String product_selling_price;
    ArrayList<Cart_Model> CartList;
    /**
     * Set to 1 by the checkout item, so that MovetoCart opens MyCart after the insert, and to 0 by
     * the plain add item.
     */
    int pc = 0;
    /**
     * Result of the duplicate check in showSizePicker. True means the chosen size may be added to
     * the cart.
     */
    boolean w = false;
    /**
     * Preferences file whose "id" entry becomes u_id, which is sent with wishlist deletions.
     */
    public static final String MyPREFERENCES = "MyPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wishlist);

        // Cart_Product_DB works through a shared static database handle. It is opened here only if
        // no earlier screen opened it, and this must happen before GetAllWish reads from it.
        if (Cart_Product_DB.bDatabase == null)
        {

            Cart_Product_DB.bDatabase = this.openOrCreateDatabase("CARTDB", MODE_PRIVATE, null);
        }

        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        // If no id is stored, u_id stays null.
        u_id = sharedpreferences.getString("id", null);

        cd = new ConnectionDetector(getApplicationContext());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Wishlist");
        Product_Colors = new ArrayList<>();
        Product_Sizes = new ArrayList<>();
        CartList = new ArrayList<>();
        listdata = new ArrayList<>();
        wish = findViewById(R.id.wishlist);
        emptyWishlist = findViewById(R.id.emptyWishlist);
        keepShopping = findViewById(R.id.btNoData);

        // The empty-state button opens HomeNew on top of this screen instead of finishing this
        // one.
        keepShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(WishList.this, HomeNew.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stable);
            }
        });

        // Snapshot of the cart. showSizePicker reloads it before each duplicate check.
        CartList.clear();
        CartList.addAll(CommonUtils.GetCartData());

        GetAllWish();
        // Non-null only when this screen was started with startActivityForResult. Row taps compare
        // it against the product details screen.
        cp = getCallingActivity();

        customAdapter = new CustomAdapter(getApplicationContext(), listdata);

        // The adapter is attached even when there are no items, so onResume can show items added later.
        wish.setAdapter(customAdapter);
        if (listdata.size() != 0) {
            wish.setVisibility(View.VISIBLE);
            emptyWishlist.setVisibility(View.GONE);
        } else {
            emptyWishlist.setVisibility(View.VISIBLE);
            wish.setVisibility(View.GONE);
        }
    }

    /**
     * Copies each stored wishlist row into a fresh model in listdata and then reverses the list,
     * so if getWishItems returns A, B, C the screen shows C, B, A. Clearing first keeps the calls
     * from onCreate and from onResume from doubling the rows.
     */
    private void GetAllWish() {
        listdata.clear();
        Wishlist_model[] wishlistModels = Cart_Product_DB.getWishItems();
        for(int i=0;i<wishlistModels.length;i++){
            Wishlist_model wishlist_model = new Wishlist_model();
            wishlist_model.setID(wishlistModels[i].getID());
            wishlist_model.setProductImage(wishlistModels[i].getProductImage());
            wishlist_model.setProductName(wishlistModels[i].getProductName());
            wishlist_model.setProductPrice(wishlistModels[i].getProductPrice());
            wishlist_model.setProductAvgRates(wishlistModels[i].getProductAvgRates());
            wishlist_model.setProductDiscount(wishlistModels[i].getProductDiscount());
            wishlist_model.setProductSellingPrice(wishlistModels[i].getProductSellingPrice());
            wishlist_model.setProductSlug(wishlistModels[i].getProductSlug());
            wishlist_model.setProductID(wishlistModels[i].getProductID());
            listdata.add(wishlist_model);
        }
        Collections.reverse(listdata);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar up arrow takes the same path as the back key, so both close with the
        // slide-out animation.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish() so the transition applies to the closing of this screen.
        overridePendingTransition(R.anim.stable, R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        MyApplication.getInstance().trackScreenView("Wishlist Screen");

        // Reloads on every return to this screen, so changes made on other screens appear here.
        // notifyDataSetChanged is needed because listdata was refilled in place, not replaced.
        GetAllWish();
        if (listdata.size() != 0) {
            wish.setVisibility(View.VISIBLE);
            emptyWishlist.setVisibility(View.GONE);
        } else {
            emptyWishlist.setVisibility(View.VISIBLE);
            wish.setVisibility(View.GONE);
        }
        customAdapter.notifyDataSetChanged();
        if (Cart_Product_DB.bDatabase == null)
        {

            Cart_Product_DB.bDatabase = this.openOrCreateDatabase("CARTDB", MODE_PRIVATE, null);
        }

        super.onResume();
    }

    /**
     * Loads the color and size variants for the slug passed to execute, then chooses between the
     * size picker and a direct move to the cart.
     */
    public class GetColSize extends AsyncTask<String, String, String> {

        JSONArray category = null;
        JSONObject jsonObj;
        /**
         * Set only by onFailure. A response that arrives but cannot be parsed leaves it false, so
         * the code goes on with whatever lists were filled.
         */
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each move starts with no size, color or prices; the earlier product's must not carry over.
            product_price = product_selling_price = product_discount = product_stock = null;
            selcolo = selcvID = size = sizevID = "";
            pDialog = ProgressDialog.show(WishList.this,
                    "", "Please wait...");
        }

        @Override
        protected String doInBackground(String... arg0) {

            // The slug of the row at posr, passed in by the popup handler.
            String product_slug = arg0[0];
            String final_url = "https://www.shop.example/api.php?apiname=product_group" + "&product_slug=" + product_slug;

            Log.e("color size > ", "" + final_url);

            // SyncHttpClient runs the handler on this background thread before post returns, so
            // both lists are filled before onPostExecute reads them.
            SyncHttpClient httpClient = new SyncHttpClient();
            httpClient.post(final_url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {

                    Log.e("color size > ", "" + response);

                    if (response != null) {

                        try {
                            // group_color and group_size are parsed in separate try blocks, so a
                            // missing or broken group_color still lets group_size be read, and the
                            // reverse. A JSONException partway through a loop keeps the entries
                            // added before it.
                            jsonObj = new JSONObject(response);
                            category = jsonObj.getJSONArray("group_color");
                            for (int i = 0; i < category.length(); i++) {
                                HashMap<String, String> hm = new HashMap<>();
                                JSONObject subObj = category.getJSONObject(i);
                                // getString throws if any of these thirteen keys is missing, which
                                // skips this entry and every entry after it in the array.
                                String variation_id = subObj.getString("variation_id");
                                String product_id = subObj.getString("product_id");
                                String product_slug = subObj.getString("product_slug");
                                String color_code = subObj.getString("color_code");
                                String product_price = subObj.getString("product_price");
                                String product_selling_price = subObj.getString("product_selling_price");
                                String product_save_percentage = subObj.getString("product_save_percentage");
                                String product_avg_rates = subObj.getString("product_avg_rates");
                                String product_image = subObj.getString("product_image");
                                String color = subObj.getString("color");
                                String price = subObj.getString("price");
                                String quantity = subObj.getString("quantity");
                                String product_name = subObj.getString("product_name");

                                hm.put("variation_id", variation_id);
                                hm.put("product_id", product_id);
                                hm.put("product_slug", product_slug);
                                hm.put("color_code", color_code);
                                hm.put("product_price", product_price);
                                hm.put("product_selling_price", product_selling_price);
                                hm.put("product_save_percentage", product_save_percentage);
                                hm.put("product_avg_rates", product_avg_rates);
                                hm.put("product_image", product_image);
                                hm.put("color", color);
                                hm.put("price", price);
                                hm.put("quantity", quantity);
                                hm.put("product_name", product_name);

                                Product_Colors.add(hm);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            jsonObj = new JSONObject(response);
                            category = jsonObj.getJSONArray("group_size");
                            for (int i = 0; i < category.length(); i++) {
                                HashMap<String, String> hm = new HashMap<>();
                                JSONObject subObj = category.getJSONObject(i);
                                // Of these seven keys, showSizePicker reads variation_id, size,
                                // mrp_price, selling_price and discount.
                                String variation_id = subObj.getString("variation_id");
                                String size = subObj.getString("size");
                                String mrp_price = subObj.getString("mrp_price");
                                String selling_price = subObj.getString("selling_price");
                                String quantity = subObj.getString("quantity");
                                String discount = subObj.getString("discount");
                                String pcod = subObj.getString("product_COD");

                                hm.put("variation_id", variation_id);
                                hm.put("size", size);
                                hm.put("mrp_price", mrp_price);
                                hm.put("selling_price", selling_price);
                                hm.put("quantity", quantity);
                                hm.put("discount", discount);
                                hm.put("product_COD", pcod);

                                Product_Sizes.add(hm);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                    failed = true;

                }

            });


            // The return value is unused. onPostExecute reads the shared fields and lists instead.
            return null;

        }

        @Override
        protected void onPostExecute(String args) {

            super.onPostExecute(args);
            // pDialog is shared with Delete_WishList. It is dismissed here, before the move may
            // start that task.
            if (pDialog.isShowing())

                pDialog.dismiss();

            // Without the sizes it is not known whether a size must be picked.
            if (failed) {
                Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }

            // A product with sizes goes through the picker, which starts the cart move itself. A
            // product without sizes is moved at once, with no size.
            if (Product_Sizes.size() != 0) {

                showSizePicker();
            } else {
                if (cd.isConnected_done()) {
                    new MovetoCart().execute(listdata.get(posr).getProductSlug());
                } else {
                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Shows a single-choice dialog with one entry per Product_Sizes map, labelled by its size,
     * with nothing preselected. A tap copies that size's variant id, mrp_price, selling_price and
     * discount into the move fields, then checks the freshly reloaded cart for a duplicate before
     * starting MovetoCart.
     */
    public void showSizePicker() {

        CartList.clear();
        // The cart is reloaded here because it may have changed since onCreate took its snapshot.
        CartList.addAll(CommonUtils.GetCartData());

        CharSequence[] options = new CharSequence[Product_Sizes.size()];
        for (int i = 0; i < Product_Sizes.size(); i++) {
            // options[i] matches Product_Sizes index i, so the tapped index i reads back the same
            // map.
            options[i] = Product_Sizes.get(i).get("size");
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Select size");
        dialog.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Without a connection nothing is copied and the dialog stays open for another
                // tap.
                if (cd.isConnected_done()) {

                    // dbc and the list view's tag both record the tapped index.
                    dbc = i;
                    ((AlertDialog) dialogInterface).getListView().setTag(i);
                    sizevID = Product_Sizes.get(i).get("variation_id");
                    size = Product_Sizes.get(i).get("size");
                    product_price = Product_Sizes.get(i).get("mrp_price");
                    product_selling_price = Product_Sizes.get(i).get("selling_price");
                    product_discount = Product_Sizes.get(i).get("discount");

                    // w stays false when this product is already in the cart with the chosen size
                    if (CartList.size() == 0) {
                        w = true;
                    } else {
                        for (int j = 0; j < CartList.size(); j++) {
                            if (!listdata.get(posr).getProductID().equals(CartList.get(j).getP_ID())) {
                                w = true;
                            } else {
                                if (size.equals(CartList.get(j).getPsize())) {
                                    w = false;
                                    break;
                                } else {
                                    w = true;
                                }
                            }
                        }

                    }

                    // MovetoCart deletes the wishlist row once the product is in the cart.
                    if (w) {
                        new MovetoCart().execute(listdata.get(posr).getProductSlug());
                        // The dialog is dismissed only when a move starts. On a duplicate it stays
                        // open so another size can be tapped.
                        dialogInterface.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), "Same size is alredy exist in your Cart", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

    }

    /**
     * The caller of this screen, taken from getCallingActivity in onCreate. It stays null unless
     * this screen was started for a result.
     */
    ComponentName cp;

    /**
     * Fetches cart data for one slug and, if it is in stock, inserts one unit into the local cart
     * and deletes the posr row from the wishlist.
     */
    public class MovetoCart extends AsyncTask<String, String, String> {

        JSONArray category = null;
        JSONObject jsonObj;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pcart = ProgressDialog.show(WishList.this,
                    "", "Adding to cart...");
        }

        @Override
        protected String doInBackground(String... arg0) {

            String slug = arg0[0];
            // Only the slug is sent. The chosen size travels in the shared fields, not in the URL.
            String request_url = "https://www.shop.example/api.php?apiname=wishlist_cart" + "&product_slug=" + slug;
            Log.e("url: >>", request_url);


            // Making a request to url and getting response
            SyncHttpClient httpClient = new SyncHttpClient();
            httpClient.post(request_url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String result) {

                    Log.e("Response: ", "> " + result);

                    if (result != null) {

                        try {
                            jsonObj = new JSONObject(result);
                            category = jsonObj.getJSONArray("product_list");
                            // Each entry overwrites the same fields, so when product_list holds
                            // several entries the last entry's values are used.
                            for (int i = 0; i < category.length(); i++) {
                                JSONObject subObj = category.getJSONObject(i);
                                product_id = subObj.getString("product_id");
                                product_stock = subObj.getString("product_stock");
                                product_name = subObj.getString("product_name");

                                // A size picked in showSizePicker sets these three first, so the
                                // picked size's prices win over the product-level ones in this
                                // response. They are taken from here only while still null.
                                if (product_price == null) {
                                    product_price = subObj.getString("product_price");
                                }
                                if (product_selling_price == null) {
                                    product_selling_price = subObj.getString("product_selling_price");
                                }
                                if (product_discount ==null){
                                    product_discount = subObj.getString("product_discount");
                                }

                                product_slug = subObj.getString("product_slug");
                                product_deli_days = subObj.getString("product_deli_days");
                                shipping_charge = subObj.getString("shipping_charge");
                                store_name = subObj.getString("store_name");
                                product_code = subObj.getString("product_code");
                                product_avg_rate = subObj.getString("product_avg_rate");
                                product_image = subObj.getString("product_image");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {

                }

            });


            return null;

        }

        @Override
        protected void onPostExecute(String args) {

            super.onPostExecute(args);
            if (pcart.isShowing())

                pcart.dismiss();

            // A stock of "1" adds the product and "0" shows the unavailable message. Any other
            // value, or null, does nothing.
            if ("1".equals(product_stock)) {

                // Shipping given as "0", "NO", "No" or "" is stored as "0". Any other text is
                // stored exactly as it was sent.
                if (shipping_charge.equals("0") || shipping_charge.equals("NO") || shipping_charge.equals("No") || shipping_charge.equals("")) {
                    shipping_charge = "0";
                }
                Cart_Model cartmodel = new Cart_Model();

                cartmodel.setP_name(product_name);
                // The quantity is one, so the per-quantity price and per-quantity shipping set
                // below equal the unit values.
                cartmodel.setP_qty(1);
                cartmodel.setP_price(product_selling_price);
                cartmodel.setP_del_time(product_deli_days);
                cartmodel.setP_ship(shipping_charge);
                cartmodel.setP_store(store_name);
                cartmodel.setP_image(product_image);
                cartmodel.setP_slug(product_slug);
                cartmodel.setP_sel_price(product_price);
                cartmodel.setP_discount(product_discount);
                cartmodel.setP_code(product_code);
                cartmodel.setP_ratting(product_avg_rate);
                cartmodel.setP_qty_price(product_selling_price);
                cartmodel.setP_qty_ship(shipping_charge);
                cartmodel.setP_ID(product_id);
                // Both branches set the same four fields. With no color maps, selcolo and selcvID
                // keep the "" from the GetColSize reset, and size and sizevID stay "" unless
                // showSizePicker chose a size.
                if (Product_Colors.size() != 0) {
                    for (int c = 0; c < Product_Colors.size(); c++) {
                        // The first color entry with the same product_id wins. With no match,
                        // the product is moved without a color.
                        if (product_id.equals(Product_Colors.get(c).get("product_id"))) {

                            selcolo = Product_Colors.get(c).get("color");
                            selcvID = Product_Colors.get(c).get("variation_id");
                            break;
                        }

                    }
                    cartmodel.setPcolor(selcolo);
                    cartmodel.setPcolorvId(selcvID);
                    cartmodel.setPsize(size);
                    cartmodel.setPsizevId(sizevID);
                } else {
                    cartmodel.setPcolor(selcolo);
                    cartmodel.setPcolorvId(selcvID);
                    cartmodel.setPsize(size);
                    cartmodel.setPsizevId(sizevID);
                }



                // The cart row is written locally only. No cart request is sent to the server
                // here.
                Cart_Product_DB.insertProductCart(cartmodel.getP_name(), cartmodel.getP_qty(),
                        cartmodel.getP_price(),cartmodel.getP_del_time(),cartmodel.getP_ship(),cartmodel.getP_store(),
                        cartmodel.getP_image(),cartmodel.getP_slug(),cartmodel.getP_sel_price(),cartmodel.getP_discount(),cartmodel.getP_code(),
                        cartmodel.getP_ratting(),cartmodel.getP_qty_price(),cartmodel.getP_qty_ship(),cartmodel.getP_ID(),
                        cartmodel.getPcolor(),cartmodel.getPcolorvId(),cartmodel.getPsize(),cartmodel.getPsizevId());
                // Only a product now in the cart leaves the wishlist.
                new Delete_WishList().execute(listdata.get(posr).getProductID());
                // The checkout item opens MyCart with request code 12 after 1500 ms. By then
                // Delete_WishList has already been started above.
                if (pc == 1) {
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    Intent i = new Intent(WishList.this,MyCart.class);
                                    startActivityForResult(i,12);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.stable);
                                }
                            },
                            1500);
                } else {
                    Toast.makeText(WishList.this, "Added to cart", Toast.LENGTH_SHORT).show();
                }

            } else if ("0".equals(product_stock)) {
                // The toast names the product_name from this response.
                Toast.makeText(WishList.this, "We apologize that product " + product_name + " is no longer available.\n Please continue shopping", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Deletes one product from the server wishlist for u_id and, if the server answered "true",
     * removes the posr row locally.
     */
    public class Delete_WishList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the pDialog field. When this task is started from MovetoCart, GetColSize has
            // already dismissed its own dialog.
            pDialog = ProgressDialog.show(WishList.this,
                    "", "Please wait...");
        }

        @Override
        protected String doInBackground(String... arg0) {

            String product_id = arg0[0];
            // u_id is read from preferences in onCreate.
            String final_url = "https://www.shop.example/api.php?apiname=whishlist_delete" + "&USER_PK_ID=" + u_id + "&product_id=" + product_id;

            Log.e("url : >", "" + final_url);

            SyncHttpClient httpClient = new SyncHttpClient();
            // Synchronous, so success is assigned before it is returned below. On failure or bad
            // JSON it stays "".
            success = "";
            httpClient.post(final_url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {

                    Log.e("Response: ", "> " + response);

                    if (response != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only the "success" string is read from the reply. Any other field is
                            // ignored.
                            success = jsonObject.getString("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {


                }

            });
            return success;
        }

        @Override
        protected void onPostExecute(String args) {
            super.onPostExecute(args);

            if (pDialog.isShowing())

                pDialog.dismiss();

            // Removes the row at posr, the index saved when the popup item was tapped, only when
            // the server removed the product too.
            if ("true".equals(args)) {
                removeItem(posr);
            } else {
                Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes the local wishlist row by its stored ID, drops the entry at position from listdata
     * and refreshes the adapter. position must still be a valid index into listdata.
     * Delete_WishList passes posr, which points to the right row only while the list has not
     * changed since the popup tap.
     */
    public void removeItem(final int position) {

        // Only the ID is set on this model, and the ID is all that is passed to
        // deletewishlistData.
        Wishlist_model wishlistModel = new Wishlist_model();
        wishlistModel.setID(listdata.get(position).getID());
        listdata.get(position).setID(listdata.get(position).getID());
        Cart_Product_DB.deletewishlistData(wishlistModel);
        listdata.remove(position);
        customAdapter.notifyDataSetChanged();
        // The empty state is shown once the last row is gone. This method never makes the list
        // visible again.
        if (listdata.size() == 0) {
            emptyWishlist.setVisibility(View.VISIBLE);
            wish.setVisibility(View.GONE);
        }

    }

    /**
     * Binds each Wishlist_model to a wishlist_item_list_new row and wires up its popup menu and
     * its tap. data is the activity's listdata object itself, so refills done by GetAllWish show
     * after notifyDataSetChanged.
     */
    public class CustomAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        ArrayList<Wishlist_model> data;
        Context context;

        public CustomAdapter(Context mContext, ArrayList<Wishlist_model> listdata) {
            this.context = mContext;
            this.data = listdata;
            inflater = (LayoutInflater) WishList.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the model. Code that needs a row reads it from data or
            // from listdata.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            Holder holder;
            // New rows are inflated once and keep their views in a Holder tag. Recycled rows reuse
            // that Holder.
            if (view == null) {
                view = inflater.inflate(R.layout.wishlist_item_list_new, null);
                holder = new Holder();

                holder.title = (TextView) view.findViewById(R.id.productName);
                holder.aPrice = view.findViewById(R.id.productActualPrice);
                holder.off = view.findViewById(R.id.offPrice);
                holder.price = view.findViewById(R.id.productPrice);
                holder.mainImage = (ImageView) view.findViewById(R.id.productImage);

                holder.ratings = (RatingBar) view.findViewById(R.id.productRatings);
                holder.clickme = view.findViewById(R.id.root_view);
                holder.popup = view.findViewById(R.id.popupdata);

                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            // A discount of "0" hides the struck-through price and the percent label. Any other
            // value, null included, shows both, and recycled rows get reset either way.
            if ("0".equals(data.get(position).getProductDiscount())) {
                holder.off.setVisibility(View.GONE);
                holder.aPrice.setVisibility(View.GONE);
            } else if (!"0".equals(data.get(position).getProductDiscount())) {
                holder.off.setVisibility(View.VISIBLE);
                holder.aPrice.setVisibility(View.VISIBLE);
            }
            holder.title.setText(data.get(position).getProductName());
            // The strike-through flag is OR-ed onto the current flags, so applying it again to a
            // recycled view changes nothing.
            holder.aPrice.setPaintFlags(holder.aPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.aPrice.setText(data.get(position).getProductSellingPrice() + " Rs.");
            holder.off.setText(data.get(position).getProductDiscount() + " % off");
            holder.price.setText(data.get(position).getProductPrice() + " Rs.");



            LayerDrawable stars = (LayerDrawable) holder.ratings.getProgressDrawable();
            // The whole star drawable is tinted orange first, then layer 0 is tinted again, so the
            // unfilled background ends up counter_text_color. In the reverse order layer 0 would
            // be orange too.
            stars.setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.counter_text_color), PorterDuff.Mode.SRC_ATOP);

            Picasso.get()
                    .load(data.get(position).getProductImage())
                    .placeholder(R.drawable.tsps)
                    .into(holder.mainImage);

            // A stored "3.5" gives three and a half stars. Text that is not a number makes
            // Float.valueOf throw NumberFormatException while the row is being drawn.
            holder.ratings.setRating(Float.valueOf(data.get(position).getProductAvgRates()));


            // Both listeners are set again on every getView call, so a recycled view always acts
            // on its current position.
            final Holder finalHolder = holder;
            holder.popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(WishList.this, finalHolder.popup);
                    //inflating menu from xml resource
                    popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Saved before any branch because GetColSize, showSizePicker and
                            // Delete_WishList all read the row through posr, not through position.
                            posr =position;
                            // The add and checkout items differ only in pc. Both clear
                            // Product_Sizes so that GetColSize starts without sizes left over from
                            // an earlier product.
                            if (item.getItemId() == R.id.add_cart) {
                                if (cd.isConnected_done()) {
                                    pc = 0;
                                    Product_Sizes.clear();
                                    new GetColSize().execute(listdata.get(position).getProductSlug());
                                } else {
                                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                            if (item.getItemId() == R.id.removefromwl) {
                                if (cd.isConnected_done()) {
                                    // Removing goes straight to Delete_WishList with the row's
                                    // product id and skips the variant lookup.
                                    new Delete_WishList().execute(listdata.get(position).getProductID());
                                } else {
                                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                            if (item.getItemId() == R.id.checkout) {
                                if (cd.isConnected_done()) {
                                    pc = 1;
                                    Product_Sizes.clear();
                                    new GetColSize().execute(listdata.get(position).getProductSlug());
                                } else {
                                    Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Returns true for every item, which marks the click as handled.
                            return true;
                        }
                    });

                    popup.show(); //showing popup menu

                }

            });

            holder.clickme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent(WishList.this, ProductDetailsNew.class);
                    i.putExtra("f_image", data.get(position).getProductImage());
                    i.putExtra("p_slug_id", data.get(position).getProductSlug());
                    i.putExtra("p_name", data.get(position).getProductName());
                    i.putExtra("p_price", data.get(position).getProductSellingPrice());
                    i.putExtra("p_s_price", data.get(position).getProductPrice());
                    i.putExtra("p_discount", data.get(position).getProductDiscount());
                    i.putExtra("p_rate", data.get(position).getProductAvgRates());
                    i.putExtra("p_id", data.get(position).getProductID());
                    // ComponentName.toString has the form "ComponentInfo{package/class}". When
                    // ProductDetailsPage opened this screen for a result, the chosen product is
                    // sent back with code 14 and this screen closes instead of stacking another
                    // details screen. A null cp becomes "null" and never matches.
                    if (("" + cp).equals("ComponentInfo{priretro.in/priretro.in.productresult.ProductDetailsPage}")) {
                        setResult(14, i);
                        finish();
                    } else {
                        startActivity(i);
                    }
                    // Applied in both branches, to the finishing transition as well as the
                    // new-screen transition.
                    overridePendingTransition(R.anim.up_from_bottom, R.anim.stable);

                }
            });
            return view;
        }

        /**
         * Caches one row's views so getView avoids repeated findViewById lookups on recycled rows.
         */
        public class Holder {
            TextView title, aPrice;
            ImageView mainImage, popup;
            TextView off, price;
            RatingBar ratings;
            FrameLayout clickme;
        }


    }
}
