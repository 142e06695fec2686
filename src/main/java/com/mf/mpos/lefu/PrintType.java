/*
 * Content kinds used by PrintParams.contentType; three constants in declaration order.
 */
package com.mf.mpos.lefu;

public enum PrintType
{
    TEXT, QRCODE, ELEC_SIGN_CACHE;

    private PrintType()
    {
    }
}
