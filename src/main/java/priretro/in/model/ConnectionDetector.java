package priretro.in.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether a network is connected. Screens build it in field initialisers, before the
 * activity has its base context, so the constructor only keeps the context and the
 * ConnectivityManager is looked up at each call.
 */
public class ConnectionDetector {

    private Context _context;

    public ConnectionDetector(Context context) {
        this._context = context;
    }

    public boolean isConnected_done() {
        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
        return false;
    }

    public boolean isOnline() {
        return isConnected_done();
    }

    public boolean executenetConnection() {
        return isConnected_done();
    }
}
