/*
 * Connects to a card reader over Bluetooth through the static vendor Controller and reports the
 * outcome to a CommandListener. The constructor sets the Controller up for Bluetooth and routes
 * plug-out events to onDeviceError. checkDevice must succeed before the inherited read methods
 * run, because it fills the cardInfo and deviceInfo those methods read.
 */
package com.mf.mpos.command;

import android.content.Context;

import com.mf.mpos.pub.PosConstants;
import com.mf.mpos.pub.result.ConnectResult;

public class BluetoothCommandController extends CommandController {
    static BluetoothCommandController instance;
    /**
     * Builds the instance on the first call only. Later calls ignore their arguments, so they
     * neither change the stored listener nor pass a new context.
     */
    public static BluetoothCommandController getInstance(Context context, CommandListener listener)
    {
        if(instance == null)
        {
            instance = new BluetoothCommandController(context,listener);
        }
        return instance;
    }
    public  BluetoothCommandController(Context context, CommandListener listener)
    {
        super(context,listener);
        com.mf.mpos.pub.Controller.init(context, PosConstants.ConnectType.BLUETOOTH,25);
        // The callback captures the constructor's listener parameter rather than the field, so a
        // later setListener does not change where plug-out is reported. Plug-in events are
        // ignored.
        com.mf.mpos.pub.Controller.pluginListener = new com.mf.mpos.pub.Controller.PluginListener() {
            @Override
            public void onPlugout(String devicePath)
            {
                listener.onDeviceError();
            }
            @Override
            public void onPlugin(String devicePath) {

            }
        };
    }
    public int checkDevice(String devicePath)
    {
        ConnectResult valResult = com.mf.mpos.pub.Controller.connectPos(devicePath);
        if ( valResult.connected) {
            cardInfo = com.mf.mpos.pub.Controller.readDeviceInfo();//get ksn info
            deviceInfo = com.mf.mpos.pub.Controller.readPosInfoDetail();
            listener.onDeviceReady();
        }
        else
        {
            listener.onDeviceError();
        }
        // Returns 0 when connected and 1 otherwise. The listener has already been told which case
        // happened.
        return valResult.connected ? 0: 1;
    }
    public void stopReading() {
        com.mf.mpos.pub.Controller.disconnectPos();
    }
}
