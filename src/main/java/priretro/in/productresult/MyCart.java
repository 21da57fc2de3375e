/*
 * Shows the shopping cart kept in a local database and lets the user change quantities, remove
 * items or move them to the wishlist, then hands the cart to a checkout web page. On start, rows
 * are read through CommonUtils.GetCartData() and the background task GetQty asks the server for
 * stock, prices and status. Its answer is kept in MyArrList, parallel to cartData by index, and
 * the +/- buttons work only once that answer matches the cart. Each change is written to the
 * database, and notifyList() then reloads cartData and recomputes the footer totals. Checkout
 * builds three JSON strings, then GetUserData fetches the profile, adds a fourth and opens
 * Payment_Webpage with all four URL-encoded in one link.
 */
package priretro.in.productresult;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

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
import priretro.in.search_productresult.Payment_Webpage;

import in.NonScrollListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart rows, stock data, totals and checkout payloads live in fields shared by the adapter, its
 * dialogs and the three background tasks.
 */
public class MyCart extends AppCompatActivity
{
    /**
     * Preferences file "MyPrefs" supplies user id, email, name and wallet credit; any missing key
     * reads as null.
     */
    SharedPreferences sharepPreferences;
    String u_id,email,uname,cradit;

    NonScrollListView cart_list;
    CartAdapter adapter;
    /**
     * Rows as last read by notifyList(); an index in this list is the adapter position used by the
     * click handlers and also the index into MyArrList.
     */
    ArrayList<Cart_Model> cartData;
    ArrayList<Wishlist_model> wishlist;
    TextView note,footerPrice,footerTotal,sheeping;
    LinearLayout no_data;
    AppCompatButton checkout;
    /**
     * Whole-rupee sums set by updateFooter(); the checkout handler copies them into url3, so they
     * reflect the cart as of the last notifyList().
     */
    int cart_gross_total, total_ship,cart_total;
    Toolbar toolbar;
    AppCompatButton Continue;
    RelativeLayout main;
    /**
     * Row picked in the remove or wishlist dialog; Add_WishList reads it after its request
     * finishes to know which row to copy and remove.
     */
    private int pos;

    /**
     * Set by the wishlist dialog: true when the product id is not found in the stored wishlist.
     */
    boolean w=false;

    /**
     * Gates the + and - buttons; GetQty clears it while loading and sets it only when its answer
     * has one entry per cart row.
     */
    private boolean flagnot=false;
    int time;

    /**
     * Created with this activity as its context; used for the connection checks before removal,
     * wishlist and checkout.
     */
    ConnectionDetector cd = new ConnectionDetector(this);

    /**
     * Server stock and price data, one map per cart row in the same order as cartData; a removal
     * must drop the same index from both lists to keep them aligned.
     */
    ArrayList<HashMap<String, String>> MyArrList ;

    /**
     * JSON text for checkout: url1 product ids, url2 items with attributes and quantities, url3
     * totals and user data, Url4 shipping and billing address.
     */
    String url1,url2,url3,Url4;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_layout);

        // The database handle is a static field on Cart_Product_DB, so it is opened once and
        // reused while the process lives.
        if (Cart_Product_DB.bDatabase == null)
        {
            Cart_Product_DB.bDatabase = this.openOrCreateDatabase("CARTDB", Context.MODE_PRIVATE, null);
        }

        sharepPreferences=getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        u_id=sharepPreferences.getString("id", null);
        email=sharepPreferences.getString("email",null);
        uname=sharepPreferences.getString("name",null);
        cradit=sharepPreferences.getString("cradit",null);

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow goes through onOptionsItemSelected, which calls onBackPressed for the same
        // transition as the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Shopping cart");

        cartData = new ArrayList<>();
        wishlist=new ArrayList<>();
        MyArrList = new ArrayList<>();

        main=(RelativeLayout)findViewById(R.id.main);
        note=(TextView)findViewById(R.id.note);
        no_data=(LinearLayout)findViewById(R.id.no_data);

        cart_list=(NonScrollListView)findViewById(R.id.cart_list);
        adapter = new CartAdapter();
        cart_list.setAdapter(adapter);
        cart_list.setFocusable(false);

        footerPrice=(TextView)findViewById(R.id.footerPrice);
        sheeping=(TextView)findViewById(R.id.sheeping);
        footerTotal=(TextView)findViewById(R.id.footerTotal);

        Continue=(AppCompatButton)findViewById(R.id.Continue);
        // Returns to the home screen and finishes this activity, so it is no longer on the back
        // stack.
        Continue.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(MyCart.this,HomeNew.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein,R.anim.fadeout);
                finish();
            }
        });

        checkout=(AppCompatButton)findViewById(R.id.checkout);
        checkout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Build the JSON payloads passed on to the checkout page
                url1="{";
                // Maps position to product id, e.g. ids 55 and 61 give {"0":"55","1":"61"}; an
                // empty cart gives {}.
                for(int i=0;i<cartData.size();i++)
                {
                    if(i==0)
                        url1=url1+"\""+String.valueOf(i)+"\""+":\""+cartData.get(i).getP_ID()+"\"";
                    else
                        url1=url1+","+"\""+String.valueOf(i)+"\""+":\""+cartData.get(i).getP_ID()+"\"";
                }
                url1=url1+"}";

                // Each item becomes "index":{"product_id":...,"atr_id":[...],"quantity":...}, and
                // the comma after an item is added only when it is not the last.
                url2="{";
                for(int i=0;i<cartData.size();i++)
                {
                    url2=url2+"\""+String.valueOf(i)+"\":{"+"\"product_id\":\""+cartData.get(i).getP_ID()+"\",\"atr_id\":[";

                    // With no size and no color the attribute array stays empty; otherwise it
                    // holds one object with the color value id under key "1" and the size value id
                    // under key "2".
                    if(cartData.get(i).getPsizevId().equals("") && cartData.get(i).getPcolorvId().equals(""))
                    {
                        url2=url2+"],";
                    }
                    else
                    {
                        if(!cartData.get(i).getPcolorvId().equals(""))
                        {
                            url2=url2+"{\"1\":\""+cartData.get(i).getPcolorvId()+"\"";
                        }
                        if(!cartData.get(i).getPsizevId().equals(""))
                        {
                            // The leading comma is needed only when a color entry already opened
                            // the object; e.g. color 7 and size 3 give [{"1":"7","2":"3"}], while
                            // size 3 alone gives [{"2":"3"}].
                            if (cartData.get(i).getPcolorvId().equals("")) {
                                url2=url2+"{\"2\":\""+cartData.get(i).getPsizevId()+"\"";
                            } else {
                                url2=url2+",\"2\":\""+cartData.get(i).getPsizevId()+"\"";
                            }
                        }
                        url2=url2+"}],";
                    }
                    if(i==cartData.size()-1)
                        url2=url2+"\"quantity\":\""+cartData.get(i).getP_qty()+"\"}";
                    else
                        url2=url2+"\"quantity\":\""+cartData.get(i).getP_qty()+"\"},";
                }
                url2=url2+"}";

                // Totals come from the last updateFooter() run and are not recomputed here;
                // credit, user id, email and name come from preferences read in onCreate, and
                // referrer defaults to an empty string.
                url3="{\"cart_gross_total\":\""+String.valueOf(cart_gross_total)+"\",";
                url3=url3+"\"cart_shipping_total\":\""+String.valueOf(total_ship)+"\",";
                url3=url3+"\"cart_total\":\""+String.valueOf(cart_total)+"\",";
                url3=url3+"\"e_wallet_unused\":\""+cradit+"\",";
                url3=url3+"\"USER_PK_ID\":\""+u_id+"\",";
                url3=url3+"\"referrer\":\""+sharepPreferences.getString("referrer","")+"\",";
                url3=url3+"\"USER_PK_EMAIL\":\""+email+"\",";
                url3=url3+"\"USER_PK_NAME\":\""+uname+"\"}";

                // The profile request starts only when cd.executenetConnection() returns true;
                // GetUserData then builds Url4 and opens the payment page.
                if(cd.executenetConnection())
                    new GetUserData().execute();
            }
        });

        // This first read only decides whether to ask the server for stock; notifyList() below
        // clears and reloads the list anyway.
        cartData.addAll(CommonUtils.GetCartData());
        // GetQty runs only for a non-empty cart, so with an empty cart flagnot stays false and the
        // empty-state view is shown.
        if(cartData.size() != 0)
            new GetQty().execute();
        notifyList();
    }

    /**
     * Reloads cartData from CommonUtils.GetCartData(), switches between the cart view and the
     * empty view, recalculates the footer and redraws the list; database changes reach the screen
     * through this call.
     */
    private void notifyList()
    {
        cartData.clear();
        cartData.addAll(CommonUtils.GetCartData());
        if(cartData.size()>0)
        {
            main.setVisibility(View.VISIBLE);
            no_data.setVisibility(View.GONE);

            if(cartData.size()>1)
                note.setText("Your shopping cart contains: "+String.valueOf(cartData.size())+" products");
            else
                note.setText("Your shopping cart contains: "+String.valueOf(cartData.size())+" product");

            // Totals are refreshed only for a non-empty cart; with an empty cart the fields keep
            // their previous values.
            updateFooter();
        }
        else
        {
            no_data.setVisibility(View.VISIBLE);
            main.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Sums each row's stored quantity price and quantity shipping, which updateList and updateData
     * keep as unit value times quantity; e.g. rows of 750 and 300 with shipping 120 and 0 show
     * 1050, 120 and a total of 1170.
     */
    private void updateFooter()
    {
        cart_gross_total=0;
        for(int i=0; i<cartData.size(); i++)
        {
            // Stored values must parse as whole numbers; Integer.valueOf throws
            // NumberFormatException on anything else, such as a decimal price.
            int priceof=Integer.valueOf(cartData.get(i).getP_qty_price());
            cart_gross_total=cart_gross_total+priceof;
        }

        total_ship=0;

        for(int i=0; i<cartData.size(); i++)
        {
            int ship=Integer.valueOf(cartData.get(i).getP_qty_ship());
            total_ship=total_ship+ship;
        }
        footerPrice.setText(String.valueOf(cart_gross_total)+" Rs.");
        // A zero shipping sum is shown as FREE instead of "0 Rs.".
        if(total_ship!=0)
            sheeping.setText(String.valueOf(total_ship)+" Rs.");
        else
            sheeping.setText("FREE");
        cart_total=cart_gross_total+total_ship;
        footerTotal.setText(String.valueOf(cart_total)+" Rs.");
    }

    /**
     * Writes a new quantity for one row: copies each field from the current row, sets qty and
     * recomputes the line totals, e.g. price 250 and shipping 40 at qty 3 store 750 and 120, then
     * saves and reloads the list.
     */
    private void updateList(int position,int qty)
    {
        // Integer multiplication of the unit values; both must be whole-number strings.
        int dis_price=(Integer.valueOf(cartData.get(position).getP_price())*qty);
        int dis_ship=(Integer.valueOf(cartData.get(position).getP_ship())*qty);

        Cart_Model model = new Cart_Model();

        model.setId(cartData.get(position).getId());
        model.setP_name(cartData.get(position).getP_name());
        model.setP_qty(qty);
        model.setP_price(cartData.get(position).getP_price());
        model.setP_del_time(cartData.get(position).getP_del_time());
        model.setP_ship(cartData.get(position).getP_ship());
        model.setP_store(cartData.get(position).getP_store());
        model.setP_image(cartData.get(position).getP_image());
        model.setP_slug(cartData.get(position).getP_slug());
        model.setP_sel_price(cartData.get(position).getP_sel_price());
        model.setP_discount(cartData.get(position).getP_discount());
        model.setP_code(cartData.get(position).getP_code());
        model.setP_ratting(cartData.get(position).getP_ratting());
        model.setP_qty_price(String.valueOf(dis_price));
        model.setP_qty_ship(String.valueOf(dis_ship));
        model.setP_ID(cartData.get(position).getP_ID());
        model.setPcolor(cartData.get(position).getPcolor());
        model.setPcolorvId(cartData.get(position).getPcolorvId());
        model.setPsize(cartData.get(position).getPsize());
        model.setPsizevId(cartData.get(position).getPsizevId());

        // The row is identified by the copied id; notifyList() then rereads the database so the
        // list shows the saved values.
        Cart_Product_DB.updateCartData(model);
        notifyList();
    }

    /**
     * Applies server values to one row while keeping its quantity: line totals become new price
     * times quantity and new shipping times quantity. Unlike updateList it does not reload;
     * GetQty's onPostExecute calls notifyList() once after all rows.
     */
    private void updateData(int position,String sel_price,String del_time,String ship,String price,String dis)
    {
        // The price argument, not sel_price, is the unit price multiplied here; GetQty passes the
        // server's product_selling_price into it and product_price into sel_price.
        int dis_price=(Integer.valueOf(price)*cartData.get(position).getP_qty());
        int dis_ship=(Integer.valueOf(ship)*cartData.get(position).getP_qty());

        Cart_Model model = new Cart_Model();
        model.setId(cartData.get(position).getId());
        model.setP_name(cartData.get(position).getP_name());
        model.setP_qty(cartData.get(position).getP_qty());
        model.setP_price(price);
        model.setP_del_time(del_time);
        model.setP_ship(ship);
        model.setP_store(cartData.get(position).getP_store());
        model.setP_image(cartData.get(position).getP_image());
        model.setP_slug(cartData.get(position).getP_slug());
        model.setP_sel_price(sel_price);
        model.setP_discount(dis);
        model.setP_code(cartData.get(position).getP_code());
        model.setP_ratting(cartData.get(position).getP_ratting());
        model.setP_qty_price(String.valueOf(dis_price));
        model.setP_qty_ship(String.valueOf(dis_ship));
        model.setP_ID(cartData.get(position).getP_ID());
        model.setPcolor(cartData.get(position).getPcolor());
        model.setPcolorvId(cartData.get(position).getPcolorvId());
        model.setPsize(cartData.get(position).getPsize());
        model.setPsizevId(cartData.get(position).getPsizevId());

        Cart_Product_DB.updateCartData(model);
    }

    /**
     * Binds each cartData row to a cart_item_new view, reusing views through the Holder tag, and
     * wires the per-row quantity, remove and wishlist buttons.
     */
    private class CartAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return cartData.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself is returned, not the Cart_Model.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            Holder holder;
            LayoutInflater inflater = (LayoutInflater)parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // A recycled view already carries its Holder in the tag, so the lookups below run only
            // when a new row view is inflated.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.cart_item_new, null);
                holder = new Holder();

                holder.p_name = (TextView) convertView.findViewById(R.id.tvCartProductName);
                holder.p_store = (TextView) convertView.findViewById(R.id.tvCartStoreTitle);
                holder.p_price = (TextView) convertView.findViewById(R.id.tvCartProductPrice);
                holder.p_ship = (TextView) convertView.findViewById(R.id.tvShipping);
                holder.p_image = (ImageView) convertView.findViewById(R.id.CartproductImage);
                holder.p_del_time = (TextView) convertView.findViewById(R.id.tvDeliveryTime);
                holder.pluse = (ImageView) convertView.findViewById(R.id.pluse);
                holder.minus = (ImageView) convertView.findViewById(R.id.minus);
                holder.tvQuantity = (TextView) convertView.findViewById(R.id.tvQuantity);
                holder.tvCartProductCode = (TextView) convertView.findViewById(R.id.tvCartProductCode);
                holder.tvCartColorSize = (TextView) convertView.findViewById(R.id.tvCartColorSize);
                holder.remove = (FrameLayout) convertView.findViewById(R.id.remove);
                holder.addTowish = (FrameLayout) convertView.findViewById(R.id.addTowish);
                holder.llDiscount=convertView.findViewById(R.id.llDiscount);
                holder.offPrice=convertView.findViewById(R.id.offPrice);
                holder.productActualPrice=convertView.findViewById(R.id.productActualPrice);

                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }

            holder.p_name.setText(cartData.get(position).getP_name());

            // Shows the quantity total, not the unit price.
            holder.p_price.setText(cartData.get(position).getP_qty_price()+ " Rs.");
            // The strike-through flag is OR-ed in on every bind; setting it again on a recycled
            // view changes nothing further.
            holder.productActualPrice.setPaintFlags(holder.productActualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // A discount of "0" hides the whole discount block; otherwise the struck-through
            // figure shows getP_sel_price and the label shows the discount percent.
            if(cartData.get(position).getP_discount().equals("0")){
                holder.llDiscount.setVisibility(View.GONE);
            }
            else {
                holder.llDiscount.setVisibility(View.VISIBLE);
                holder.productActualPrice.setText(cartData.get(position).getP_sel_price()+ " Rs.");
                holder.offPrice.setText(cartData.get(position).getP_discount() + "  % Off");
            }


            // The free-shipping test uses the unit shipping value, while the cost shown is the
            // quantity total.
            if(cartData.get(position).getP_ship().equals("0"))
                holder.p_ship.setText("Free Shipping");
            else
                holder.p_ship.setText(CommonUtils.fromHtml("Shipping cost : <b>"+cartData.get(position).getP_qty_ship()+ " Rs.<\b>"));


            holder.p_store.setText(CommonUtils.fromHtml("By Store : <b>"+cartData.get(position).getP_store()+"<\b>"));
            holder.p_del_time.setText("Deliver within "+cartData.get(position).getP_del_time()+ " Days");

            // s stays empty and the label is hidden when neither color nor size is set; the four
            // branches cover each combination of empty and non-empty color and size.
            String s="";
            if("".equals(cartData.get(position).getPcolor())&& !"".equals(cartData.get(position).getPsize()))
            {
                holder.tvCartColorSize.setVisibility(View.VISIBLE);
                s="Size : <b>"+cartData.get(position).getPsize()+"</b> ";
            }
            else if(!"".equals(cartData.get(position).getPcolor()) && "".equals(cartData.get(position).getPsize()))
            {
                holder.tvCartColorSize.setVisibility(View.VISIBLE);
                s="Color : <b>"+cartData.get(position).getPcolor()+"</b> ";
            }
            else if("".equals(cartData.get(position).getPcolor()) && "".equals(cartData.get(position).getPsize()))
            {
                holder.tvCartColorSize.setVisibility(View.GONE);
            }
            else if(!"".equals(cartData.get(position).getPcolor()) && !"".equals(cartData.get(position).getPsize()))
            {
                holder.tvCartColorSize.setVisibility(View.VISIBLE);
                s="Color : <b>"+cartData.get(position).getPcolor()+" |</b> Size : <b>"+cartData.get(position).getPsize()+"</b> ";
            }
            holder.tvCartColorSize.setText(CommonUtils.fromHtml(s));

            holder.tvCartProductCode.setText(cartData.get(position).getP_code());

            // Picasso loads the image off the main thread, scaled to 200 by 200, showing the
            // placeholder until it arrives.
            Picasso.get().load(cartData.get(position).getP_image())
                    .resize(200, 200).placeholder(R.drawable.peocessing_screen).into(holder.p_image);

            holder.tvQuantity.setText(String.valueOf(cartData.get(position).getP_qty()));

            holder.pluse.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Does nothing until GetQty has filled MyArrList for every row.
                    if (flagnot)
                    {
                        // The quantity is read from the view, not from cartData: the button's
                        // parent must be a LinearLayout whose second child is the quantity
                        // TextView.
                        LinearLayout vwParentRow = (LinearLayout) v.getParent();
                        TextView child = (TextView) vwParentRow.getChildAt(1);

                        int qty = Integer.parseInt(child.getText().toString());
                        // The increase stops when the shown quantity equals the stock from
                        // MyArrList, where a stock of 0 was stored as 1; e.g. stock 3 allows 1 to
                        // 2 to 3, then shows the toast.
                        if (qty != Integer.valueOf(MyArrList.get(position).get("product_qty")))
                        {
                            int x = qty + 1;
                            // updateList saves and reloads the list; the setText afterwards keeps
                            // this row's label in step.
                            updateList(position, x);
                            child.setText(String.valueOf(x));
                        }
                        else
                            Toast.makeText(getApplicationContext(), "Product reached at maximum quantity available in stock", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            holder.minus.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (flagnot)
                    {
                        LinearLayout vwParentRow = (LinearLayout) v.getParent();
                        TextView child = (TextView) vwParentRow.getChildAt(1);

                        int qty = Integer.parseInt(child.getText().toString());
                        // Quantity never drops below 1; removing a product goes through the remove
                        // button instead.
                        if (qty != 1)
                        {
                            int x = qty - 1;
                            updateList(position, x);
                            child.setText(String.valueOf(x));
                        }
                    }
                }
            });

            holder.remove.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Removal and the wishlist move both need cd.isConnected_done() to return
                    // true; otherwise only a toast is shown.
                    if(cd.isConnected_done())
                    {
                        // pos is stored for Add_WishList; removal itself uses the position
                        // captured by this row's listener.
                        pos=position;
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyCart.this);
                        builder.setMessage("Do you want to remove this product from your Cart..?");
                        builder.setCancelable(true);
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                time=1000;
                                // Deletes the row and, when flagnot is set, its MyArrList entry at
                                // the same index.
                                removeData(position);
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }else {
                        Toast.makeText(getApplicationContext(),"Please check Internet Connection",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.addTowish.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(cd.isConnected_done())
                    {
                        pos=position;
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyCart.this);
                        builder.setMessage("Would you like to add this product in your Wishlist..?");
                        builder.setCancelable(true);
                        builder.setPositiveButton("Add", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // The stored wishlist is reread each time, so the duplicate check
                                // sees items added earlier in this session.
                                wishlist.clear();
                                wishlist.addAll(CommonUtils.GetAllWish());
                                if (wishlist.size() != 0)
                                {
                                    // w ends false when any entry matches the product id and true
                                    // when none does; an empty wishlist counts as no match.
                                    for (int i = 0; i < wishlist.size(); i++)
                                    {
                                        if (cartData.get(position).getP_ID().equals(wishlist.get(i).getProductID()))
                                        {
                                            w = false;
                                            break;
                                        }
                                        w = true;
                                    }
                                }
                                else {
                                    w = true;
                                }
                                if (w)
                                {
                                    // Only a product not yet in the wishlist is sent to the
                                    // server; Add_WishList later removes it from the cart.
                                    new Add_WishList().execute();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Product is already in your Wishlist", Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }else {
                        Toast.makeText(getApplicationContext(),"Please check Internet Connection",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views so recycled rows skip the findViewById calls.
         */
        class Holder
        {
            TextView p_name, p_price,p_store, p_ship,p_del_time,tvQuantity
                    ,tvCartColorSize,tvCartProductCode,offPrice,productActualPrice;
            ImageView p_image,pluse,minus;
            FrameLayout addTowish,remove;
            LinearLayout llDiscount;
        }
    }

    // Fetches current stock, prices and status for the cart products
    public class GetQty extends AsyncTask<String, String, String>
    {
        ProgressDialog pDialog;
        JSONObject jsonObject;
        /**
         * Comma-joined objects without surrounding brackets, one per cart row in cartData order.
         */
        String ids="";

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Clearing the flag first keeps the +/- buttons inert while the request runs.
            flagnot=false;
            pDialog = ProgressDialog.show(MyCart.this, "", "Please wait...");

            for(int i=0;i<cartData.size();i++)
            {
                // The first row starts the text and later rows are prefixed with a comma, e.g.
                // {"productid":"55","size":"","color":"7","quantity":"2"},{"productid":"61",...}.
                if(ids.equals(""))
                    ids="{"+"\"productid\":\""+cartData.get(i).getP_ID()+"\","+"\"size\":\""+cartData.get(i).getPsizevId()+"\",\"color\":\""+cartData.get(i).getPcolorvId()+"\",\"quantity\":\""+cartData.get(i).getP_qty()+"\"}";
                else
                    ids=ids+","+"{"+"\"productid\":\""+cartData.get(i).getP_ID()+"\","+"\"size\":\""+cartData.get(i).getPsizevId()+"\",\"color\":\""+cartData.get(i).getPcolorvId()+"\",\"quantity\":\""+cartData.get(i).getP_qty()+"\"}";
            }
        }

        @Override
        protected String doInBackground(String... urlname)
        {
            String url;
            try
            {
                // The whole list goes URL-encoded in the query string of a POST; UTF-8 is always
                // supported, so the catch branch is not expected to run.
                url="https://www.shop.example/api.php?apiname=product_quantity_new&product_ids="+ URLEncoder.encode(ids,"UTF-8");
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                url=null;
            }
            Log.e("qty_url",url);

            // SyncHttpClient blocks this background thread until the handler has run, so MyArrList
            // is filled before doInBackground returns.
            SyncHttpClient client = new SyncHttpClient();
            // Sets a 60-second timeout for the request.
            client.setTimeout(60000);
            client.post(url, new TextHttpResponseHandler()
            {
                @Override
                public void onSuccess(int i, Header[] headers, String s)
                {
                    if (s != null)
                    {
                        try
                        {
                            jsonObject = new JSONObject(s);
                            JSONArray jsonArray = jsonObject.getJSONArray("product_quantity");
                            Log.e("Responce",jsonArray.toString());
                            // Each answer element becomes one map appended to MyArrList; later
                            // code matches maps to cart rows by index, so the answer is expected
                            // in the order sent.
                            for(int k=0;k<jsonArray.length();k++)
                            {
                                JSONObject jobj = jsonArray.getJSONObject(k);

                                HashMap<String, String> map = new HashMap<>();
                                map.put("product_id",jobj.getString("product_id"));
                                String qty=jobj.getString("product_qty");
                                // A stock of "0" is stored as "1", so the + check still has a
                                // positive limit; a row at quantity 1 then cannot be increased.
                                if("0".equals(qty))
                                    qty="1";
                                map.put("product_qty", qty);
                                map.put("status", jobj.getString("status"));
                                map.put("product_deli_days", jobj.getString("product_deli_days"));
                                map.put("product_shipping_charge", jobj.getString("product_shipping_charge"));
                                map.put("product_price", jobj.getString("product_price"));
                                map.put("product_selling_price",jobj.getString("product_selling_price"));
                                map.put("product_discount",jobj.getString("product_discount"));
                                MyArrList.add(map);
                            }
                        } catch (JSONException e)
                        {
                            // Parsing stops at the first malformed element, keeping only the maps
                            // added before it.
                            e.printStackTrace();
                        }
                    } else
                    {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {}
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            pDialog.dismiss();

            // A failed or short answer leaves rows without stock data: they stay as stored and +/- stay off
            if(MyArrList.size() != cartData.size())
            {
                Toast.makeText(MyCart.this, "Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            // From here each cart row has a stock entry at the same index, so the +/- buttons and
            // removeData may index MyArrList.
            flagnot=true;
            // Maps a row index to 0 when the server status is "0" and to 1 otherwise; rows mapped
            // to 1 are deleted below.
            SparseIntArray unavailable = new SparseIntArray(cartData.size());

            for(int i=0;i<MyArrList.size();i++)
            {
                if(MyArrList.get(i).get("status").equals("0"))
                    unavailable.put(i,0);
                else
                    unavailable.put(i,1);
            }

            if(cartData.size() > 0)
            {
                // Walking from the last index down lets rows be removed without shifting the
                // indexes still to visit, in cartData, MyArrList and the SparseIntArray alike.
                for(int s=cartData.size()-1;s>=0;s--)
                {
                    // Server values are written for every row, including rows deleted right after;
                    // the argument order maps product_price to sel_price and product_selling_price
                    // to the unit price.
                    updateData(s,MyArrList.get(s).get("product_price"),MyArrList.get(s).get("product_deli_days"),MyArrList.get(s).get("product_shipping_charge")
                    ,MyArrList.get(s).get("product_selling_price"),MyArrList.get(s).get("product_discount"));

                    if(unavailable.get(s)!=0)
                    {
                        Cart_Model model = new Cart_Model();
                        model.setId(cartData.get(s).getId());
                        cartData.get(s).setId(cartData.get(s).getId());
                        // Deletion is by id only; the model carries nothing else.
                        Cart_Product_DB.deleteCartData(model);
                        // All three lists drop index s together, so they stay aligned for the
                        // lower indexes still to visit.
                        cartData.remove(s);
                        MyArrList.remove(s);
                        unavailable.removeAt(s);
                    }
                }
            }
            // One reload after the loop shows the saved prices and the deletions.
            notifyList();
        }
    }

    /**
     * Adds the product at pos to the server-side wishlist for this user; on success it also stores
     * the product locally and removes it from the cart.
     */
    public class Add_WishList extends AsyncTask<String, String, String>
    {
        ProgressDialog pDialog;
        /**
         * Stays null unless the response parsed and had a "success" field.
         */
        String success;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pDialog = ProgressDialog.show(MyCart.this, "", "Please wait...");
        }

        @Override
        protected String doInBackground(String... urlname)
        {
            // pos must still point to the same row when the task starts and when it ends; the
            // wishlist dialog sets it.
            String url = "https://www.shop.example/api.php?apiname=whishlist" + "&USER_PK_ID=" + u_id + "&product_id=" + cartData.get(pos).getP_ID();

            SyncHttpClient client = new SyncHttpClient();
            // Blocks until the handler has run, so success is set before onPostExecute.
            client.post(url, new TextHttpResponseHandler()
            {
                @Override
                public void onSuccess(int i, Header[] headers, String s)
                {
                    Log.e("Response: ", "> " + s);

                    if (s != null)
                    {
                        try {
                            JSONObject js = new JSONObject(s);
                            success = js.getString("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            time=0;
            if (pDialog.isShowing())
                pDialog.dismiss();
            // Only the exact string "true" counts; a failed request, a null body or a parse error
            // all end here with success unset.
            if (!"true".equals(success))
            {
                Toast.makeText(MyCart.this, "Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(MyCart.this, "Product Added to wish list..", Toast.LENGTH_SHORT).show();
            // Copies name, prices, discount, rating, image, slug and product id into the local
            // wishlist before the row is removed, since removeData drops it from cartData.
            CommonUtils.AddtoWishList(cartData.get(pos).getP_name(), cartData.get(pos).getP_price()
                    , cartData.get(pos).getP_sel_price(), cartData.get(pos).getP_discount(), cartData.get(pos).getP_ratting()
                    , cartData.get(pos).getP_image(), cartData.get(pos).getP_slug(), cartData.get(pos).getP_ID());
            // Removes the row at pos from the database and, when flagnot is set, its stock entry.
            removeData(pos);
        }
    }

    /**
     * Deletes one cart row by its database id and reloads the list; the caller's position must
     * still index the same row in cartData.
     */
    private void removeData(int position)
    {
        Cart_Model model = new Cart_Model();
        model.setId(cartData.get(position).getId());
        cartData.get(position).setId(cartData.get(position).getId());
        Cart_Product_DB.deleteCartData(model);
        if(flagnot) // the stock list has a row for each cart row only after a good GetQty
            MyArrList.remove(position);
        notifyList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Plays the slide-out animation when leaving.
        overridePendingTransition(R.anim.stable,R.anim.slide_out_left);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads the cart each time the screen returns, such as after the payment page, and
        // reports the screen view to analytics.
        notifyList();
        MyApplication.getInstance().trackScreenView("Cart Screen");
    }

    /**
     * Loads the user's profile, builds the address payload and opens the payment page with all
     * four payloads.
     */
    private class GetUserData extends AsyncTask<String,String,String>
    {
        ProgressDialog pDialog;
        /**
         * Profile fields; if the array has several entries the last one wins, because each loop
         * pass overwrites them.
         */
        String fname, lname, uemail, uadd, upin, ucnum, ucity;
        JSONObject jsonObj;
        JSONArray category = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pDialog = ProgressDialog.show(MyCart.this, "", "Please wait...");
        }

        @Override
        protected String doInBackground(String... urlname)
        {
            // Only the user id from preferences is sent.
            String url = "https://www.shop.example/api.php?apiname=get_profile" + "&USER_PK_ID=" + u_id;
            Log.e("url: >>",url);

            SyncHttpClient client = new SyncHttpClient();
            // Blocks until the handler has run, so the profile fields are set before
            // onPostExecute.
            client.post(url, new TextHttpResponseHandler()
            {
                @Override
                public void onSuccess(int i, Header[] headers, String s)
                {
                    Log.e("Response: ", "> " + s);

                    if (s != null)
                    {
                        try {
                            jsonObj = new JSONObject(s);
                            category = jsonObj.getJSONArray("edit_profile");
                            for (int j = 0; j < category.length(); j++)
                            {
                                JSONObject jdopart = category.getJSONObject(j);
                                fname = jdopart.getString("firstname");
                                lname = jdopart.getString("lastname");
                                uemail = jdopart.getString("user_email");
                                uadd = jdopart.getString("user_address");
                                upin = jdopart.getString("user_pincode");
                                ucnum = jdopart.getString("user_contact_no");
                                ucity = jdopart.getString("user_city");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("ServiceHandler", "Couldn't get any data from the url");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            pDialog.dismiss();

            // fname stays null when the request fails or the answer has no parseable edit_profile
            // entry, and then nothing is opened.
            if (fname == null)
            {
                Toast.makeText(MyCart.this, "Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Shipping and billing use the same profile data; both states are sent empty and both
            // countries as "1".
            Url4 = "{";
            Url4=Url4+"\"shipping-username\":\""+fname+" "+lname+"\",";
            Url4=Url4+"\"shipping-address-1\":\""+uadd+"\",";
            Url4=Url4+"\"shipping-state\":\"\",";
            Url4=Url4+"\"shipping-city\":\""+ucity+"\",";
            Url4=Url4+"\"shipping-zip\":\""+upin+"\",";
            Url4=Url4+"\"shipping-mobile\":\""+ucnum+"\",";
            Url4=Url4+"\"shipping-email\":\""+uemail+"\",";
            Url4=Url4+"\"bill-username\":\""+fname+" "+lname+"\",";
            Url4=Url4+"\"bill-address-1\":\""+uadd+"\",";
            Url4=Url4+"\"bill-state\":\"\",";
            Url4=Url4+"\"bill-city\":\""+ucity+"\",";
            Url4=Url4+"\"bill-zip\":\""+upin+"\",";
            Url4=Url4+"\"bill-mobile\":\""+ucnum+"\",";
            Url4=Url4+"\"bill-email\":\""+uemail+"\",";
            Url4=Url4+"\"step\":\"2\",";
            Url4=Url4+"\"back\":\"\",";
            Url4=Url4+"\"order-submit\":\"Submit\",";
            Url4=Url4+"\"shipping-country\":\"1\",";
            Url4=Url4+"\"bill-country\":\"1\"}";

            String url5;
            try
            {
                // Each payload is URL-encoded separately into data, data1, data2 and data3 of one
                // link.
                url5="https://www.shop.example/shipping-address-webpages.php?data="+URLEncoder.encode(url1,"UTF-8")+"&data1="+URLEncoder.encode(url2,"UTF-8")
                        +"&data2="+URLEncoder.encode(url3,"UTF-8")+"&data3="+URLEncoder.encode(Url4,"UTF-8");
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                url5=null;
            }
            Log.e("u_pay",url5);

            // Payment_Webpage receives the link as the pay_url extra; this activity stays open
            // below it.
            Intent i = new Intent(MyCart.this, Payment_Webpage.class);
            i.putExtra("pay_url", url5);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
