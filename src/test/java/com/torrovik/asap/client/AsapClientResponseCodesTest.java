package com.torrovik.asap.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.torrovik.asap.Sha1RsaCrypto;
import com.torrovik.asap.Transport;
import com.torrovik.asap.protocol.Body;
import com.torrovik.asap.protocol.ExchangeState;
import com.torrovik.asap.protocol.Head;
import com.torrovik.asap.protocol.ResponseTail;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.request.SaleRequest;
import com.torrovik.asap.protocol.response.SaleResponse;

import app.crypto.errors.CryptoException;
import exceptions.DeviceException;
import exceptions.ReaderException;
import exceptions.TerminalException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The client turns the server's XCHG result codes (ASAPRespCodes) into the step it takes next:
 * 100 re-INIT, 200 re-AUTH, 400 pump host data.
 */
@RunWith(RobolectricTestRunner.class)
public class AsapClientResponseCodesTest {

    private static Transport answering(int code) {
        return new Transport() {
            @Override public TransportType getType() { return TransportType.TWO_POINT; }
            @Override public void send(Context context, byte[] data) { }
            @Override public byte[] receive(Context context, DataListener receiver) { return null; }
            @Override public void stop() { }

            @Override
            public byte[] exchange(Context context, byte[] data, long timeout) {
                try {
                    return new ResponseWrapper<>(new Head("0.2.6:2.1", "", ExchangeState.XCHG, "1"),
                            new Body<Body.Field_V2>(new ArrayList<>()), new ResponseTail("", code, ""))
                            .toXmlString().getBytes(StandardCharsets.UTF_8);
                } catch (CryptoException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    private static Class<?> outcomeOf(int code) {
        Context context = RuntimeEnvironment.getApplication();
        SaleRequest sale = new SaleRequest();
        sale.setAmount(100L);
        sale.setCurrency(980);
        try {
            new GenericExchanger<Body.Field_V2, SaleResponse>(context, false, SaleResponse.class, new Sha1RsaCrypto(null), 1000)
                    .exchange(sale, new AuthExchanger.AuthResult("AAAAAAAAAAAAAAAAAAAAAA==", "QUJD"), answering(code));
            fail("code " + code + " was taken as success");
            return null;
        } catch (CryptoException e) {
            return e.getClass();
        }
    }

    @Test
    public void serverCodesSelectReinitReauthAndHostDataPump() {
        assertEquals(TerminalException.class, outcomeOf(100));
        // 200 = AUTH_NEED_AUTH: ASAPClient re-authenticates on DeviceException
        assertEquals(DeviceException.class, outcomeOf(200));
        // 400 = NEED_EXCHANGE: ASAPClient pumps host data on ReaderException
        assertEquals(ReaderException.class, outcomeOf(400));
    }
}
