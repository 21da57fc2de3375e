/*
 * Opens a product details screen from a product slug passed in the launching intent. onCreate
 * checks connectivity and starts GetProductDetails. That task shows a progress dialog, posts the
 * slug to the shop API on a background thread and copies the product fields from the JSON reply
 * into the activity's fields. onPostExecute then either forwards those fields to ProductDetailsNew
 * or shows an apology toast, and in both cases finishes this activity, so it never sets a layout
 * of its own.
 */
package priretro.in.search_productresult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import priretro.in.R;
import priretro.in.model.ConnectionDetector;
import priretro.in.productresult.ProductDetailsNew;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banner_Tester extends AppCompatActivity {

    /**
     * Written by the HTTP callback and read in onPostExecute. It stays null when no response is
     * parsed, and null sends onPostExecute down the error branch.
     */
    String success1;
    ConnectionDetector ct;

    ProgressDialog pcart;

    /**
     * Only the last entry of product_list survives in these fields, because the parse loop
     * overwrites them on each iteration.
     */
    String product_id,product_stock,product_name,product_price,product_selling_price,product_discount,product_slug;
    String product_deli_days,shipping_charge,store_name,product_code,product_avg_rate,product_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ct = new ConnectionDetector(getApplicationContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.trans));
        }

        if (ct.isConnected_done()) {
            new GetProductDetails().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
            // With no connection the activity closes at once, without starting the task.
            finish();
        }
    }

    public class GetProductDetails extends AsyncTask<String, String, String> {

        JSONObject jsonObj;
        JSONArray category = null;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The dialog is stored in the activity field so onPostExecute can dismiss it.
            pcart = ProgressDialog.show(Banner_Tester.this, "", "Please wait...");

        }

        @Override
        protected String doInBackground(String... arg0) {

            final String api_url = "https://www.shop.example/api.php?apiname=wishlist_cart&product_slug=" + getIntent().getStringExtra("slug");
            Log.e("url: >>", api_url);
            // SyncHttpClient runs the request and its callbacks on this background thread before
            // post returns, so the fields are filled by the time onPostExecute reads them. The
            // returned null is not used.
            SyncHttpClient client = new SyncHttpClient();
            // 60000 ms times 2 gives a two-minute timeout.
            client.setTimeout(60000 * 2);
            client.post(api_url, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Log.e("Response: ", "> " + response);
                    if (response != null) {
                        try {
                            jsonObj = new JSONObject(response);
                            success1 = jsonObj.getString("success");
                            Log.e("succ", success1);

                            // Any value other than the string "true" leaves the product fields
                            // untouched and success1 not "true", which leads to the error toast.
                            if (success1.equals("true")) {
                                category = jsonObj.getJSONArray("product_list");
                                for (int i = 0; i < category.length(); i++) {
                                    JSONObject cat = category.getJSONObject(i);

                                    product_id = cat.getString("product_id");
                                    product_stock = cat.getString("product_stock");
                                    product_name = cat.getString("product_name");
                                    product_price = cat.getString("product_price");
                                    product_selling_price = cat.getString("product_selling_price");
                                    product_discount = cat.getString("product_discount");
                                    product_slug = cat.getString("product_slug");
                                    product_deli_days = cat.getString("product_deli_days");
                                    shipping_charge = cat.getString("shipping_charge");
                                    store_name = cat.getString("store_name");
                                    product_code = cat.getString("product_code");
                                    product_avg_rate = cat.getString("product_avg_rate");
                                    product_image = cat.getString("product_image");
                                }
                            }
                        } catch (JSONException e) {
                            // A product entry missing a key is no product to open.
                            success1 = "false";
                            e.printStackTrace();
                        }
                    } else {
                        success1 = "false";
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            if (pcart.isShowing()) {
                pcart.dismiss();
            }

            // Comparing from the literal side means a null success1 does not throw and is treated
            // as failure.
            if("true".equals(success1)){
                Intent in = new Intent(Banner_Tester.this, ProductDetailsNew.class);
                // These keys are the extras ProductDetailsNew is started with here. Stock, code,
                // store name, delivery days and shipping charge are parsed but not passed.
                in.putExtra("f_image", product_image);
                in.putExtra("p_slug_id", product_slug);
                in.putExtra("p_name", product_name);
                in.putExtra("p_price", product_price);
                in.putExtra("p_s_price", product_selling_price);
                in.putExtra("p_discount",product_discount);
                in.putExtra("p_rate",product_avg_rate);
                in.putExtra("p_id",product_id);
                startActivity(in);
                // Called right after startActivity so the slide-up animation applies to this
                // transition.
                overridePendingTransition(R.anim.up_from_bottom, R.anim.stable);
                finish();
            }else{
                Toast.makeText(getApplicationContext(),"Opps..!\nWe apologize for inconvenience...",Toast.LENGTH_LONG).show();
                // Here the animation is set before finish, so the closing activity slides out to
                // the right.
                overridePendingTransition(R.anim.stable, R.anim.slide_out_right);
                finish();
            }
        }
    }
}
