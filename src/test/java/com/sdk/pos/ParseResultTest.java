package com.sdk.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.sdk.common.cashbox.response.Response;
import com.sdk.common.cashbox.response.SaleResponse;
import com.sdk.common.logics.common.globalmanager.GlobalManager;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.AsapExecutor;
import com.sdk.common.logics.sdk.SdkStateRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseResultTest {

    @Before
    public void setUp() {
        // the router that AriaPaymentSDK.init builds
        StateRouter.clearInstance();
        SdkStateRouter.getInstance(GlobalManager.getInstance());
    }

    @Test
    public void saleResultParsesToSaleResponse() {
        Bundle fields = new Bundle();
        fields.putLong("amount", 1250L);
        fields.putInt("currency", 980);
        fields.putString("authCode", "123456");
        fields.putBoolean("success", true);
        fields.putInt("errorReason", 0);
        Intent result = new Intent();
        result.putExtra("response", fields);
        result.putExtra("operation", AsapExecutor.OperationType.SALE);

        Response response = AriaPaymentSDK.getInstance().parseResponse(result);

        assertTrue(response instanceof SaleResponse);
        assertEquals(1250L, ((SaleResponse) response).getAmount());
        assertEquals(980, ((SaleResponse) response).getCurrency());
        assertEquals("123456", ((SaleResponse) response).getAuthCode());
        assertTrue(response.isSuccess());
    }

    @Test
    public void resultWithoutResponseParsesToNothing() {
        Intent result = new Intent();
        result.putExtra("operation", AsapExecutor.OperationType.SALE);

        assertNull(AriaPaymentSDK.getInstance().parseResponse(result));
    }
}
