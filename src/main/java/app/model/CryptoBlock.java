/*
 * Mutable holder for one crypto record: data, key, iv and cipher byte arrays plus single-byte mode
 * and status. Setters store array references without copying, and getters return them as they are,
 * so a change to an array made through any reference shows up here.
 */
package app.model;

/**
 * 密钥块
 */
public class CryptoBlock {
    private byte[] data;
    private byte[] key;
    private byte[] iv;
    /**
     * mode and status are 0 until they are set.
     */
    private byte mode;
    private byte[] cipher;
    private byte status;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public byte[] getIv() {
        return iv;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public byte[] getCipher() {
        return cipher;
    }

    public void setCipher(byte[] cipher) {
        this.cipher = cipher;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }
}
