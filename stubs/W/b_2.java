// Stand-in for the P2 pay library's error code table (obfuscated name as the HAL writes it; not in the tree,
// not served by a registry). It holds the codes the stand-in PIN pad reports through onError.
package W;

public enum b_2 {
    PIN_KEY_MISSING(-2, "PIN key not loaded"),
    UNKNOWN(-1, "unknown error");

    private final int code;
    private final String msg;

    b_2(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public static b_2 valueOf(int code) {
        for (b_2 e : values()) {
            if (e.code == code) return e;
        }
        return UNKNOWN;
    }
}
