/*
 * Shows one store's products as a scrolling list under a store header, loaded from the store API
 * one page at a time, and lets a signed-in user add or remove each product from a wish list. Half
 * a second after onCreate, GetProducts loads page 1 and the store details and creates the
 * CustomAdapter over Product_List; scrolling near the end runs GetProducts2, which appends the
 * next page to that same list. A row's wish checkbox starts Add_WishList or Delete_WishList, which
 * share pos and flagload with the adapter so the tapped row shows a spinner, and on server success
 * update the local wish table and reload WishList from it. WishList and CartList, re-read from
 * Cart_Product_DB, mark rows, block wishing products already in the cart and feed the menu badges,
 * while the scroll callbacks slide the filtering bar with the drag.
 */
package priretro.in.productresult;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import priretro.in.MainActivity;
import priretro.in.R;
import priretro.in.actionnotification.Utils;
import priretro.in.analytics.MyApplication;
import priretro.in.db.Cart_Model;
import priretro.in.db.Cart_Product_DB;
import priretro.in.db.Wishlist_model;
import priretro.in.model.CommonUtils;
import priretro.in.model.ConnectionDetector;
import priretro.in.model.WebView_All;
import priretro.in.userlogin.LogInPage;

import in.CircularProgressView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CartList, login, frameLayout, mDrawerLayout, draw and mDrawerToggle are not declared here and
 * come through MainActivity.
 */
@SuppressWarnings("ALL")
public class Product_Store_List extends MainActivity implements
		ObservableScrollViewCallbacks {
	/**
	 * Holds the success field of the latest wish add or delete reply; each wish task resets it to
	 * "" before its request.
	 */
	String success = "";
	/**
	 * User id from the "MyPrefs" preferences, null when none is stored; sent as USER_PK_ID in wish
	 * requests and read again in onResume.
	 */
	String u_id = "";
	/**
	 * Set when page 1 arrives; onResume, the wish tasks and GetProducts2 use it afterwards.
	 */
	public static CustomAdapter ca;
	/**
	 * Local copy of the wish table, refilled by GetAllWish; row check states and the wish badge
	 * count come from it.
	 */
	ArrayList<Wishlist_model> WishList;
	ConnectionDetector ct;
	/**
	 * Each TAG_ value is both the JSON key read from a product entry and the key of that product's
	 * map in Product_List.
	 */
	private static final String TAG_PRODUCT_ID = "product_id";
	private static final String TAG_PRODUCT_STOCK = "product_stock";
	private static final String TAG_PRODUCT_NAME = "product_name";
	private static final String TAG_PRODUCT_PRICE = "product_price";
	private static final String TAG_PRODUCT_SELLING_PRICE = "product_selling_price";
	private static final String TAG_PRODUCT_DISCOUNT = "product_discount";
	private static final String TAG_PRODUCT_IMAGE = "product_image";
	private static final String TAG_PRODUCT_AVG_RATE = "product_avg_rate";
	private static final String TAG_PRODUCT_SLUG = "product_slug";
	/**
	 * Set once in onCreate from CommonUtils.getRandomNumber, so every page request of this screen
	 * sends the same rnd value.
	 */
	int randome;
	String load_product = "";
	/**
	 * Filled from the reply's "store" array; if that array has several entries, the last one's
	 * values stay.
	 */
	String store_slug, store_logo, store_url, store_phone, store_address,
			store_reviews;
	/**
	 * Scroll position at which the current drag started moving the filtering bar; reset to 0 when
	 * the finger lifts.
	 */
	private int mBaseTranslationY;
	ImageView storelogo, lala_icon;
	RatingBar storeRatings;
	TextView storename;
	/**
	 * Row layout inflated by CustomAdapter; the adapter's constructor writes its argument back
	 * here.
	 */
	int layoutResourceId = R.layout.wishlist_item_list_new;
	/**
	 * Set to "L" from Lollipop on, where onBackPressed then ends with finishAfterTransition.
	 */
	String ver = "";
	TextView no_prods;
	/**
	 * True while a next page is loading and after the last page was reached; while true, scrolling
	 * starts no new request.
	 */
	boolean loadingData = false;
	LinearLayout cop, loading2;
	Button btstoreDetail, btstoreReview;
	Toolbar toolbar;

    RelativeLayout filt, filtering;
	View status_view;
	/**
	 * The products are shown in lv; gv is hidden in onCreate and only read for its scroll
	 * position.
	 */
	ObservableListView lv;
	ObservableGridView gv;

	/**
	 * Loads page 1: the store details and the first products, then builds the adapter.
	 */
	private class GetProducts extends AsyncTask<String, String, String> {

		JSONObject jsonObj;
		JSONArray category = null;
		JSONArray stde = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Both loading indicators stay visible until onPostExecute hides them.
			lala_icon.setVisibility(View.VISIBLE);
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {




			// Page 1 is fixed here; GetProducts2 uses current_page for the later pages.
			String url = "https://www.storefront.example/api.php?"
					+ "apiname=store"
					+ "&product_store=" + getIntent().getStringExtra("store_id")
					+ "&rnd="
					+ randome
					+ "&page="
					+ 1;
			Log.e("url: >>", url);
			// SyncHttpClient runs the request on this background thread and calls the handler
			// before post returns, so the fields filled in the callback are set by the time
			// doInBackground returns.
			AsyncHttpClient client = new SyncHttpClient();
			client.post(url, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					Log.e("Response: ", "> " + response);
					if (response != null) {

						try {
							jsonObj = new JSONObject(response);

							// getJSONArray throws JSONException when "store" is missing, and the
							// catch below then skips the product list too.
							stde = jsonObj.getJSONArray("store");
							for (int i = 0; i < stde.length(); i++) {
								JSONObject jOBJS = stde.getJSONObject(i);
								store_slug = jOBJS.getString("store_slug");
								store_logo = jOBJS.getString("store_logo");
								store_url = jOBJS.getString("store_url");
								store_phone = jOBJS.getString("store_phone");
								store_address = jOBJS.getString("store_address");
								store_reviews = jOBJS
										.getString("store_reviews");
							}

							// Getting JSON Array node
							category = jsonObj
									.getJSONArray("store_product_list");

							// looping through all products
							for (int i = 0; i < category.length(); i++) {

								// A product entry lacking any of the nine keys throws here;
								// products added before it stay in Product_List.
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject c = category.getJSONObject(i);
								map.put(TAG_PRODUCT_ID,
										c.getString(TAG_PRODUCT_ID));
								map.put(TAG_PRODUCT_STOCK,
										c.getString(TAG_PRODUCT_STOCK));
								map.put(TAG_PRODUCT_NAME,
										c.getString(TAG_PRODUCT_NAME));
								map.put(TAG_PRODUCT_PRICE,
										c.getString(TAG_PRODUCT_PRICE));
								map.put(TAG_PRODUCT_SELLING_PRICE,
										c.getString(TAG_PRODUCT_SELLING_PRICE));
								map.put(TAG_PRODUCT_DISCOUNT,
										c.getString(TAG_PRODUCT_DISCOUNT));
								map.put(TAG_PRODUCT_IMAGE,
										c.getString(TAG_PRODUCT_IMAGE));
								map.put(TAG_PRODUCT_AVG_RATE,
										c.getString(TAG_PRODUCT_AVG_RATE));
								map.put(TAG_PRODUCT_SLUG,
										c.getString(TAG_PRODUCT_SLUG));
								Product_List.add(map);
							}
							// count is read after the products, so a parse error leaves it "" and
							// the subtitle reads "  Products" with no number.
							count = jsonObj.getString("count");

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Log.e("ServiceHandler",
								"Couldn't get any data from the url");
					}
				}

				// A failed request changes nothing, so Product_List stays empty and onPostExecute
				// still runs.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responsestring, Throwable throwable) {

				}
			});
			// The result is success1, which the handler above does not set.
			return success1;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);


			Picasso.get().load(store_logo).placeholder(R.drawable.ic_launcher)
					.into(storelogo);
			// Only the text "false" shows the no-products label; any other result builds the
			// adapter and the product-count subtitle.
			if (result.equals("false")) {
				no_prods.setVisibility(View.VISIBLE);
			}

			else {

				// The adapter holds Product_List itself, not a copy, so pages that GetProducts2
				// appends show after notifyDataSetChanged.
				ca = new CustomAdapter(Product_Store_List.this,
						layoutResourceId, Product_List);
				lv.setAdapter(ca);
				toolbar.setSubtitle(count + "  Products");
			}

			// su is the part after the last '/', for example "a/b/abc" gives "abc". A trailing
			// slash gives an empty string. The review and detail pages are opened with it. A failed
			// page or a reply without the store array leaves store_url, and so su, null.
			if (store_url != null) {
				int CustomizedLastIndex = store_url.lastIndexOf('/') + 1;
				su = store_url.substring(CustomizedLastIndex, store_url.length());
			}

			lala_icon.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			// cop fades in once the first load ends, whatever its outcome.
			YoYo.with(Techniques.FadeIn).duration(1000).playOn(cop);
			cop.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Draws one row per product map, keeps per-position wish check states in checkBoxState and
	 * starts the wish tasks from each row's checkbox.
	 */
	public class CustomAdapter extends BaseAdapter {

		/**
		 * Row child views, found once when a row is inflated and kept as the view's tag for reuse.
		 */
		public class Holder {
			TextView title, oos, aPrice, off,price;
			ImageView mainImage,popup;
			RatingBar ratings;
			FrameLayout clickme;
			RelativeLayout Wishback;
			CheckBox wish;
			CircularProgressView loadwish;
		}

		Context context;
		/**
		 * After the constructor this is the same list object as Product_List, so position here and
		 * pos in the activity index the same products.
		 */
		ArrayList<HashMap<String, String>> product_data = new ArrayList<HashMap<String, String>>();
		private LayoutInflater inflater = null;
		/**
		 * Per-position checked flags for the wish boxes; getView itself only ever writes true, so
		 * the clear calls elsewhere are what let a box become unchecked again.
		 */
		public SparseBooleanArray checkBoxState;
		/**
		 * Set during a check event by the cart scan; true means no cart entry has the row's slug.
		 */
		boolean canAddToWish = false;

		public CustomAdapter(Context context, int layoutResourceId,
				ArrayList<HashMap<String, String>> product_data) {
			super();
			this.context = context;
			this.product_data = product_data;

			Product_Store_List.this.layoutResourceId = layoutResourceId;

			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The size is only a starting capacity; the array grows as positions are put.
			checkBoxState = new SparseBooleanArray(Product_List.size());
		}

		@Override
		public int getCount() {
			return product_data.size();
		}

		/**
		 * Returns the position itself rather than the product map.
		 */
		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final Holder holder;
			// A new row has no listener yet; a reused row's old listener is removed before
			// setChecked, since it still refers to the old position and holder and setChecked
			// would call it.
			if (view == null) {
				view = inflater.inflate(layoutResourceId, null);
				holder = new Holder();

				holder.title = (TextView) view.findViewById(R.id.productName);
				holder.oos = (TextView) view.findViewById(R.id.oos);
				holder.aPrice = (TextView) view
						.findViewById(R.id.productActualPrice);
				holder.off = (TextView) view.findViewById(R.id.offPrice);
				holder.price = (TextView) view.findViewById(R.id.productPrice);
				holder.mainImage = (ImageView) view
						.findViewById(R.id.productImage);
				holder.ratings = (RatingBar) view
						.findViewById(R.id.productRatings);
				holder.Wishback = (RelativeLayout) view
						.findViewById(R.id.Wishback);
				holder.wish = (CheckBox) view.findViewById(R.id.addToWishList);
				holder.loadwish = (CircularProgressView) view
						.findViewById(R.id.loadwish);
				holder.clickme = (FrameLayout) view
						.findViewById(R.id.root_view);
				holder.popup = (ImageView) view
						.findViewById(R.id.popupdata);

				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
				holder.wish.setOnCheckedChangeListener(null);
				holder.wish.setChecked(checkBoxState.get(position, false));
			}
			// Stock "0" marks the row out of stock and blocks wishing, "1" clears both; any other
			// value leaves the reused row's previous state.
			if ("0".equals(product_data.get(position).get(TAG_PRODUCT_STOCK))) {
				holder.oos.setVisibility(View.VISIBLE);
				holder.wish.setEnabled(false);
			} else if ("1".equals(product_data.get(position).get(
					TAG_PRODUCT_STOCK))) {
				holder.oos.setVisibility(View.GONE);
				holder.wish.setEnabled(true);
			}
			// INVISIBLE rather than GONE keeps the space of the struck-out price and the discount
			// when there is no discount.
			if ("0".equals(product_data.get(position).get(TAG_PRODUCT_DISCOUNT))) {
				holder.off.setVisibility(View.INVISIBLE);
				holder.aPrice.setVisibility(View.INVISIBLE);
			} else if (!"0".equals(product_data.get(position).get(
					TAG_PRODUCT_DISCOUNT))) {
				holder.off.setVisibility(View.VISIBLE);
				holder.aPrice.setVisibility(View.VISIBLE);

			}

			holder.popup.setVisibility(View.GONE);


			holder.Wishback.setVisibility(View.VISIBLE);


			holder.title.setText(Html.fromHtml(product_data.get(position).get(
					TAG_PRODUCT_NAME)));
			// The strike-through flag is OR-ed into the existing paint flags, so the list price
			// shows crossed out next to the selling price.
			holder.aPrice.setPaintFlags(holder.aPrice.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			holder.aPrice.setText(product_data.get(position).get(
					TAG_PRODUCT_PRICE)
					+ " Rs.");
			holder.off.setText(Html.fromHtml(product_data.get(position).get(
					TAG_PRODUCT_DISCOUNT))
					+ "% off");
			holder.price.setText(product_data.get(position).get(
					TAG_PRODUCT_SELLING_PRICE)
					+ " Rs.");
			Picasso.get().load(product_data.get(position).get(TAG_PRODUCT_IMAGE))
					.placeholder(R.drawable.tsps).into(holder.mainImage);

			// The progress layers are tinted orange, then layer 0, the background stars, gets the
			// counter text colour.
			LayerDrawable ratingstars = (LayerDrawable) holder.ratings
					.getProgressDrawable();
			ratingstars.setColorFilter(getResources().getColor(R.color.orange),
					PorterDuff.Mode.SRC_ATOP);
			ratingstars.getDrawable(0)
					.setColorFilter(
							getResources().getColor(R.color.counter_text_color),
							PorterDuff.Mode.SRC_ATOP);
			// Float.valueOf throws NumberFormatException for a rate that is not a number.
			holder.ratings.setRating(Float.valueOf(product_data.get(position)
					.get(TAG_PRODUCT_AVG_RATE)));

			// The wish table is re-read for every row drawn; a slug match sets this position's
			// state to true and the scan stops.
			GetAllWish();

			for (int p = 0; p < WishList.size(); p++) {

				if (product_data
						.get(position)
						.get(TAG_PRODUCT_SLUG)
						.equals(WishList.get(p)
								.getProductSlug())) {
					checkBoxState.put(position, true);
					break;
				}
			}
			holder.wish.setChecked(checkBoxState.get(position, false));

			// Runs for user toggles and also for the setChecked calls made inside it.
			holder.wish
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
											  boolean isChecked) {
							// The login item's text decides: "Login" resets the box and opens the
							// login screen with request code 0, "Logout" goes on to the wish
							// request, and any other text does nothing.
							if (login.getText().toString().equals("Login")) {
								holder.wish.setChecked(false);
								Intent i = new Intent(Product_Store_List.this,
										LogInPage.class);
								startActivityForResult(i, 0);
								overridePendingTransition(R.anim.fadein,
										R.anim.fadeout);
							} else if (login.getText().toString()
									.equals("Logout")) {
								// While a wish task runs, a new toggle is undone by restoring the
								// stored state. pos is saved here so the task's onPostExecute
								// reads this row from Product_List.
								if (flagload == false) {
									pos = position;
									if (isChecked) {
										// A product whose slug is in the cart can't be wished: the
										// box is reset and the scan stops. Example: cart slugs a,
										// b and row slug b give false at i = 1; row slug c runs to
										// the end with true.
										if (CartList.size() != 0) {
											for (int i = 0; i < CartList.size(); i++) {
												if (product_data
														.get(position)
														.get(TAG_PRODUCT_SLUG)
														.equals(CartList.get(i)
																.getP_slug())) {
													holder.wish
															.setChecked(false);
													Toast.makeText(
															getApplicationContext(),
															"Product is already in cart",
															2000).show();
													canAddToWish = false;
													break;
												} else {
													canAddToWish = true;
												}
											}
										} else {
											canAddToWish = true;
										}
										if (canAddToWish) {
											// Offline, the box goes back to its previous state and
											// no request starts; the stored state changes only
											// when a request starts.
											if (ct.isConnected_done()) {
												checkBoxState.put(position,
														isChecked);
												new Add_WishList().execute(product_data
														.get(position).get(
																TAG_PRODUCT_ID));
											} else {
												holder.wish.setChecked(false);
												Toast.makeText(
														getApplicationContext(),
														"Please check Internet Connection",
														2000).show();
											}
										}
									} else {
										if (ct.isConnected_done()) {
											YoYo.with(Techniques.RubberBand)
													.duration(550)
													.playOn(holder.wish);

											checkBoxState.put(position,
													isChecked);
											new Delete_WishList()
													.execute(product_data
															.get(position).get(
																	TAG_PRODUCT_ID));
										} else {
											holder.wish.setChecked(true);
											Toast.makeText(
													getApplicationContext(),
													"Please check Internet Connection",
													2000).show();
										}
									}
									// Wish list and badge are reloaded at once; the wish tasks
									// reload them again when they finish.
									GetAllWish();
									invalidateOptionsMenu();
								} else {
									holder.wish.setChecked(checkBoxState.get(
											position, false));
								}
							}
						}
					});
			// While a wish task runs, any row with the same slug as Product_List at pos shows the
			// spinner in place of its checkbox; in every other case the checkbox shows.
			if (flagload) {

				if (Product_List
						.get(pos)
						.get(TAG_PRODUCT_SLUG)
						.equals(product_data
								.get(position)
								.get(TAG_PRODUCT_SLUG))) {
					holder.wish.setVisibility(View.GONE);
					holder.loadwish.setVisibility(View.VISIBLE);
				} else if (!Product_List
						.get(pos)
						.get(TAG_PRODUCT_SLUG)
						.equals(product_data
								.get(position)
								.get(TAG_PRODUCT_SLUG))) {
					holder.wish.setVisibility(View.VISIBLE);
					holder.loadwish.setVisibility(View.GONE);
				}
			} else if (Product_List.get(pos).get(TAG_PRODUCT_SLUG)
					.equals(product_data.get(position).get(TAG_PRODUCT_SLUG))) {

				holder.wish.setVisibility(View.VISIBLE);
				holder.loadwish.setVisibility(View.GONE);
			} else if (!Product_List.get(pos).get(TAG_PRODUCT_SLUG)
					.equals(product_data.get(position).get(TAG_PRODUCT_SLUG))) {
				holder.wish.setVisibility(View.VISIBLE);
				holder.loadwish.setVisibility(View.GONE);
			}
			// A tap on the row opens ProductDetailsNew with the row's product fields as extras.
			holder.clickme.setOnClickListener(new View.OnClickListener() {



				@Override
				public void onClick(View view) {

					Intent i = new Intent(Product_Store_List.this,
							ProductDetailsNew.class);
					i.putExtra("f_image",
							product_data.get(position).get(
									TAG_PRODUCT_IMAGE));
					i.putExtra("p_slug_id",
							product_data.get(position).get(
									TAG_PRODUCT_SLUG));
					i.putExtra("p_name",
							product_data.get(position).get(
									TAG_PRODUCT_NAME));
					i.putExtra("p_price",
							product_data.get(position).get(
									TAG_PRODUCT_PRICE));
					i.putExtra("p_s_price",
							product_data.get(position).get(
									TAG_PRODUCT_SELLING_PRICE));
					i.putExtra("p_discount",
							product_data.get(position).get(
									TAG_PRODUCT_DISCOUNT));
					i.putExtra("p_rate",
							product_data.get(position).get(
									TAG_PRODUCT_AVG_RATE));
					i.putExtra("p_id",
							product_data.get(position).get(
									TAG_PRODUCT_ID));

					Product_Store_List.this.startActivity(i);
					overridePendingTransition(R.anim.up_from_bottom,
							R.anim.stable);
				}
			});
			holder.wish.setTag(position);

			return view;
		}

	}

	/**
	 * Position of the row whose wish box was last toggled; the wish tasks read Product_List at
	 * this index when they finish. Starts at 0.
	 */
	int pos;
	CircularProgressView loading;
	/**
	 * Product_List holds every loaded product in order; Product_List2 holds only the latest extra
	 * page before it is appended.
	 */
	ArrayList<HashMap<String, String>> Product_List, Product_List2;
	/**
	 * Last page requested; page 1 comes from GetProducts, later pages from GetProducts2.
	 */
	int current_page = 1;
	String success1 = "";
	/**
	 * Total product count from the page-1 reply, shown in the toolbar subtitle.
	 */
	String count = "";

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen's layout goes into the inherited frameLayout rather than replacing the whole
		// content view.
		getLayoutInflater().inflate(R.layout.viewall,
				frameLayout);
		// permitAll turns off StrictMode's checks for this thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		SharedPreferences sha = getSharedPreferences("MyPrefs",
				MODE_PRIVATE);
		u_id = sha.getString("id", null);
		ct = new ConnectionDetector(getApplicationContext());

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		mDrawerToggle.setDrawerIndicatorEnabled(false);

		String title = getIntent().getStringExtra("store_name");
		getSupportActionBar().setTitle(title);

		status_view = findViewById(R.id.status_view);

		lala_icon = (ImageView) findViewById(R.id.lala_icon);
		loading = (CircularProgressView) findViewById(R.id.loading);
		no_prods = (TextView) findViewById(R.id.no_prods);

		// The platform status_bar_height dimension sizes status_view; if it is not found, result
		// stays 0.
		int resId = getResources().getIdentifier("status_bar_height", "dimen",
				"android");
		int result = 0;
		if (resId > 0) {
			result = getResources().getDimensionPixelSize(resId);
		}
		// The test holds only below Lollipop; there status_view is hidden and ver stays "",
		// otherwise status_view takes the status bar height.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			status_view.setVisibility(View.INVISIBLE);
		} else {
			status_view.getLayoutParams().height = result;
			status_view.setVisibility(View.VISIBLE);
			ver = "L";
		}

		MainActivity.selectedPos = -1;
		WishList = new ArrayList<>();

		Product_List = new ArrayList<HashMap<String, String>>();

		filtering = (RelativeLayout) findViewById(R.id.filtering);
		cop = (LinearLayout) findViewById(R.id.c_op);
		btstoreDetail = (Button) findViewById(R.id.btstoreDetail);
		btstoreReview = (Button) findViewById(R.id.btstoreReview);


		filt = (RelativeLayout) findViewById(R.id.filt);


		filt.setVisibility(View.GONE);

		// Rows animate in from the bottom, each starting half an animation length after the
		// previous one.
		LayoutAnimationController controller = new LayoutAnimationController(
				AnimationUtils.loadAnimation(this, R.anim.up_from_bottom), 0.5f);
		final float scale = getResources().getDisplayMetrics().density;

		gv = (ObservableGridView) findViewById(R.id.gvViewAll);
		gv.setVisibility(View.GONE);

		lv = (ObservableListView) findViewById(R.id.lvViewAll);
		lv.setScrollViewCallbacks(this);
		lv.setVisibility(View.VISIBLE);
		lv.setLayoutAnimation(controller);
		// dp to px with rounding: at density 2.0, 59 dp gives 118.5, truncated to 118 px, and 53
		// dp gives 106 px.
		lv.setPadding(0, (int) (59.0f * scale + 0.5f), 0,
				(int) (53.0f * scale + 0.5f));

		final View header = getLayoutInflater().inflate(
                R.layout.store_header, null, false);
		// The header and footer count in the list's getCount, which the scroll listener compares
		// against.
		lv.addHeaderView(header);
		final View footer = getLayoutInflater().inflate(R.layout.load_footer,
				null);
		lv.addFooterView(footer);

		// loading2 is the footer's spinner, shown while GetProducts2 runs.
		loading2 = (LinearLayout) footer.findViewById(R.id.loading);

		storelogo = (ImageView) findViewById(R.id.storelogo);
		storename = (TextView) findViewById(R.id.storename);
		
		
		// The store name goes through Html.fromHtml with the bold tags, so any markup inside the
		// name is parsed too.
		String texts="Welcome to "+"<b>"+getIntent().getStringExtra("store_name")+"</b>";
		storename.setText(Html.fromHtml(texts));


		storeRatings = (RatingBar) findViewById(R.id.storeRatings);
		LayerDrawable ratingstars = (LayerDrawable) storeRatings
				.getProgressDrawable();
		ratingstars.setColorFilter(getResources().getColor(R.color.orange),
				PorterDuff.Mode.SRC_ATOP);
		ratingstars.getDrawable(0).setColorFilter(
				getResources().getColor(R.color.counter_text_color),
				PorterDuff.Mode.SRC_ATOP);
		// Float.valueOf throws when the "st_rate" extra is missing or not a number.
		storeRatings.setRating(Float.valueOf(getIntent().getStringExtra(
				"st_rate")));

		// Both buttons open WebView_All with su appended; before page 1 has set su, the
		// concatenation yields the text "null".
		btstoreReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Product_Store_List.this, WebView_All.class);
				i.putExtra(
						"feature_url",
						"https://www.storefront.example/store_review_webpage.php?store_url="
								+ su);
				i.putExtra("title", "Store Review");
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);

			}
		});

		btstoreDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Product_Store_List.this, WebView_All.class);
				i.putExtra(
						"feature_url",
						"https://www.storefront.example/store_detail_webpage.php?store_url="
								+ su);
				i.putExtra("title", "Store Detail");
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);

			}
		});

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// load the next page once the list stops near its end
				int count = view.getCount();
				// getCount includes the header and footer: with 20 products it is 22, so the next
				// page starts once the last visible position reaches 16. loadingData stops a
				// second request while one runs or after the last page.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() >= count - 6
							&& loadingData == false) {
						// Offline, getP2 is registered for connectivity changes and loads the page
						// when a change finds the network up.
						if (ct.isConnected_done()) {
							new GetProducts2().execute();
						} else {
							registerReceiver(getP2, new IntentFilter(
									ConnectivityManager.CONNECTIVITY_ACTION));
						}

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		randome = CommonUtils.getRandomNumber();

		// The first load waits 500 ms after onCreate.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (ct.isConnected_done()) {
					new GetProducts().execute(load_product);
				}

				else {
					// Offline, the screen is replaced by the no-connection layout; a connectivity
					// change with the network up, or the retry button, restarts the activity with
					// the same intent, so store_id and store_name are kept.
					registerReceiver(mConnReceiver, new IntentFilter(
							ConnectivityManager.CONNECTIVITY_ACTION));
					setContentView(R.layout.no_connection_layout);
					Button retry = (Button) findViewById(R.id.retry);
					retry.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							finish();
							startActivity(getIntent());

							overridePendingTransition(R.anim.fadein,
									R.anim.fadeout);
						}
					});
				}
			}
		}, 500);
		// Local wish and cart lists are loaded before the first page arrives, so the first rows
		// drawn and the menu badges use them.
		GetAllWish();
		GetCartData();
	}

	/**
	 * Replaces CartList with fresh Cart_Model copies of every cart row from Cart_Product_DB, field
	 * by field; the cart check in the row listener and the cart badge read it.
	 */
	private void GetCartData() {
		CartList.clear();
		Cart_Model wq[] = Cart_Product_DB.getAllCarts();
		for (int i = 0; i < wq.length; i++) {

			Cart_Model tempWish = new Cart_Model();
			tempWish.setId(wq[i].getId());
			tempWish.setP_name(wq[i].getP_name());
			tempWish.setP_qty(wq[i].getP_qty());
			tempWish.setP_price(wq[i].getP_price());
			tempWish.setP_del_time(wq[i].getP_del_time());
			tempWish.setP_ship(wq[i].getP_ship());
			tempWish.setP_store(wq[i].getP_store());
			tempWish.setP_image(wq[i].getP_image());
			tempWish.setP_slug(wq[i].getP_slug());
			tempWish.setP_sel_price(wq[i].getP_sel_price());
			tempWish.setP_discount(wq[i].getP_discount());
			tempWish.setP_code(wq[i].getP_code());
			tempWish.setP_ratting(wq[i].getP_ratting());
			tempWish.setP_qty_price(wq[i].getP_qty_price());
			tempWish.setP_qty_ship(wq[i].getP_qty_ship());
			tempWish.setP_ID(wq[i].getP_ID());

			tempWish.setPcolor(wq[i].getPcolor());
			tempWish.setPcolorvId(wq[i].getPcolorvId());
			tempWish.setPsize(wq[i].getPsize());
			tempWish.setPsizevId(wq[i].getPsizevId());
			CartList.add(tempWish);
		}
	}

	/**
	 * Replaces WishList with copies of every wish row from Cart_Product_DB, so each caller sees
	 * the table as it is at that call.
	 */
	private void GetAllWish() {
		WishList.clear();
		Wishlist_model wq[] = Cart_Product_DB.getWishItems();
		for (int i = 0; i < wq.length; i++) {

			Wishlist_model tempWish = new Wishlist_model();
			tempWish.setID(wq[i].getID());
			tempWish.setProductName(wq[i].getProductName());
			tempWish.setProductPrice(wq[i].getProductPrice());
			tempWish.setProductAvgRates(wq[i].getProductAvgRates());
			tempWish.setProductDiscount(wq[i].getProductDiscount());
			tempWish.setProductImage(wq[i].getProductImage());
			tempWish.setProductSellingPrice(wq[i].getProductSellingPrice());
			tempWish.setProductSlug(wq[i].getProductSlug());
			tempWish.setProductID(wq[i].getProductID());
			WishList.add(tempWish);
		}
	}

	@Override
	protected void onResume() {
		MyApplication.getInstance().trackScreenView("Store Listing Screen");
		// The user may have logged in from this screen, so the id is read again.
		u_id = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("id", null);
		// Cleared check states let getView mark rows again from the reloaded wish table, so
		// changes made on other screens show up.
		GetAllWish();
		if (Product_List.size() > 0) {
			ca.checkBoxState.clear();
			ca.notifyDataSetChanged();
		}
		invalidateOptionsMenu();

		// The static handle is opened with write-ahead logging when it is null.
		if (Cart_Product_DB.bDatabase == null) {
			Cart_Product_DB.bDatabase = openOrCreateDatabase(
					"CARTDB", Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null);
		}
		// Both receivers listen for the same broadcast action while the screen is in front;
		// onPause unregisters both.
		IntentFilter intentFilter = new IntentFilter(
				"priretro.in.search_productresult.New_Best_Products");
		registerReceiver(mConnReceiver, intentFilter);
		registerReceiver(getP2, intentFilter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; onResume registers both, so the pair matches.
		unregisterReceiver(mConnReceiver);
		unregisterReceiver(getP2);
		super.onPause();
	}

	String su;

	

	/**
	 * On any broadcast it gets, restarts the activity with its intent when the network is up, or
	 * shows "Not Connected".
	 */
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (ct.isConnected_done()) {
				finish();
				startActivity(getIntent());
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			} else {
				Toast.makeText(getApplicationContext(), "Not Connected",
						Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Loads the next page when a broadcast arrives and the network is up.
	 */
	private BroadcastReceiver getP2 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (ct.isConnected_done()) {
				new GetProducts2().execute();
			} else {
				Toast.makeText(getApplicationContext(),
						"Please check Internet Connection", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The wish list entry is added in code with id 143, which onOptionsItemSelected checks;
		// both badges show the current list sizes, and invalidateOptionsMenu calls elsewhere
		// rebuild the menu to refresh them.
		getMenuInflater().inflate(R.menu.main, menu);

		menu.add(0, 143, 130, "Wish List")
				.setIcon(R.drawable.wish_notifications)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem it = menu.findItem(R.id.action_search);
		it.setVisible(true);
		MenuItem it2 = menu.findItem(R.id.action_settings);
		it2.setVisible(false);
		LayerDrawable icon = (LayerDrawable) menu
				.findItem(R.id.action_cart_view).getIcon();
		Utils.setBadgeCount(this, icon, CartList.size());
		LayerDrawable icon2 = (LayerDrawable) menu.findItem(143).getIcon();
		Utils.setBadgeCount(this, icon2, WishList.size());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		final int id = item.getItemId();
		{
			// Home goes through onBackPressed, so the drawer check and exit animation apply.
			if (id == android.R.id.home) {
				onBackPressed();
			}

		}
		// Opens the wish list screen with request code 14; the superclass still gets every item
		// after this.
		if (id == 143) {
			Intent dqs = new Intent(
					Product_Store_List.this,
					WishList.class);
			startActivityForResult(dqs, 14);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// An open drawer is closed first; only a second back leaves the screen.
		if (mDrawerLayout.isDrawerOpen(draw)) {
			mDrawerLayout.closeDrawer(draw);
		} else {
			{
				if (ver.equals("L")) {
					finishAfterTransition();
				} else {
					finish();
				}

				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		}

	}

	/**
	 * Loads the next page and appends it to Product_List; loadingData stays true while it runs.
	 */
	private class GetProducts2 extends AsyncTask<Void, Void, Void> {
		JSONArray category = null;
		boolean failed = false;

		@Override
		protected void onPreExecute() {
			loadingData = true;

			loading2.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The counter advances before the request, so pages go 2, 3, 4 in turn. If the request
			// fails, onPostExecute puts it back, so the next scroll asks for the same page again.
			current_page = current_page + 1;
			String url = "https://www.storefront.example/api.php?"
					+ "apiname=store"
					+ "&product_store=" + getIntent().getStringExtra("store_id")
					+ "&rnd="
					+ randome
					+ "&page="
					+ current_page;
			// A fresh list per run, so onPostExecute sees only this page.
			Product_List2 = new ArrayList<HashMap<String, String>>();
			Log.e("Urls", url);

			AsyncHttpClient client = new SyncHttpClient();
			client.post(url, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					Log.e("Response: ", "> " + response);
					if (response != null) {

						try {
							JSONObject jsonObj = new JSONObject(response);

							category = jsonObj
									.getJSONArray("store_product_list");
							// A parse error keeps the entries read so far and does not set failed,
							// so onPostExecute treats a short or empty result as the last page.
							for (int i = 0; i < category.length(); i++) {

								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject c = category.getJSONObject(i);
								map.put(TAG_PRODUCT_ID,
										c.getString(TAG_PRODUCT_ID));
								map.put(TAG_PRODUCT_STOCK,
										c.getString(TAG_PRODUCT_STOCK));
								map.put(TAG_PRODUCT_NAME,
										c.getString(TAG_PRODUCT_NAME));
								map.put(TAG_PRODUCT_PRICE,
										c.getString(TAG_PRODUCT_PRICE));
								map.put(TAG_PRODUCT_SELLING_PRICE,
										c.getString(TAG_PRODUCT_SELLING_PRICE));
								map.put(TAG_PRODUCT_DISCOUNT,
										c.getString(TAG_PRODUCT_DISCOUNT));
								map.put(TAG_PRODUCT_IMAGE,
										c.getString(TAG_PRODUCT_IMAGE));
								map.put(TAG_PRODUCT_AVG_RATE,
										c.getString(TAG_PRODUCT_AVG_RATE));
								map.put(TAG_PRODUCT_SLUG,
										c.getString(TAG_PRODUCT_SLUG));
								Product_List2.add(map);

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Log.e("ServiceHandler",
								"Couldn't get any data from the url");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responsestring, Throwable throwable) {
					failed = true;
				}
			});

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A failed request does not end paging: the page is asked for again on the next scroll.
			if (failed) {
				current_page = current_page - 1;
				loadingData = false;
				loading2.setVisibility(View.INVISIBLE);
				return;
			}

			// An empty page ends paging: loadingData stays true and the footer is gone.
			if (Product_List2.size() > 0) {
				loading2.setVisibility(View.INVISIBLE);
				Product_List.addAll(Product_List2);

				ca.notifyDataSetChanged();

				loadingData = false;
			} else {
				loadingData = true;
				loading2.setVisibility(View.GONE);
			}
			// Fewer than 10 products also ends paging after they are appended. Example: a page of
			// 7 is shown and no further page is asked for; a page of exactly 10 keeps paging on.
			if (Product_List2.size() < 10) {
				loadingData = true;
				loading2.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * For a wish request that the server did not confirm: the local wish list stays, and the rows
	 * are drawn again from it.
	 */
	private void keepWishList() {
		// getView never sets a stored state back to false, so clearing is what lets a box the user
		// toggled return to the wish table's state.
		ca.checkBoxState.clear();
		ca.notifyDataSetChanged();
		Toast.makeText(this, "Please try again.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Removes one product from the user's server wish list and, on success, removes the local
	 * copies for the row at pos.
	 */
	public class Delete_WishList extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// flagload makes the row at pos show the spinner and blocks further wish toggles until
			// onPostExecute.
			flagload = true;
			ca.notifyDataSetChanged();
		}

		@Override
		protected String doInBackground(String... args) {
			String product_id = args[0];

			// USER_PK_ID is u_id as read from preferences; args[0] is the product id.
			String url = "https://www.storefront.example/api.php?"
					+ "apiname=whishlist_delete" + "&USER_PK_ID="
					+ u_id
					+ "&product_id="
					+ product_id;
			success = "";
			AsyncHttpClient client = new SyncHttpClient();
			client.post(url, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					Log.e("Response: ", "> " + response);
					if (response != null) {

						try {
							JSONObject jsonObj = new JSONObject(response);
							success = jsonObj.getString("success");

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Log.e("ServiceHandler",
								"Couldn't get any data from the url");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responsestring, Throwable throwable) {

				}
			});
			// success is reset before the request, so a failed request or a reply without a
			// success field leaves it "".
			return success;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// flagload is cleared before either outcome, so redrawn rows show their checkboxes
			// again.
			flagload = false;
			// Unless the server removed it, the local wish list stays and the rows are drawn again
			// from it.
			if (!"true".equals(result)) {
				keepWishList();
				return;
			}
			ca.notifyDataSetChanged();
			Toast.makeText(Product_Store_List.this,
					"Product Removed from wish list..", Toast.LENGTH_SHORT)
					.show();

			// pos is read now, so it must still be the toggled row; the row listener blocks other
			// toggles while flagload is set.
			RemoovetoWishList(
					Product_List.get(pos).get(
							TAG_PRODUCT_SLUG),
					pos);
			GetAllWish();
			invalidateOptionsMenu();
		}

	}

	/**
	 * Deletes every local wish entry whose slug matches, then rebuilds WishList and the check
	 * states; the row at pos is marked again only if a matching entry still remains. The pos
	 * parameter hides the field of the same name.
	 */
	private void RemoovetoWishList(String slug, int pos) {
		for (int i = 0; i < WishList.size(); i++) {
			if (slug.equals(WishList.get(i).getProductSlug())) {

				// The delete is made through a fresh model carrying only the entry's ID.
				Wishlist_model w = new Wishlist_model();
				w.setID(WishList.get(i).getID());
				WishList.get(i).setID(WishList.get(i).getID());
				Cart_Product_DB.deletewishlistData(w);

			}
		}
		// All check states are cleared, not only this row's, so the next draw marks rows from the
		// table again.
		ca.checkBoxState.clear();

		GetAllWish();
		for (int i = 0; i < WishList.size(); i++) {
			if (Product_List.get(pos).get(TAG_PRODUCT_SLUG)
					.equals(WishList.get(i).getProductSlug())) {
				ca.checkBoxState.put(pos, true);
				break;
			}

		}
	}

	/**
	 * Adds one product to the user's server wish list, then, once the server has added it, stores
	 * a local copy taken from the row at pos.
	 */
	public class Add_WishList extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// As in Delete_WishList, the row at pos switches to its spinner while the request
			// runs.
			flagload = true;
			ca.notifyDataSetChanged();
		}

		@Override
		protected String doInBackground(String... args) {
			String product_id = args[0];

			// The add request uses the whishlist API name with the same parameters as the delete.
			String url = "https://www.storefront.example/api.php?"
					+ "apiname=whishlist" + "&USER_PK_ID="
					+ u_id + "&product_id="
					+ product_id;
			success = "";
			AsyncHttpClient client = new SyncHttpClient();
			client.post(url, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					Log.e("Response: ", "> " + response);
					if (response != null) {

						try {
							JSONObject jsonObj = new JSONObject(response);
							success = jsonObj.getString("success");

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Log.e("ServiceHandler",
								"Couldn't get any data from the url");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responsestring, Throwable throwable) {

				}
			});
			return success;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			flagload = false;
			// Unless the server added it, the local wish list stays and the rows are drawn again
			// from it.
			if (!"true".equals(result)) {
				keepWishList();
				return;
			}
			ca.notifyDataSetChanged();
			Toast.makeText(Product_Store_List.this,
					"Product Added to wish list..", Toast.LENGTH_SHORT).show();

			// The local entry is built from the row's map at pos: name, selling price, list price,
			// discount, rate, image, slug and id, in that argument order.
			CommonUtils.AddtoWishList(Product_List.get(pos)
					.get(TAG_PRODUCT_NAME), Product_List.get(pos).get(
					TAG_PRODUCT_SELLING_PRICE), Product_List.get(pos).get(
					TAG_PRODUCT_PRICE),
					Product_List.get(pos).get(TAG_PRODUCT_DISCOUNT),
					Product_List.get(pos).get(TAG_PRODUCT_AVG_RATE),
					Product_List.get(pos).get(TAG_PRODUCT_IMAGE),
					Product_List.get(pos).get(TAG_PRODUCT_SLUG),
					Product_List.get(pos).get(TAG_PRODUCT_ID));
			GetAllWish();
			invalidateOptionsMenu();
		}

	}

	/**
	 * True while a wish add or delete request runs; set in their onPreExecute and cleared in their
	 * onPostExecute.
	 */
	boolean flagload = false;

	/**
	 * While dragging, moves filtering up with the scroll, clamped between fully shown (0) and
	 * fully hidden (minus its height). Example: height 120 and base 0: scrollY 50 gives -50,
	 * scrollY 200 gives -120.
	 */
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {
		if (dragging) {
			int toolbarHeight = filtering.getHeight();
			// At the first event of a drag the base moves to the current scroll only when the bar
			// is not already fully hidden.
			if (firstScroll) {
				float currentHeaderTranslationY = ViewHelper
						.getTranslationY(filtering);
				if (-toolbarHeight < currentHeaderTranslationY) {
					mBaseTranslationY = scrollY;
				}
			}
			float headerTranslationY = ScrollUtils.getFloat(
					-(scrollY - mBaseTranslationY), -toolbarHeight, 0);
			// A running show or hide animation is cancelled, so it does not move the bar away from
			// the drag position.
			ViewPropertyAnimator.animate(filtering).cancel();

			ViewHelper.setTranslationY(filtering, headerTranslationY);

		}

	}

	@Override
	public void onDownMotionEvent() {

	}

	/**
	 * On release, a downward scroll shows the bar and an upward one hides it once past half its
	 * height. Example: height 120 hides at scroll 80 and shows at 40; exactly 60 leaves it where
	 * it is. Any other state shows a bar left part way.
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		// Reset so the next drag picks a new base.
		mBaseTranslationY = 0;

		if (scrollState == ScrollState.DOWN) {
			showToolbar();
		} else if (scrollState == ScrollState.UP) {
			float toolbarHeight = filtering.getHeight();
			float currentScrollY = 0;
			// The scroll position comes from whichever of lv and gv is visible; onCreate makes lv
			// the visible one.
			if (lv.getVisibility() == View.VISIBLE) {
				currentScrollY = lv.getCurrentScrollY();
			} else if (gv.getVisibility() == View.VISIBLE) {
				currentScrollY = gv.getCurrentScrollY();
			}
			if (toolbarHeight / 2 < currentScrollY) {
				hideToolbar();
			} else if (toolbarHeight / 2 > currentScrollY) {
				showToolbar();
			}
		} else {
			if (!toolbarIsShown() && !toolbarIsHidden()) {

				showToolbar();
			}
		}
	}

	/**
	 * Fully shown means translation 0; fully hidden means minus the bar's height.
	 */
	private boolean toolbarIsShown() {
		return ViewHelper.getTranslationY(filtering) == 0;
	}

	private boolean toolbarIsHidden() {
		return ViewHelper.getTranslationY(filtering) == -filtering.getHeight();
	}

	/**
	 * Animates filtering back to translation 0 over 200 ms, cancelling any running animation
	 * first.
	 */
	private void showToolbar() {
		float headerTranslationY = ViewHelper.getTranslationY(filtering);
		if (headerTranslationY != toolbar.getHeight()) {
			ViewPropertyAnimator.animate(filtering).cancel();
			ViewPropertyAnimator.animate(filtering).translationY(0)
					.setDuration(200).start();
		}
	}

	/**
	 * Slides filtering up by its own height over 200 ms, unless it is already there.
	 */
	private void hideToolbar() {
		float headerTranslationY = ViewHelper.getTranslationY(filtering);
		int toolbarHeight = filtering.getHeight();
		if (headerTranslationY != -toolbarHeight) {
			ViewPropertyAnimator.animate(filtering).cancel();
			ViewPropertyAnimator.animate(filtering)
					.translationY(-toolbarHeight).setDuration(200).start();
		}
	}
}
