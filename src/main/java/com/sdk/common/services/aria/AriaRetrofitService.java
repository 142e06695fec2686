/*
 * Sends terminal messages and downloads stop lists over Retrofit against AriaApi, with an
 * AriaConnectionManager tracking the connection state. Each public call first tells the manager
 * onInit, then repeats the request until it succeeds. After a success the manager gets onStart,
 * and every CommonException in between goes to handleError. The shared INSTANCE gets logging and
 * the MAC interceptor from setupServices, and createGson defines the JSON mapping for bodies.
 */
package com.sdk.common.services.aria;

import android.content.Context;

import com.torrovik.common.CommonException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.common.ResponseMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.services.RemoteServiceClient;
import com.sdk.common.utils.json.CustomCommandDeserializer;
import com.sdk.common.utils.json.CustomCommandSerializer;
import com.sdk.common.utils.json.flow.FlowCommandTypeAdapter;

import app.cardterminal.data.CommandAction;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class AriaRetrofitService extends RemoteServiceClient<AriaApi> {
    public static final AriaRetrofitService INSTANCE = new AriaRetrofitService();

    private AriaRetrofitService() {
        super(AriaApi.class, new AriaConnectionManager());
    }


    @Override
    public void setupServices() {
        addDefaultLogging();
        addMacInterceptor();
    }


    @Override
    protected Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(CommandAction.Condition.Operand.OperandType.class, new FlowCommandTypeAdapter())
                .registerTypeAdapter(AriaCommand.class, new CustomCommandSerializer())
                .registerTypeAdapter(AriaCommand.class, new CustomCommandDeserializer())
                .excludeFieldsWithoutExposeAnnotation()
                .create();
    }

    // Retries until the call succeeds; each failure is passed to the connection manager.
    public ResponseMessage sendMessages(Context context, final List<TerminalMessage> messageList) throws CommonException {
        connectionManager.onInit(context);

        ResponseMessage response = null;

        boolean isSuccess = false;

        // The loop ends only on success or when an exception escapes, for example one thrown by
        // handleError; if handleError keeps returning normally, the call is retried without end.
        do {
            try {
                // A factory is passed instead of a Call so that a new Call can be made for each
                // attempt, since a Retrofit Call can be executed only once.
                response = execute(new CallFactory<ResponseMessage>() {
                    @Override
                    public Call<ResponseMessage> createCall() {
                        return service.postMessages(messageList);
                    }
                });
                connectionManager.onStart(context);
                isSuccess = true;
            } catch (CommonException exception) {
                connectionManager.handleError(context, exception);
            }
        } while (!isSuccess);

        return response;
    }

    public boolean downloadStopList(Context context, final String supplierId, final String listType, final Long timestamp,
            String dirName, String fileName) throws CommonException {
        connectionManager.onInit(context);

        boolean result = false;

        boolean isSuccess = false;

        // Same retry scheme as sendMessages; result is whatever downloadFile reported on the
        // attempt that did not throw.
        do {
            try {
                result = downloadFile(new CallFactory<ResponseBody>() {
                    @Override
                    public Call<ResponseBody> createCall() {
                        return service.getStopList(supplierId, listType, timestamp);
                    }
                }, dirName, fileName, () -> false, false);
                connectionManager.onStart(context);
                isSuccess = true;
            } catch (CommonException exception) {
                connectionManager.handleError(context, exception);
            }

        } while (!isSuccess);

        return result;
    }

}
