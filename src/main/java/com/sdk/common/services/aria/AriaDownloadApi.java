/*
 * Declares streaming Retrofit downloads of a named file for a terminal serial, and of software by
 * version with an optional byte-range header.
 */
package com.sdk.common.services.aria;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface AriaDownloadApi {

    @Streaming
    @GET("aria-web/getFile")
    Call<ResponseBody> downloadFile(@Query("name") String name, @Query("terminalSN") String terminalSN);

    @Streaming
    @GET("aria-web/getSoftware")
    Call<ResponseBody> downloadSoftware(@Header("Range") String range, @Query("file") String version);

}
