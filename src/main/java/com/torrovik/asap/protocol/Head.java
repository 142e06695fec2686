/*
 * XML head with VERSION, AUTH, TYPE and ID elements. Values are set only through the four-arg
 * constructor, and the no-arg constructor serves deserialization. SetDataExchangeClient puts the
 * encrypted auth random in AUTH and compares the reply ID with its exchange id.
 */
package com.torrovik.asap.protocol;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

public class Head {
    @JacksonXmlProperty(localName = "VERSION")
    private String version;

    @JacksonXmlProperty(localName = "AUTH")
    private String auth;

    /**
     * TYPE is written using ExchangeState's JsonProperty names.
     */
    @JacksonXmlProperty(localName = "TYPE")
    private ExchangeState state;

    @JacksonXmlProperty(localName = "ID")
    private String id;

    public Head() {}

    public Head(String version, String auth, ExchangeState state, String id) {
        this.version = version;
        this.auth = auth;
        this.state = state;
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public String getAuth() {
        return auth;
    }

    public ExchangeState getState() {
        return state;
    }

    public String getId() {
        return id;
    }
}
