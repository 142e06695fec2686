/*
 * Receives a broadcast, logs it and forwards it as a no-argument onFinish call to the listener
 * stored by setListener. Nothing is read from the intent, and a missing listener leaves only the
 * log entry.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torrovik.utils.logger.Logger;

public class FinishNotificationReceiver extends BroadcastReceiver {

    private final String TAG = FinishNotificationReceiver.class.getCanonicalName();

    private FinishNotificationListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.instance().d(TAG, "FinishNotificationBroadcastReceiver onReceive");

        if(listener != null){
            listener.onFinish();
        }
    }

    public void setListener(final FinishNotificationListener listener){
        this.listener = listener;
    }

    public interface FinishNotificationListener{
        void onFinish();
    }

}
