/*
 * Retrofit description of the two CA registration calls, each posting a JSON request body and
 * returning CAT2PResponseMessage.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Tap2PhoneApi {
    @POST("reg/init")
    Call<CAT2PResponseMessage> postInit(@Body CAInitRequestMessage caInitRequestMessage);

    @POST("reg/certs")
    Call<CAT2PResponseMessage> postCerts(@Body CAT2PCertRequestMessage caT2PCertRequestMessage);
    //получение сертификатов
}
