package priretro.in.productresult;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import priretro.in.R;
import priretro.in.db.Cart_Product_DB;

import in.CircularProgressView;
import in.NonScrollListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Walks the category tree one level per tap by asking the server for the children of the tapped
 * category. When a tapped category has no children, it finishes with result code 1 and the
 * "result", "cat_id" and "cat_slug" extras.
 */
public class Category_Filter extends AppCompatActivity {

    /*
     *	Parse a JSON and provide the required output
     */
    //Get the views at initial level
    NonScrollListView tw_cats;
    ScrollView sv;
    ImageView lala_icon;
    CircularProgressView loading;
    Toolbar toolbar;
    TextView cat_title_name;

    //create array list to store the data for current level
    ArrayList<HashMap<String, String>> List;
    String T_count;
    String T_name;

    //create string variable to store data to next level and use it check whether it has child or not
    String T_name_new, T_id_new, T_count_new, T_slug_new;

    //string to get the category name, category slug, category id, and result returned to the calling page
    String result, cat_slug, cat_id;

    //Create tags for the JSON parsing
    private static final String TAG_CATEGORY_NAME = "category_name";
    private static final String TAG_CATEGORY_SLUG = "category_slug";
    private static final String TAG_CATEGORY_ID = "category_id";
    private static final String TAG_COUNT = "count";

    //Create a success variable to get the requested data from the json
    String success1 = "";

    //Give initial level
    int level = 2;

    //Override the back pressed and end the activity with animation
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    //Set the view and define the views
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set the layout of the activity
        setContentView(R.layout.category_filter);

        //initialize the local database
        if (Cart_Product_DB.bDatabase == null)
            Cart_Product_DB.bDatabase = openOrCreateDatabase("CARTDB", MODE_PRIVATE, null);

        //initialize the array list
        List = new ArrayList<HashMap<String, String>>();

        //Initialize all the views
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Category Filter");

        //get the data from intent
        T_name = getIntent().getStringExtra("t_name");
        T_count = getIntent().getStringExtra("t_count");
        // This replaces the list created above, so the caller must pass the "list" extra. Each map
        // needs the category_name, category_slug, category_id and count keys.
        List = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("list");

        //Find a reference for all the view
        sv = (ScrollView) findViewById(R.id.sv);
        cat_title_name = (TextView) findViewById(R.id.cat_title_name);
        loading = (CircularProgressView) findViewById(R.id.loading);
        lala_icon = (ImageView) findViewById(R.id.lala_icon);
        tw_cats = (NonScrollListView) findViewById(R.id.tw_cats);
        tw_cats.setFocusable(false);

        //set the title to the current level and call the adapter to set the data
        cat_title_name.setText(T_name + " (" + T_count + ")");
        cat_title_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);

        // The adapter keeps this same list object, so clearing or refilling List changes the rows
        // it shows.
        tw_cats.setAdapter(new MyAdapter(List));

        //Set the show scroll view visibility
        sv.setVisibility(View.VISIBLE);

        //on click event for the title of the current level
        cat_title_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                //set the title of the current level
                cat_title_name.setText(T_name + " (" + T_count + ")");

                //Call the adapter and populate it at current level
                tw_cats.setAdapter(new MyAdapter(List));
            }
        });

        //on click event to navigate through the available category
        tw_cats.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int which,
                                    long arg3) {

                // The request carries the current level. It starts at 2 and grows by one after
                // each response, so the first tap sends level=2 and the next sends level=3.
                if (List.size() != 0) {

                    //url to request next level data
                    String url = "https://www.priretro.in/api.php?apiname=product_sub_category_new&category_slug="
                            + List.get(which).get("category_slug") + "&level=" + level;

                    //take it till last level and return the data to the calling activity
                    result = List.get(which).get("category_name");
                    // These three fields are what onPostExecute returns if the tapped category
                    // turns out to have no children.
                    cat_slug = List.get(which).get("category_slug");
                    cat_id = List.get(which).get("category_id");

                    //for the particular level execute it
                    new GetTopCats().execute(url);

                } else {

                    // The caller reads the result code 1 and these three extra keys.
                    Intent output = new Intent(Category_Filter.this, Filter_Product.class);
                    output.putExtra("result", List.get(which).get("category_name"));
                    output.putExtra("cat_id", List.get(which).get("category_id"));
                    output.putExtra("cat_slug", List.get(which).get("category_slug"));
                    setResult(1, output);
                    finish();
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            }
        });

    }

    //Handle the toolbar home button as back press
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    //Execute the json to get required data
    private class GetTopCats extends AsyncTask<String, String, String> {

        //Define the created json array
        JSONArray category = null;

        // The next level is filled here in the background and moved into List in onPostExecute,
        // on the UI thread, where the adapter reads it.
        ArrayList<HashMap<String, String>> children = new ArrayList<HashMap<String, String>>();

        //@see android.os.AsyncTask#onPreExecute()
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Set the visibility of the loading icons and show it
            lala_icon.setVisibility(View.VISIBLE);
            loading.setVisibility(View.VISIBLE);
        }

        //@see android.os.AsyncTask#doInBackground(Params[])
        @Override
        protected String doInBackground(String... args) {

            String url_new = args[0];

            // SyncHttpClient runs the request on this background thread and calls the handler
            // before post returns. That is why success1 and children are already set when
            // doInBackground returns.
            SyncHttpClient client = new SyncHttpClient();
            client.post(url_new, new TextHttpResponseHandler() {

                // A failed request leaves children empty. onPostExecute then treats it like a leaf
                // and returns the tapped category.
                @Override
                public void onFailure(int statuscode, Header[] headers,
                                      String response, Throwable arg3) {

                }

                @Override
                public void onSuccess(int statuscode, Header[] headers,
                                      String response) {

                    Log.e("Response: ", "> " + response);

                    //If the response is not null, it parse the data
                    if (response != null) {

                        try {

                            JSONObject jsonObj = new JSONObject(response);

                            category = jsonObj.getJSONArray("product_category");

                            //instantiate the next level data from the json
                            JSONObject t = category.getJSONObject(0);

                            // The first child supplies the next title. An empty array makes
                            // getJSONObject(0) throw, which skips the loop and leaves children
                            // empty, so the tapped category is returned.
                            T_id_new = t.getString(TAG_CATEGORY_ID);
                            T_name_new = t.getString(TAG_CATEGORY_NAME);
                            T_slug_new = t.getString(TAG_CATEGORY_SLUG);
                            T_count_new = t.getString(TAG_COUNT);

                            //Parsing the data for the next level
                            for (int i = 0; i < category.length(); i++) {
                                JSONObject c = category.getJSONObject(i);

                                // Storing each json item in variable
                                String id = c.getString(TAG_CATEGORY_ID);
                                String name = c.getString(TAG_CATEGORY_NAME);
                                String slug = c.getString(TAG_CATEGORY_SLUG);
                                String count = c.getString(TAG_COUNT);

                                //hash map for a single category
                                HashMap<String, String> map = new HashMap<String, String>();

                                //adding each child node to hash key
                                map.put(TAG_CATEGORY_ID, id);
                                map.put(TAG_CATEGORY_NAME, name);
                                map.put(TAG_CATEGORY_SLUG, slug);
                                map.put(TAG_COUNT, count);

                                //adding the category to the category list
                                children.add(map);
                            }

                            //Get the request output of true or false
                            String result = jsonObj.getString("true");

                            // A missing "true" key throws only after children is filled, so the
                            // child rows still show.
                            success1 = result;

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }
            });

            return success1;
        }

        //@see android.os.AsyncTask#onPostExecute(Result)
        @Override
        protected void onPostExecute(String result) {

            // The level grows after every response, failures included.
            super.onPostExecute(result);

            //Requesting for the next level
            level = level + 1;

            // An empty list means no children came back. In that case the category saved at tap
            // time is returned instead of showing a new level.
            if (children.size() == 0) {

                Intent output = new Intent(Category_Filter.this, Filter_Product.class);
                output.putExtra("result", Category_Filter.this.result);
                output.putExtra("cat_slug", cat_slug);
                output.putExtra("cat_id", cat_id);
                setResult(1, output);
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            } else {

                //Clear the arraylist before it is filled with the data
                List.clear();
                List.addAll(children);

                // The title shows the first child's name and count, not the tapped parent's.
                cat_title_name.setText(T_name_new + " (" + T_count_new + ")");
                cat_title_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
                tw_cats.setAdapter(new MyAdapter(List));
            }

            //Off the visibility of the loading specs
            lala_icon.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);

            //set the scroll view to visible mode
            sv.setVisibility(View.VISIBLE);
        }
    }

    //Create an adapter to populate the data in the loadList
    private class MyAdapter extends BaseAdapter {
        // Declare Variables
        private ArrayList<HashMap<String, String>> data;
        private LayoutInflater inflater = null;

        public MyAdapter(ArrayList<HashMap<String, String>> arraylist) {
            data = arraylist;
            inflater = (LayoutInflater) getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // This returns the position, not the row's map. Row data is read from the list
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so every field below must be set on each call.
            if (convertView == null) {
                // inflate the layout
                convertView = inflater.inflate(R.layout.search_row_history, null);
            }

            final TextView m_text = (TextView) convertView.findViewById(R.id.search_lasts);
            final ImageView h_image = (ImageView) convertView.findViewById(R.id.hist_image);

            //Set the padding for the category types
            final float scale = getResources().getDisplayMetrics().density;
            // Converts 20dp to pixels and rounds to nearest. At density 1.5 this gives 30.5,
            // truncated to 30. At density 2.625 it gives 53.
            int padding_in_px = (int) ((20 * scale) + 0.5f);
            m_text.setPadding(padding_in_px, 0, 0, 0);

            //get the values from the list
            HashMap<String, String> map = data.get(position);

            //set the values to the listView
            m_text.setText(map.get("category_name") + " (" + map.get("count") + ")");

            //set the visibility of image to false
            h_image.setVisibility(View.GONE);

            return convertView;
        }
    }

}
