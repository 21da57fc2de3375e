/*
 * Static helpers keep saved search strings in one SQLite table whose rows hold an auto-numbered id
 * and the text. The caller must assign the shared mDatabase before any call, and createAllTable
 * should run first so the table exists. getallSearchData then reads every row into SearchModel
 * objects, while the insert, update and delete helpers change rows by text or by id.
 */
package priretro.in.search_DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Search_DB {
    public static SQLiteDatabase mDatabase;

    public static String SEARCH_TABLE = "search";
    public static String CREATE_SEARCH_TABLE;

    public static SearchModel[] search;

    /*Database_Creation*/
    public static void createAllTable() {
        createSearchTable();
    }

    public static void createSearchTable() {
        try {
            CREATE_SEARCH_TABLE = "CREATE TABLE IF NOT EXISTS " + SEARCH_TABLE + "(id INTEGER PRIMARY KEY AUTOINCREMENT,text TEXT)";
            mDatabase.execSQL(CREATE_SEARCH_TABLE);
        } catch (Exception e) {
            Log.e("Database_Error", e.toString());
        }
    }
    /**
     * A null projection returns all columns in table order, so index 0 is id and index 1 is text.
     * An empty table yields a zero-length array because the loop ends at once.
     */
    public static SearchModel[] getallSearchData(){
        Cursor cursor = mDatabase.query(SEARCH_TABLE,null,null,null,null,null,null);

        search = new SearchModel[cursor.getCount()];
        cursor.moveToFirst();
        int i=0;
        while (!cursor.isAfterLast()) {
            search[i] = new SearchModel();
            search[i].setId(cursor.getInt(0));
            search[i].setText(cursor.getString(1));
            i++;
            cursor.moveToNext();
        }
        cursor.close();
        return search;
    }

    public static void insertSearch(String Text){
        ContentValues values = new ContentValues();
        values.put("text",Text);
        mDatabase.insert(SEARCH_TABLE,null,values);
    }
    public static void updateSearch(SearchModel search_text){
        ContentValues values = new ContentValues();
        values.put("text",search_text.text);
        mDatabase.update(SEARCH_TABLE,values,"id = "+search_text.id,null);
    }
    public static void deleteSearch(SearchModel search_text){
        mDatabase.delete(SEARCH_TABLE,"id = "+search_text.id,null);
    }
}
