package com.pos.sdk.pinpad;

import android.os.RemoteException;

import java.util.Arrays;
import java.util.Objects;

/**
 * PinPad的调用Client。向PinPad发送命令以及接受PinPad回传的数据
 */

public class PinPadClient implements KeyManager2 {

    /**
     * Every call goes through this proxy. The constructor guarantees it is never null.
     */
    private final ExternalPinPad remote;

    /**
     * 默认构造函数
     *
     * @param pinPad Android服务的代理, 可以调用在服务端提供的方法
     */
    public PinPadClient(ExternalPinPad pinPad) {
        // Fails at construction with NullPointerException, so no later method needs a null check
        // on the proxy.
        this.remote = Objects.requireNonNull(pinPad);
    }

    /**
     * 不带校验值调用{@link #loadTek(int, byte[], byte[])}
     *
     * @param tmkId
     * @param cipherText 密钥密文
     * @return 成功返回{@code true}，否则返回{@code false}
     */
    @Override
    public boolean loadTmk(int tmkId, byte[] cipherText) {
        // Passes a null check value, so the 4-byte length rule never applies on this path.
        return loadTek(tmkId, cipherText, null);
    }

    /**
     * 传入的是加密后的密钥密文和校验值，参数说明如下：
     * {@code cipherText} 密钥密文
     * {@code checkValue} 校验值
     *
     * @param tekId
     * @param cipherText
     * @param checkValue 如果不需要校验值则为{@code null}，否则必须为4字节
     * @return 成功返回{@code true}，否则返回{@code false}
     */
    @Override
    public boolean loadTek(int tekId, byte[] cipherText, byte[] checkValue) {
        Objects.requireNonNull(cipherText);
        // When a check value is given it must be exactly 4 bytes. Other lengths throw before any
        // remote call.
        if (checkValue != null && checkValue.length != 4) {
            throw new RuntimeException("Checkvalue should be null or has 4 bytes");
        }
        // Zero is accepted. Ids are cast to byte, so 200 is sent as -56 and 256 as 0.
        if (tekId >= 0) {
            try {
                return remote.verifyCmac((byte) tekId, cipherText, checkValue);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        // Reached only when tekId is negative.
        throw new RuntimeException("tekId should be > 0");
    }

    /**
     * 不带校验值调用{@link #loadTekUnderTmk(int, int, byte[], byte[])}
     *
     * @param eid
     * @param tmkId
     * @param cipherText
     * @return 成功返回{@code true}，否则返回{@code false}
     */
    @Override
    public boolean loadTekWithTmk(int eid, int tmkId, byte[] cipherText) {
        return loadTekUnderTmk(eid, tmkId, cipherText, null);
    }

    /**
     * 传入的是加密后的密钥密文和校验值，参数说明如下：
     * {@code tekId} 密文的密钥索引
     * {@code cipherText} 密钥密文
     * {@code tmkId} 对应的密钥ID
     * {@code checkValue} 校验值
     *
     * @param tekId
     * @param tmkId
     * @param cipherText
     * @param checkValue 如果不需要校验值则为{@code null}，否则必须为4字节
     * @return 成功返回{@code true}，否则返回{@code false}
     */
    @Override
    public boolean loadTekUnderTmk(int tekId, int tmkId, byte[] cipherText, byte[] checkValue) {
        Objects.requireNonNull(cipherText);
        if (checkValue != null && checkValue.length != 4) {
            throw new RuntimeException("Checkvalue should be null or has 4 bytes");
        }
        if (tekId >= 0 && tmkId >= 0) {
            try {
                // The first argument is always 0 on this path.
                return remote.verifySignature((byte) 0, (byte) tekId, (byte) tmkId, cipherText, checkValue);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        throw new RuntimeException("tekId and tmkId should be > 0");
    }

    /**
     * 传入的是加密后的密钥密文，参数说明如下：
     * {@code tmkId}  密钥ID
     * {@code cipherText} 密钥密文
     *
     * @param tpkId
     * @param tmkId
     * @param cipherText
     * @return 成功导入返回{@code true}；否则返回{@code false}
     */
    @Override
    public boolean loadWorkKey(int tpkId, int tmkId, byte[] cipherText) {
        // Type code 0. loadPinKey uses 1 and loadMacKey uses 2.
        return loadWorkKeyPlain(0, tpkId, tmkId, cipherText);
    }

    /**
     * 传入的是加密后的密钥密文，参数说明如下：
     * {@code tmkId} 密钥ID
     * {@code cipherText} 密钥密文
     *
     * @param tdkId
     * @param tmkId
     * @param cipherText 密文
     * @return 导入成功返回{@code true}；否则返回{@code false}
     */
    @Override
    public boolean loadPinKey(int tdkId, int tmkId, byte[] cipherText) {
        return loadWorkKeyPlain(1, tdkId, tmkId, cipherText);
    }

    /**
     * 传入的是加密后的密钥密文，参数说明如下：
     * {@code tmkId} 密钥ID
     * {@code cipherText} 密钥密文
     *
     * @param tdkId
     * @param tmkId
     * @param cipherText 密文
     * @return 导入成功返回{@code true}；否则返回{@code false}
     */
    @Override
    public boolean loadMacKey(int tdkId, int tmkId, byte[] cipherText) {
        return loadWorkKeyPlain(2, tdkId, tmkId, cipherText);
    }

    /**
     * 传入的是加密后的密钥密文及密钥校验值，参数说明如下：
     * {@code tmkId} 密钥ID
     * {@code cipherText} 密钥密文
     * {@code checkValue} 校验值
     *
     * @param tdkId
     * @param tmkId
     * @param cipherText 密文
     * @param checkValue 校验值
     * @return 导入成功且校验值一致返回{@code true}；否则返回{@code false}
     */
    @Override
    public boolean loadWorkKeyChecked(int tdkId, int tmkId, byte[] cipherText, byte[] checkValue) {
        // The numeric type must agree with the KeyType2 passed: 0 with PIK, 1 with TDK, 2 with
        // MAK. This matches the switch in loadWorkKeyEncrypted.
        return verifyAndCompare(KeyType2.PIK, 0, tdkId, tmkId, cipherText, checkValue);
    }

    /**
     * 传入的是加密后的密钥密文及密钥校验值，参数说明如下：
     * {@code tmkId} 密钥ID
     * {@code cipherText} 密钥密文
     * {@code checkValue} 校验值
     *
     * @param tdkId
     * @param tmkId
     * @param cipherText 密文
     * @param checkValue 校验值
     * @return 导入成功且校验值一致返回{@code true}；否则返回{@code false}
     */
    @Override
    public boolean loadPinKeyChecked(int tdkId, int tmkId, byte[] cipherText, byte[] checkValue) {
        return verifyAndCompare(KeyType2.TDK, 1, tdkId, tmkId, cipherText, checkValue);
    }

    /**
     * 传入的是加密后的密钥密文及密钥校验值，参数说明如下：
     * {@code tmkId} 密钥ID
     * {@code cipherText} 密钥密文
     * {@code checkValue} 校验值
     *
     * @param tdkId
     * @param tmkId
     * @param cipherText 密文
     * @param checkValue 校验值
     * @return 导入成功且校验值一致返回{@code true}；否则返回{@code false}
     */
    @Override
    public boolean loadMacKeyChecked(int tdkId, int tmkId, byte[] cipherText, byte[] checkValue) {
        return verifyAndCompare(KeyType2.MAK, 2, tdkId, tmkId, cipherText, checkValue);
    }

    /**
     * 导入工作密钥，并将读取到的校验值与{@code checkValue}比较；{@code checkValue}为{@code null}时返回{@code false}
     */
    public boolean verifyAndCompare(KeyType2 type, int typeId, int tdkId, int tmkId, byte[] cipherText, byte[] checkValue) {
        // Ids are not range-checked here. A negative tmkId throws only from getKeyInfoOf, after
        // the load call has already returned true.
        Objects.requireNonNull(cipherText);
        try {
            if (remote.verifyMac((byte) typeId, cipherText, (byte) tdkId, (byte) tmkId)) {
                // A null check value yields false even after a successful load. Callers without
                // one should use loadWorkKeyPlain.
                if (checkValue != null) {
                    CheckValueLength checkValueLength;
                    // Any length other than 4 requests the 8-byte form. For example, a 6-byte
                    // value asks for 8 bytes and can then never match.
                    if (checkValue.length == 4) {
                        checkValueLength = CheckValueLength.BYTE4;
                    } else {
                        checkValueLength = CheckValueLength.BYTE8;
                    }
                    // The check value is read for the key at tdkId and compared byte
                    // for byte. A null reply never equals a non-null checkValue.
                    return Arrays.equals(getKeyInfoOf(checkValueLength, type, tdkId), checkValue);
                }
            }
        } catch (RemoteException e) {
            // A remote failure falls through to false, the same result as a mismatch.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 按类型导入工作密钥，不做校验值比较
     *
     * @param pin_mak_trk 密钥类型
     * @return 导入成功返回{@code true}；否则返回{@code false}
     */
    @Override
    public boolean loadWorkKeyPlain(int pin_mak_trk, int workKeyId, int tmkId, byte[] cipherText) {
        Objects.requireNonNull(cipherText);
        // Negative ids throw before the remote call. Zero is allowed.
        if (tmkId < 0 || workKeyId < 0) {
            throw new RuntimeException("workKeyId and tmkId should be > 0");
        }
        try {
            return remote.verifyMac((byte) pin_mak_trk, cipherText, (byte) workKeyId, (byte) tmkId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 按类型导入工作密钥，并将读取到的校验值与{@code checkValue}比较
     *
     * @param pin_mak_trk 密钥类型：1为TDK，2为MAK，其他为PIK
     * @return 导入成功且校验值一致返回{@code true}；否则返回{@code false}
     */
    @Override
    public boolean loadWorkKeyEncrypted(int pin_mak_trk, int workKeyId, int tmkId, byte[] cipherText, byte[] checkValue) {
        Objects.requireNonNull(cipherText);
        if (tmkId < 0 || workKeyId < 0) {
            throw new RuntimeException("workKeyId and tmkId should be > 0");
        }
        try {
            if (remote.verifyMac((byte) pin_mak_trk, cipherText, (byte) workKeyId, (byte) tmkId)) {
                if (checkValue != null) {
                    KeyType2 type;
                    // Type 1 maps to TDK and 2 to MAK. Every other value, including 0, maps to
                    // PIK.
                    switch (pin_mak_trk) {
                        case 1:
                            type = KeyType2.TDK;
                            break;
                        case 2:
                            type = KeyType2.MAK;
                            break;
                        default:
                            type = KeyType2.PIK;

                    }
                    CheckValueLength checkValueLength;
                    // As in verifyAndCompare, any length other than 4 selects BYTE8.
                    if (checkValue.length == 4) {
                        checkValueLength = CheckValueLength.BYTE4;
                    } else {
                        checkValueLength = CheckValueLength.BYTE8;
                    }
                    return Arrays.equals(getKeyInfoOf(checkValueLength, type, workKeyId), checkValue);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 以密钥类型1、不带校验值调用{@link #exchangeKey(int, int, int, byte[], byte[])}
     *
     * @param tdkId 工作密钥索引
     * @return 成功返回{@code true}；否则返回{@code false}
     */
    @Override
    public boolean encryptPinBlock(int tdkId, int tmkId, byte[] cipherText) {
        // Type code 1. verifyMac uses 3 and calcMac uses 2. The Checked variants keep the same
        // codes.
        return exchangeKey(1, tdkId, tmkId, cipherText, null);
    }

    /**
     * 以密钥类型3、不带校验值调用{@link #exchangeKey(int, int, int, byte[], byte[])}
     *
     * @param tmak_id 工作密钥索引
     * @return 成功返回{@code true}；否则返回{@code false}
     */
    @Override
    public boolean verifyMac(int tmak_id, int tmkId, byte[] cipherText) {
        return exchangeKey(3, tmak_id, tmkId, cipherText, null);
    }

    /**
     * 以密钥类型2、不带校验值调用{@link #exchangeKey(int, int, int, byte[], byte[])}
     *
     * @param workKeyId 工作密钥索引
     * @return 成功返回{@code true}；否则返回{@code false}
     */
    @Override
    public boolean calcMac(int workKeyId, int tmkId, byte[] cipherText) {
        return exchangeKey(2, workKeyId, tmkId, cipherText, null);
    }

    /**
     * 以密钥类型1调用{@link #exchangeKey(int, int, int, byte[], byte[])}
     *
     * @param tdkId      工作密钥索引
     * @param cipherText 密文
     * @return 成功返回{@code true}；否则返回{@code false}
     */
    @Override
    public boolean encryptPinBlockChecked(int tdkId, int tmkId, byte[] cipherText, byte[] checkValue) {
        return exchangeKey(1, tdkId, tmkId, cipherText, checkValue);
    }

    /**
     * 以密钥类型3调用{@link #exchangeKey(int, int, int, byte[], byte[])}
     *
     * @param tmak_id    工作密钥索引
     * @param cipherText 密文
     * @return 成功返回{@code true}；否则返回{@code false}
     */
    @Override
    public boolean verifyMacChecked(int tmak_id, int tmkId, byte[] cipherText, byte[] checkValue) {
        return exchangeKey(3, tmak_id, tmkId, cipherText, checkValue);
    }

    /**
     * 以密钥类型2调用{@link #exchangeKey(int, int, int, byte[], byte[])}
     *
     * @param workKeyId  工作密钥索引
     * @param cipherText 密文
     * @return 成功返回{@code true}；否则返回{@code false}
     */
    @Override
    public boolean calcMacChecked(int workKeyId, int tmkId, byte[] cipherText, byte[] checkValue) {
        return exchangeKey(2, workKeyId, tmkId, cipherText, checkValue);
    }

    /**
     * @param keyType    密钥类型
     * @param keyIdx     工作密钥索引
     * @param content    密文
     * @param checkValue 如果不需要校验值则为{@code null}，否则必须为4字节
     * @return 成功返回{@code true}；否则返回{@code false}
     */
    @Override
    public boolean exchangeKey(int keyType, int keyIdx, int tmkId, byte[] content, byte[] checkValue) {
        Objects.requireNonNull(content);
        // Only 4-byte check values are allowed here, unlike the Checked load methods, which also
        // accept 8.
        if (checkValue != null && checkValue.length != 4) {
            throw new RuntimeException("Checkvalue should be null or has 4 bytes");
        }
        // Both indexes must be non-negative. Zero is allowed.
        if (keyIdx < 0 || tmkId < 0) {
            throw new RuntimeException("workKeyId and tekId should be > 0");
        }
        try {
            // checkValue may be null here, and is passed through unchanged.
            return remote.verifyHmac((byte) keyType, (byte) keyIdx, (byte) tmkId, content, checkValue);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 验证主密钥
     *
     * @param tmkIdx     主密钥索引
     * @param cipherText 密钥密文
     * @return 成功返回{@code true}，否则返回{@code false}
     */
    @Override
    public boolean verifyTmk(int tmkIdx, byte[] cipherText) {
        Objects.requireNonNull(cipherText);
        // A negative index throws. Zero is accepted.
        if (tmkIdx < 0) {
            throw new RuntimeException("tmkId should be > 0");
        }
        try {
            // The cipher text goes first and the index second, the reverse of the other calls.
            return remote.verifyChecksum(cipherText, (byte) tmkIdx);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 不带超时的PIN输入请求，另见{@link #requestKeyInfoWithTimeout(PinPadSettings, PinPadPinCallback, int)}
     */
    @Override
    public void requestKeyInfo(PinPadSettings pinPadSettings, PinPadPinCallback callback) {
        try {
            // pinPadSettings must be non-null. A remote failure is reported through the callback
            // with code -9999, as in requestKeyInfoWithTimeout.
            remote.startPinEntry(pinPadSettings.getConfig(), callback);
        } catch (RemoteException e) {
            e.printStackTrace();
            if (callback != null) {
                try {
                    callback.onError(-9999, e.getMessage());
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
            }
        }
    }

    /**
     * 把命令发送给PinPad并返回结果
     *
     * @param keyCommand 命令
     * @return PinPad返回的数据，出错时返回{@code null}
     */
    @Override
    public byte[] processCommand(KeyCommand keyCommand) {
        try {
            // keyCommand must be non-null. On remote failure the caller gets null, not an
            // exception.
            return remote.encryptPinBlock(keyCommand.getRequest());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 异步接口，输入PIN码，结果通过{@code callback}返回
     *
     * @param pinPadSettings 配置引数
     * @param callback       结果回调，调用失败时收到错误码-9999
     * @param timeout        超时时间
     */
    @Override
    public void requestKeyInfoWithTimeout(PinPadSettings pinPadSettings, PinPadPinCallback callback, int timeout) {
        try {
            remote.startPinEntryWithTimeout(pinPadSettings.getConfig(), callback, timeout);
        } catch (RemoteException e) {
            e.printStackTrace();
            // The failure is reported through the callback with code -9999 so the caller is not
            // left waiting. If that report also fails, it is only logged.
            if (callback != null) {
                try {
                    callback.onError(-9999, e.getMessage());
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
            }
        }
    }

    /**
     * 不带{@code iv}调用{@link #encryptDataWithIv(int, byte[], boolean, byte[])}
     */
    @Override
    public byte[] encryptData(int tdkId, byte[] data, boolean mode) {
        // A null iv is passed on.
        return encryptDataWithIv(tdkId, data, mode, null);
    }

    /**
     * 用tdkId对应的密钥处理数据
     *
     * @param tdkId 密钥索引
     * @param data  数据
     * @return 处理后的数据，出错时返回{@code null}
     */
    @Override
    public byte[] encryptDataWithIv(int tdkId, byte[] data, boolean mode, byte[] iv) {
        if (tdkId >= 0) {
            // data is checked only after the id check, so a negative id throws RuntimeException
            // even when data is null.
            Objects.requireNonNull(data);
            try {
                return remote.encryptData(mode, (byte) tdkId, data, iv);
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }
        throw new RuntimeException("tdkId should be > 0");
    }

    /**
     * 不带{@code iv}调用{@link #decryptDataWithIv(int, byte[], boolean, byte[])}
     */
    @Override
    public byte[] decryptData(int tdkId, byte[] data, boolean mode) {
        // A null iv is passed on.
        return decryptDataWithIv(tdkId, data, mode, null);
    }

    /**
     * 用tdkId对应的密钥处理数据
     *
     * @param tdkId 密钥索引
     * @param data  数据
     * @return 处理后的数据，出错时返回{@code null}
     */
    @Override
    public byte[] decryptDataWithIv(int tdkId, byte[] data, boolean mode, byte[] iv) {
        if (tdkId >= 0) {
            // data is checked only after the id check, as in encryptData.
            Objects.requireNonNull(data);
            try {
                return remote.decryptData(mode, (byte) tdkId, data, iv);
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }
        throw new RuntimeException("tdkId should be > 0");
    }

    /**
     * 已废弃，总是返回{@code false}
     *
     * @param enable 不使用
     * @return {@code false}
     */
    @Deprecated
    public boolean setDebugMode(boolean enable) {
        // Ignores the argument and does not contact the PinPad.
        return false;
    }

    /**
     * 已废弃，总是返回{@code false}
     *
     * @param enable 不使用
     * @return {@code false}
     */
    @Deprecated
    public boolean setLegacyMode(boolean enable) {
        return false;
    }

    /**
     * 销毁存储的密钥
     */
    public void destroyKeys() {
        try {
            // A remote failure is only logged, so the caller cannot tell whether the keys were
            // cleared.
            remote.init();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 已废弃，不做任何操作
     */
    @Deprecated
    public void initLegacy() {
    }

    /**
     * 读取密钥信息
     *
     * @return PinPad返回的数据，出错时返回{@code null}
     */
    @Override
    public byte[] readKeyInfo() {
        try {
            // Returns null on remote failure.
            return remote.getRandomData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取4字节key validation值
     *
     * @param keyTypeName
     * @param keyIndex
     * @return
     */
    @Override
    public byte[] getKeyInfo(KeyType2 keyTypeName, int keyIndex) {
        // Always asks for the 4-byte form.
        return getKeyInfoOf(CheckValueLength.BYTE4, keyTypeName, keyIndex);
    }

    /**
     * 获取key的validation值
     *
     * @param checkValueLength
     * @param keyTypeName
     * @param keyIndex
     * @return
     */
    @Override
    public byte[] getKeyInfoOf(CheckValueLength checkValueLength, KeyType2 keyTypeName, int keyIndex) {
        if (keyIndex >= 0) {
            try {
                // Both enums travel as their ordinals, so reordering CheckValueLength or KeyType2
                // changes the codes sent. BYTE4 is sent as 0 and BYTE8 as 1.
                return remote.generateRandom((byte) checkValueLength.ordinal(), (byte) keyTypeName.ordinal(), (byte) keyIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            throw new RuntimeException("keyId should be > 0");
        }
    }

    /**
     * 密钥是否已经加载
     *
     * @return 已加载返回{@code true}; 否则或出错时返回{@code false}
     */
    public boolean isKeyLoaded() {
        try {
            // A remote failure reads as "not loaded".
            return remote.isReady();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 请求签名，结果通过{@link OnSignListener}返回
     *
     * @param refNum
     * @param listener 获取结果或失败原因
     */
    public void requestSignature(String refNum, OnSignListener listener) {
        try {
            // The result arrives later through the listener. If this call fails remotely, the
            // listener is never invoked.
            remote.registerListener(refNum, listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置PinPad的状态
     */
    public void reset() {
        try {
            remote.reset();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
