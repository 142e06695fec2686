package com.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CashboxSettingsTest {

    @Test
    public void ecrSettingsRoundTripWithEnumsByName() {
        CashboxSettings.ECRSettings settings = new CashboxSettings.ECRSettings();
        settings.setCashRegisterProtocol(CashboxSettings.ECRSettings.CashRegisterProtocol.PRIVAT);
        settings.setCommunicationType(CashboxSettings.ECRSettings.CommunicationType.ETHERNET);
        settings.setPrintChequeOnTerminal(true);

        String json = CashboxSettings.toJson(settings);
        assertTrue(json, json.contains("\"PRIVAT\"") && json.contains("\"ETHERNET\""));
        assertEquals(settings, CashboxSettings.fromJson(json, CashboxSettings.ECRSettings.class));
    }

    @Test
    public void unknownEnumNameFailsTheWholeObject() {
        String json = "{\"cashRegisterProtocol\":\"privat\"}";
        assertNull(CashboxSettings.fromJson(json, CashboxSettings.ECRSettings.class));
    }
}
