package com.sdk.pos;

import androidx.appcompat.app.AppCompatActivity;

import com.sdk.common.logics.sdk.SDKConfig.Address;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.Protocol;
import com.torrovik.cardterminal.hal.InitCallback;

import java.util.concurrent.atomic.AtomicReference;

/** The host app's init of the payment SDK, with the processing server and the CA on this machine. */
public final class SdkHostInit {
    private SdkHostInit() {
    }

    /**
     * Starts the SDK's init from the host with the processing server at 127.0.0.1 on the given
     * port; the result ("success" or "error " and the error) is set once the init answers.
     */
    public static AtomicReference<String> start(AppCompatActivity host, int serverPort) {
        SDKConfig config = new SDKConfig(host);
        config.setPackageName(host.getPackageName());
        config.setAriaAddress(new Address("127.0.0.1", String.valueOf(serverPort), Protocol.HTTP, AddressType.IP));
        config.setCaAddress(new Address("127.0.0.1", "1", Protocol.HTTP, AddressType.IP));
        AtomicReference<String> init = new AtomicReference<>();
        AriaPaymentSDK.getInstance().init(config, new InitCallback() {
            @Override
            public void onSuccess() {
                init.set("success");
            }

            @Override
            public void onError(Throwable error) {
                init.set("error " + error);
            }
        });
        return init;
    }
}
