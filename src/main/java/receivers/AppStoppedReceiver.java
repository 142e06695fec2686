/*
 * Logs each broadcast it receives and then calls onStopped on the listener stored by setListener,
 * if any. The intent's contents are never read, and with no listener the broadcast is only logged.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torrovik.utils.logger.Logger;

public class AppStoppedReceiver extends BroadcastReceiver {

    private final String TAG = AppStoppedReceiver.class.getCanonicalName();

    private AppStoppedListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.instance().d(TAG, "Application is stopped from ASAP client");

        if(listener != null){
            listener.onStopped();
        }
    }

    public void setListener(final AppStoppedListener listener){
        this.listener = listener;
    }

    public interface AppStoppedListener{
        void onStopped();
    }
}
