// Stand-in for the vendor's device service (package com.dorvafen.ysdk, action
// com.dorvafen.ysdk.service) that DorvafenTerminal binds: a Service whose binder is the device
// engine of StandInEngine. The device is one for the process, so its state (keys, paper) outlives
// a restart of the service, as a terminal's hardware does.
package com.dorvafen.ysdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DeviceService extends Service {
    public static final String ACTION = "com.dorvafen.ysdk.service";
    public static final String PACKAGE = "com.dorvafen.ysdk";

    private static final StandInEngine engine = new StandInEngine("YSDK Stand-in", "YS00000001", "normal");

    @Override
    public IBinder onBind(Intent intent) {
        return engine;
    }
}
