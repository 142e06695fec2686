/*
 * Singleton Retrofit client that sends a certificate signing request and returns the certificate
 * reply. It uses NoopConnectionManager, so onInit only forwards to its listener and no connection
 * switching happens. requestCadCert makes one call through execute and lets any CommonException
 * propagate.
 */
package com.sdk.common.services.aria;

import android.content.Context;

import com.torrovik.common.CommonException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.services.RemoteServiceClient;

import retrofit2.Call;

public class CertificateService extends RemoteServiceClient<CertificateApi> {

    public static final CertificateService instance = new CertificateService();

    private CertificateService() {
        super(CertificateApi.class, new NoopConnectionManager());
    }

    @Override
    public void setupServices() {
        addDefaultLogging();
    }

    @Override
    protected Gson createGson() {
        // Only fields marked @Expose are written or read.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    public CadCertResponse requestCadCert(Context context, final CsrRequest request) throws CommonException {
        connectionManager.onInit(context);
        return execute(new CallFactory<CadCertResponse>() {
            @Override
            public Call<CadCertResponse> createCall() {
                return service.fetchCadCert(request);
            }
        });
    }

}
