package co.cymedor.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.cymedor.R;

/**
 * Connectivity check and the "no connection" alert shown when a request cannot be sent.
 */
public class NetworkUtils {

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A plain alert asking the user to connect, closed with OK.
     */
    public static void showNoConnectionDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(R.string.connect_to_internet);
        builder.setMessage(R.string.internet_connection);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }
}
