/*
 * Routes each Aria operation to one of two stacks, chosen by AppConfig.isTap2Phone(): the
 * AriaServiceImpl singleton when it is true, otherwise the Retrofit service with its HTTP client.
 * Every method checks the flag anew, so init, connect and sendMessages reach matching stacks only
 * while the flag stays the same.
 */
package com.sdk.common.services.aria;

import android.content.Context;

import com.torrovik.common.CommonException;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.AppConfig;
import com.sdk.common.messages.aria.common.ResponseMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.ConnectionType;
import com.sdk.common.services.entities.Protocol;

import java.util.List;

public class CommandServiceFactory {

    private static final String TAG = "CommandServiceFactory";

    public static void init(Context context)
            throws Exception {
        // On the Retrofit path the client that carries HTTP through the cashier gets the context.
        if (AppConfig.isTap2Phone()) {
            AriaServiceImpl.INSTANCE.ensureInitialized(context);
        } else {
            AriaHttpClient.INSTANCE.init(context);
        }
    }

    public static void connect(Context context, String address, AddressType addressType, String port, Protocol protocol, ConnectionType connectionType)
            throws Exception {
        if (AppConfig.isTap2Phone()) {
            // connectionType is passed on only on the Retrofit branch; here it is dropped.
            AriaServiceImpl.INSTANCE.reconnect(context, address, addressType, port, protocol);
        } else {
            AriaRetrofitService.INSTANCE.reload(context, address, addressType, port, protocol, connectionType);
        }
    }

    public static void start() {
        if (AppConfig.isTap2Phone()) {
            // On this branch start and stop only log an error and do nothing else.
            Logger.instance().e(TAG, "Method start is not implemented");
        } else {
            AriaRetrofitService.INSTANCE.getConnectionManager().start();
        }
    }

    public static void stop() {
        if (AppConfig.isTap2Phone()) {
            Logger.instance().e(TAG, "Method stop is not implemented");
        } else {
            AriaRetrofitService.INSTANCE.getConnectionManager().stop();
        }
    }

    public static ResponseMessage sendMessages(Context context, List<TerminalMessage> messageList) throws CommonException {
        if (AppConfig.isTap2Phone()) {
            // This branch makes a single attempt and ignores context, while the Retrofit branch
            // retries until it succeeds or an exception escapes.
            return AriaServiceImpl.INSTANCE.sendMessages(messageList);
        } else {
            return AriaRetrofitService.INSTANCE.sendMessages(context, messageList);
        }
    }

}
