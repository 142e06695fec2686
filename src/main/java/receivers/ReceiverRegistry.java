/*
 * Owns one instance of each of five receivers and exposes a listener setter, a register call and
 * an unregister call for each, reached through a lazily created shared instance. A caller hands a
 * listener to a setter, which stores it on the matching receiver, then registers that receiver on
 * a Context, after which every matching broadcast reaches the listener. Unregistering works
 * because the registry keeps the very receiver objects it registered.
 */
package receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.torrovik.utils.logger.Logger;

public class ReceiverRegistry {

    private static final String TAG = "b";

    /**
     * Actions matched by the filters below; a sender must use exactly these strings for the
     * receivers to fire.
     */
    public final static String FINISH_CASHBOX_ACTION = "com.torrovik.asap.client.ASAPClient.FINISH_ACTION";
    public final static String FINISH_ACTIVITY_ACTION = "com.torrovik.cardterminal.FINISH_ACTIVITY_ACTION";
    public final static String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public final static String ORIENTATION_LANDSCAPE_ACTION = "CHANGE_ORIENTATION_TO_LANDSCAPE";

    /**
     * Created once per registry and never replaced, so the object given to unregisterReceiver is
     * the one that was registered, as Android requires.
     */
    private final BatteryReceiver batteryReceiver = new BatteryReceiver();
    private final FinishActivityReceiver finishActivityReceiver = new FinishActivityReceiver();
    private final AppStoppedReceiver finishCashboxReceiver = new AppStoppedReceiver();
    private final NetworkReceiver networkReceiver = new NetworkReceiver();
    private final OrientationReceiver orientationReceiver = new OrientationReceiver();

    private static ReceiverRegistry instance;

    /**
     * Created on the first call and returned on every later one, so receivers and their listeners
     * persist across callers.
     */
    public static ReceiverRegistry getInstance(){

        if(instance == null){
            instance = new ReceiverRegistry();
        }

        return instance;
    }

    /**
     * Setters only store the handler on the receiver, so they work before or after registering;
     * broadcasts arriving while no handler is set reach no listener.
     */
    public void setBatteryListener(BatteryReceiver.BatteryListener handler){
        batteryReceiver.setListener(handler);
    }

    public void setFinishActivityListener(FinishActivityReceiver.FinishActivityListener handler){
        finishActivityReceiver.setListener(handler);
    }

    public void setAppStoppedListener(AppStoppedReceiver.AppStoppedListener handler){
        finishCashboxReceiver.setListener(handler);
    }

    public void setNetworkListener(NetworkReceiver.NetworkListener handler){
        networkReceiver.setListener(handler);
    }

    public void setOrientationListener(OrientationReceiver.OrientationListener handler){
        orientationReceiver.setListener(handler);
    }

    public void registerBatteryReceiver(final Context context){
        Logger.instance().d(TAG, "Battery receiver is registered");
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once; RECEIVER_NOT_EXPORTED limits delivery to system and same-app broadcasts.
        context.registerReceiver(batteryReceiver, batteryFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    public void registerFinishActivityReceiver(final Context context){
        Logger.instance().d(TAG, "Finish activity receiver is registered");
        IntentFilter finishActivityFilter = new IntentFilter(FINISH_ACTIVITY_ACTION);
        // RECEIVER_EXPORTED lets a broadcast with this action from any app reach the receiver.
        context.registerReceiver(finishActivityReceiver, finishActivityFilter, Context.RECEIVER_EXPORTED);
    }

    public void registerFinishCashboxReceiver(final Context context){
        Logger.instance().d(TAG, "Finish cashbox receiver is registered");
        IntentFilter finishCashboxFilter = new IntentFilter(FINISH_CASHBOX_ACTION);
        context.registerReceiver(finishCashboxReceiver, finishCashboxFilter, Context.RECEIVER_EXPORTED);
    }

    public void registerNetworkReceiver(final Context context){
        Logger.instance().d(TAG, "Network state receiver is registered");
        IntentFilter networkFilter = new IntentFilter(CONNECTIVITY_CHANGE_ACTION);
        // This action comes from the system, so RECEIVER_NOT_EXPORTED still receives it.
        context.registerReceiver(networkReceiver, networkFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    public void registerOrientationReceiver(final Context context){
        Logger.instance().d(TAG, "Orientation receiver is registered");
        IntentFilter orientationFilter = new IntentFilter(ORIENTATION_LANDSCAPE_ACTION);
        context.registerReceiver(orientationReceiver, orientationFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Call only after the matching register on a Context; Android throws IllegalArgumentException
     * for a receiver that is not registered.
     */
    public void unregisterBatteryReceiver(final Context context){
        Logger.instance().d(TAG, "Battery receiver is unregistered");
        context.unregisterReceiver(batteryReceiver);
    }


    public void unregisterFinishActivityReceiver(final Context context){
        Logger.instance().d(TAG, "Finish activity receiver is unregistered");
        context.unregisterReceiver(finishActivityReceiver);
    }

    public void unregisterFinishCashboxReceiver(final Context context){
        Logger.instance().d(TAG, "Finish cashbox receiver is unregistered");
        context.unregisterReceiver(finishCashboxReceiver);
    }

    public void unregisterNetworkReceiver(final Context context){
        Logger.instance().d(TAG, "Network state receiver is unregistered");
        context.unregisterReceiver(networkReceiver);
    }

    public void unregisterOrientationReceiver(final Context context){
        Logger.instance().d(TAG, "Orientation receiver is unregistered");
        context.unregisterReceiver(orientationReceiver);
    }
}
