/*
 * Logs each broadcast it receives, ignores the intent's contents and calls onFinish on the
 * listener stored by setListener; if no listener is set, only the log entry happens.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torrovik.utils.logger.Logger;

public class FinishActivityReceiver extends BroadcastReceiver {

    private final String TAG = FinishActivityReceiver.class.getCanonicalName();

    private FinishActivityListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.instance().d(TAG, "FinishActivityBroadcastReceiver onReceive");

        if(listener != null){
            listener.onFinish();
        }
    }

    public void setListener(final FinishActivityListener listener){
        this.listener = listener;
    }

    /**
     * One callback with no arguments per received broadcast.
     */
    public interface FinishActivityListener{
        void onFinish();
    }
}
