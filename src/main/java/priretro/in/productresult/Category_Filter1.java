package priretro.in.productresult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import priretro.in.R;
import priretro.in.db.Cart_Product_DB;

import in.CircularProgressView;
import in.NonScrollListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Browses a category tree held entirely in the "list" extra, with no network requests. Entries
 * link to their parent through category_parent_id, and "0" marks a top-level entry.
 */
public class Category_Filter1 extends AppCompatActivity {

    //Get the views at initial level
    NonScrollListView tw_cats;
    ScrollView sv;
    ImageView lala_icon;
    CircularProgressView loading;
    Toolbar toolbar;
    TextView cat_title_name;

    //create array list to store the data for current level
    ArrayList<HashMap<String, String>> List, List_Extra;

    //Get the temporary array to store the list from intent
    ArrayList<HashMap<String, String>> temp;

    //Create tags for the list keys
    private static final String TAG_CATEGORY_NAME = "category_name";
    private static final String TAG_COUNT = "count";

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
        List_Extra = new ArrayList<HashMap<String, String>>();
        temp = new ArrayList<HashMap<String, String>>();

        //get the data from the intent
        temp = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("list");

        //Initialize all the views
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Category Filter");

        //Find a reference for all the view
        sv = (ScrollView) findViewById(R.id.sv);
        cat_title_name = (TextView) findViewById(R.id.cat_title_name);
        loading = (CircularProgressView) findViewById(R.id.loading);
        lala_icon = (ImageView) findViewById(R.id.lala_icon);
        tw_cats = (NonScrollListView) findViewById(R.id.tw_cats);
        tw_cats.setFocusable(false);

        cat_title_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);

        showTopLevel();

        //set the scroll view to visibility to true
        sv.setVisibility(View.VISIBLE);

        //on click event for the title of the current level
        cat_title_name.setOnClickListener(new View.OnClickListener() {

            // Back to the top level, as at the start.
            @Override
            public void onClick(View arg0) {

                showTopLevel();

                //Clear the filter details for the further and load again
                List.clear();
            }
        });

        //on click event to navigate through the available category
        tw_cats.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                // These values are read before the clear below, because the clear removes the
                // tapped entry.
                String cat_id = List_Extra.get(position).get("category_id");
                String cat_name = List_Extra.get(position).get("category_name");
                String count = List_Extra.get(position).get("count");
                String cat_slug = List_Extra.get(position).get("category_slug");

                //Clear the list to add the child list
                List_Extra.clear();

                //Find the list with the parent category
                for (int i = 0; i < temp.size(); i++) {

                    if (temp.get(i).get("category_parent_id").equals(cat_id)) {
                        List_Extra.add(temp.get(i));
                    }
                }

                // No children means the tapped category is a leaf. It is returned with result code
                // 1 and the same extra keys that Category_Filter uses.
                if (List_Extra.size() == 0) {

                    Intent output = new Intent(Category_Filter1.this, Filter_Product.class);
                    output.putExtra("result", cat_name);
                    output.putExtra("cat_id", cat_id);
                    output.putExtra("cat_slug", cat_slug);
                    setResult(1, output);
                    finish();
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                } else {

                    tw_cats.setAdapter(new MyAdapter(List_Extra));
                    cat_title_name.setText(cat_name + " (" + count + ")");
                }
            }
        });

    }

    /**
     * Fills List_Extra, which holds the level shown, with the top-level entries and shows them
     * under the keyword title.
     */
    private void showTopLevel() {
        List_Extra.clear();
        //Find out the only parent items
        for (int i = 0; i < temp.size(); i++) {

            // Only top-level entries, whose parent id is "0", are shown first.
            if (temp.get(i).get("category_parent_id").equals("0"))
                List_Extra.add(temp.get(i));
        }

        //set the title to the current level and call the adapter to set the data
        cat_title_name.setText(getIntent().getStringExtra("keyword").replace("+", ""));

        // The title above needs the "keyword" extra. Every "+" is removed from it, so "red+shoes"
        // shows as "redshoes".
        tw_cats.setAdapter(new MyAdapter(List_Extra));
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
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // inflate the layout
                convertView = inflater.inflate(R.layout.search_row_history, null);
            }

            final TextView m_text = (TextView) convertView.findViewById(R.id.search_lasts);
            final ImageView h_image = (ImageView) convertView.findViewById(R.id.hist_image);

            //Set the padding for the category types
            final float scale = getResources().getDisplayMetrics().density;
            // Converts 20dp to pixels and rounds to nearest. At density 2.0 this gives 40.5,
            // truncated to 40.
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
