/*
 * Declares the Retrofit endpoints for posting terminal messages and fetching a stop list; Retrofit
 * builds the calls, and each returned Call can be executed only once.
 */
package com.sdk.common.services.aria;

import java.util.List;

import com.sdk.common.messages.aria.common.ResponseMessage;
import com.sdk.common.messages.terminal.TerminalMessage;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AriaApi {

    @POST("aria-web/message")
    Call<ResponseMessage> postMessages(@Body List<TerminalMessage> terminalMessages);

    /**
     * Retrofit leaves out any query parameter whose value is null, such as a null timestamp.
     */
    @GET("aria-web/getStopList")
    Call<ResponseBody> getStopList(@Query("supplier") String supplier,
                                   @Query("list") String listType,
                                   @Query("lastUpdate") Long timestamp);

}
