/*
 * Talks to the ARIA host through the inherited request and download machinery. Each outgoing
 * terminal message is signed with a MAC computed over a canonical JSON form, the messages are sent
 * as one JSON array, and the reply is parsed into a ResponseMessage. configure writes the
 * connection settings (address type, IP or DNS address, port, protocol) to local preferences, and
 * the getters read them back. The base URL comes from an encrypted config file and is checked
 * against a stored hash. A single INSTANCE is used, and its Gson is built once at construction.
 */
package com.sdk.common.services.aria;

import android.content.Context;

import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.ConfigFileRegistry;
import com.torrovik.common.utils.FilesUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.sdk.common.AppConstants;
import com.sdk.common.dexprotector.loader.ByteValueWriter;
import com.sdk.common.keystore.HashVerifier;
import com.sdk.common.keystore.KeystoreEncrypter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.common.ResponseMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.services.BaseConnectionService;
import com.sdk.common.services.MacInterceptor;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.Protocol;
import com.sdk.common.utils.ErrorForm2;
import com.sdk.common.utils.JsonHashUtils;
import com.sdk.common.utils.database.preferences.LocalePreferences;
import com.sdk.common.utils.json.CustomCommandDeserializer;
import com.sdk.common.utils.json.CustomCommandSerializer;
import com.sdk.common.utils.json.CustomSortSerializer;
import com.sdk.common.utils.json.flow.FlowCommandTypeAdapter;

import app.cardterminal.data.CommandAction;
import app.util.codec.ByteUtils2;
import app.cashbox.exception.TransportException;
import terminal.errors.InitializationException;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.TreeMap;

public class AriaServiceImpl extends AriaRemoteService {
    public static final AriaServiceImpl INSTANCE = new AriaServiceImpl();

    /**
     * createGson reads no instance state, so it can run from this field initializer, before the
     * constructor body.
     */
    private Gson gson = createGson();

    {
        // The instance initializer sets the inherited timeouts to 60 before the private
        // constructor body runs.
        connectTimeout = 60L;
        readTimeout = 60L;
    }

    private AriaServiceImpl() {
    }

    private Object createDeserializer() {
        return new CustomCommandDeserializer();
    }

    private Object createSerializer() {
        return new CustomCommandSerializer();
    }

    private void signMessages(List<TerminalMessage> messages) {

        // Each message is signed in place. If the crypto device fails for one, that message keeps
        // its old MAC and gets the device error code, an error form is shown, and the loop goes on
        // with the next message.
        for (int i = 0; i < messages.size(); i++) {
            try {
                messages.get(i).setMAC(this.computeMac(messages.get(i)));
            } catch (CryptoDeviceException e) {
                messages.get(i).setErrorCode(e.getErrorCode().code());
                new ErrorForm2(e, 5000).show();
            }
        }
    }

    // The MAC is computed over the message with a zeroed MAC field and keys in sorted order.
    private String computeMac(TerminalMessage message) throws CryptoDeviceException {
        // Working on a copy leaves the caller's message untouched while its MAC field is zeroed.
        TerminalMessage copy = message.copy();
        copy.setMAC(MacInterceptor.ZERO_MAC);
        // Only @Expose fields count, and with HTML escaping off, characters such as <, > and = are
        // written as they are instead of as unicode escapes.
        Gson unconfiguredGson = new GsonBuilder()
                .registerTypeAdapter(LinkedTreeMap.class, new CustomSortSerializer())
                .excludeFieldsWithoutExposeAnnotation()
                .disableHtmlEscaping()
                .create();
        Type sortedMapType = new TypeToken<TreeMap<String, Object>>() {
        }.getType();
        // Round-tripping through a TreeMap orders the top-level keys alphabetically; nested
        // objects come back as LinkedTreeMap and are written by CustomSortSerializer. Because Gson
        // reads untyped numbers as doubles, a field 5 appears as 5.0 in the signed text. Example:
        // {"b":1,"a":"x"} is signed as {"a":"x","b":1.0}.
        TreeMap<String, Object> sortedMap = unconfiguredGson.fromJson(unconfiguredGson.toJson(copy, message.getClass()), sortedMapType);
        String dataToCompute = unconfiguredGson.toJson(sortedMap);
        return JsonHashUtils.calcMac(dataToCompute);
    }

    public ResponseMessage sendMessages(List<TerminalMessage> messageList) throws TransportException, InitializationException {
        // Signing changes the messages in the caller's list before they are serialized.
        signMessages(messageList);

        // The whole list goes in one request as a JSON array, typed as List<TerminalMessage> so
        // that the declared element type drives serialization.
        final RemoteResult postResult = request(
                "aria-web/message",
                gson.toJson(messageList, new TypeToken<List<TerminalMessage>>() {
                }.getType()),
                Destination.ARIA);

        // For an SSL failure (a retryable curl code) a configuration byte is written, but the
        // result is still parsed and returned.
        if (postResult != null && isRetryableCode(postResult.curlCode)) {
            new ByteValueWriter().write(8, (byte) -128);
        }

        // The anonymous parser reads postResult.body as a ResponseMessage; parse decides whether
        // to call it.
        return parse(postResult, new ResponseParser<ResponseMessage>() {
            @Override
            public ResponseMessage parseBody() {
                return gson.fromJson(postResult.body, ResponseMessage.class);
            }
        });
    }

    public boolean downloadFile(String file, String serial, String filePath, String fileName) {

        File destination = new File(filePath, fileName);
        // Example: file a.bin, serial 123, filePath /data and fileName x request
        // aria-web/getFile?name=a.bin&terminalSN=123 and save to /data/x; the values go into the
        // query exactly as given.
        return downloadTo(String.format("%1$s?name=%2$s&terminalSN=%3$s", "aria-web/getFile", file, serial), destination.getAbsolutePath(), Destination.ARIA);
    }

    public boolean downloadResumable(String url, String filePath, String fileName, long startByte, BaseConnectionService.Cancellable cancellable) {
        return false;
    }



    /**
     * address is saved only for IP and DNS address types; any other type leaves both stored
     * addresses unchanged.
     */
    @Override
    protected void configure(Context context, String address, AddressType addressType,
            String port, Protocol protocol) {
        // Type, port and protocol are stored on every call, and addressType must be non-null
        // because name() is called on it; getAddressType and getProtocol turn the stored name and
        // value back into enums through lookup.
        LocalePreferences.writeValue(context, AppConstants.prefAddressTypeKey, addressType.name());
        LocalePreferences.writeValue(context, AppConstants.prefPortKey, port);
        LocalePreferences.writeValue(context, AppConstants.prefProtocolKey, protocol.value());

        if (addressType == AddressType.IP) {
            LocalePreferences.writeValue(context, AppConstants.prefIpKey, address);
        } else if (addressType == AddressType.DNS) {
            LocalePreferences.writeValue(context, AppConstants.prefDnsKey, address);
        }

    }

    @Override
    protected String resolveUrl(Context context, String key, String defaultVal) {
        // Returns the stored value when it is non-empty, otherwise defaultVal; with nothing stored
        // and a null default, as in getAddressType, the result is null.
        String val = LocalePreferences.readValue(context, key);
        if (!val.isEmpty()) {
            defaultVal = val;
        }
        return defaultVal;
    }

    @Override
    protected String resolvePath(Context context, String key) {
        // Unlike resolveUrl, this has no default: the stored value is returned as read.
        String val = LocalePreferences.readValue(context, key);
        if (val.isEmpty()) {
            val = "";
        }
        return val;
    }

    @Override
    public String getAddress(Context context) {
        // configure stores the address under the key of its type.
        return resolvePath(context, getAddressType(context) == AddressType.DNS
                ? AppConstants.prefDnsKey
                : AppConstants.prefIpKey);
    }

    @Override
    public String getPort(Context context) {
        return resolvePath(context, AppConstants.prefPortKey);
    }

    @Override
    public AddressType getAddressType(Context context) {
        // The null default makes a missing type give null instead of a lookup on an empty string.
        String addressTypeStr = resolveUrl(context, AppConstants.prefAddressTypeKey, null);
        if (addressTypeStr != null) {
            return AddressType.lookup(addressTypeStr);
        }
        return null;
    }

    @Override
    public String getPathPrefix(Context context) {
        return resolvePath(context, AppConstants.prefPortKey);
    }

    @Override
    public Protocol getProtocol(Context context) {
        String protocol = resolvePath(context, AppConstants.prefProtocolKey);
        if (protocol != null) {
            return Protocol.lookup(protocol);
        }
        return null;
    }

    // Decrypts the host URI from the config file and verifies it against the stored hash.
    @Override
    public String getBaseUrl(final Context context) {
        try {
            // A one-element array lets the anonymous callback hand its result back to this method.
            final String[] returnVal = {""};
            KeystoreEncrypter.getDefaultInstance().lockDecrypt(new BaseKeystoreEncrypter.DataCallback() {

                @Override
                public byte[] dataForPrepare() {
                    // The config file holds the encrypted URI as hex text, which is turned into
                    // raw bytes for decryption.
                    byte[] hostUri = FilesUtils
                            .readFile(FilesUtils.getFile(context, "conffiles",
                                    ConfigFileRegistry.ConfigFile.CONF_FILE_HOST_URI));
                    return ByteUtils2.fromHex(new String(hostUri));
                }

                @Override
                public boolean cancelled() {
                    // Reports done once a non-empty URI has been produced.
                    return returnVal[0] != null && !returnVal[0].isEmpty();
                }

                @Override
                public void preparedData(byte[] innerBytes) {
                    // The decrypted text is returned even when the hash check fails; a mismatch
                    // only writes the configuration byte.
                    returnVal[0] = new String(innerBytes);
                    if (!HashVerifier.verifyHash(context, HashVerifier.PreferenceKey.HOST_URI, returnVal[0])) {
                        new ByteValueWriter().write(8, (byte) -128);
                    }
                }
            }
            );
            // Stays empty if the decryption never delivers data.
            return returnVal[0];
        } catch (Exception e) {
            // Any exception writes the same configuration byte and falls through to an empty
            // string.
            new ByteValueWriter().write(8, (byte) -128);
            e.printStackTrace();
        }

        return new String();
    }

    @Override
    protected Gson createGson() {
        // Same mapping as in AriaRetrofitService, plus HTML escaping turned off, as in computeMac.
        return new GsonBuilder()
                .registerTypeAdapter(CommandAction.Condition.Operand.OperandType.class, new FlowCommandTypeAdapter())
                .registerTypeAdapter(AriaCommand.class, createSerializer())
                .registerTypeAdapter(AriaCommand.class, createDeserializer())
                .excludeFieldsWithoutExposeAnnotation()
                .disableHtmlEscaping()
                .create();
    }

    @Override
    protected Destination getDestination() {
        return Destination.ARIA;
    }
}
