/*
 * Sends a CsrRequestMessage as JSON to aria-web/getCadCert at the CA destination and maps the
 * reply onto CertResponseMessage. Encoding, transport and result handling come from the inherited
 * createGson, request and parse.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import com.google.gson.Gson;
import com.sdk.common.services.aria.AriaRemoteService;
import com.sdk.common.services.aria.RemoteResult;

import app.cashbox.exception.TransportException;
import terminal.errors.InitializationException;

public abstract class CaCertClient extends AriaRemoteService {

    public CaCertClient( Object param) {
    }

    public CertResponseMessage requestCertificate(final CsrRequestMessage certRequestMessage )
            throws InitializationException, TransportException {
        final Gson gson = createGson();
        final String json = gson.toJson(certRequestMessage, CsrRequestMessage.class);

        final RemoteResult result = request( "aria-web/getCadCert", json, AriaRemoteService.Destination.CA );
        // The parser decodes result.body with the same Gson instance used for encoding; parse
        // receives this callback rather than an already parsed object.
        return parse( result, new ResponseParser<CertResponseMessage>() {
            @Override
            public CertResponseMessage parseBody() {
                return gson.fromJson( result.body, CertResponseMessage.class );
            }
        });

    }
}
