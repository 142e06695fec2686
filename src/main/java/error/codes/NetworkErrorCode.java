/*
 * Enumerates network failure kinds, each with its own number; 19 is not assigned. The name-based
 * lookup returns null on no match, and code() builds a decimal string from the module and entry
 * values.
 */
package error.codes;

import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;

public enum NetworkErrorCode implements ErrorCode {
    SOCKET_TIMEOUT(1),
    CONNECTION(2),
    SOCKET(3),
    CONNECTION_SHUTDOWN(4),
    EMPTY_RESPONSE(5),
    UNKNOWN_HOST(6),
    SSL_PEER_UNVERIFIED(7),
    SSL_HANDSHAKE(8),
    SSL_PROTOCOL(9),
    SSL(10),
    ROUTE(11),
    UNKNOWN_SERVICE(12),
    RUNTIME(13),
    NETWORK(14),
    NOT_INITIALIZED(15),
    HTTP_ERROR(16),
    JSON_SYNTAX(17),
    ARIA_INCORRECT_MAC(18),
    CONNECTION_TYPE_UNAVAILABLE(20),
    CANT_FIND_NEXT_CONNECTION(21),
    UNKNOWN_CONNECTION_RULE(22),
    REPETITIONS_EXHAUSTED(23);

    private final int code;

    NetworkErrorCode(int code) {
        this.code = code;
    }

    /**
     * Scans values() for an exact, case-sensitive name match. An unknown name or null gives null,
     * not the exception valueOf would throw.
     */
    public static NetworkErrorCode loookup(String enumName) {
        NetworkErrorCode[] codes = NetworkErrorCode.values();
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].name().equals(enumName)) {
                return codes[i];
            }
        }

        return null;
    }

    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_NETWORK;
    }

    @Override
    public int getValue() {
        return code;
    }

    @Override
    public String code() {
        // For REPETITIONS_EXHAUSTED this is the network module value times 1000 plus 23.
        return String.valueOf(getModuleCode().getValue() * 1000 + getValue());
    }
}
