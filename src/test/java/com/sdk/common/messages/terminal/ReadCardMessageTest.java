package com.sdk.common.messages.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

public class ReadCardMessageTest {

    @Test
    public void theSentFormKeepsTheCardApplicationAndZeroesTheMac() {
        ReadCardMessage message = new ReadCardMessage();
        message.setCommandId("7");
        message.setErrorCode("0");
        message.setMAC("0123456789ABCDEF");
        message.setAID("A0000000031010");
        message.setAIP("1980");
        message.setATC("0042");
        message.setPanMasked("411111******1111");

        String json = message.messageToJson();

        JsonObject sent = JsonParser.parseString(json).getAsJsonObject();
        assertEquals("A0000000031010", sent.get("AID").getAsString());
        assertEquals("1980", sent.get("AIP").getAsString());
        assertEquals("0042", sent.get("ATC").getAsString());
        assertEquals("0000000000000000", sent.get("MAC").getAsString());
        assertEquals("0123456789ABCDEF", message.getMAC());
        assertTrue(json, json.indexOf("\"AID\"") < json.indexOf("\"CMD_ID\""));
    }
}
