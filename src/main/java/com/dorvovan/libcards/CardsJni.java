/*
 * Exposes native card-reader operations to Java through one eagerly created shared instance with a
 * private constructor, so callers reach every method through getInstance. Each method here is
 * native and returns an int. Callers pass byte arrays in for the native side to read or fill, and
 * int arrays as holders for counts.
 */
package com.dorvovan.libcards;

public class CardsJni {
    /**
     * Created when the class initialises, so getInstance never returns null and needs no locking.
     */
    private static CardsJni instance = new CardsJni();

    private CardsJni() {
    }

    /**
     * Native methods are instance methods, so callers must go through this shared object to invoke
     * them.
     */
    public static CardsJni getInstance() {
        return instance;
    }

    // M1卡命令透传
    public native int RFCmdIoctl(int CardPort, int[] cmdhandle, byte[] karrydata, int karrydatalen, byte[] resultdata, int[] resultdatalen);

    /**
     * Unlike RFCmdIoctl, resultdatalen is a plain int here, so the native side cannot report a
     * length back through it; resultdata must already be sized by the caller.
     */
    public native int sdkRFCmdPassThrought(int cmd, byte[] karrydata, int karrydatalen, byte[] resultdata, int resultdatalen);

    // MFP获取版本
    public native int sdkRFMFPGetVersion(byte[] resultdata, int[] resultdatalen);

    // 原创性检测
    public native int sdkRFMFPGetOriginalitySig(byte[] pbOutData, int[] pbOutDataLen);

    // 第一次认证扇区密钥
    public native int sdkRFMFPAuthFirst(short ushSector, byte[] pbKeyAndUid, char ucKeyType);

    // 非第一次认证扇区密钥
    public native int sdkRFMFPAuthNonFirst(short ushSector, byte[] pbKey);

    //重置扇区认证
    public native int sdkRFMFPResetAuth();

    //mif预写个注册内容
    public native int sdkRFMFPWritePerso(short ushBlock, byte[] pbData, int ulLen);

    //提交注册内容
    public native int sdkRFMFPCommitPerso(char ucSc);

    //读取MIF卡某块数据
    public native int sdkRFMFPRead(short ushSectorBank, char ucBlock, char ucOffsetOfBlock, char ucLen, char ucDataType, byte[] pbBufferOut, int ulLenToRead);

    //写MIF卡某块数据
    public native int sdkRFMFPWrite(short ushSectorBank, char ucBlock, char ucOffsetOfBlock, char ucDataType, byte[] pbBufferIn, int ulLenToWrite);

    //MIF充值
    public native int sdkRFMFPIncValue(short ushSectorBank, int ulValue, char ucRefSectorIndex, char ucRefBlockIndex);

    //MIF扣款
    public native int sdkRFMFPDecValue(short ushSectorBank, int ulValue, char ucRefSectorIndex, char ucRefBlockIndex);

    //transfer
    public native int sdkRFMFPTransfer(short ushSector, char ucBlockIndex);

    //WriteValue
    public native int sdkRFMFPWriteValue(short ushSectorIndex, int iData);

    //ReadValue
    public native int sdkRFMFPReadValue(short pbValueData, int[] iData);

    public native int sdkRFMFPVcSupportLast(byte[] pbKEY, byte[] pbUID, char ucSectorIndex, byte[] pbKSeed1par2, byte[] pbKi, byte[] pbEK);

    //MIF取消操作
    public native int sdkRFMFPDeselect();

    //Type5功能保持
    public native int sdkRF15693KeepCalm();

    //Type5选择
    public native int sdkRF15693Select();

    //Type5写数据
    public native int sdkRF15693Write(char ucBlockNo, char ucUidLen, byte[] pbUid);

    //Type5锁定块
    public native int sdkRF15693LockBlock(char ucBlockNo);

    //Type5读数据
    public native int sdkRF15693Read(short ushBlockNo, char ucUidLen, byte[] pbUid);

    //Type5读多块数据
    public native int sdkRF15693ReadMulti(short ushBlockNo, char ucNumberOfBlock, char ucUidLen, byte[] pbUid);

    //Type5写多块
    public native int sdkRF15693WriteMulti(short ushBlockNo, char ucNumberOfBlock, char ucUidLen, byte[] pbUid);

    //Type5读系统信息
    public native int sdkRF15693ReadSystemInfo(byte[] pbUid);

    //Type5读安全
    public native int sdkRF15693ReadSafetyInfo(char ucNumberOfBlock, char ucUidLen, byte[] pbUid);

    //Type5重置
    public native int sdkRF15693ResetReady();

    //Type5写afi
    public native int sdkRF15693WriteAfi(char ucUidLen);

    //Type5锁afi
    public native int sdkRF15693LockAfi();

    //Type5写dsfid
    public native int sdkRF15693WriteDsfid(char ucUidLen);

    //Type5锁dsfid
    public native int sdkRF15693LockDsfid();
}
