/*
 * Implements MifareCommandSet by passing each request to static calls on Ddi and translating the
 * status codes they return. Each method that takes an argument returns -2 for a null argument or a
 * block number above 255 before anything is sent. Each Ddi call sits inside a try that also
 * catches NoSuchMethodError and UnsatisfiedLinkError, so a missing native method gives an error
 * code, or null for getSerialNumber, instead of an uncaught error. The block and value methods
 * share one table for non-zero results, while authenticate maps its results its own way.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

import android.content.Context;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.Receipt;

import java.util.Arrays;

class M1CardHandler implements MifareCommandSet {
    private final String serviceName = "M1CardHandlerService";

    private Context context;

    M1CardHandler(Context context) {
        this.context = context;
    }

    @Override
    public String getSerialNumber() {
        try {
            byte[] uid = new byte[64];
            int count = Ddi.j(uid);
            // Any non-zero result from Ddi.j returns null; on success a length byte of 4, for
            // example, copies buffer indexes 1 to 4 before ByteUtils2 turns them into a String.
            if (count != 0) {
                return null;
            }
            // first byte holds the length of the serial number that follows
            return ByteUtils2.bytesToString(Arrays.copyOfRange(uid, 1, uid[0] + 1));
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int authenticate(MifareRequest request) {
        if (null == request)
            return -2;
        int result = 0;
        try {
            KeyType2 keyType = request.keyType;
            String serialNo = request.serialNo;
            int blkNo = request.blockNo;
            byte[] pwd = request.key;
            // Block numbers above 255 are rejected because the number is later cast to a single
            // byte for setFlag.
            if (blkNo > 255 || keyType == null)
                return -2;
            if (TextUtils.isEmpty(serialNo) || pwd == null)
                return -2;
            Logger2.log("keyType:" + keyType + "\nserialNo:" + serialNo + "\nblkNo:" + blkNo, new Object[0]);
            // The Receipt carries the whole request: status selects the key type, flag holds the
            // block, serial holds the key bytes and token holds the card serial after
            // ByteUtils2.stringToBytes.
            Receipt receipt = new Receipt();
            // 0x60 authenticates with key A, 0x61 with key B
            if (keyType == KeyType2.KEYTYPE_A) {
                receipt.setStatus((byte) 96);
            } else {
                receipt.setStatus((byte) 97);
            }
            receipt.setFlag((byte) blkNo);
            receipt.setSerial(pwd);
            receipt.setToken(ByteUtils2.stringToBytes(serialNo));
            result = Ddi.a(receipt);
            Logger2.log("ddi_rf_ioctl_Mf_Auth return:{}", new Object[]{Integer.valueOf(result)});
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            // Exceptions and linkage errors give -10301, the same code as an unmapped result
            // below.
            return -10301;
        }
        // Maps 0 to 0, -7 to -4 and -6 to -2; unlike the block methods, any other result, 8
        // included, becomes -10301.
        if (result == 0)
            return 0;
        if (result == -7)
            return -4;
        if (result == -6)
            return -2;
        return -10301;
    }

    @Override
    public int readBlock(MifareBlock blk) {
        if (null == blk)
            return -2;
        int result = 0;
        try {
            int blkNo = blk.blockNo;
            // Ddi.a fills a fresh 16-byte buffer, which replaces blk's data only when the call
            // returns 0, so a failed read leaves the old data in place.
            byte[] blkValue = new byte[16];
            if (blkNo > 255)
                return -2;
            result = Ddi.a((byte) blkNo, blkValue);
            Logger2.log("ddi_rf_ioctl_readRaw return:{}", new Object[]{Integer.valueOf(result)});
            if (result == 0) {
                Logger2.log("blkValue:{}", ByteUtils2.formatBytes(blkValue));
                blk.setData(blkValue);
                return 0;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
        // Shared table for the block methods: -7 becomes -4, -6 becomes -2, 8 is returned
        // unchanged and any other code becomes -1.
        if (result == -7)
            return -4;
        if (result == -6)
            return -2;
        if (result == 8)
            return 8;
        return -1;
    }

    @Override
    public int readValue(MifareBlock blk) {
        if (null == blk)
            return -2;
        int result = 0;
        try {
            int blkNo = blk.blockNo;
            if (blkNo > 255)
                return -2;
            // The one-element array receives the value from Ddi.a; blk.setValue runs only on a 0
            // result.
            int[] blkValue = new int[1];
            result = Ddi.a((byte) blkNo, blkValue);
            Logger2.log("ddi_rf_ioctl_readValue return:{}", new Object[]{Integer.valueOf(result)});
            if (result == 0) {
                Logger2.log("blkValue:{}", new Object[]{Integer.valueOf(blkValue[0])});
                blk.setValue(blkValue[0]);
                return 0;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
        if (result == -7)
            return -4;
        if (result == -6)
            return -2;
        if (result == 8)
            return 8;
        return -1;
    }

    @Override
    public int writeBlock(MifareBlock blk) {
        if (null == blk)
            return -2;
        int result = 0;
        try {
            int blkNo = blk.blockNo;
            byte[] blkValue = blk.getData();
            if (blkNo > 255 || blkValue == null)
                return -2;
            // An empty array is also refused with -2; otherwise the array goes to Ddi.b uncopied
            // and at whatever length it has.
            if (blkValue.length <= 0)
                return -2;
            result = Ddi.b((byte) blkNo, blkValue);
            Logger2.log("ddi_rf_ioctl_writeRaw return:{}", new Object[]{Integer.valueOf(result)});
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
        if (result == 0)
            return 0;
        if (result == -7)
            return -4;
        if (result == -6)
            return -2;
        if (result == 8)
            return 8;
        return -1;
    }

    @Override
    public int writeValue(MifareBlock blk) {
        if (null == blk)
            return -2;
        int result = 0;
        try {
            int blkNo = blk.blockNo;
            int blkValue = blk.getValue();
            if (blkNo > 255)
                return -2;
            // Sends the int from blk.getValue(); unlike writeBlock there is no data check, only
            // the block number limit.
            result = Ddi.c((byte) blkNo, blkValue);
            Logger2.log("ddi_rf_ioctl_writeValue return:{}", new Object[]{Integer.valueOf(result)});
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
        if (result == 0)
            return 0;
        if (result == -7)
            return -4;
        if (result == -6)
            return -2;
        if (result == 8)
            return 8;
        return -1;
    }

    @Override
    public int updateValue(MifareBlock blk) {
        if (null == blk)
            return -2;
        int result = 0;
        try {
            int blkNo = blk.blockNo;
            int address = blk.address;
            ValueOperation valueOperation = blk.operation;
            // address is range-checked for every operation even though only the final branch sends
            // it, and a null operation returns -2.
            if (blkNo > 255 || address > 255 || valueOperation == null)
                return -2;
            // INCREMENT sends the value through Ddi.b and DECREMENT through Ddi.a; any other
            // constant, which here can only be BACKUP, falls to the else branch.
            if (valueOperation == ValueOperation.INCREMENT) {
                result = Ddi.b((byte) blkNo, blk.getValue());
                Logger2.log("ddi_rf_ioctl_incValue return:{}", new Object[]{Integer.valueOf(result)});
            } else if (valueOperation == ValueOperation.DECREMENT) {
                result = Ddi.a((byte) blkNo, blk.getValue());
                Logger2.log("ddi_rf_ioctl_decValue return:{}", new Object[]{Integer.valueOf(result)});
            } else {
                // backup copies the value block into the block at the given address
                result = Ddi.b((byte) blkNo, (byte) address);
                Logger2.log("ddi_rf_ioctl_baclupValue return:{}", new Object[]{Integer.valueOf(result)});
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
        if (result == 0)
            return 0;
        if (result == -7)
            return -4;
        if (result == -6)
            return -2;
        if (result == 8)
            return 8;
        return -1;
    }
}
