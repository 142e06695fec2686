package com.torrovik.asap.utils;

import android.content.Context;

import com.ctc.wstx.stax.WstxInputFactory;
import com.ctc.wstx.stax.WstxOutputFactory;
import com.fasterxml.jackson.dataformat.xml.XmlFactory;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

/**
 * XmlMapper on the Woodstox StAX implementation, which Android itself does not provide.
 */
public final class XmlMapperFactory {

    private XmlMapperFactory() {}

    public static XmlMapper createXmlMapper() {
        return new XmlMapper(new XmlFactory(new WstxInputFactory(), new WstxOutputFactory()));
    }

    /**
     * Fails with IllegalStateException when the XML libraries are missing from the app.
     */
    public static void checkDependencies(Context context) {
        try {
            createXmlMapper();
        } catch (LinkageError e) {
            throw new IllegalStateException("XML mapping libraries are missing", e);
        }
    }
}
