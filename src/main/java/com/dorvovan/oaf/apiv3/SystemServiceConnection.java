/*
 * Receives bind callbacks for a SystemServiceClient, publishing or clearing its manager under the
 * client's lock and waking every waiter; on disconnect it schedules a rebind on the main thread.
 */
package com.dorvovan.oaf.apiv3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dorvovan.common.Logger2;
import com.synerio.smartpos.manager.ICloudService;

class SystemServiceConnection implements ServiceConnection {
    final SystemServiceClient client;
    SystemServiceConnection(SystemServiceClient client) {
        this.client = client;
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger2.info("system service onServiceConnected : {}", name);
        synchronized (client.lock) {
            client.manager = ICloudService.CloudServiceStub.asInterface(service);
            client.lock.notifyAll();
        }
    }
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger2.info("onServiceDisconnected -> {}", name);
        synchronized (client.lock) {
            client.manager = null;
            client.lock.notifyAll();
        }
        Logger2.info("re-bind system service");
        // Waits 5000 ms before RebindRunnable calls bindSystemService again; if that bind fails,
        // nothing here schedules another attempt.
        new Handler(Looper.getMainLooper())
                .postDelayed(new RebindRunnable(this), 5000);
    }
}
