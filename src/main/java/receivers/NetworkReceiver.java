/*
 * On each broadcast, queries ConnectivityManager for the active network and stores whether it is
 * connected in a static field shared by every instance. It then passes the same value to the
 * listener, if one is set, while getLastConnected lets code without a listener read it.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver extends BroadcastReceiver {

    // Last connectivity state seen by any instance
    private static Boolean lastConnected = false;

    private NetworkListener listener = null;

    private boolean isNetworkConnected(final Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no active network the result is null, which counts as disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static Boolean getLastConnected(){
        return lastConnected;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Stored before notifying, so a listener that calls getLastConnected sees the new value.
        lastConnected = isNetworkConnected(context);

        if(listener != null){
            listener.onNetworkChanged(lastConnected);
        }
    }

    public void setListener(final NetworkListener listener){
        this.listener = listener;
    }

    public interface NetworkListener{
        void onNetworkChanged(boolean connected);
    }
}
