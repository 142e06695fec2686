/*
 * Declares the hooks a cashbox service delegates to: start and stop, init with a foreground
 * callback, destroy, and start-command handling.
 */
package com.sdk.common.logics.common.cashboxlogic;

import android.content.Context;
import android.content.Intent;

public interface CashboxLifecycle {

    void startService();

    void stopService();

    void init(CashboxServiceController.CashboxCallback service, Context context);

    void destroy();

    int onStartCommand(Intent intent, int flags, int startId, Context context);

}
