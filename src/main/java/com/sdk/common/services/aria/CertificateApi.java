/*
 * Retrofit endpoint that posts a CsrRequest as the JSON body to aria-web/getCadCert and returns a
 * CadCertResponse.
 */
package com.sdk.common.services.aria;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CertificateApi {
    @POST("aria-web/getCadCert")
    Call<CadCertResponse> fetchCadCert(@Body CsrRequest request);
}
