package com.pos.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.pos.sdk.service.DeviceManagerService;
import com.pos.sdk.sys.SystemSettingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import callback.DeviceCallback;

@RunWith(RobolectricTestRunner.class)
public class DevicesFactoryConnectTest {

    private static class Result implements DeviceCallback<DeviceSet> {
        final AtomicReference<DeviceSet> deviceSet = new AtomicReference<>();

        @Override
        public void onFinish(DeviceSet result) {
            deviceSet.set(result);
        }

        @Override
        public void onError(int errCode, String msg) {
        }
    }

    @Test
    public void connectHandsOutTheDevicesOfTheBoundService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("vendor.device.service", "DeviceService"),
                new DeviceManagerService("K10-000001", "1.0"));

        Result bound = new Result();
        DevicesFactory.connect(app, bound);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(bound.deviceSet.get());
        SystemSettingClient system = bound.deviceSet.get().getSystem();
        assertEquals("K10-000001", system.getSystemInfo(SystemSettingClient.SystemInfoType.SN));
        assertEquals("Firmware 1.0", system.getSystemInfo(SystemSettingClient.SystemInfoType.VERSION_1902));
    }
}
