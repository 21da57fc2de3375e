/*
 * Fetches the newspaper ad list from the API on an AsyncTask and shows it in a grid, with a
 * blurred preview of each image followed by the full image. The background step fills `ads` and
 * `image_path`. onPostExecute then either attaches CustomAdapter or shows the "No Ads Available"
 * message. Tapping a grid cell opens FullImageAds with the whole list, the tapped position and the
 * image base path. With no connection, nothing is fetched here, and CommonUtils.registerReciver is
 * called instead.
 */
package priretro.in.priretro_ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import cz.msebera.android.httpclient.Header;

import priretro.in.CommonUtilities;
import priretro.in.R;
import priretro.in.analytics.MyApplication;
import priretro.in.model.Blur;
import priretro.in.model.CommonUtils;
import priretro.in.model.ConnectionDetector;

import in.CircularProgressView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriretroAds extends AppCompatActivity {

    ObservableGridView gv;
    /**
     * Filled by GetProducts. Each map holds the keys id, title, image and modified_date, all read
     * with optString.
     */
    ArrayList<HashMap<String, String>> ads;

    TextView no_prods;
    ConnectionDetector ct;
    CircularProgressView loading;
    Toolbar toolbar;

    RelativeLayout filt;
    ImageView lala_icon;
    /**
     * Built with this activity during field initialisation, before onCreate runs. In this class it
     * is used only to call registerReciver when offline.
     */
    CommonUtils cu = new CommonUtils(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.viewall);

        ct = new ConnectionDetector(getApplicationContext());

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Media Coverage");

        loading = findViewById(R.id.loading);

        lala_icon = findViewById(R.id.lala_icon);

        no_prods = findViewById(R.id.no_prods);
        no_prods.setText("No Ads Available");

        filt = findViewById(R.id.filt);
        filt.setVisibility(View.GONE);

        // Grid children animate in with up_from_bottom, each starting half an animation duration
        // after the previous one.
        LayoutAnimationController controller = new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.up_from_bottom), 0.5f);

        ads = new ArrayList<HashMap<String, String>>();

        // Converts 56dp to pixels, rounding to the nearest pixel. Density 2.0 gives 112.5 → 112,
        // and 1.5 gives 84.5 → 84. This becomes the grid's top padding.
        int i = (int) (56 * getResources().getDisplayMetrics().density + 0.5f);
        gv = (ObservableGridView) findViewById(R.id.gvViewAll);
        gv.setVisibility(View.VISIBLE);

        gv.setLayoutAnimation(controller);
        gv.setPadding(0, i, 0, 0);

        // The fetch runs only when ConnectionDetector reports a connection; otherwise this
        // activity loads nothing itself.
        if (ct.isConnected_done()) {
            new GetProducts().execute();
        } else {
            cu.registerReciver();
        }

    }

    @Override
    protected void onResume() {
        MyApplication.getInstance().trackScreenView("Priretro Ads Screen");
        super.onResume();
    }

    private class GetProducts extends AsyncTask<String, String, String> {

        /**
         * Set by the response handler and read once post returns. `success` stays null if neither
         * callback sets it, which onPostExecute treats as a failure.
         */
        String success, image_path;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lala_icon.setVisibility(View.VISIBLE);
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... aurl) {
            // SyncHttpClient runs the request and its callbacks on the calling thread, so the
            // handler has finished by the time `return success` runs.
            SyncHttpClient client = new SyncHttpClient();
            // The timeout is given in milliseconds: 50 seconds.
            client.setTimeout(50 * 1000);
            client.post(CommonUtilities.API + "apiname=newspaper_advertisement", new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    success = "false";
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) {

                    if (res != null) {

                        try {
                            JSONObject jsonObj = new JSONObject(res);

                            success = jsonObj.optString("success");

                            // image_path and the items are read only when the server reports
                            // "true"; otherwise `ads` stays empty.
                            if (success.equals("true")) {

                                image_path = jsonObj.optString("image_path");

                                JSONArray jarr = jsonObj.optJSONArray("news_adds");
                                // A field that an item lacks is read as "".
                                for (int i = 0; i < jarr.length(); i++) {

                                    HashMap<String, String> map = new HashMap<String, String>();

                                    JSONObject b = jarr.getJSONObject(i);

                                    map.put("id", b.optString("id"));
                                    map.put("title", b.optString("title"));
                                    map.put("image", b.optString("image"));
                                    map.put("modified_date", b.optString("modified_date"));

                                    // Items are added on the background thread. No adapter exists
                                    // yet, so the grid does not read the list while it is being
                                    // filled.
                                    ads.add(map);

                                }
                            }
                        } catch (JSONException e) {
                            Log.e("error", e.toString());
                            e.printStackTrace();
                        }
                    } else {
                        success = "false";
                    }
                }
            });

            return success;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            loading.setVisibility(View.GONE);
            lala_icon.setVisibility(View.GONE);

            // Only the exact string "true" counts as success, and a null result falls to the
            // message. An empty news_adds array still counts as success, giving an empty grid with
            // the message hidden.
            if ("true".equals(result)) {

                gv.setAdapter(new CustomAdapter(ads, image_path));
                no_prods.setVisibility(View.GONE);

            } else {
                no_prods.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Grid adapter over the fetched list. getItem returns the position rather than the map.
     */
    public class CustomAdapter extends BaseAdapter {

        ArrayList<HashMap<String, String>> ads;
        String image_path;

        public CustomAdapter(ArrayList<HashMap<String, String>> store, String image_path) {
            ads = store;
            this.image_path = image_path;
        }

        @Override
        public int getCount() {
            return ads.size();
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
        public View getView(final int position, View convertView, ViewGroup conteiner) {

            LayoutInflater inflater = LayoutInflater.from(PriretroAds.this);

            Holder h;

            // Views are recycled through the Holder tag, so every field below is set again on each
            // call, including title visibility.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.ads_item, null);

                h = new Holder();

                h.main = convertView.findViewById(R.id.main);

                h.cover = convertView.findViewById(R.id.cover);

                h.title = convertView.findViewById(R.id.title);

                convertView.setTag(h);
            } else {
                h = (Holder) convertView.getTag();
            }

            // The full URL is the base path plus the item's file name; for example "img/" and
            // "a.jpg" give "img/a.jpg".
            final String imageUrl = image_path + ads.get(position).get("image");
            final Holder holder = h;

            // Show a small blurred preview first, then load the full image over it
            Picasso.get().load(imageUrl).resize(100, 100).transform(blurTransformation).into(h.cover, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // Same two-step load as in FullImageAds. The full image is requested only
                    // after the blurred preview succeeds, with the preview as its placeholder.
                    Picasso.get().load(imageUrl).placeholder(holder.cover.getDrawable()).into(holder.cover);
                }

                @Override
                public void onError(Exception e) {

                }
            });

            String title = ads.get(position).get("title");

            // The title comes from optString, so it is never null; an empty one hides the label.
            if (!title.isEmpty()) {
                h.title.setText(title);
                h.title.setVisibility(View.VISIBLE);
            } else {
                h.title.setVisibility(View.GONE);
            }


            // The listener is set again on every bind, so a recycled cell opens its current
            // position rather than an old one.
            h.main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PriretroAds.this, FullImageAds.class);
                    // ArrayList and HashMap are Serializable, so the whole list travels as one
                    // extra. FullImageAds copies it and opens at `pos`.
                    intent.putExtra("data", ads);
                    intent.putExtra("pos", position);
                    intent.putExtra("image_path", image_path);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
            });

            return convertView;
        }

        public class Holder {
            FrameLayout main;
            ImageView cover;
            TextView title;
        }

    }

    /**
     * Same blur as in FullImageAds, and its key "blur()" is the same too.
     */
    Transformation blurTransformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap blurred = Blur.fastblur(PriretroAds.this, source, 10);
            source.recycle();
            return blurred;
        }

        @Override
        public String key() {
            return "blur()";
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow is routed to onBackPressed so it gets the same fade transition.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

}
