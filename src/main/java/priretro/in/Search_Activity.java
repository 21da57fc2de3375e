package priretro.in;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import priretro.in.analytics.MyApplication;
import priretro.in.db.Cart_Product_DB;
import priretro.in.search_DB.SearchModel;
import priretro.in.search_DB.Search_DB;
import priretro.in.search_productresult.Search_Result_List_Page;

import java.util.ArrayList;

/**
 * The search screen: the user types a keyword, or taps one of the earlier searches listed below,
 * and the results open in Search_Result_List_Page. Each search is kept in the search table of
 * CARTDB through Search_DB, newest first; a long press on one removes it.
 */
public class Search_Activity extends AppCompatActivity {
    Toolbar toolbar;
    EditText search_text;
    ListView search_list;
    ArrayList<String> History;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        // Search_DB opens nothing itself: it shares the CARTDB handle, and its table is made if missing.
        if (Cart_Product_DB.bDatabase == null)
            Cart_Product_DB.bDatabase = openOrCreateDatabase("CARTDB", MODE_PRIVATE, null);
        Search_DB.mDatabase = Cart_Product_DB.bDatabase;
        Search_DB.createAllTable();
        History = new ArrayList<>();
        search_text = findViewById(R.id.search_text);
        search_list = findViewById(R.id.search_list);
        search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(search_text.getText().toString());
                    return true;
                }
                return false;
            }
        });
        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search(History.get(position));
            }
        });
        // A long press removes that search from the history.
        search_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                for (SearchModel s : Search_DB.getallSearchData()) {
                    if (History.get(position).equals(s.getText())) {
                        Search_DB.deleteSearch(s);
                    }
                }
                ShowHistory();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().trackScreenView("Search Screen");
        ShowHistory();
    }

    // Lists the kept searches, the latest on top.
    private void ShowHistory() {
        History.clear();
        SearchModel[] search = Search_DB.getallSearchData();
        for (int i = search.length - 1; i >= 0; i--) {
            History.add(search[i].getText());
        }
        search_list.setAdapter(new ArrayAdapter<>(this, R.layout.search_row_history, R.id.search_lasts, History));
    }

    /**
     * Keeps the keyword (an earlier copy is dropped, so it moves to the top) and opens the results.
     * The keyword travels in the URL with "+" for each space.
     */
    private void search(String keyword) {
        keyword = keyword.trim();
        if (keyword.equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter a keyword", Toast.LENGTH_SHORT).show();
            return;
        }
        for (SearchModel s : Search_DB.getallSearchData()) {
            if (keyword.equals(s.getText())) {
                Search_DB.deleteSearch(s);
            }
        }
        Search_DB.insertSearch(keyword);
        Intent i = new Intent(Search_Activity.this, Search_Result_List_Page.class);
        i.putExtra("search_key", keyword.replace(" ", "+"));
        i.putExtra("title", keyword);
        startActivity(i);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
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
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
