/*
 * Lets the user pick a price range for a product filter and hands it back to the calling screen as
 * a result. The starting selection and the allowed bounds arrive as intent extras, seed two text
 * fields and a range bar, and are kept in fields that the listeners share. Dragging the bar copies
 * the pin values into the fields. Pressing Done on either keyboard, or the Done menu action, reads
 * the fields, clamps both values into the bounds and moves the pins. Only the menu action returns
 * the range, with result code 2, and closes the screen, and only when the lower value does not
 * exceed the upper one.
 */
package priretro.in.productresult;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appyvet.materialrangebar.RangeBar;

import priretro.in.R;
import priretro.in.db.Cart_Product_DB;

public class Price_Filter extends AppCompatActivity{

    /**
     * Current selection passed in by the caller; if both stay 0 there is no prior selection, and
     * the fields and bar are not seeded.
     */
    float pmin=0,pmax=0;
    /**
     * Allowed bounds of the range, kept as strings and parsed again on each use; they stay "0"
     * when their extra is empty.
     */
    String min_price="0",max_price="0";
    EditText etMin, etMax;
    ProgressBar loading;
    RangeBar seek;
    /**
     * Text of the two fields, captured each time a range is applied, with an empty field read as
     * "0".
     */
    String min,max;
    Toolbar toolbar;
    /**
     * Clamped pin values last applied to the bar; the upper one is raised to the lower one when
     * the two cross.
     */
    float leftPinPrice =0,rightPinPrice=0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same fade transition as the Done exit in onOptionsItemSelected.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.price_filtering);
        // Opens the cart database only if the static handle is still null, so a handle opened by
        // another screen is reused.
        if (Cart_Product_DB.bDatabase == null)
            Cart_Product_DB.bDatabase = openOrCreateDatabase("CARTDB", MODE_PRIVATE, null);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Setting toolbar as the ActionBar with setSupportActionBar() call
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Filter by Price");

        // Each of the four extras is compared with equals, so the caller must supply all of them;
        // an empty string keeps the default of 0.
        if(!getIntent().getStringExtra("pmin").equals(""))
        {
            pmin=Float.valueOf(getIntent().getStringExtra("pmin"));
        }

        if(!getIntent().getStringExtra("pmax").equals(""))
        {
            pmax=Float.valueOf(getIntent().getStringExtra("pmax"));
        }

        if(!getIntent().getStringExtra("min_pr_l").equals(""))
        {
            min_price=getIntent().getStringExtra("min_pr_l");
        }

        if(!getIntent().getStringExtra("max_pr_l").equals(""))
        {
            max_price=getIntent().getStringExtra("max_pr_l");
        }


        loading=(ProgressBar)findViewById(R.id.loading);
        etMin=(EditText)findViewById(R.id.etminPrice);
        etMax=(EditText)findViewById(R.id.etmaxPrice);

        seek=(RangeBar)findViewById(R.id.seekPrice);

        // The fields and the bar are seeded only with a prior selection; e.g. bounds "100" and
        // "5000" with a selection of 500 to 2000 set the ticks to 100..5000, put the pins at 500
        // and 2000 and show the bar.
        if(pmax!=0 || pmin!=0)
        {
            etMin.setText(String.valueOf(pmin));
            etMax.setText(String.valueOf(pmax));
            seek.setTickStart(Float.valueOf(min_price));
            seek.setTickEnd(Float.valueOf(max_price));
            seek.setRangePinsByValue(pmin, pmax);
            seek.setVisibility(View.VISIBLE);
        }
        // Styling is applied whether or not the bar was seeded above.
        seek.setPinRadius(30);
        seek.setConnectingLineColor(getResources().getColor(R.color.red));
        seek.setPinColor(getResources().getColor(R.color.ColorPrimary));
        seek.setSelectorColor(getResources().getColor(R.color.ColorPrimary));

        seek.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {

                // A negative left index is shown as 0 in the minimum field instead of the pin's
                // value.
                if (leftPinIndex < 0) {
                    etMin.setText("0");
                } else {
                    etMin.setText(leftPinValue);
                }
                etMax.setText(rightPinValue);
            }
        });

        // Applies the typed range to the bar when the keyboard's Done action fires in the minimum
        // field; other editor actions return false, so the default handling still runs.
        etMin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // An empty field counts as 0, which the clamping below then raises to the
                    // lower bound.
                    if (etMin.getText().toString().equals("")) {
                        min = "0";
                    } else {
                        min = etMin.getText().toString();
                    }

                    if (etMax.getText().toString().equals("")) {
                        max = "0";
                    } else {
                        max = etMax.getText().toString();
                    }

                    // Clamps the minimum into the bounds: with bounds 100 to 5000, a typed 50
                    // becomes 100 and a typed 9000 becomes 5000.
                    if (Float.valueOf(min) > Float.valueOf(max_price)) {
                        leftPinPrice = Float.valueOf(max_price);
                    } else if (Float.valueOf(min) < Float.valueOf(min_price)) {
                        leftPinPrice = Float.valueOf(min_price);
                    } else {
                        leftPinPrice = Float.parseFloat(min);
                    }

                    // The maximum is clamped the same way, independently of the minimum.
                    if (Float.valueOf(max) > Float.valueOf(max_price)) {
                        rightPinPrice = Float.valueOf(max_price);
                    } else if (Float.valueOf(max) < Float.valueOf(min_price)) {
                        rightPinPrice = Float.valueOf(min_price);
                    } else {
                        rightPinPrice = Float.parseFloat(max);
                    }

                    // Crossed values are reported and the upper pin is moved onto the lower one,
                    // e.g. 3000 and 2000 end up as 3000 and 3000; the text fields are not changed
                    // here.
                    if (leftPinPrice > rightPinPrice) {
                        Toast.makeText(getApplicationContext(), "Lowest Price can not be more then Highest Price", Toast.LENGTH_SHORT).show();
                        rightPinPrice = leftPinPrice;
                        seek.setRangePinsByValue(leftPinPrice, rightPinPrice);
                        seek.setTemporaryPins(false);
                    } else {
                        seek.setRangePinsByValue(leftPinPrice, rightPinPrice);
                        seek.setTemporaryPins(false);
                    }
                    handled = true;
                }
                return handled;
            }
        });


        // Same read, clamp and cross check as the minimum field's handler, run when Done is
        // pressed in the maximum field; this one does not call setTemporaryPins.
        etMax.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (etMin.getText().toString().equals("")) {
                        min = "0";
                    } else {
                        min = etMin.getText().toString();
                    }

                    if (etMax.getText().toString().equals("")) {
                        max = "0";
                    } else {
                        max = etMax.getText().toString();
                    }

                    if (Float.valueOf(min) > Float.valueOf(max_price)) {
                        leftPinPrice = Float.valueOf(max_price);
                    } else if (Float.valueOf(min) < Float.valueOf(min_price)) {
                        leftPinPrice = Float.valueOf(min_price);
                    } else {
                        leftPinPrice = Float.parseFloat(min);
                    }
                    if (Float.valueOf(max) > Float.valueOf(max_price)) {
                        rightPinPrice = Float.valueOf(max_price);
                    } else if (Float.valueOf(max) < Float.valueOf(min_price)) {
                        rightPinPrice = Float.valueOf(min_price);
                    } else {
                        rightPinPrice = Float.parseFloat(max);
                    }
                    if (leftPinPrice > rightPinPrice) {
                        Toast.makeText(getApplicationContext(), "Lowest Price can not be more then Highest Price", Toast.LENGTH_SHORT).show();
                        rightPinPrice = leftPinPrice;
                        seek.setRangePinsByValue(leftPinPrice, rightPinPrice);
                    } else {
                        seek.setRangePinsByValue(leftPinPrice, rightPinPrice);
                    }

                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filter_product, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home goes back the same way as the back key, then still falls through to the checks
        // below and the super call.
        if(id==android.R.id.home)
        {
            onBackPressed();
        }

        // Repeats the same read, clamp and cross check as the keyboard handlers before anything is
        // returned.
        if (id == R.id.action_done) {
            if(etMin.getText().toString().equals("")){
                min = "0";
            }else{
                min = etMin.getText().toString();
            }

            if(etMax.getText().toString().equals("")){
                max = "0";
            }else{
                max = etMax.getText().toString();
            }

            if(Float.valueOf(min)>Float.valueOf(max_price)){
                leftPinPrice = Float.valueOf(max_price);

            }else if(Float.valueOf(min)<Float.valueOf(min_price)){
                leftPinPrice = Float.valueOf(min_price);
            }else{
                leftPinPrice = Float.parseFloat(min);
            }

            if(Float.valueOf(max)>Float.valueOf(max_price)){
                rightPinPrice = Float.valueOf(max_price);
            }else if(Float.valueOf(max)<Float.valueOf(min_price)){
                rightPinPrice = Float.valueOf(min_price);
            }else{
                rightPinPrice = Float.parseFloat(max);
            }

            // A crossed range is only reported and corrected on the bar; the screen stays open and
            // no result is set.
            if(leftPinPrice>rightPinPrice){
                Toast.makeText(getApplicationContext(), "Lowest Price can not be more then Highest Price", Toast.LENGTH_SHORT).show();
                rightPinPrice=leftPinPrice;
                seek.setRangePinsByValue(leftPinPrice, rightPinPrice);
            }else{
                seek.setRangePinsByValue(leftPinPrice,rightPinPrice);

                // The result carries the fields' text as entered, not the clamped pin values, plus
                // the unchanged bounds under the same keys this screen reads on start.
                Intent i_min =new Intent(Price_Filter.this, Filter_Product.class);
                i_min.putExtra("min_price", etMin.getText().toString());
                i_min.putExtra("max_price", etMax.getText().toString());
                i_min.putExtra("min_pr_l", min_price);
                i_min.putExtra("max_pr_l", max_price);
                // Result code 2, not RESULT_OK, marks the returned range.
                setResult(2, i_min);
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            }
        }


        return super.onOptionsItemSelected(item);
    }

}
