/*
 * Shows brands as a checkbox list and returns the ticked ones to the calling activity. When the
 * "brand_list" extra is non-empty, onCreate shows it directly and restores ticks from
 * "selected_brands". Otherwise GetBrand fetches the brands for the "slug" category into the same
 * list. ChkListAdapter keeps tick state by row position. The done action packs each ticked row's
 * value, name and position into "selected_brands" and returns it with the full list under result
 * code 3. A later visit that receives both lists back skips the fetch and re-ticks the same rows.
 */
package priretro.in.productresult;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import priretro.in.R;
import priretro.in.db.Cart_Product_DB;
import priretro.in.model.ConnectionDetector;

import in.CircularProgressView;
import in.NonScrollListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Brand_Filter extends AppCompatActivity implements AdapterView.OnItemClickListener {
    NonScrollListView top_cats;
    ScrollView sv;
    /**
     * True only from onCreate's cached-list path until the first getView call copies sbrnds into
     * the check states.
     */
    boolean checked = false;
    ChkListAdapter ch;
    ConnectionDetector ct;
    CircularProgressView loading;
    Toolbar toolbar;
    /**
     * Each Brand_List entry has "brand_value" and "brand_name". Each sbrnds entry also has "pos",
     * the entry's index in Brand_List as a string.
     */
    ArrayList<HashMap<String, String>> Brand_List, sbrnds;

    /**
     * These strings serve both as the JSON field names in the server reply and as keys in the
     * brand maps.
     */
    String brand_value = "brand_value";
    String brand_name = "brand_name";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_filter);
        // Opens "CARTDB" into the shared static handle only if it is still null, so repeat visits
        // reuse the open database.
        if (Cart_Product_DB.bDatabase == null)
            Cart_Product_DB.bDatabase = openOrCreateDatabase("CARTDB", MODE_PRIVATE, null);
        Brand_List = new ArrayList<>();

        // Replaces the list created just above. An empty extra sends the screen down the fetch
        // path below.
        Brand_List = ( ArrayList<HashMap<String, String>> ) getIntent().getSerializableExtra("brand_list");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Brand Filter");
        ct = new ConnectionDetector(getApplicationContext());
        loading = (CircularProgressView) findViewById(R.id.loading);
        sv = (ScrollView) findViewById(R.id.sv);
        top_cats = (NonScrollListView) findViewById(R.id.top_cats);
        top_cats.setFocusable(false);
        // Brands passed in by the caller are shown without a request, and their earlier ticks are
        // restored on the first getView call.
        if(Brand_List.size() > 0){
            sbrnds = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("selected_brands");
            checked = true;
            ch = new ChkListAdapter(Brand_List);
            top_cats.setAdapter(ch);
            sv.setVisibility(View.VISIBLE);
        }else {
            if (ct.isConnected_done()) {
                // GetBrand appends to Brand_List and creates the adapter only after the request
                // finishes.
                new GetBrand().execute();
            } else {
                sv.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Please check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filter_product, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // This case has no break and falls through to the done check, but that check cannot
            // match the home id, so only the back navigation runs.
            case android.R.id.home:
                onBackPressed();
        }


        if (id == R.id.action_done) {
            sbrnds = new ArrayList<HashMap<String, String>>();

            // With three brands and rows 0 and 2 ticked, sbrnds ends with two maps whose "pos"
            // values are "0" and "2".
            for (int i = 0; i < Brand_List.size(); i++) {
                if (ch.isChecked(i)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(brand_value, Brand_List.get(i).get(brand_value));
                    map.put(brand_name, Brand_List.get(i).get(brand_name));
                    map.put("pos", String.valueOf(i));
                    sbrnds.add(map);
                }
            }

            Intent intent = new Intent(Brand_Filter.this, Filter_Product.class);
            intent.putExtra("selected_brands", sbrnds);
            intent.putExtra("brand_list", Brand_List);

            // setResult delivers the intent to whichever activity started this one, whatever class
            // the intent names. onBackPressed then finishes the screen with the fade animation.
            setResult(3, intent);
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips only the stored state. The checkbox shows the change when getView next draws that
        // row.
        ch.toggle(position);
    }

    private class ChkListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
        LayoutInflater mInflater ;
        protected SparseBooleanArray mCheckStates;
        protected CheckBox cb;

        /**
         * Stores the list into the activity's field, so the adapter and activity share one list
         * object.
         */
        ChkListAdapter(ArrayList<HashMap<String, String>> Brand_List) {
            Brand_Filter.this.Brand_List = Brand_List;
            // The size is only an initial capacity. Positions never set read as unchecked.
            mCheckStates = new SparseBooleanArray(Brand_Filter.this.Brand_List.size());
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return Brand_Filter.this.Brand_List.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the brand map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (convertView == null) {
                // A recycled row keeps its checkbox, and with it the listener attached last time.
                vi = mInflater.inflate(R.layout.brand_chkbox, null);
            }
            cb = (CheckBox) vi.findViewById(R.id.brand_cb);
            cb.setText(Brand_List.get(position).get(brand_name));

            // checked is set only when a cached list was passed in, so sbrnds is only read in that
            // case, and only once, so a restored tick that the user removes stays removed.
            if (checked) {
                for (int i = 0; i < sbrnds.size(); i++) {
                    mCheckStates.put(Integer.valueOf(sbrnds.get(i).get("pos")), true);
                }
                checked = false;
            }
            // The tag is updated before setChecked. So when a recycled box still has this
            // listener, the callback writes the row's own stored value back under its new
            // position, not the old one.
            cb.setTag(position);
            cb.setChecked(mCheckStates.get(position, false));
            cb.setOnCheckedChangeListener(this);
            return vi;
        }

        public boolean isChecked(int position) {
            return mCheckStates.get(position, false);
        }

        public void setChecked(int position, boolean isChecked) {
            mCheckStates.put(position, isChecked);
        }

        public void toggle(final int position) {
            setChecked(position, !isChecked(position));
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag holds the row position set in getView, so toggles are stored by index into
            // Brand_List.
            mCheckStates.put((Integer) buttonView.getTag(), isChecked);
        }
    }

    /**
     * SyncHttpClient runs the response callbacks on this background thread before doInBackground
     * returns. So Brand_List and failed are settled before onPostExecute reads them.
     */
    private class GetBrand extends AsyncTask<String, String, String> {

        JSONArray brand = null;
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // The category comes from the "slug" extra of the intent that opened this screen.
            String url = "https://www.shop.example/api.php?apiname=filter_price&category_slug=" + getIntent().getStringExtra("slug");
            AsyncHttpClient client = new SyncHttpClient();
            client.post(url, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("Response: ", "> " + responseString);
                    if (responseString != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(responseString);
                            // Getting JSON Array node
                            brand = jsonObj.getJSONArray("filter_brand");
                            // looping through all brands
                            for (int i = 0; i < brand.length(); i++) {

                                HashMap<String, String> map = new HashMap<>();
                                JSONObject c = brand.getJSONObject(i);
                                map.put(brand_value, c.getString(brand_value));
                                map.put(brand_name, c.getString(brand_name));
                                // Appends to the same list the adapter later shows, so brands
                                // passed in earlier would be followed by the fetched ones.
                                Brand_List.add(map);
                            }
                        } catch (final JSONException e) {
                            e.printStackTrace();

                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                    // Set on a non-success status or a network error. Brand_List is then left as
                    // it was.
                    failed = true;
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // This runs whether or not the fetch succeeded, so a failed fetch shows an empty list
            // with nothing ticked, and a toast says so.
            if (failed)
                Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_SHORT).show();
            // A fresh adapter starts with no ticks, because checked is false on this path and
            // sbrnds is never read.
            ch = new ChkListAdapter(Brand_List);
            top_cats.setAdapter(ch);
            loading.setVisibility(View.GONE);
            sv.setVisibility(View.VISIBLE);
        }
    }
}
