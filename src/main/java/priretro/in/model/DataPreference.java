package priretro.in.model;

import android.content.Context;

/**
 * Keeps server answers in the "MyPrefs" preferences, e.g. the main category list that
 * SplashScreen saves under "main_category".
 */
public class DataPreference {

    public static final String MyPREFERENCES = "MyPrefs";
    private Context context;

    public DataPreference(Context context) {
        this.context = context;
    }

    public void saveData(String key, String value) {
        context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * The saved value, or "" when nothing was saved under key.
     */
    public String getData(String key) {
        return context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }
}
