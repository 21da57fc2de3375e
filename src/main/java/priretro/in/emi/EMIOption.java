/*
 * Lists each bank's EMI plans for the amount passed in the "total" extra. onCreate parses that
 * amount, then walks the saved bank list. Each bank adds a bold heading row, and each of its plans
 * adds a row. In that row monthlyAmount gives the instalment, and the plan total is the instalment
 * times the months.
 */
package priretro.in.emi;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import priretro.in.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The EMI plans of each bank for the amount in the "total" extra (selling price plus shipping,
 * from ProductDetailsNew). The banks are the banklist answer that ProductDetailsNew saves in
 * MyPrefs "banks":
 * {"success":"true","banklist":[{"bank_name":"..","emi":[{"months":"3","interest":"13"},..]},..]}
 * interest is the yearly rate in percent on the reducing balance.
 */
public class EMIOption extends AppCompatActivity {

    Toolbar toolbar;
    TextView emi_total;
    LinearLayout emi_plans;
    int total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emi_option);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("EMI Options");

        emi_total = (TextView) findViewById(R.id.emi_total);
        emi_plans = (LinearLayout) findViewById(R.id.emi_plans);

        // "total" must be a whole-number string; Integer.valueOf throws on anything else,
        // including a missing extra.
        total = Integer.valueOf(getIntent().getStringExtra("total"));
        emi_total.setText("EMI plans for " + total + " Rs.");

        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        try {
            // A missing or malformed entry throws JSONException; the catch logs it, and any rows
            // added before the failure stay on screen.
            JSONArray banklist = new JSONObject(sharedPreferences.getString("banks", "")).getJSONArray("banklist");
            for (int i = 0; i < banklist.length(); i++) {
                JSONObject bank = banklist.getJSONObject(i);
                addRow(bank.getString("bank_name"), true);
                JSONArray plans = bank.getJSONArray("emi");
                for (int j = 0; j < plans.length(); j++) {
                    JSONObject plan = plans.getJSONObject(j);
                    int months = Integer.valueOf(plan.getString("months"));
                    String rate = plan.getString("interest");
                    int emi = monthlyAmount(total, Double.valueOf(rate), months);
                    addRow(months + " Months @ " + rate + "% : " + emi + " Rs. per month (Total " + (emi * months) + " Rs.)", false);
                }
            }
        } catch (JSONException e) {
            Log.e("error", e.toString());
        }
    }

    /**
     * The monthly instalment that repays total in the given months at the yearly rate (percent),
     * rounded up to the rupee.
     */
    static int monthlyAmount(int total, double rate, int months) {
        // Monthly rate as a fraction: 12% a year gives 0.01. For 10000 over 3 months, f = 1.01^3 =
        // 1.030301, and 10000 × 0.01 × 1.030301 / 0.030301 ≈ 3400.22. That rounds up to 3401, so
        // the plan total shown is 10203.
        double r = rate / 12 / 100;
        // At 0% f − 1 would be zero, so the amount is split evenly instead: 10000 over 3 months
        // gives 3334.
        if (r == 0) {
            return (int) Math.ceil((double) total / months);
        }
        double f = Math.pow(1 + r, months);
        return (int) Math.ceil(total * r * f / (f - 1));
    }

    private void addRow(String text, boolean bank) {
        TextView row = new TextView(this);
        row.setText(text);
        // 8dp converted to pixels and rounded; at density 2 it is 16. Bank headings get twice that
        // above them, and plan rows get half of it above and below.
        int pad = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
        row.setPadding(0, bank ? pad * 2 : pad / 2, 0, pad / 2);
        if (bank) {
            row.setTypeface(null, Typeface.BOLD);
        }
        emi_plans.addView(row);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
