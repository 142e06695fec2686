/*
 * Builds a crypto device on the AES cipher. The key manager and the online PIN handler both
 * receive AndroidCypherAES, the AES SM key handler and the SecureRandom shared through the base
 * class. The device reports AES_256 as its algorithm type.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

public class CryptoDeviceAES extends AbstractAndroidCryptoDevice {

    public CryptoDeviceAES(Context context) {
        super(
            KeyManager.getInstance(
                context,
                    random,
                AndroidCypherAES.getInstance(),
                SMACKeyOperationHandlerAES.getInstance(context, random, AndroidCypherAES.getInstance())
            ),
            new OnlinePinEntryHandlerAES(
                context,
                KeyManager.getInstance(
                    context,
                        random,
                    AndroidCypherAES.getInstance(),
                    SMACKeyOperationHandlerAES.getInstance(context, random, AndroidCypherAES.getInstance())
                ),
                    random,
                AndroidCypherAES.getInstance()
            )
        );
    }

    @Override
    public String getAlgType() {
        return "AES_256";
    }

}
