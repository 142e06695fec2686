package com.torrovik.cardterminal.hal.dorvafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.dorvafen.ysdk.DeviceService;
import com.dorvafen.ysdk.StandInEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The dorvafen terminal's device service stand-in, offered for the bind intent of the terminal
 * (the service's action in the service's package) the way Android resolves it.
 */
public final class DorvafenFixture {
    static final ComponentName SERVICE = new ComponentName(DeviceService.PACKAGE, DeviceService.class.getName());

    private DorvafenFixture() {
    }

    /** The intent DorvafenTerminal binds with. */
    static Intent bindIntent() {
        Intent intent = new Intent();
        intent.setAction(DeviceService.ACTION);
        intent.setPackage(DeviceService.PACKAGE);
        return intent;
    }

    /** Offers the stand-in service for the terminal's bind; returns its device. */
    public static StandInEngine offerService() {
        Intent intent = bindIntent();
        StandInEngine device = (StandInEngine) Robolectric.buildService(DeviceService.class).create().get().onBind(intent);
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(intent, SERVICE, device);
        return device;
    }
}
