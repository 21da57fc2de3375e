/*
 * Builds a filter screen that loads category, price-range and brand options, lets the user refine
 * each one in a separate screen, and returns the choices to its caller. onCreate picks the data
 * source: GetTopCats fetches by category slug, the static jsonStr2/jsonStr_br_ps_2 strings are
 * reused from an earlier fetch, or GetSearchedCats fetches by search keyword. ReadLoad or
 * GetSearchedCats then fills the shared List, Brand_List and price fields, shows the options and
 * reveals the done item. Sub-screen results arrive in onActivityResult, and choosing a category
 * triggers GetPriceBrand. The done item packs the final filter with setResult.
 */
package priretro.in.productresult;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import priretro.in.R;
import priretro.in.analytics.MyApplication;
import priretro.in.db.Cart_Product_DB;
import priretro.in.model.ConnectionDetector;

import in.CircularProgressView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filter_Product extends AppCompatActivity {
    /**
     * JSON keys for a category entry, also used as the keys of each HashMap stored in List.
     */
    private static final String TAG_CATEGORY_ID = "category_id";
    private static final String TAG_CATEGORY_NAME = "category_name";
    private static final String TAG_CATEGORY_SLUG = "category_slug";
    private static final String CATEGORY_PARENT_ID = "category_parent_id";
    private static final String TAG_COUNT = "count";
    /**
     * Raw category and price/brand responses held in static fields, so a later instance opened
     * with prfilt "1" can parse them again through ReadLoad without a new request.
     */
    public static String jsonStr2 = "", jsonStr_br_ps_2 = "";
    CardView brand_filter, category_filter, Price_filter;
    TextView price_sel, catname_sel, brand_sel;
    ConnectionDetector ct;
    LinearLayout main;
    /**
     * The f_cat_* fields hold the category picked in the sub-screen, while T_* hold the top
     * category passed on to the category screen. b_value and selected hold the picked brand values
     * and names, each joined with commas. An empty string means "nothing picked" throughout.
     */
    String f_cat_slug = "", f_cat_id = "", f_cat_name = "", b_value = "", selected = "", cat_id = "", b_u_value = "", T_id, T_name, T_slug, T_count, prfilt = "", keyword = "";
    /**
     * p_min/p_max hold the picked price range and mn_pl/mx_pl the limits handed back with it.
     * min_price/max_price hold the full range from the server, and null means none was loaded.
     * brand_value and brand_name are both JSON keys and HashMap keys.
     */
    String p_min = "", p_max = "", mn_pl, mx_pl, max_price, min_price, brand_value = "brand_value", brand_name = "brand_name";
    Toolbar toolbar;
    ImageView lala_icon;
    CircularProgressView loading;
    /**
     * Category entries shown in the category screen; each map is keyed by the TAG_* constants.
     */
    ArrayList<HashMap<String, String>> List;
    /**
     * All brands for the current category or search, each map holding brand_value and brand_name.
     */
    ArrayList<HashMap<String, String>> Brand_List;
    /**
     * Brands the user ticked, handed back to the brand screen so it can show the earlier choice.
     */
    ArrayList<HashMap<String, String>> sbrnds;
    /**
     * Becomes true once options are shown; onCreateOptionsMenu uses it to show the done item.
     */
    boolean isdone = false;
    /**
     * Flags sent with the result: 0 means the user picked that filter (p price, b brand, c
     * category), and 1 means the full range, all brands or the given categories were used instead.
     */
    int p, b, c;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Fade transition; this also runs when the done item closes the screen.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_by_layout);
        // Opens the private "CARTDB" database only when the static field is still null, so it is
        // opened at most once while that field stays set.
        if (Cart_Product_DB.bDatabase == null)
            Cart_Product_DB.bDatabase = openOrCreateDatabase("CARTDB", MODE_PRIVATE, null);
        // Lifts every StrictMode thread check for this thread, so work that StrictMode would flag
        // here is not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Filter by");
        ct = new ConnectionDetector(getApplicationContext());
        // cat_id may be null or empty; the done item falls back to it when no category is picked.
        cat_id = getIntent().getStringExtra("cat_id");
        // prfilt "0" fetches fresh data and "1" reuses the static responses; any other value loads
        // nothing.
        prfilt = getIntent().getStringExtra("prfilt");
        main = (LinearLayout) findViewById(R.id.main);
        loading = (CircularProgressView) findViewById(R.id.loading);
        lala_icon = (ImageView) findViewById(R.id.lala_icon);
        category_filter = findViewById(R.id.category_filter);
        Price_filter = findViewById(R.id.Price_filter);
        brand_filter = findViewById(R.id.brand_filter);
        catname_sel = findViewById(R.id.catname_sel);
        price_sel = findViewById(R.id.price_sel);
        brand_sel = findViewById(R.id.brand_sel);
        sbrnds = new ArrayList<>();
        Brand_List = new ArrayList<>();
        List = new ArrayList<>();
        category_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // A non-empty keyword means the options came from a search, so the search variant
                // of the category screen is opened.
                if (!keyword.equals("")) {
                    intent = new Intent(Filter_Product.this, Category_Filter1.class);
                } else {
                    intent = new Intent(Filter_Product.this, Category_Filter.class);
                }
                intent.putExtra("t_id", T_id);
                intent.putExtra("t_name", T_name);
                intent.putExtra("t_slug", T_slug);
                intent.putExtra("t_count", T_count);
                // List is passed whole so the category screen can show the same entries; the
                // result comes back with result code 1.
                intent.putExtra("list", List);
                intent.putExtra("keyword", keyword);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
        Price_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no price range loaded there is nothing to pick. When min and max are equal
                // there is no range to pick, so the single price is shown instead of opening the
                // price screen.
                if (max_price == null) {
                    Toast.makeText(getApplicationContext(), "No Price Range", Toast.LENGTH_SHORT).show();
                } else if (max_price.equals(min_price)) {
                    price_sel.setText("Rs. " + min_price + " - Rs. " + max_price);
                    price_sel.setVisibility(View.VISIBLE);
                } else {
                    Intent intent = new Intent(Filter_Product.this, Price_Filter.class);
                    // After a pick, the earlier pick and the limits handed back with it are sent.
                    // For example, with a server range of 100 to 900 and no pick yet, 100 and 900
                    // are sent both as the pick and as the limits.
                    if (!"".equals(p_max) && !"".equals(p_min)) {
                        intent.putExtra("pmax", p_max);
                        intent.putExtra("pmin", p_min);
                        intent.putExtra("min_pr_l", mn_pl);
                        intent.putExtra("max_pr_l", mx_pl);
                    } else {
                        intent.putExtra("pmax", max_price);
                        intent.putExtra("pmin", min_price);
                        intent.putExtra("max_pr_l", max_price);
                        intent.putExtra("min_pr_l", min_price);
                    }
                    intent.putExtra("slug", getIntent().getStringExtra("slug"));
                    // The result comes back in onActivityResult with result code 2.
                    startActivityForResult(intent, 2);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }

            }
        });
        brand_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty Brand_List means no brands were loaded, or GetPriceBrand cleared it and
                // found none.
                if (Brand_List.size() > 0) {
                    Intent intent = new Intent(Filter_Product.this, Brand_Filter.class);
                    intent.putExtra("brand_list", Brand_List);
                    intent.putExtra("selected_brands", sbrnds);
                    intent.putExtra("slug", getIntent().getStringExtra("slug"));
                    // The result comes back with result code 3.
                    startActivityForResult(intent, 3);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                } else {
                    Toast.makeText(getApplicationContext(), "No Brands", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // With no connection nothing is fetched, and the options area stays hidden.
        if (ct.isConnected_done()) {
            // An empty slug means the screen was opened from a search, so the keyword path is
            // taken.
            if (!getIntent().getStringExtra("slug").equals("")) {
                if ("0".equals(prfilt)) {
                    new GetTopCats().execute();
                } else if ("1".equals(prfilt)) {
                    ReadLoad(jsonStr2, jsonStr_br_ps_2);
                }
            } else {
                keyword = getIntent().getStringExtra("keyword");
                new GetSearchedCats().execute();
            }
        } else {
            main.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_product, menu);
        // invalidateOptionsMenu from ReadLoad or GetSearchedCats reruns this method, which shows
        // the done item once data is in.
        if (isdone)
            menu.findItem(R.id.action_done).setVisible(true);
        else
            menu.findItem(R.id.action_done).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Unlike the done item, going back this way sets no result.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        if (id == R.id.action_done) {
            Intent intent = new Intent();
            // Both bounds must be set for the user's price pick to count; otherwise the full
            // server range is sent, which may be null if no range was loaded.
            if (!"".equals(p_min) && !"".equals(p_max)) {
                intent.putExtra("product_min_price", p_min);
                intent.putExtra("product_max_price", p_max);
                p = 0;
            } else {
                intent.putExtra("product_min_price", min_price);
                intent.putExtra("product_max_price", max_price);
                p = 1;
            }
            if (!"".equals(b_value)) {
                intent.putExtra("product_brand", b_value);
                intent.putExtra("brand_names", selected);
                b = 0;
            } else {
                // With no brand picked, every brand value is joined, e.g. values 12 and 15 give
                // "12,15" once the trailing comma is cut.
                if (Brand_List.size() > 0) {
                    for (int i = 0; i < Brand_List.size(); i++) {
                        b_u_value = b_u_value + Brand_List.get(i).get(brand_value) + ",";
                    }
                    // b_u_value is a field and is not reset here, so values from an earlier press
                    // of done stay at the front.
                    b_u_value = b_u_value.substring(0, b_u_value.length() - 1);
                    intent.putExtra("product_brand", b_u_value);
                    b = 1;
                } else
                    intent.putExtra("product_brand", "");
            }
            if (!"".equals(f_cat_id)) {
                intent.putExtra("product_category", f_cat_id);
                intent.putExtra("category_name", f_cat_name);
                c = 0;
            } else {
                // The category from the caller's intent comes next; if that is empty, every loaded
                // category id is joined with commas.
                if (!"".equals(cat_id)) {
                    intent.putExtra("product_category", cat_id);
                    c = 1;
                } else {
                    if (List.size() > 0) {
                        for (int i = 0; i < List.size(); i++) {
                            cat_id = cat_id + List.get(i).get(TAG_CATEGORY_ID) + ",";
                        }
                        // This cuts the trailing comma, e.g. "4,9," becomes "4,9". cat_id itself
                        // is overwritten with the joined list.
                        cat_id = cat_id.substring(0, cat_id.length() - 1);
                        intent.putExtra("product_category", cat_id);
                        c = 1;
                    } else {
                        intent.putExtra("product_category", "");
                    }
                }
            }
            // When every filter fell back to its default, the screen closes without calling
            // setResult, so the caller gets no filter data.
            if (c == 1 && b == 1 && p == 1) {
                Toast.makeText(getApplicationContext(), "No Filter", Toast.LENGTH_SHORT).show();
                onBackPressed();
            } else {
                // The category label text is sent as the title; it is empty when no category was
                // picked in the sub-screen.
                intent.putExtra("title", catname_sel.getText().toString());
                intent.putExtra("p",p);
                intent.putExtra("b",b);
                intent.putExtra("c",c);
                // Result code 11 marks a filter result for the caller.
                setResult(11, intent);
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    // Parses the category response (s) and the price/brand response (s1), then shows the filter options.
    private void ReadLoad(String s, String s1) {
        // Parses the category response (s) and the price/brand response (s1), then shows the
        // filter options. A JSONException stops parsing only that response; entries added before
        // it remain. An empty string, left by a failed request, throws at once and adds nothing,
        // leaving the price null and the lists empty. List is cleared here, but Brand_List is only
        // appended to.
        List.clear();
        if (s != null) {
            try {
                JSONObject jsonObj = new JSONObject(s);
                JSONArray filter = jsonObj.getJSONArray("product_category");
                // Each entry overwrites the T_* fields, so the last entry in "product_category"
                // becomes the top category.
                for (int i = 0; i < filter.length(); i++) {
                    JSONObject c1 = filter.getJSONObject(i);
                    T_id = c1.getString(TAG_CATEGORY_ID);
                    T_name = c1.getString(TAG_CATEGORY_NAME);
                    T_slug = c1.getString(TAG_CATEGORY_SLUG);
                    T_count = c1.getString(TAG_COUNT);
                }
                JSONArray category = jsonObj.getJSONArray("product_category1");
                for (int i = 0; i < category.length(); i++) {
                    JSONObject c = category.getJSONObject(i);
                    HashMap<String, String> Top_map = new HashMap<>();
                    Top_map.put(TAG_CATEGORY_ID, c.getString(TAG_CATEGORY_ID));
                    Top_map.put(TAG_CATEGORY_NAME, c.getString(TAG_CATEGORY_NAME));
                    Top_map.put(TAG_CATEGORY_SLUG, c.getString(TAG_CATEGORY_SLUG));
                    Top_map.put(TAG_COUNT, c.getString(TAG_COUNT));
                    List.add(Top_map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
        if (s1 != null) {
            try {
                JSONObject jsonObj = new JSONObject(s1);
                JSONArray price = jsonObj.getJSONArray("filter_price");
                // If the array holds several entries, the last one sets the range; if it is empty,
                // max_price stays null and the price card shows "No Price Range".
                for (int i = 0; i < price.length(); i++) {
                    JSONObject c = price.getJSONObject(i);
                    max_price = c.getString("max_price");
                    min_price = c.getString("min_price");
                }
                JSONArray brand = jsonObj.getJSONArray("filter_brand");
                for (int i = 0; i < brand.length(); i++) {
                    HashMap<String, String> Top_map = new HashMap<String, String>();
                    JSONObject c = brand.getJSONObject(i);
                    Top_map.put(brand_value, c.getString(brand_value));
                    Top_map.put(brand_name, c.getString(brand_name));
                    Brand_List.add(Top_map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
        Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
        main.startAnimation(animationFadeIn);
        main.setVisibility(View.VISIBLE);
        // Marks the data as loaded and rebuilds the menu so the done item appears.
        isdone = true;
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branches check resultCode rather than requestCode, so each sub-screen must return 1,
        // 2 or 3 as its result code.
        if (resultCode == 1) {
            f_cat_slug = data.getExtras().getString("cat_slug");
            f_cat_id = data.getExtras().getString("cat_id");
            f_cat_name = data.getExtras().getString("result");
            catname_sel.setText(f_cat_name);
            catname_sel.setVisibility(View.VISIBLE);
            // The price range and brand list depend on the chosen category, so both are fetched
            // again for its slug, and the earlier price and brand choices are dropped.
            p_min = p_max = b_value = "";
            // A new list, not a cleared one, so the brand screen gets no earlier ticks for the new
            // category.
            sbrnds = new ArrayList<>();
            // Fetched with f_cat_slug, the slug of the category just picked.
            new GetPriceBrand().execute();
        }
        if (resultCode == 2) {
            // The limits are kept so that the next opening of the price screen gets them back
            // together with the pick.
            mx_pl = data.getExtras().getString("max_pr_l");
            mn_pl = data.getExtras().getString("min_pr_l");
            p_max = data.getExtras().getString("max_price");
            p_min = data.getExtras().getString("min_price");
            price_sel.setText("Rs. " + p_min + " - Rs. " + p_max);
            price_sel.setVisibility(View.VISIBLE);
        }
        if (resultCode == 3) {
            // The brand screen's list replaces Brand_List, so the list it returns is what the done
            // item joins when no brand is picked.
            Brand_List = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("brand_list");
            sbrnds = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("selected_brands");
            if (sbrnds.size() > 0) {
                selected = "";
                b_value = "";
                // Names are joined with ", " for display and values with "," for the result. For
                // example, names A and B with values 3 and 7 give "A, B" and "3,7" once the
                // trailing ", " and "," are cut.
                for (int i = 0; i < sbrnds.size(); i++) {
                    selected = selected + sbrnds.get(i).get(brand_name) + ", ";
                    b_value = b_value + sbrnds.get(i).get(brand_value) + ",";
                }
                selected = selected.substring(0, selected.length() - 2);
                b_value = b_value.substring(0, b_value.length() - 1);
                brand_sel.setText(selected);
                brand_sel.setVisibility(View.VISIBLE);
            } else {
                // An empty selection clears the brand filter, so the done item falls back to all
                // brands.
                b_value = "";
                brand_sel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view each time the screen resumes, including on return from a
        // sub-screen.
        MyApplication.getInstance().trackScreenView("Filter Products Screen");
    }

    /**
     * Fetches the category list and the price/brand data for the slug from the intent, stores both
     * raw responses in the static fields, and hands them to ReadLoad on the main thread.
     */
    private class GetTopCats extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lala_icon.setVisibility(View.VISIBLE);
            // The options area stays hidden while loading; ReadLoad shows it again.
            loading.setVisibility(View.VISIBLE);
            main.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            List.clear();
            // Cleared first so that a failed request leaves no response of an earlier run behind.
            jsonStr2 = jsonStr_br_ps_2 = "";
            String url = "https://www.shop.example/api.php?apiname=product_main_category" + "&category_slug=" + getIntent().getStringExtra("slug");
            Log.e("URL", url);
            // SyncHttpClient blocks until the request finishes and runs the handler on this
            // background thread, so the response is already stored when doInBackground returns.
            AsyncHttpClient client = new SyncHttpClient();
            client.post(url, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    jsonStr2 = responseString;
                    Log.e("Response: ", "> " + responseString);
                }
            });
            // This second request runs only after the first has finished, because the client is
            // synchronous.
            String url1 = "https://www.shop.example/api.php?apiname=filter_price" + "&category_slug=" + getIntent().getStringExtra("slug");
            Log.e("URL", url1);
            AsyncHttpClient client1 = new SyncHttpClient();
            client1.post(url1, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    jsonStr_br_ps_2 = responseString;
                    Log.e("Response: ", "> " + responseString);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread, where ReadLoad may touch the views.
            ReadLoad(jsonStr2, jsonStr_br_ps_2);
            lala_icon.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Refetches the price range and brands for the category picked in the sub-screen, parsing the
     * response on the background thread. It does not call ReadLoad, leaves List untouched and does
     * not change isdone.
     */
    private class GetPriceBrand extends AsyncTask<String, String, String> {
        JSONObject jsonObj;
        JSONArray price = null;
        JSONArray brand = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lala_icon.setVisibility(View.VISIBLE);
            loading.setVisibility(View.VISIBLE);
            price_sel.setVisibility(View.GONE);
            brand_sel.setVisibility(View.GONE);
            // The price and brand cards are blocked while their data is being replaced, so neither
            // sub-screen opens with partial data.
            Price_filter.setClickable(false);
            brand_filter.setClickable(false);
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Cleared before the request, so a failure leaves no brands and the brand card shows
            // "No Brands".
            Brand_List.clear();
            // Cleared first so that a failed request leaves no price/brand response or price range
            // from the previous category behind.
            jsonStr_br_ps_2 = "";
            max_price = min_price = null;
            String url1 = "https://www.shop.example/api.php?apiname=filter_price" + "&category_slug=" + f_cat_slug;
            Log.e("getPrice", url1);
            AsyncHttpClient client1 = new SyncHttpClient();
            client1.post(url1, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // Only the price/brand static string is updated; jsonStr2 still holds the
                    // categories from the earlier fetch.
                    jsonStr_br_ps_2 = responseString;
                    Log.e("Response: ", "> " + responseString);
                    if (responseString != null) {
                        try {
                            jsonObj = new JSONObject(responseString);
                            price = jsonObj.getJSONArray("filter_price");
                            // The last entry sets the range, as in ReadLoad; with none, the range
                            // stays null as set above.
                            for (int i = 0; i < price.length(); i++) {
                                JSONObject c = price.getJSONObject(i);
                                max_price = c.getString("max_price");
                                min_price = c.getString("min_price");
                            }
                            brand = jsonObj.getJSONArray("filter_brand");
                            for (int i = 0; i < brand.length(); i++) {
                                JSONObject c = brand.getJSONObject(i);
                                HashMap<String, String> Top_map = new HashMap<String, String>();
                                Top_map.put(brand_value, c.getString(brand_value));
                                Top_map.put(brand_name, c.getString(brand_name));
                                Brand_List.add(Top_map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            lala_icon.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            // The cards are enabled again whether the request succeeded or not.
            Price_filter.setClickable(true);
            brand_filter.setClickable(true);
        }
    }

    /**
     * Fetches categories, price range and brands that match the search keyword in a single
     * request, then shows the options or closes the screen when no category came back.
     */
    private class GetSearchedCats extends AsyncTask<String, String, String> {
        JSONObject jsonObj;
        JSONArray category = null;
        JSONArray price = null;
        JSONArray brand = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lala_icon.setVisibility(View.VISIBLE);
            loading.setVisibility(View.VISIBLE);
            main.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Only List is cleared. Brand_List is appended to and starts empty from onCreate.
            List.clear();
            String url;
            try {
                // The search screen joins the words with "+", so they are spaces again before the
                // keyword is encoded, and a "&", "%" or "#" in it stays part of the keyword.
                url = "https://www.shop.example/api.php?apiname=filter_category_brand&keyword=" + URLEncoder.encode(keyword.replace("+", " "), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                url = null;
            }
            // If encoding failed, url is null, and Log.e is handed a null message.
            Log.e("url",url);
            AsyncHttpClient client = new SyncHttpClient();
            client.post(url, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("Response: ", "> " + responseString);
                    if (responseString != null) {
                        try {
                            jsonObj = new JSONObject(responseString);
                            category = jsonObj.getJSONArray("filter_category");
                            for (int i = 0; i < category.length(); i++) {
                                JSONObject c = category.getJSONObject(i);
                                HashMap<String, String> Top_map = new HashMap<String, String>();
                                Top_map.put(TAG_CATEGORY_ID, c.getString(TAG_CATEGORY_ID));
                                Top_map.put(TAG_CATEGORY_NAME, c.getString(TAG_CATEGORY_NAME));
                                Top_map.put(TAG_CATEGORY_SLUG, c.getString(TAG_CATEGORY_SLUG));
                                // Only search results store the parent id; entries from ReadLoad
                                // lack this key.
                                Top_map.put(CATEGORY_PARENT_ID, c.getString(CATEGORY_PARENT_ID));
                                Top_map.put(TAG_COUNT, c.getString(TAG_COUNT));
                                List.add(Top_map);
                            }
                            // A missing "filter_price" or "filter_brand" array throws and skips
                            // the rest, but the categories already added are kept.
                            price = jsonObj.getJSONArray("filter_price");
                            for (int i = 0; i < price.length(); i++) {
                                JSONObject c = price.getJSONObject(i);
                                max_price = c.getString("max_price");
                                min_price = c.getString("min_price");
                            }
                            brand = jsonObj.getJSONArray("filter_brand");
                            for (int i = 0; i < brand.length(); i++) {
                                JSONObject c = brand.getJSONObject(i);
                                HashMap<String, String> Top_map = new HashMap<String, String>();
                                Top_map.put(brand_value, c.getString(brand_value));
                                Top_map.put(brand_name, c.getString(brand_name));
                                Brand_List.add(Top_map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Whether the options are shown depends on categories only; a response with brands or
            // a price range but no categories still closes the screen.
            if (List.size() > 0) {
                // The first category becomes the top category passed to the category screen,
                // whereas ReadLoad takes the last entry of its own top-category array.
                T_id = List.get(0).get(TAG_CATEGORY_ID);
                T_name = List.get(0).get(TAG_CATEGORY_NAME);
                T_slug = List.get(0).get(TAG_CATEGORY_SLUG);
                T_count = List.get(0).get(TAG_COUNT);
                lala_icon.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                Animation animationFadeIn = AnimationUtils.loadAnimation(Filter_Product.this, R.anim.fadein);
                main.startAnimation(animationFadeIn);
                main.setVisibility(View.VISIBLE);
                isdone = true;
                invalidateOptionsMenu();
            } else {
                Toast.makeText(getApplicationContext(), "No Filter Option Available", Toast.LENGTH_LONG).show();
                // Leaves without a result, because there is nothing to filter by.
                onBackPressed();
            }
        }
    }
}
