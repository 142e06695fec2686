/*
 * Logs every broadcast and, when a listener is set, reads the int extra "orientation" from the
 * intent and passes it to onOrientationChanged.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torrovik.utils.logger.Logger;

public class OrientationReceiver extends BroadcastReceiver {

    private final static String TAG = "g";

    private OrientationListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.instance().v(TAG, "Changing orientation");

        if(listener != null){
            // Read only when a listener exists; an intent without this extra yields 0.
            int orientation = intent.getIntExtra("orientation", 0);
            listener.onOrientationChanged(orientation);
        }
    }

    public void setListener(final OrientationListener listener){
        this.listener = listener;
    }

    public interface OrientationListener{
        void onOrientationChanged(int orientation);
    }
}
