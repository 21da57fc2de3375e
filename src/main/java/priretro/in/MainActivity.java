package priretro.in;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import priretro.in.actionnotification.Utils;
import priretro.in.bookcab.BookCab;
import priretro.in.db.Cart_Model;
import priretro.in.db.Cart_Product_DB;
import priretro.in.model.DataPreference;
import priretro.in.model.WebView_All;
import priretro.in.priretro_ads.PriretroAds;
import priretro.in.productresult.MyCart;
import priretro.in.productresult.WishList;
import priretro.in.search_productresult.Banner_Tester;
import priretro.in.userlogin.LogInPage;
import priretro.in.userlogin.User_Profile_New;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drawer base of the main screens. Subclasses call super.onCreate and inflate their page into
 * frameLayout; the page brings its own Toolbar. The drawer holds the login entry, Home, the main
 * categories that SplashScreen saved, and the user's screens.
 * Started by itself (a notification tap after the app was closed), it opens Home and the
 * notification's page and finishes.
 */
public class MainActivity extends AppCompatActivity {
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * The drawer row of the current section, passed on as the "position" extra.
     */
    public static int position;
    /**
     * The drawer row of the screen on top: 0 is Home, -1 none. Tapping it only closes the drawer.
     */
    public static int selectedPos;
    /**
     * Set when back on Home closed the app, so a notification opens the app through MainActivity.
     */
    public static boolean isLaunch;
    /**
     * The logged-in user's id and email, or null.
     */
    public static String u_id, email;

    protected DrawerLayout mDrawerLayout;
    protected View draw;
    protected FrameLayout frameLayout;
    protected Toolbar toolbar;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected ListView mDrawerList1;
    protected TextView login;
    protected ArrayList<Cart_Model> CartList;
    /**
     * False while the page loads (HomeNew clears it while its banner loads).
     */
    protected boolean check = true;
    private SharedPreferences prefs;

    private ArrayList<String> drawerItems = new ArrayList<>();
    private ArrayList<String> catIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isLaunch = false;
        if (Cart_Product_DB.bDatabase == null) {
            Cart_Product_DB.bDatabase = openOrCreateDatabase("CARTDB", MODE_PRIVATE, null);
        }
        Cart_Product_DB.CreateAllTable();
        prefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        CartList = new ArrayList<>();
        mDrawerLayout = findViewById(R.id.drawer_layout);
        draw = findViewById(R.id.draw);
        frameLayout = findViewById(R.id.frameLayout);
        mDrawerList1 = findViewById(R.id.mDrawerList1);
        login = findViewById(R.id.login);
        // The page's Toolbar is set as the action bar later, so the toggle works through the
        // action bar that is current when it is used.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        drawerItems.add("Home");
        catIds.add("");
        ReadCategories(new DataPreference(this).getData("main_category"));
        drawerItems.addAll(Arrays.asList("My Profile", "My Wish List", "My Cart", "Media Coverage", "Book a Cab"));
        mDrawerList1.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, drawerItems));
        mDrawerList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                mDrawerLayout.closeDrawer(draw);
                if (i != selectedPos) {
                    openDrawerItem(i);
                }
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.closeDrawer(draw);
                if (login.getText().toString().equals("Login")) {
                    startActivityForResult(new Intent(MainActivity.this, LogInPage.class), 0);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                } else {
                    Logout();
                }
            }
        });
        UpdateLogin();
        RouteExtras();
    }

    /**
     * Adds the saved main categories (a JSON array of category_id and category_name) as rows 1 to n.
     */
    private void ReadCategories(String result) {
        if (result == null || result.equals("")) {
            return;
        }
        try {
            JSONArray data = new JSONArray(result);
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                drawerItems.add(c.getString("category_name"));
                catIds.add(c.getString("category_id"));
            }
        } catch (JSONException e) {
            Log.e("main_category", e.toString());
        }
    }

    private void openDrawerItem(int i) {
        Intent intent;
        if (i == 0) {
            position = 0;
            intent = new Intent(this, HomeNew.class);
        } else if (i < catIds.size()) {
            position = i;
            selectedPos = i;
            intent = new Intent(this, Sub_cat_new.class);
            intent.putExtra("catID", catIds.get(i));
            intent.putExtra("title", drawerItems.get(i));
            intent.putExtra("position", i);
        } else {
            switch (i - catIds.size()) {
                case 0:
                    if (login.getText().toString().equals("Login")) {
                        startActivityForResult(new Intent(this, LogInPage.class), 0);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        return;
                    }
                    intent = new Intent(this, User_Profile_New.class);
                    break;
                case 1:
                    intent = new Intent(this, WishList.class);
                    break;
                case 2:
                    intent = new Intent(this, MyCart.class);
                    break;
                case 3:
                    intent = new Intent(this, PriretroAds.class);
                    break;
                default:
                    intent = new Intent(this, BookCab.class);
                    break;
            }
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
    }

    /**
     * Logs out as User_Profile_New does, and forgets the user id.
     */
    private void Logout() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("email", "user_email");
        editor.putString("password", "password");
        editor.remove("id");
        editor.apply();
        Cart_Product_DB.bDatabase.delete(Cart_Product_DB.P_CART_TABLE, null, null);
        Cart_Product_DB.bDatabase.delete(Cart_Product_DB.WISHLIST_TABLE, null, null);
        UpdateLogin();
        Intent home = new Intent(this, HomeNew.class);
        startActivity(home);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * A user is logged in when an id is saved and the email is not the skip placeholder.
     */
    private void UpdateLogin() {
        String id = prefs.getString("id", null);
        String mail = prefs.getString("email", null);
        boolean in = id != null && !id.equals("") && !"user_email".equals(mail);
        u_id = in ? id : null;
        email = in ? mail : null;
        login.setText(in ? "Logout" : "Login");
    }

    /**
     * Payment_Webpage's goHome opens the user's orders; a notification's cat and slug open its page.
     */
    private void RouteExtras() {
        Intent in = getIntent();
        Intent target = null;
        if ("yes".equals(in.getStringExtra("goHome"))) {
            target = new Intent(this, WebView_All.class);
            target.putExtra("feature_url", "https://www.shop.example/myorder_webpage.php?USER_PK_ID=" + prefs.getString("id", ""));
            target.putExtra("title", in.getStringExtra("title"));
        }
        if (getClass() != MainActivity.class) {
            if (target != null) {
                startActivity(target);
            }
            return;
        }
        if ("category".equals(in.getStringExtra("cat"))) {
            target = new Intent(this, Product_List_View_All.class);
        } else if ("product".equals(in.getStringExtra("cat"))) {
            target = new Intent(this, Banner_Tester.class);
        }
        Intent home = new Intent(this, HomeNew.class);
        if (target == null) {
            startActivity(home);
        } else {
            target.putExtra("title", in.getStringExtra("title"));
            target.putExtra("cat", in.getStringExtra("cat"));
            target.putExtra("slug", in.getStringExtra("slug"));
            startActivities(new Intent[]{home, target});
        }
        finish();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UpdateLogin();
        CartList.clear();
        CartList.addAll(Arrays.asList(Cart_Product_DB.getAllCarts()));
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_settings).setVisible(false);
        Utils.setBadgeCount(this, (LayerDrawable) menu.findItem(R.id.action_cart_view).getIcon(), CartList.size());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.action_cart_view) {
            startActivity(new Intent(this, MyCart.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
            return true;
        }
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, Search_Activity.class));
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
