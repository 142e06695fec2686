/*
 * Retrofit endpoint that posts a JSON list of terminal messages to aria-web/message and returns
 * one ResponseMessage.
 */
package com.sdk.common.services.aria;

import java.util.List;

import com.sdk.common.messages.aria.common.ResponseMessage;
import com.sdk.common.messages.terminal.TerminalMessage;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface MessageApi {
    @POST("aria-web/message")
    Call<ResponseMessage> sendMessages(@Body List<TerminalMessage> messages);
}
