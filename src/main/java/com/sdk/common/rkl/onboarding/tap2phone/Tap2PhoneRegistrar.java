/*
 * Sends the tap-to-phone registration requests to the CA. Each method turns its request into JSON
 * with Gson, passes it with a path and the CA destination to the inherited request call, and
 * parses the body back into CAT2PResponseMessage through the inherited parse. The init and hello
 * calls first make sure the GENERIC_KEY file exists under the rkl directory of the app's files
 * dir; when it is missing, they recover key bytes from the logo image and export them. The
 * certificate and check calls skip that step.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import android.content.Context;

import com.torrovik.common.ConfigFileRegistry;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.dexprotector.loader.ByteValueWriter;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.services.aria.AriaRemoteService;
import com.sdk.common.services.aria.RemoteResult;
import com.sdk.common.utils.steg.ImageSteganography;
import com.sdk.common.utils.steg.SteganographyDecoder;

import java.io.File;

import terminal.errors.InitializationException;
import app.cashbox.exception.TransportException;

public abstract class Tap2PhoneRegistrar extends AriaRemoteService {
    /**
     * The constructor argument is ignored.
     */
    public Tap2PhoneRegistrar(Object param) {
    }

    /**
     * Запрос reg/init к CA. Если файла GENERIC_KEY ещё нет, ключ
     * предварительно восстанавливается и сохраняется.
     *
     * @return ответ CA
     * @throws InitializationException                              при ошибке инициализации
     */
    public CAT2PResponseMessage initRegistration(CAInitRequestMessage caInitRequestMessage)
            throws InitializationException, TransportException {
        // The context comes from the global activity manager here, whereas helloRegistration uses
        // the service's own context field.
        Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String caInitRequestJson = gson.toJson(caInitRequestMessage, CAInitRequestMessage.class);

        File rklDir = new File(context.getFilesDir(), keyDirName);
        File keyFile = new File(rklDir, ConfigFileRegistry.ConfigFile.GENERIC_KEY.fileName());

        // The key is only exported when the file is absent; an existing file is left as it is.
        if (!keyFile.exists()) {
            ImageSteganography imageSteganography = new ImageSteganography();
            imageSteganography.loadLogo(context);
            SteganographyDecoder stegDecoder = new SteganographyDecoder();
            byte[] privateKeyBytes = stegDecoder.decode(imageSteganography);

            PrivateKeyExporter keyExporter = new PrivateKeyExporter();
            keyExporter.exportKey(context, privateKeyBytes);
        }

        RemoteResult response = request("reg/init", caInitRequestJson, Destination.CA);

        // The response may be null here; the check then skips the ByteValueWriter call and leaves
        // the null to parse.
        if (response != null && isRetryableCode(response.curlCode)) {
            new ByteValueWriter().write(8, (byte) 64);
        }

        // The anonymous parser captures gson and response, so the body is deserialized with the
        // same Gson setup used for the request.
        return parse(response, new ResponseParser<CAT2PResponseMessage>() {
            @Override
            public CAT2PResponseMessage parseBody() {
                return gson.fromJson(response.body, CAT2PResponseMessage.class);
            }
        });
    }

    /**
     * Запрос reg/hello к CA; контекст берётся из сервиса.
     */
    public CAT2PResponseMessage helloRegistration(CAInitRequestMessage caInitRequestMessage)
            throws InitializationException, TransportException {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String caInitRequestJson = gson.toJson(caInitRequestMessage, CAInitRequestMessage.class);

        // Builds the same rkl/GENERIC_KEY path as initRegistration, but from the inherited context
        // field.
        File rklDir = new File(context.getFilesDir(), keyDirName);
        File keyFile = new File(rklDir, ConfigFileRegistry.ConfigFile.GENERIC_KEY.fileName());

        if (!keyFile.exists()) {
            ImageSteganography imageSteganography = new ImageSteganography();
            imageSteganography.loadLogo(context);
            SteganographyDecoder stegDecoder = new SteganographyDecoder();
            byte[] privateKeyBytes = stegDecoder.decode(imageSteganography);

            PrivateKeyExporter keyExporter = new PrivateKeyExporter();
            keyExporter.exportKey(context, privateKeyBytes);
        }

        RemoteResult response = request("reg/hello", caInitRequestJson, Destination.CA);

        if (response != null && isRetryableCode(response.curlCode)) {
            new ByteValueWriter().write(8, (byte) 64);
        }

        return parse(response, new ResponseParser<CAT2PResponseMessage>() {
            @Override
            public CAT2PResponseMessage parseBody() {
                return gson.fromJson(response.body, CAT2PResponseMessage.class);
            }
        });
    }

    /**
     * Запрос сертификатов (reg/certs) к CA
     *
     * @return ответ CA
     * @throws InitializationException                              при ошибке инициализации
     */
    public CAT2PResponseMessage requestCerts(CAT2PCertRequestMessage caT2PCertRequestMessage)
            throws InitializationException, TransportException {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String certRequestBody = gson.toJson(caT2PCertRequestMessage, CAT2PCertRequestMessage.class);

        // Unlike init and hello, no key-file step runs before reg/certs, and the curl code is not
        // checked for retry.
        RemoteResult response = request("reg/certs", certRequestBody, Destination.CA);

        return parse(response, new ResponseParser<CAT2PResponseMessage>() {
            @Override
            public CAT2PResponseMessage parseBody() {
                return gson.fromJson(response.body, CAT2PResponseMessage.class);
            }
        });
    }

    /**
     * Запрос проверки сертификатов (reg/check) к CA
     *
     * @return ответ CA
     * @throws InitializationException                              при ошибке инициализации
     */
    public CAT2PResponseMessage checkCerts(CAT2PCertRequestMessage caT2PCertRequestMessage)
            throws InitializationException, TransportException {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String certRequestBody = gson.toJson(caT2PCertRequestMessage, CAT2PCertRequestMessage.class);

        // Same flow as requestCerts but with the reg/check path, so the same message type serves
        // both.
        RemoteResult response = request("reg/check", certRequestBody, Destination.CA);

        return parse(response, new ResponseParser<CAT2PResponseMessage>() {
            @Override
            public CAT2PResponseMessage parseBody() {
                return gson.fromJson(response.body, CAT2PResponseMessage.class);
            }
        });
    }

    /**
     * Instance initializers run before the constructor body, so this directory name is set before
     * any request method can use it.
     */
    private String keyDirName = "rkl";

}
