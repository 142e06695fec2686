package com.sdk.common.processing.handlers;

import android.content.Context;

import com.torrovik.common.CommonException;
import com.torrovik.common.ErrorCode;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.common.ResponseMessage;
import com.sdk.common.processing.events.EmptyProcessingEvent;
import com.sdk.common.processing.exceptions.ProcessingErrorException;
import com.sdk.common.services.aria.CommandServiceFactory;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;

public class OnlineHandler extends MessagesHandler {

    private final String TAG = OnlineHandler.class.getCanonicalName();

    @Override
    public Deque<AriaCommand> collectCommands(Context context) throws CommonException {
        logger.v(TAG, "Online handler start");

        // The empty-processing event is posted before the request is sent, and only for
        // non-refreshable transactions.
        if (!transactionContext.isRefreshable()) {
            EventBus.getDefault().post(new EmptyProcessingEvent());
        }

        ResponseMessage response = CommandServiceFactory.sendMessages(context, new ArrayList<>(messages));
        // Messages are cleared only on success. A null, unsuccessful or empty response throws and
        // leaves the queue as it was. A command the deserializer did not know stands as null in the
        // body, so the queue takes nulls.
        if (isResponseValid(response)) {
            messages.clear();
            return new LinkedList<>(response.getBody());
        } else {
            throw new ProcessingErrorException(ErrorCode.CommonErrorCode.ERROR_PROCESSING);
        }
    }

    protected boolean isResponseValid(ResponseMessage response) {
        return response != null && response.isSuccess() && response.getBody() != null && !response.getBody().isEmpty();
    }
}
