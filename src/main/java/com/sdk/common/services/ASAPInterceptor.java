/*
 * OkHttp interceptor that sends each request through AriaHttpClient.INSTANCE while isASAP is set,
 * bypassing the rest of the chain. Otherwise it passes the request on unchanged.
 */
package com.sdk.common.services;

import com.sdk.common.services.aria.AriaHttpClient;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ASAPInterceptor implements Interceptor {
    private static final String TAG = "ASAPInterceptor";

    private boolean isASAP = false;

    public ASAPInterceptor(boolean isASAP) {
        setIsASAP(isASAP);
    }

    public void setIsASAP(boolean isASAP) {
        this.isASAP = isASAP;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;
        Request request = chain.request();

        // The flag is read on every request, so setIsASAP changes the routing of later calls
        // without rebuilding the client.
        if (isASAP)
            response = AriaHttpClient.INSTANCE.execute(request);
        else
            response = chain.proceed(request);

        return response;
    }
}
