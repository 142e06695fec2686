/*
 * Singleton Retrofit client that sends the init message to aria-web/message and retries up to a
 * configured number of times. It calls onInit on its ConnectionManager first, then repeats
 * execute. It returns the first ResponseMessage received and throws the last failure once the
 * attempts run out.
 */
package com.sdk.common.services.aria;

import android.content.Context;

import com.torrovik.common.CommonException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.messages.aria.common.ResponseMessage;
import com.sdk.common.messages.terminal.InitMessage;
import com.sdk.common.services.ConnectionManager;
import com.sdk.common.services.RemoteServiceClient;
import com.sdk.common.utils.database.preferences.connecton.ConnectionPreferences;
import app.cashbox.exception.TransportException;
import error.codes.NetworkErrorCode;

import java.util.Collections;

import retrofit2.Call;

public class MessageService extends RemoteServiceClient<MessageApi> {

    public static final MessageService instance = new MessageService();

    private MessageService() {
        super(MessageApi.class, new ConnectionManager());
    }

    @Override
    public void setupServices() {
        addDefaultLogging();
    }

    @Override
    protected Gson createGson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    public ResponseMessage sendInitMessage(Context context) throws CommonException {
        connectionManager.onInit(context);
        int repetitions = ConnectionPreferences.getInstance().getRepetitions(context);
        // Thrown as is only if no attempt runs, for example when the thread is already
        // interrupted.
        CommonException lastEx = new TransportException(NetworkErrorCode.REPETITIONS_EXHAUSTED);
        // A repetitions value of 0 means no limit, while 3, for example, allows at most three
        // calls. An interrupt stops the loop before the next attempt.
        for (int i = 0; (repetitions == 0 || i < repetitions) && !Thread.currentThread().isInterrupted(); i++) {
            try {
                return execute(new CallFactory<ResponseMessage>() {
                    @Override
                    public Call<ResponseMessage> createCall() {
                       // A new InitMessage, wrapped in a one-element list, is built for each
                       // attempt.
                       return service.sendMessages(Collections.singletonList(new InitMessage()));
                    }
                });
            } catch (CommonException request) {
                lastEx = request;
            }
        }
        throw lastEx;
    }
}
