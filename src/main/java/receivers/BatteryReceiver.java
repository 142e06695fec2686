/*
 * Turns each battery broadcast into a charging flag and a whole percentage, then passes both to
 * the listener if one is set.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryReceiver extends BroadcastReceiver {

    private BatteryListener listener;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        // A full battery also counts as charging.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;

        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Float division, then truncation toward zero: level 2 of scale 3 gives 66.67, stored as
        // 66; level 45 of scale 50 gives 90.
        int batteryPct = (int) ((level / (float) scale) * 100);

        if (listener != null) {
            listener.onBatteryStatus(isCharging, batteryPct);
        }
    }

    public interface BatteryListener{
        void onBatteryStatus(boolean isCharging, int percentage);
    }

    public void setListener(final BatteryListener listener){
        this.listener = listener;
    }
}
