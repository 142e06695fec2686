/*
 * An Android service that hands its whole lifecycle to the cashbox logic held by the StateRouter
 * singleton. onCreate initialises that logic with a startForeground callback and the application
 * context. onStartCommand returns whatever start mode the logic picks. onDestroy tears the logic
 * down before the framework's own cleanup.
 */
package com.sdk.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.sdk.common.entities.EcrResult;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.commands.EcrCommand;

public class CashboxService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        StateRouter.getInstance().getCashboxLogic()
                        .init(this::startForeground, getApplicationContext());
    }


    @Override
    public void onDestroy() {
        StateRouter.getInstance().getCashboxLogic().destroy();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return StateRouter.getInstance().getCashboxLogic().onStartCommand(intent, flags, startId, getApplicationContext());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients cannot bind, so the service is driven only through start
        // intents.
        return null;
    }


    public interface CommandHandler {
        EcrResult handle(EcrCommand cashierCommand);
    }
}
