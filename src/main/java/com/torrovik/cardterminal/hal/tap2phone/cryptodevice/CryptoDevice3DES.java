/*
 * Builds a crypto device on the 3DES cipher. The key manager and the online PIN handler both
 * receive AndroidCypher3DES, the 3DES SM key handler and the SecureRandom shared through the base
 * class. The device reports DES_112 as its algorithm type.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

public class CryptoDevice3DES extends AbstractAndroidCryptoDevice {

    public CryptoDevice3DES(Context context) {
        super(
            KeyManager.getInstance(
                context,
                    random,
                AndroidCypher3DES.getInstance(),
                    SMACKeyOperationHandler3DES.getInstance(context, random, AndroidCypher3DES.getInstance())
            ),
            new OnlinePinEntryHandler3DES(
                context,
                KeyManager.getInstance(
                    context,
                        random,
                    AndroidCypher3DES.getInstance(),
                        SMACKeyOperationHandler3DES.getInstance(context, random, AndroidCypher3DES.getInstance())
                ),
                    random,
                AndroidCypher3DES.getInstance()
            )
        );
    }

    @Override
    public String getAlgType() {
        return "DES_112";
    }
}
