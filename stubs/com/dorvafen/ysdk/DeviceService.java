// Stand-in for the vendor's device service (package com.dorvafen.ysdk, action
// com.dorvafen.ysdk.service) that DorvafenTerminal binds: a Service whose binder is the device
// engine of StandInEngine.
package com.dorvafen.ysdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DeviceService extends Service {
    public static final String ACTION = "com.dorvafen.ysdk.service";
    public static final String PACKAGE = "com.dorvafen.ysdk";

    private final StandInEngine engine = new StandInEngine("YSDK Stand-in", "YS00000001", "normal");

    @Override
    public IBinder onBind(Intent intent) {
        return engine;
    }
}
