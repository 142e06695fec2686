/*
 * Wraps a device command interface in static Java methods. Most methods pack their arguments into
 * a byte array, mostly as 4-byte big-endian integers followed by variable-length blocks. They pass
 * that array and its length to the shared Ddi instance through ddi_general_interface, or through
 * the ioctl and custom-info calls, and then unpack the reply array. Data-bearing replies usually
 * begin with a 4-byte big-endian length, checked against the caller's array before any copy. Many
 * commands first call selectDevice and/or resetModule on the same Ddi instance, so they depend on
 * that call order. Results come back as int codes: RET_OK for success, a RET_ constant or the
 * lower layer's code otherwise.
 */
package com.obmelio.ddiinterface;

import android.util.Log;

import com.dorvovan.common.ByteUtils2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Has only static members, and every method allocates its own request and reply arrays per call,
 * so nothing but the ddi field carries over from one call to the next.
 */
public final class GeneralDdi {

 //错误码
  private static final String TAG = "GeneralDdi";


  /**
   * Return codes: RET_OK is success. The wrappers return RET_ERR_PARAM for refused arguments,
   * RET_ERR_LEN when a reply length exceeds the caller's array and RET_FAIL from a few checks;
   * most pass a nonzero code from the device call back unchanged.
   */
  private static final int RET_OK = 0; /*!< successful */
  private static final int RET_FAIL = -1; /*!< failed */
  private static final int RET_ERR_DEVICE = -2;
  private static final int RET_ERR_CMD = -3;
  private static final int RET_ERR_STATUS = -4;
  private static final int RET_ERR_CHECK = -5;
  private static final int RET_ERR_PARAM = -6;
  private static final int RET_ERR_STATE = -7;
  private static final int RET_ERR_LEN = -8;
  private static final int RET_ERR_DATA = -9;

  private static final int RET_ERR_UNSUPPORTED = -10;

  //mode number set
  private static final int MODE_1 = 0x01;
  private static final int MODE_2 = 0x02;
  private static final int MODE_3 = 0x03;
  private static final int MODE_4 = 0x04;
  private static final int MODE_6 = 0x06;
  private static final int MODE_7 = 0x07;
  private static final int MODE_8 = 0x08;

  //cmd
  private static final int CMD_28934 = 28934;
  private static final int CMD_28952 = 28952;
  private static final int CMD_28954 = 28954;

  /**
   * Command identifiers given as the first argument of ddi_general_interface; each wrapper below
   * hard-codes one of these or a literal such as 0x0001, 0x04 or 0x3.
   */
  private static final int CMD_CONFIG = 0x7200;
  private static final int CMD_GET_STATUS = 0x7201;
  private static final int CMD_START = 0x7202;
  private static final int CMD_READ_BLOCK = 0x7203;
  private static final int CMD_WRITE_BLOCK = 0x7204;
  private static final int CMD_SET_LEVEL = 0x7205;
  private static final int CMD_SET_RANGE = 0x7206;
  private static final int CMD_SEND_TAGGED = 0x7207;
  private static final int CMD_25866 = 25866;
  private static final int CMD_INVENTORY_START = 26133;
  private static final int CMD_INVENTORY_STOP = 26134;

  private static final int CMD_CLEAR_TAGS = 26135;
  private static final int CMD_SET_MODE = 26136;
  private static final int CMD_SET_POWER = 26137;
  private static final int CMD_SET_REGION = 26138;
  private static final int CMD_27713 = 27713;
  private static final int CMD_27729 = 27729;
  private static final int CMD_27744 = 27744;
  private static final int CMD_29441 = 29441;

  private static final int CMD_29442 = 29442;
  private static final int CMD_29443 = 29443;
  private static final int CMD_29444 = 29444;
  private static final int CMD_29445 = 29445;
  private static final int CMD_29446 = 29446;
  private static final int CMD_29447 = 29447;
  private static final int CMD_29448 = 29448;

  private static final int CMD_29449 = 29449;
  private static final int CMD_29450 = 29450;
  private static final int CMD_29451 = 29451;
  private static final int CMD_29452 = 29452;
  private static final int CMD_29453 = 29453;
  private static final int CMD_29454 = 29454;
  private static final int CMD_29455 = 29455;

  private static final int CMD_29456 = 29456;
  private static final int CMD_29457 = 29457;
  private static final int CMD_29458 = 29458;
  private static final int CMD_29459 = 29459;

  private static final int CMD_27392 = 27392;
  private static final int CMD_27393 = 27393;
  private static final int CMD_27394 = 27394;
  private static final int CMD_27395 = 27395;
  private static final int CMD_27396 = 27396;
  private static final int CMD_27397 = 27397;
  private static final int CMD_27398 = 27398;
  private static final int CMD_27399 = 27399;
  private static final int CMD_27400 = 27400;
  private static final int CMD_27401 = 27401;
  private static final int CMD_27402 = 27402;
  private static final int CMD_27403 = 27403;
  private static final int CMD_30465 = 30465;

  /**
   * The single Ddi used by every device call in this class. selectDevice and resetModule go
   * through it as well, so wrappers that call them first rely on that order against this same
   * instance.
   */
  private static Ddi ddi = new Ddi();

  /**
   * STATUS_OFF and STATUS_ON are the only status values setTypeStatus accepts. TYPE_0 to TYPE_12
   * pass its type check, while TYPE_13 is refused there, because that check rejects anything at or
   * above 0x0D.
   */
  public static final int STATUS_ON = 1;
  public static final int STATUS_OFF = 0;
  public static final int TYPE_0 = 0;
  public static final int TYPE_1 = 1;
  public static final int TYPE_2 = 2;
  public static final int TYPE_3 = 3;
  public static final int TYPE_4 = 4;
  public static final int TYPE_5 = 5;
  public static final int TYPE_6 = 6;
  public static final int TYPE_7 = 7;
  public static final int TYPE_8 = 8;
  public static final int TYPE_9 = 9;
  public static final int TYPE_10 = 10;
  public static final int TYPE_11 = 11;
  public static final int TYPE_12 = 12;
  public static final int TYPE_13 = 13;

  //字节数组前4字节按大端转成int数字
  static int bytesToIntBE(byte[] data) {
    // The masks after each shift undo sign extension: Java bytes are signed, so byte 0x80 is -128
    // and shifting it left 8 would give 0xFFFF8000 without the 0xFF00 mask. Example: {0x00, 0x00,
    // 0x01, 0x02} gives 0x0102 = 258. Only the first four bytes are read, and a shorter array
    // throws.
    return (data[0] << 24) & 0xFF000000 |
        (data[1] << 16) & 0xFF0000 |
        (data[2] << 8) & 0xFF00 |
        (data[3]) & 0xFF;
  }

  //获取字节数组offset处4字节代表的int数字
  static int readIntBE(byte[] data, int offset) {
    int targets;
    // Callers must keep offset + 4 within the array: this check writes a log line but does not
    // stop the read below.
    if (offset + 4 > data.length) {
      Log.e(TAG, "b_ntohl offset err");
    }
    // Same big-endian assembly as bytesToIntBE, starting at offset; exchangeCmd29445 and
    // exchangeCmd29451 use it to read the second length field that follows a variable-length
    // block.
    targets = (data[offset] << 24) & 0xFF000000 |
        (data[offset + 1] << 16) & 0xFF0000 |
        (data[offset + 2] << 8) & 0xFF00 |
        (data[offset + 3]) & 0xFF;

    return targets;
  }

  /**
   * Big-endian split: 258 (0x00000102) becomes {0x00, 0x00, 0x01, 0x02}. Returns a new 4-byte
   * array that callers copy into their request buffers.
   */
  static byte[] intToBytesBE(int n) {
    byte[] b = new byte[4];
    b[0] = (byte) (0xff & (n >> 24));
    b[1] = (byte) (0xff & (n >> 16));
    b[2] = (byte) (0xff & (n >> 8));
    b[3] = (byte) (0xff & n);
    return b;
  }

  //字节数组将数字大端存储一次
  static int writeIntBE(int n, byte[] data, int offset) {
    // Writes in place instead of allocating and returns 4, so the result can be added to a running
    // offset, as exchangeCmd27402 does after its leading algid byte.
    data[offset] = (byte) (0xff & (n >> 24));
    data[offset + 1] = (byte) (0xff & (n >> 16));
    data[offset + 2] = (byte) (0xff & (n >> 8));
    data[offset + 3] = (byte) (0xff & n);
    return 4;
  }

  /**
   * Little-endian counterpart of intToBytesBE: 258 becomes {0x02, 0x01, 0x00, 0x00}.
   */
  static byte[] intToBytesLE(int n) {
    byte[] b = new byte[4];
    b[0] = (byte) (0xff & n);
    b[1] = (byte) (0xff & (n >> 8));
    b[2] = (byte) (0xff & (n >> 16));
    b[3] = (byte) (0xff & (n >> 24));
    return b;
  }

  static int bytesToIntLE(byte[] data) {
    // Little-endian read of the first four bytes; readIccPsam uses it for the count in its ioctl
    // reply, the only reply in this class decoded this way.
    return (data[0]) & 0xFF |
        (data[1] << 8) & 0xFF00 |
        (data[2] << 16) & 0xFF0000 |
        (data[3] << 24) & 0xFF000000;
  }


  static int putIntChecked(int data, byte[] out_data, int out_pos) {
    // The 4096 limit matches the 4096-byte request buffers of the callers. On overflow nothing is
    // written and 4098 is returned. Added to a caller's running length, that pushes the offset
    // past 4096, so every later put in the same sequence also refuses and returns 4098.
    if (out_pos + 4 > 4096) {
      Log.e(TAG, " data len too targe,err!");
      return 4098;
    }
    byte[] bytes = intToBytesBE(data);
    System.arraycopy(bytes, 0, out_data, out_pos, 4);
    return 4;
  }

  static int putByteChecked(byte data, byte[] out_data, int out_pos) {
    // Same 4096 limit and 4098 overflow return as putIntChecked; on success the count written is
    // returned so callers can keep a running offset.
    if (out_pos + 1 > 4096) {
      Log.e(TAG, " data len too targe,err!");
      return 4098;
    }
    out_data[out_pos] = data;
    return 1;
  }

  static int putBytesChecked(byte[] data, byte[] out_data, int out_pos, int len) {
    // Copies len bytes from the start of data, so data must hold at least len bytes or
    // System.arraycopy throws.
    if (out_pos + len > 4096) {
      Log.e(TAG, " data len too targe,err!");
      return 4098;
    }
    System.arraycopy(data, 0, out_data, out_pos, len);
    return len;
  }

  public static int selectDevice(int type) {
    // The request is just type as a 4-byte big-endian integer under command 0x0001. The 100-byte
    // reply buffers are not read here; only the call's return code comes back, and most wrappers
    // that call this ignore it and go on with their own command.
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[100];
    int[] sp_ret_len = new int[1];
    int cmd = 0x0001;
    int in_data_len = 4;
    // Only negative types are refused; there is no upper bound.
    if (type < 0) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    System.arraycopy(intToBytesBE(type), 0, out_data, 0, 4);
    return ddi.ddi_general_interface(cmd, in_data_len, out_data, out_len, sp_ret, sp_ret_len);
  }

  public static int resetModule() {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[100];
    int[] sp_ret_len = new int[1];
    // Command 0x0002 with an empty payload (length 0); the arrays are passed only because the call
    // signature needs them.
    int cmd = 0x0002;
    int in_data_len = 0;
    return ddi.ddi_general_interface(cmd, in_data_len, out_data, out_len, sp_ret, sp_ret_len);
  }


  public static int exchangeCmd(byte[] in_data, int in_data_len, byte[] sp_ret) {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    // The reply goes into this 1024-byte scratch array first and reaches the caller's sp_ret only
    // after its size is checked.
    byte[] sp_ret2 = new byte[1024];
    int[] sp_ret_len = new int[1];
    // Layout sent: [int 1][int in_data_len][in_data], so the length passed on is in_data_len + 8.
    // The 100-byte request array leaves room for at most 92 data bytes before System.arraycopy
    // throws.
    int cmd = 0x6C31;
    if (in_data_len < 0 || in_data == null || sp_ret == null) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    byte[] bytes = intToBytesBE(1);
    System.arraycopy(bytes, 0, out_data, 0, 4);
    byte[] bytes2 = intToBytesBE(in_data_len);
    System.arraycopy(bytes2, 0, out_data, 4, 4);
    System.arraycopy(in_data, 0, out_data, 8, in_data_len);
    int ret = ddi.ddi_general_interface(cmd, in_data_len + 8, out_data, out_len, sp_ret2, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    // The reply length is taken from out_len[0] as filled by the call, not from a length prefix
    // inside the reply bytes as in most wrappers below.
    int rsp_len = out_len[0];

    // A caller array shorter than the reply yields RET_ERR_PARAM and leaves sp_ret untouched, even
    // though the command itself succeeded.
    if (sp_ret.length < rsp_len) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    } else {
      System.arraycopy(sp_ret2, 0, sp_ret, 0, rsp_len);
    }
    return ret;
  }

  public static int setFourParams(int beep_on, int led_mode, int timeout, int retry_times) {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[100];
    int[] sp_ret_len = new int[1];
    int cmd = CMD_CONFIG;
    // Four big-endian integers at offsets 0, 4, 8 and 12, 16 bytes in all; any negative argument
    // is refused before anything is sent.
    int in_data_len = 4 * 4;
    if (beep_on < 0 || led_mode < 0 || timeout < 0 || retry_times < 0) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    byte[] bytes = intToBytesBE(beep_on);
    System.arraycopy(bytes, 0, out_data, 0, 4);
    byte[] bytes2 = intToBytesBE(led_mode);
    System.arraycopy(bytes2, 0, out_data, 4, 4);
    byte[] bytes3 = intToBytesBE(timeout);
    System.arraycopy(bytes3, 0, out_data, 8, 4);
    byte[] bytes4 = intToBytesBE(retry_times);
    System.arraycopy(bytes4, 0, out_data, 12, 4);
    int ret = ddi.ddi_general_interface(cmd, in_data_len, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }

  /**
   * 获取状态字节
   *
   * @param status
   *         status:[传出]查询结果
   * @return
   * RET_OK(0 represents success),failure(a negative number)
   */
  public static int readStatusByte(int in_data, byte[] status) {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[100];
    int[] sp_ret_len = new int[1];
    int cmd = CMD_GET_STATUS;
    int in_data_len = 4;
    // status needs room for one byte; only status[0] is written.
    if (in_data < 0 || status == null) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    byte[] bytes = intToBytesBE(in_data);
    System.arraycopy(bytes, 0, out_data, 0, 4);
    int ret = ddi.ddi_general_interface(cmd, in_data_len, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    // The result is the fifth reply byte, index 4; the first four reply bytes are not read here.
    status[0] = sp_ret[4];
    return ret;
  }

  /**
   * Sends CMD_START with no payload and returns the call's code unchanged.
   */
  public static int powerOnDevice() {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[100];
    int[] sp_ret_len = new int[1];
    int cmd = CMD_START;
    int in_data_len = 0;
    int ret = ddi.ddi_general_interface(cmd, in_data_len, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }

  public static int readBlock(int addr, int block_len, byte[] out_block_data) {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[100];
    int[] sp_ret_len = new int[1];
    int cmd = CMD_READ_BLOCK;
    int in_data_len = 4 + 4;
    // block_len must be positive and fit out_block_data. The reply is read from the 100-byte array
    // starting at index 4, so a block_len above 96 makes the copy below throw.
    if (addr < 0 || block_len <= 0 || out_block_data == null || out_block_data.length < block_len) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Request: [addr][block_len] as big-endian integers, 8 bytes.
    byte[] bytes = intToBytesBE(addr);
    System.arraycopy(bytes, 0, out_data, 0, 4);
    byte[] bytes2 = intToBytesBE(block_len);
    System.arraycopy(bytes2, 0, out_data, 4, 4);
    int ret = ddi.ddi_general_interface(cmd, in_data_len, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    System.arraycopy(sp_ret, 4, out_block_data, 0, block_len);
    return ret;
  }

  public static int writeBlock(int block, int data_size, byte[] in) {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[100];
    int[] sp_ret_len = new int[1];
    int cmd = CMD_WRITE_BLOCK;
    // The request length is computed before validation: [block][data_size][first data_size bytes
    // of in] is 8 + data_size bytes. The 100-byte array therefore holds at most 92 data bytes.
    int in_data_len = 4 + 4 + data_size;
    if (block < 0 || data_size < 0 || in.length < data_size) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    byte[] bytes = intToBytesBE(block);
    System.arraycopy(bytes, 0, out_data, 0, 4);
    byte[] bytes2 = intToBytesBE(data_size);
    System.arraycopy(bytes2, 0, out_data, 4, 4);
    System.arraycopy(in, 0, out_data, 8, data_size);
    int ret = ddi.ddi_general_interface(cmd, in_data_len, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }

  /**
   * Sends level as one big-endian integer under CMD_SET_LEVEL; negative levels are refused.
   */
  public static int setLevel(int level) {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[100];
    int[] sp_ret_len = new int[1];
    int cmd = CMD_SET_LEVEL;
    int in_data_len = 4;
    if (level < 0) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    byte[] bytes = intToBytesBE(level);
    System.arraycopy(bytes, 0, out_data, 0, 4);
    int ret = ddi.ddi_general_interface(cmd, in_data_len, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }

  public static int setThreeParams(int security, int out_data_max_len, int out_data_len) {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];

    byte[] sp_ret = new byte[100];
    int[] sp_ret_len = new int[1];
    int cmd = CMD_SET_RANGE;
    // Three big-endian integers at offsets 0, 4 and 8 (12 bytes); all three must be non-negative.
    int in_data_len = 4 * 3;

    if (security < 0 ||
        out_data_max_len < 0 ||
        out_data_len < 0) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    byte[] bytes = intToBytesBE(security);
    System.arraycopy(bytes, 0, out_data, 0, 4);
    byte[] bytes2 = intToBytesBE(out_data_max_len);
    System.arraycopy(bytes2, 0, out_data, 4, 4);
    byte[] bytes3 = intToBytesBE(out_data_len);
    System.arraycopy(bytes3, 0, out_data, 8, 4);

    int ret = ddi.ddi_general_interface(cmd, in_data_len, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }

  public static int sendTaggedData(int card_type, byte tag, int in_data_len,
      byte[] in_data, int[] out_data_len, byte[] out_data) {
    byte[] out_data_src = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret_temp = new byte[1024];
    int[] sp_ret_len = new int[1];
    int cmd = CMD_SEND_TAGGED;
    // Request layout: [card_type int][tag byte][in_data_len int][in_data], 9 + in_data_len bytes,
    // in a 100-byte array, so in_data_len can be at most 91.
    int data_len = 4 + 1 + 4 + in_data_len;

    // tag < 0 rejects the byte values 0x80 to 0xFF, so only tags 0x00 to 0x7F are sent.
    if (card_type < 0 ||
        tag < 0 ||
        in_data_len < 0 ||
        out_data_len == null ||
        out_data == null || in_data == null) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    byte[] bytes = intToBytesBE(card_type);
    System.arraycopy(bytes, 0, out_data_src, 0, 4);
    out_data_src[4] = tag;
    byte[] bytes2 = intToBytesBE(in_data_len);
    System.arraycopy(bytes2, 0, out_data_src, 5, 4);
    System.arraycopy(in_data, 0, out_data_src, 9, in_data_len);

    // The reply lands in a 1024-byte scratch array whose first four bytes give the payload length.
    int ret = ddi.ddi_general_interface(cmd, data_len, out_data_src, out_len, sp_ret_temp, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    // Reply format: [length int][payload]. If the length exceeds out_data, RET_ERR_PARAM is
    // returned and neither out_data_len nor out_data changes. Example: a reply starting 00 00 00
    // 05 copies 5 bytes from index 4 and sets out_data_len[0] to 5.
    if(out_data.length < bytesToIntBE(sp_ret_temp)){
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }else{
      int out_data_temp_len = bytesToIntBE(sp_ret_temp);
      out_data_len[0] = out_data_temp_len;
      System.arraycopy(sp_ret_temp, 4, out_data, 0, out_data_temp_len);
    }
    return ret;
  }

  public static int setSlotStates(int SlotAmount, int SlotMaxEventSize, int[] SlotStates) {
    byte[] out_data = new byte[512];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[1024];
    int[] sp_ret_len = new int[1];
    int cmd = CMD_25866;

    // SlotMaxEventSize, not SlotAmount, sets how many states are sent. It is capped at 0x78 (120),
    // so the payload is at most 8 + 240 = 248 bytes, inside the 512-byte array. SlotStates must
    // hold that many entries, and a null SlotStates throws at the length check.
    if (SlotAmount < 0 || SlotMaxEventSize < 0 || SlotMaxEventSize > 0x78 || SlotStates.length < SlotMaxEventSize) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    byte[] bytes = intToBytesBE(SlotAmount);
    System.arraycopy(bytes, 0, out_data, 0, 4);
    // The second field is the byte count of the state list, two bytes per state.
    byte[] bytes2 = intToBytesBE(SlotMaxEventSize * 2);
    System.arraycopy(bytes2, 0, out_data, 4, 4);
    // 每个状态按2字节大端写入
    for (int i = 0; i < SlotMaxEventSize; i++) {
      // Each state keeps only its low 16 bits, high byte first: 0x1234 at i = 1 goes to
      // out_data[10] = 0x12 and out_data[11] = 0x34, and any higher bits are dropped.
      out_data[8 + 1 * (i * 2)] = (byte) ((SlotStates[i] >> 8) & 0xff);
      out_data[8 + 1 * (i * 2) + 1] = (byte) (SlotStates[i] & 0xff);
    }
    // The length sent is the 8-byte header plus two bytes per state.
    int ret = ddi.ddi_general_interface(cmd, 8 + SlotMaxEventSize * 2, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }

  public static int startInventory() {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[1024];
    int[] sp_ret_len = new int[1];
    int cmd = CMD_INVENTORY_START;
    int in_data_len = 0;
    // Each inventory and UHF wrapper here calls selectDevice(1) first and ignores its result; only
    // the code of the command that follows is returned.
    selectDevice(1);
    int ret = ddi.ddi_general_interface(cmd, in_data_len, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }

  public static int stopInventory() {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[1024];
    int[] sp_ret_len = new int[1];
    int cmd = CMD_INVENTORY_STOP;
    int in_data_len = 0;
    selectDevice(1);
    int ret = ddi.ddi_general_interface(cmd, in_data_len, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }

  public static int clearTags() {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[1024];
    int[] sp_ret_len = new int[1];
    int cmd = CMD_CLEAR_TAGS;
    int in_data_len = 0;
    selectDevice(1);
    int ret = ddi.ddi_general_interface(cmd, in_data_len, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }

  public static int setUhfMode(byte UHF_MODE) {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[1024];
    int[] sp_ret_len = new int[1];
    int cmd = CMD_SET_MODE;
    int in_data_len = 1;
    selectDevice(1);
    // The mode byte is the whole one-byte payload, sent after selectDevice(1) on the shared ddi.
    out_data[0] = UHF_MODE;
    int ret = ddi.ddi_general_interface(cmd, in_data_len, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }

  /**
   * Takes no power argument: CMD_SET_POWER is sent with an empty payload.
   */
  public static int setUhfPower() {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[1024];
    int[] sp_ret_len = new int[1];
    int cmd = CMD_SET_POWER;
    int in_data_len = 0;
    selectDevice(1);
    int ret = ddi.ddi_general_interface(cmd, in_data_len, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }

  /**
   * Like setUhfPower, sends CMD_SET_REGION with no payload after selectDevice(1).
   */
  public static int setUhfRegion() {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[1024];
    int[] sp_ret_len = new int[1];
    int cmd = CMD_SET_REGION;
    int in_data_len = 0;
    selectDevice(1);
    int ret = ddi.ddi_general_interface(cmd, in_data_len, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }


  public static int readSectorData(int key_type, int sector_num, int password_len,
      byte[] password, int[] p_outdata_len, byte[] p_outdata) {
    byte[] out_data = new byte[4096];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[4096];
    int[] sp_ret_len = new int[1];
    int cmd = CMD_27713;

    // A zero password_len is accepted; checkSecurityP2PE sends an empty password this way.
    if (key_type < 0 || sector_num < 0 || password_len < 0 || password_len > 4096
        || password == null
        ||
        p_outdata_len == null || p_outdata == null) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // The request occupies 12 + password_len bytes of a 4096-byte array, so password_len must be
    // at most 4084 and password must hold that many bytes.
    byte[] bytes = intToBytesBE(key_type);
    System.arraycopy(bytes, 0, out_data, 0, 4);
    byte[] bytes2 = intToBytesBE(sector_num);
    System.arraycopy(bytes2, 0, out_data, 4, 4);
    byte[] bytes3 = intToBytesBE(password_len);
    System.arraycopy(bytes3, 0, out_data, 8, 4);
    System.arraycopy(password, 0, out_data, 12, password_len);
    int ret = ddi.ddi_general_interface(cmd, 12 + password_len, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    // Reply: [length int][data]. The length is checked against p_outdata before anything is
    // written, so on RET_ERR_PARAM p_outdata_len keeps its old value.
    if(p_outdata.length < bytesToIntBE(sp_ret)){
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }else{
      int out_data_temp_len = bytesToIntBE(sp_ret);
      p_outdata_len[0] = out_data_temp_len;
      System.arraycopy(sp_ret, 4, p_outdata, 0, out_data_temp_len);
    }

    return ret;
  }

  /**
   * 读取安全数据，检查tag 0x05是否表示P2PE模式
   *
   * @return true：P2PE模式 ，false：非P2PE模式或读取失败
   */
  public static boolean checkSecurityP2PE() {
    byte[] pdata = new byte[10];
    int[] p_outdata_len = new int[1];
    byte[] p_outdata = new byte[1024];
    byte tag_len;
    int ret, i;
    // Reads with key type 0, sector 100 and an empty password into a 1024-byte array. Fewer than 3
    // returned bytes cannot hold the leading count plus one tag and length, so that case counts as
    // not P2PE.
    ret = readSectorData(0, 100, 0, pdata, p_outdata_len, p_outdata);
    if (ret != RET_OK || p_outdata_len[0] < 3) {
      Log.d(TAG, "get security data err: ret = " + ret);
      return false;
    }
    Log.d(TAG, "check_sec_P2PE_mode p_outdata" + ByteUtils2.bytesToHex(p_outdata));
    byte[] tag_data = new byte[1024];
    // p_outdata[0] is the end bound of the scan, and the records start at index 1.
    byte data_len = p_outdata[0];
    i = 1;
    // 数据为 tag(1字节) + 长度(1字节) + 值 的序列
    do {
      // Each record is tag, length, then that many value bytes, and i moves by length + 2 per
      // record. Example: {7, 0x01, 0x01, 0xAA, 0x05, 0x01, 0x32} reads tag 1 at i = 1, moves to i
      // = 4 (< 7), finds tag 5 whose first value byte is 0x32, and returns true.
      byte tag = p_outdata[i];
      tag_len = p_outdata[i + 1];
      System.arraycopy(p_outdata, i + 2, tag_data, 0, tag_len);
      Log.d(TAG, "check_sec_P2PE_mode tag_len:" + tag_len);
      Log.d(TAG, "check_sec_P2PE_mode tag:" + tag + " data:" + ByteUtils2.bytesToHex(tag_data));
      // Only the first 0x05 record is judged: any other first value byte returns false at once,
      // without scanning further.
      if (tag == 0x05) {
        if (tag_data[0] == 0x32) {
          Log.d(TAG, "=====P2PE MODE=====");
          return true;
        } else {
          return false;
        }
      }
    } while ((i = i + tag_len + 2) < data_len);
    return false;
  }

  public static int setIccioPin(byte ssam_num, byte io_level) {
    byte[] buffer = new byte[20];
    byte[] output = new byte[20];
    int[] output_buff = new int[1];
    // buffer[0] carries ssam_num and output[0] the level, with output_buff[0] = 1 as the length of
    // that value. The 33 and the 1 after it are passed to the ioctl as given.
    buffer[0] = ssam_num;
    output_buff[0] = 1;
    output[0] = io_level;
    return ddi.ddi_iccpsam_ioctl_for_java(33, 1, buffer, output_buff, output);
  }

  public static int setIccioSignal(byte ssam_num, byte state_size) {
    byte[] buffer = new byte[20];
    byte[] output = new byte[20];
    int[] output_buff = new int[1];
    // Builds the same arrays as setIccioPin and differs only in passing 34 to the ioctl.
    buffer[0] = ssam_num;
    output_buff[0] = 1;
    output[0] = state_size;
    return ddi.ddi_iccpsam_ioctl_for_java(34, 1, buffer, output_buff, output);
  }

  public static int setCustomInfo(int config_value) {
    int ret;
    byte[] custom_data = new byte[1];
    // Any nonzero config_value is stored as 1, so only 0 or 1 is ever written.
    if(config_value == 0){
      custom_data[0] = 0x00;
    }else{
      custom_data[0] = 0x01;
    }

    // Writes one byte under id 0x0A, the same id readCustomInfo reads back.
    ret = ddi.ddi_write_custom_info(0x0A, custom_data, 1);
    return ret;
  }

  public static int readCustomInfo() {
    int ret;
    byte[] custom_data = new byte[10];
    int[] custom_data_len = new int[1];
    ret = ddi.ddi_read_custom_info(0x0A, custom_data, custom_data_len);
    // The value is returned only when the call succeeds and exactly one byte came back; every
    // other outcome yields -1. The byte widens with sign extension, so a stored 0xFF would also
    // read as -1.
    if ((ret == RET_OK) && (custom_data_len[0] == 1)) {
      return custom_data[0];
    }
    return -1;
  }


  public static int sendWithLen(byte[] cmd, int cmdLen,byte[] in_data, int in_data_len){

    byte[] out_data = new byte[4096];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[4096];
    int[] sp_ret_len = new int[1];
    int cmd2 = 0x10;
    // Layout: [cmdLen int][cmd bytes][in_data_len int][in_data], 8 + cmdLen + in_data_len bytes
    // under command 0x10. No argument is checked, so both arrays must hold their stated lengths
    // and the total must fit 4096 bytes.
    System.arraycopy(intToBytesBE(cmdLen), 0, out_data, 0, 4);
    System.arraycopy(cmd, 0, out_data, 4, cmdLen);
    System.arraycopy(intToBytesBE(in_data_len), 0, out_data, 4+cmdLen, 4);
    System.arraycopy(in_data, 0, out_data, 8+cmdLen, in_data_len);
    int ret = ddi.ddi_general_interface(cmd2, 8+cmdLen+in_data_len, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd2) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }

    return ret;
  }

  /**
   * 将in_data中的数据发送出去，并接收out_data的长度out_len 以及数组
   */
  public static int sendWithResult(byte[] in_data, int in_data_len,byte[] out_data, int[] out_len){

    byte[] in_data_arr = new byte[4096];
    int[] sp_ret_len = new int[1];
    int cmd2 = 0x11;
    // The request is [in_data_len int][in_data] under command 0x11, so in_data_len may be at most
    // 4092.
    System.arraycopy(intToBytesBE(in_data_len), 0, in_data_arr, 0, 4);
    System.arraycopy(in_data, 0, in_data_arr, 4, in_data_len);
    // The caller's out_data and out_len go straight into the call, so the reply arrives there with
    // no copy or size check in this method.
    int ret = ddi.ddi_general_interface(cmd2, in_data_len+4, in_data_arr, out_len, out_data, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd2) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }

    return ret;
  }

  public static int sendCmd4(int cmd, int in_data_len, byte[] in) {

    byte[] out_data = new byte[4096];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[4096];
    int[] sp_ret_len = new int[1];
    int cmd2 = 0x04;
    if (cmd < 0 ||
        in_data_len < 0 ||
        in == null) {
      Log.e(TAG, Integer.toHexString(cmd2) + " input parameter err");
      return RET_ERR_PARAM;
    }

    // Layout under command 0x04: [int 0][cmd][in_data_len][in][int 0], 16 + in_data_len bytes.
    // sendCmdBufs uses the same command id with a leading 1 and a different layout.
    System.arraycopy(intToBytesBE(0), 0, out_data, 0, 4);
    System.arraycopy(intToBytesBE(cmd), 0, out_data, 4, 4);
    System.arraycopy(intToBytesBE(in_data_len), 0, out_data, 8, 4);
    System.arraycopy(in, 0, out_data, 12, in_data_len);
    // A trailing zero integer closes the request after the variable data.
    System.arraycopy(intToBytesBE(0), 0, out_data, 12+in_data_len, 4);
    int ret = ddi.ddi_general_interface(cmd2, 16+in_data_len, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd2) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }

    return ret;
  }

  public static int sendCmdBufs(int dengvalue, byte[] bdeng, int ilengteng, byte[] ils) {

    byte[] out_data = new byte[4096];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[4096];
    int[] sp_ret_len = new int[1];
    int cmd2 = 0x04;
    if (dengvalue < 0 ||
        ilengteng < 0 ||
        bdeng == null || ils == null) {
      Log.e(TAG, Integer.toHexString(cmd2) + " input parameter err");
      return RET_ERR_PARAM;
    }

    // Layout: [int 1][int 0][dengvalue][first dengvalue bytes of bdeng][ilengteng][first ilengteng
    // bytes of ils], 16 + dengvalue + ilengteng bytes. Example: dengvalue 3 and ilengteng 2 put
    // ils at offset 19 and send 21 bytes.
    System.arraycopy(intToBytesBE(1), 0, out_data, 0, 4);
    System.arraycopy(intToBytesBE(0), 0, out_data, 4, 4);
    System.arraycopy(intToBytesBE(dengvalue), 0, out_data, 8, 4);
    System.arraycopy(bdeng, 0, out_data, 12, dengvalue);
    System.arraycopy(intToBytesBE(ilengteng), 0, out_data, 12+dengvalue, 4);
    System.arraycopy(ils, 0, out_data, 16+dengvalue,ilengteng);
    int ret = ddi.ddi_general_interface(cmd2, 16+dengvalue+ilengteng, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd2) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }

    return ret;
  }

  public static int enableUhf() {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[100];
    int[] sp_ret_len = new int[1];
    int cmd2 = 0x3;
    // On command 0x3 a single byte selects the action: this method sends 1, disableUhfPath sends
    // 2, and setMode3 to setMode9 send 3 to 9. openUhf, closeUhf, openScanner and closeScanner
    // combine these in fixed orders.
    out_data[0] = 1;
    int ret = ddi.ddi_general_interface(cmd2, 1, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd2) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }
  public static int disableUhfPath() {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[100];
    int[] sp_ret_len = new int[1];
    int cmd2 = 0x3;
    // Byte 2 on command 0x3; closeUhf and closeScanner send it last.
    out_data[0] = 2;
    int ret = ddi.ddi_general_interface(cmd2, 1, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd2) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }

  public static int setMode3() {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[100];
    int[] sp_ret_len = new int[1];
    int cmd2 = 0x3;
    out_data[0] = 3;
    int ret = ddi.ddi_general_interface(cmd2, 1, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd2) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }

  public static int setMode4() {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[100];
    int[] sp_ret_len = new int[1];
    int cmd2 = 0x3;
    out_data[0] = 4;
    int ret = ddi.ddi_general_interface(cmd2, 1, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd2) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }

    return ret;
  }

  public static int setMode5() {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[100];
    int[] sp_ret_len = new int[1];
    int cmd2 = 0x3;
    out_data[0] = 5;
    int ret = ddi.ddi_general_interface(cmd2, 1, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd2) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }

  public static int setMode6() {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[100];
    int[] sp_ret_len = new int[1];
    int cmd2 = 0x3;
    out_data[0] = 6;
    int ret = ddi.ddi_general_interface(cmd2, 1, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd2) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }

  public static int setMode7() {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[100];
    int[] sp_ret_len = new int[1];
    int cmd2 = 0x3;
    out_data[0] = 7;
    int ret = ddi.ddi_general_interface(cmd2, 1, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd2) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }

  public static int setMode8() {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[100];
    int[] sp_ret_len = new int[1];
    int cmd2 = 0x3;
    out_data[0] = 8;
    int ret = ddi.ddi_general_interface(cmd2, 1, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd2) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }

  public static int setMode9() {
    byte[] out_data = new byte[100];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[100];
    int[] sp_ret_len = new int[1];
    int cmd2 = 0x3;
    out_data[0] = 9;
    int ret = ddi.ddi_general_interface(cmd2, 1, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd2) + " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }

  public static int openUhf() {
    // Sends bytes 1, 5 and 8 on command 0x3, then pauses 100 ms. No step's code is checked, so
    // this returns RET_OK even when a step fails.
    enableUhf();
    setMode5();
    setMode8();
    Log.d(TAG, "uhf open");
    // An interrupt during the pause is caught and its stack trace printed; the method still
    // returns RET_OK.
    try {
      Thread.sleep(100);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return RET_OK;
  }

  public static int closeUhf() {
    // Only the result of byte 6 decides success. Byte 2 is sent only after 6 succeeds, and its own
    // result is not checked.
    if (setMode6() == RET_OK) {
      disableUhfPath();
      Log.d(TAG, "uhf close");
      return RET_OK;
    } else {
      Log.e(TAG, "uhf close error");
      return RET_FAIL;
    }
  }

  public static int openScanner() {
    // Sends bytes 1, 4 and 8, pauses 100 ms, then sends 7. As in openUhf, no step result is
    // checked and RET_OK is returned.
    enableUhf();
    setMode4();
    setMode8();
    try {
      Thread.sleep(100);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    setMode7();
     return RET_OK;
  }

  public static int closeScanner() {
    // Byte 6 must succeed first, then bytes 8 and 2 follow with their results ignored; byte 8 is
    // the step closeUhf does not send.
    if (setMode6() == RET_OK) {
      setMode8();
      disableUhfPath();
      Log.d(TAG, "scanner close");
      return RET_OK;
    } else {
      Log.e(TAG, "scanner close error");
      return RET_FAIL;
    }
  }


  public static int sendCmd6(int cmd_len, byte[] cmd)
  {
    byte[] out_data = new byte[4096];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[4096];
    int[] sp_ret_len = new int[1];
    int cmd2 = 0x6;
    // cmd_len may not exceed cmd.length. The bytes are sent raw under command 0x6 with no header,
    // and more than 4096 of them would not fit the request array.
    if(cmd_len < 0 || cmd == null|| (cmd_len > cmd.length)){
      Log.e(TAG, Integer.toHexString(cmd2) + " input parameter err");
      return RET_ERR_PARAM;
    }
    System.arraycopy(cmd, 0, out_data, 0, cmd_len);
    int ret = ddi.ddi_general_interface(cmd2, cmd_len, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd2)+ " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }

  public static int setTypeStatus(int cmd, int status) {
    byte[] out_data = new byte[4096];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[4096];
    int[] sp_ret_len = new int[1];
    int cmd2 = 0x7;
    // The type check has only an upper bound: anything at or above 0x0D returns RET_FAIL, rather
    // than RET_ERR_PARAM as in other wrappers, and negative values pass.
    if(cmd >= 0x0D){
      Log.e(TAG, "input type err!");
      return RET_FAIL;
    }
    // status must be exactly 0 or 1, matching STATUS_OFF and STATUS_ON.
    if(!(status == 1 || status == 0)){
      Log.e(TAG, "input status err!");
      return RET_FAIL;
    }

    // Request: [type int][status int], 8 bytes under command 0x7.
    System.arraycopy(intToBytesBE(cmd), 0, out_data, 0, 4);
    System.arraycopy(intToBytesBE(status), 0, out_data, 4, 4);

    int ret = ddi.ddi_general_interface(cmd2, 8, out_data, out_len, sp_ret, sp_ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd2)+ " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }
  public static int sendCmd8(int hz) {
    byte[] out_data = new byte[4096];
    int[] out_len = new int[1];
    byte[] sp_ret = new byte[4096];
    int[] sp_ret_len = new int[1];
    int cmd2 = 0x8;

    // Sends hz as one big-endian integer under command 0x8, with no range check.
    System.arraycopy(intToBytesBE(hz), 0, out_data, 0, 4);

    int ret = ddi.ddi_general_interface(cmd2, 4, out_data, out_len, sp_ret, sp_ret_len);
    // Only negative codes count as errors here; a positive code from the call is handed back as
    // is, unlike the RET_OK comparisons elsewhere.
    if (ret < 0) {
      Log.e(TAG, Integer.toHexString(cmd2)+ " cmd err,ret = " + ret + " spRet = " + sp_ret_len[0]);
      return ret;
    }
    return ret;
  }
  public static int exchangeCmd29441(int file_addr, int out_data_len, byte[] out_data) {
    byte[] in_data = new byte[4096];
    int[] in_data_len = new int[1];
    byte[] in_data_buf = new byte[4096];
    int[] ret_len = new int[1];
    int cmd = CMD_29441;
    // resetModule and selectDevice(7) run before validation, so both are sent even when the
    // arguments are then refused; their codes are ignored.
    resetModule();
    selectDevice(7);
    if (file_addr < 0 || out_data_len < 0 || out_data == null) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Request: [file_addr][out_data_len], 8 bytes, where out_data_len is the number of bytes asked
    // for.
    System.arraycopy(intToBytesBE(file_addr), 0, in_data, 0, 4);
    System.arraycopy(intToBytesBE(out_data_len), 0, in_data, 4, 4);

    int ret = ddi.ddi_general_interface(cmd, 8, in_data, in_data_len, in_data_buf, ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + ret_len[0]);
      return ret;
    }
    // Reply: [length int][data]. The reply must report exactly the requested length, or
    // RET_ERR_PARAM is returned; a matching length larger than out_data gives RET_ERR_LEN.
    // Example: asking for 16 and receiving length 16 copies in_data_buf[4..19] to out_data[0..15].
    int len = bytesToIntBE(in_data_buf);

    if (len != out_data_len) {
      Log.e(TAG, Integer.toHexString(cmd) + " read data len err");
      return RET_ERR_PARAM;
    }

    if(len > out_data.length){
      Log.e(TAG, "read data len too large! len = "+len);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_data_buf, 4, out_data, 0, len);
    }

    return ret;
  }

  public static int exchangeCmd29442(int in_len, int id, byte[] in, int key_len,
                                     byte[] key, byte[] blockData, int[] out_data_len, byte[] out_data) {
    byte[] in_data = new byte[4096];
    int[] in_data_len = new int[1];
    byte[] in_data_buf = new byte[4096];
    int[] ret_len = new int[1];
    byte[] block_data_temp = new byte[8];
    int cmd = CMD_29442;
    resetModule();
    selectDevice(7);
    // id is the number of bytes taken from in. The request size 20 + id + key_len must fit the
    // 4096-byte array.
    if (in_len < 0 || id < 0 || key_len < 0 || in == null || key == null || out_data_len == null
            || out_data == null || (id + key_len + 20) > 4096) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Layout: [in_len][id][id bytes of in][key_len][key][8-byte block]. Example: id 2 and key_len
    // 16 put the key at offset 14 and the block at 30, and send 38 bytes.
    System.arraycopy(intToBytesBE(in_len), 0, in_data, 0, 4);
    System.arraycopy(intToBytesBE(id), 0, in_data, 4, 4);
    System.arraycopy(in, 0, in_data, 8, id);
    System.arraycopy(intToBytesBE(key_len), 0, in_data, 8 + id, 4);
    System.arraycopy(key, 0, in_data, 12 + id, key_len);

    // Without blockData the 8-byte slot is filled with zeros, so the request size stays fixed. A
    // non-null blockData must hold at least 8 bytes.
    if (blockData != null) {
      System.arraycopy(blockData, 0, in_data, 12 + id + key_len, 8);
    } else {
      Arrays.fill(block_data_temp, (byte) 0);
      System.arraycopy(block_data_temp, 0, in_data, 12 + id + key_len, 8);
    }

    int ret = ddi.ddi_general_interface(cmd, 20 + id + key_len, in_data, in_data_len, in_data_buf,
            ret_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + ret_len[0]);
      return ret;
    }
    int len = bytesToIntBE(in_data_buf);
    // out_data_len is set before the size check, so on RET_ERR_LEN the caller still learns how
    // long the reply was.
    out_data_len[0] = len;
    if(len > out_data.length){
      Log.e(TAG, "read data len too large! len = "+ out_data_len[0]);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_data_buf, 4, out_data, 0, len);
    }

    return ret;
  }


  public static int exchangeCmd29443(int in_len, int id, byte[] in, int key_len,
                                     byte[] key, byte[] blockData, int[] out_data_len, byte[] out_data) {
    byte[] out_temp = new byte[4096];
    int[] out_temp_len = new int[1];
    byte[] in_temp = new byte[4096];
    int[] in_temp_len = new int[1];
    byte[] block_data_temp = new byte[16];
    int cmd = CMD_29443;
    resetModule();
    selectDevice(7);
    if (in_len < 0 || id < 0 || key_len < 0 || in == null || key == null || out_data_len == null
            || out_data == null || (id + key_len + 28) > 4096) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Same layout as exchangeCmd29442 except that the trailing block is 16 bytes, which gives 28 +
    // id + key_len bytes; a null blockData again sends zeros.
    System.arraycopy(intToBytesBE(in_len), 0, out_temp, 0, 4);
    System.arraycopy(intToBytesBE(id), 0, out_temp, 4, 4);
    System.arraycopy(in, 0, out_temp, 8, id);
    System.arraycopy(intToBytesBE(key_len), 0, out_temp, 8 + id, 4);
    System.arraycopy(key, 0, out_temp, 12 + id, key_len);

    if (blockData != null) {
      System.arraycopy(blockData, 0, out_temp, 12 + id + key_len, 16);
    } else {
      Arrays.fill(block_data_temp, (byte) 0);
      System.arraycopy(block_data_temp, 0, out_temp, 12 + id + key_len, 16);
    }
    int ret = ddi.ddi_general_interface(cmd, 28 + id + key_len, out_temp, out_temp_len, in_temp, in_temp_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + in_temp_len[0]);
      return ret;
    }
    int len = bytesToIntBE(in_temp);
    out_data_len[0] = len;
    if(len > out_data.length){
      Log.e(TAG, "read data len too large! len = "+ out_data_len[0]);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_temp, 4, out_data, 0, len);
    }
    return ret;
  }
  public static int exchangeCmd29444(int in_len, int id, byte[] in, int one_block_len,
                                     byte[] oneblock, int[] out_data_len, byte[] out_data) {
    byte[] out_temp = new byte[4096];
    int[] out_temp_len = new int[1];
    byte[] in_temp = new byte[4096];
    int[] in_temp_len = new int[1];
    int cmd = CMD_29444;
    resetModule();
    selectDevice(7);
    if (in_len < 0 || id < 0 || one_block_len < 0 || in == null || oneblock == null
            || out_data_len == null || out_data == null
            || (id + one_block_len + 12) > 4096) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Layout: [in_len][id][id bytes of in][one_block_len][oneblock], 12 + id + one_block_len
    // bytes, with no trailing block.
    System.arraycopy(intToBytesBE(in_len), 0, out_temp, 0, 4);
    System.arraycopy(intToBytesBE(id), 0, out_temp, 4, 4);
    System.arraycopy(in, 0, out_temp, 8, id);
    System.arraycopy(intToBytesBE(one_block_len), 0, out_temp, 8 + id,
            4);
    System.arraycopy(oneblock, 0, out_temp, 12 + id, one_block_len);
    int ret = ddi.ddi_general_interface(cmd, 12 + id + one_block_len, out_temp, out_temp_len, in_temp, in_temp_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + in_temp_len[0]);
      return ret;
    }
    int len = bytesToIntBE(in_temp);
    out_data_len[0] = len;
    if(len > out_data.length){
      Log.e(TAG, "read data len too large! len = "+ out_data_len[0]);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_temp, 4, out_data, 0, len);
    }
    return ret;
  }

  public static int exchangeCmd29445(int in_len, int id, int dataIn_len, int[] r_dataLen,
                                     byte[] r_data, int[] r_SW1SW2_len, byte[] r_SW1SW2) {

    byte[] out_temp = new byte[4096];
    int[] out_temp_len = new int[1];
    byte[] in_temp = new byte[4096];
    int[] in_temp_len = new int[1];
    int cmd = CMD_29445;
    resetModule();
    // Selects device 30 and sends only three integers, [in_len][id][dataIn_len]; in_len and id are
    // not range-checked.
    selectDevice(30);
    if (dataIn_len < 0 || r_dataLen == null || r_data == null || r_SW1SW2_len == null
            || r_SW1SW2 == null) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    System.arraycopy(intToBytesBE(in_len), 0, out_temp, 0, 4);
    System.arraycopy(intToBytesBE(id), 0, out_temp, 4, 4);
    System.arraycopy(intToBytesBE(dataIn_len), 0, out_temp, 8, 4);

    int ret = ddi.ddi_general_interface(cmd, 12, out_temp, out_temp_len, in_temp, in_temp_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + in_temp_len[0]);
      return ret;
    }
    // The reply holds two length-prefixed parts: [data length][data][status length][status bytes].
    int len = bytesToIntBE(in_temp);
    r_dataLen[0] = len;
    if(len > r_data.length){
      Log.e(TAG, "read data len too large! len = "+ r_dataLen[0]);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_temp, 4, r_data, 0, len);
    }
    int r_SW1SW2_len_temp;
    // The second length sits right after the first block. With a data length of 3, data occupies
    // indexes 4 to 6, the status length is read at 7 and the status bytes are copied from 11.
    r_SW1SW2_len_temp = readIntBE(in_temp, r_dataLen[0] + 4);
    r_SW1SW2_len[0] = r_SW1SW2_len_temp;
    if(r_SW1SW2_len_temp > r_SW1SW2.length){
      Log.e(TAG, "read data len too large! len = "+ r_SW1SW2_len[0]);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_temp, r_dataLen[0] + 8, r_SW1SW2, 0, r_SW1SW2_len_temp);
    }

    return ret;
  }
  public static int exchangeCmd29446(int card_type, int in_len, byte[] in, int one_block_len,
                                     byte[] oneblock, int[] out_data_len, byte[] out_data) {
    byte[] out_temp = new byte[4096];
    int[] out_temp_len = new int[1];
    byte[] in_temp = new byte[4096];
    int[] in_temp_len = new int[1];
    int cmd = CMD_29446;
    resetModule();
    // Selects device 15. Here the first field is card_type, which is not range-checked, and in_len
    // itself sizes the in block.
    selectDevice(15);
    if (in_len < 0 || one_block_len < 0 || in == null || oneblock == null || out_data_len == null
            || out_data == null || (in_len + one_block_len + 12) > 4096) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Layout: [card_type][in_len][in_len bytes of in][one_block_len][oneblock], 12 + in_len +
    // one_block_len bytes.
    System.arraycopy(intToBytesBE(card_type), 0, out_temp, 0, 4);
    System.arraycopy(intToBytesBE(in_len), 0, out_temp, 4, 4);
    System.arraycopy(in, 0, out_temp, 8, in_len);
    System.arraycopy(intToBytesBE(one_block_len), 0, out_temp, 8 + in_len,
            4);
    System.arraycopy(oneblock, 0, out_temp, 12 + in_len, one_block_len);
    int ret = ddi.ddi_general_interface(cmd, 12 + in_len + one_block_len, out_temp, out_temp_len, in_temp, in_temp_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + in_temp_len[0]);
      return ret;
    }
    int len = bytesToIntBE(in_temp);
    out_data_len[0] = len;
    if(len > out_data.length){
      Log.e(TAG, "read data len too large! len = "+ out_data_len[0]);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_temp, 4, out_data, 0, len);
    }
    return ret;
  }
  public static int exchangeCmd29447(int card_type, int in_len, byte[] in, int res_data_len,
                                     byte[] res_data, int[] ret_len, byte[] ret_data) {
    byte[] out_temp = new byte[4096];
    int[] out_temp_len = new int[1];
    byte[] in_temp = new byte[4096];
    int[] in_temp_len = new int[1];
    int cmd = CMD_29447;
    resetModule();
    selectDevice(15);
    if (in_len < 0 || res_data_len < 0 || in == null || res_data == null || ret_len == null
            || ret_data == null || (in_len + res_data_len + 12) > 4096) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Same request shape as exchangeCmd29446 with res_data as the second block; the reply length
    // and bytes go to ret_len and ret_data.
    System.arraycopy(intToBytesBE(card_type), 0, out_temp, 0, 4);
    System.arraycopy(intToBytesBE(in_len), 0, out_temp, 4, 4);
    System.arraycopy(in, 0, out_temp, 8, in_len);
    System.arraycopy(intToBytesBE(res_data_len), 0, out_temp, 8 + in_len,
            4);
    System.arraycopy(res_data, 0, out_temp, 12 + in_len, res_data_len);
    int ret = ddi.ddi_general_interface(cmd, 12 + in_len + res_data_len, out_temp, out_temp_len, in_temp, in_temp_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + in_temp_len[0]);
      return ret;
    }
    int len = bytesToIntBE(in_temp);
    ret_len[0] = len;
    if(len > ret_data.length){
      Log.e(TAG, "read data len too large! len = "+ ret_len[0]);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_temp, 4, ret_data, 0, len);
    }
    return ret;
  }
  public static int exchangeCmd29448(int type, int in_len, byte[] in, int[] out_data_len, byte[] out_data) {
    byte[] out_temp = new byte[4096];
    int[] out_temp_len = new int[1];
    byte[] in_temp = new byte[4096];
    int[] in_temp_len = new int[1];
    int cmd = CMD_29448;
    resetModule();
    selectDevice(7);
    if (type < 0 || in_len < 0 || in == null || out_data_len == null || out_data == null
            || (in_len + 12) > 4096) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Request: [type][in_len][in_len bytes of in], 8 + in_len bytes, sent after device 7 is
    // selected.
    System.arraycopy(intToBytesBE(type), 0, out_temp, 0, 4);
    System.arraycopy(intToBytesBE(in_len), 0, out_temp, 4, 4);
    System.arraycopy(in, 0, out_temp, 8, in_len);
    int ret = ddi.ddi_general_interface(cmd, 8 + in_len, out_temp, out_temp_len, in_temp, in_temp_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + in_temp_len[0]);
      return ret;
    }
    int len = bytesToIntBE(in_temp);
    out_data_len[0] = len;
    if(len > out_data.length){
      Log.e(TAG, "read data len too large! len = "+ out_data_len[0]);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_temp, 4, out_data, 0, len);
    }
    return ret;
  }
  public static int exchangeCmd29449(int card_type, int random_len, byte[] random_buf,
                                     int[] out_data_len, byte[] out_data) {
    byte[] out_temp = new byte[4096];
    int[] out_temp_len = new int[1];
    byte[] in_temp = new byte[4096];
    int[] in_temp_len = new int[1];
    int cmd = CMD_29449;
    resetModule();
    selectDevice(7);
    if (random_len < 0 || card_type < 0 || random_buf == null || out_data_len == null
            || out_data == null || (random_len + 8) > 4096) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Request: [card_type][random_len][random_len bytes of random_buf]; the reply is copied as a
    // length-prefixed block like the others.
    System.arraycopy(intToBytesBE(card_type), 0, out_temp, 0, 4);
    System.arraycopy(intToBytesBE(random_len), 0, out_temp, 4, 4);
    System.arraycopy(random_buf, 0, out_temp, 8, random_len);
    int ret = ddi.ddi_general_interface(cmd, 8 + random_len, out_temp, out_temp_len, in_temp, in_temp_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + in_temp_len[0]);
      return ret;
    }
    int len = bytesToIntBE(in_temp);
    out_data_len[0] = len;
    if(len > out_data.length){
      Log.e(TAG, "read data len too large! len = "+ out_data_len[0]);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_temp, 4, out_data, 0, len);
    }
    return ret;
  }
  public static int exchangeCmd29450(int sector, int in_len, byte[] in, int[] out_data_len,
                                     byte[] out_data) {
    byte[] out_temp = new byte[4096];
    int[] out_temp_len = new int[1];
    byte[] in_temp = new byte[4096];
    int[] in_temp_len = new int[1];
    int cmd = CMD_29450;
    resetModule();
    selectDevice(7);
    if (in_len < 0 || sector < 0 || in == null || out_data_len == null || out_data == null
            || (in_len + 8) > 4096) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Request: [sector][in_len][in]; the reply handling matches exchangeCmd29449.
    System.arraycopy(intToBytesBE(sector), 0, out_temp, 0, 4);
    System.arraycopy(intToBytesBE(in_len), 0, out_temp, 4, 4);
    System.arraycopy(in, 0, out_temp, 8, in_len);
    int ret = ddi.ddi_general_interface(cmd, 8 + in_len, out_temp, out_temp_len, in_temp, in_temp_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + in_temp_len[0]);
      return ret;
    }
    int len = bytesToIntBE(in_temp);
    out_data_len[0] = len;
    if(len > out_data.length){
      Log.e(TAG, "read data len too large! len = "+ out_data_len[0]);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_temp, 4, out_data, 0, len);
    }
    return ret;
  }

  public static int exchangeCmd29451(int in_len, int[] auto_dataLen, byte[] auto_data,
                                     int[] r_SW1SW2_len, byte[] r_SW1SW2) {
    byte[] out_temp = new byte[4096];
    int[] out_temp_len = new int[1];
    byte[] in_temp = new byte[4096];
    int[] in_temp_len = new int[1];
    int cmd = CMD_29451;
    resetModule();
    // Selects device 15 and sends only in_len as a 4-byte integer; the reply has the same two-part
    // shape as in exchangeCmd29445.
    selectDevice(15);
    if (in_len < 0 || auto_dataLen == null || auto_data == null || r_SW1SW2_len == null
            || r_SW1SW2 == null) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    System.arraycopy(intToBytesBE(in_len), 0, out_temp, 0, 4);
    int ret = ddi.ddi_general_interface(cmd, 4, out_temp, out_temp_len, in_temp, in_temp_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + in_temp_len[0]);
      return ret;
    }
    int len = bytesToIntBE(in_temp);
    auto_dataLen[0] = len;
    if(len > auto_data.length){
      Log.e(TAG, "read data len too large! len = "+ auto_dataLen[0]);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_temp, 4, auto_data, 0, len);
    }
    int r_SW1SW2_len_temp;
    // auto_data is filled before this read. If the status part is too long, RET_ERR_LEN comes back
    // with auto_data and auto_dataLen already written.
    r_SW1SW2_len_temp = readIntBE(in_temp, auto_dataLen[0] + 4);

    r_SW1SW2_len[0] = r_SW1SW2_len_temp;
    if(r_SW1SW2_len_temp > r_SW1SW2.length){
      Log.e(TAG, "read data len too large! len = "+ r_SW1SW2_len[0]);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_temp, auto_dataLen[0] + 8, r_SW1SW2, 0, r_SW1SW2_len_temp);
    }
    return ret;
  }
  public static int exchangeCmd29452(int sector, int in_len, byte[] in, int sectorData_len,
                                     byte[] sectorData, int[] out_data_len, byte[] out_data) {
    byte[] out_temp = new byte[4096];
    int[] out_temp_len = new int[1];
    byte[] in_temp = new byte[4096];
    int[] in_temp_len = new int[1];
    int cmd = CMD_29452;
    resetModule();
    // Device 10 is selected here, as it is for 29453 to 29455 and 29457 to 29459.
    selectDevice(10);
    if (in_len < 0 || sector < 0 || in == null || sectorData_len < 0 || sectorData == null
            || out_data_len == null || out_data == null
            || (in_len + sectorData_len + 12) > 4096) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Layout: [sector][in_len][in][sectorData_len][sectorData], 12 + in_len + sectorData_len
    // bytes.
    System.arraycopy(intToBytesBE(sector), 0, out_temp, 0, 4);
    System.arraycopy(intToBytesBE(in_len), 0, out_temp, 4, 4);
    System.arraycopy(in, 0, out_temp, 8, in_len);
    System.arraycopy(intToBytesBE(sectorData_len), 0, out_temp, 8 + in_len,
            4);
    System.arraycopy(sectorData, 0, out_temp, 12 + in_len, sectorData_len);
    int ret = ddi.ddi_general_interface(cmd, 12 + in_len + sectorData_len, out_temp, out_temp_len, in_temp, in_temp_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + in_temp_len[0]);
      return ret;
    }
    int len = bytesToIntBE(in_temp);
    out_data_len[0] = len;
    if(len > out_data.length){
      Log.e(TAG, "read data len too large! len = "+ out_data_len[0]);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_temp, 4, out_data, 0, len);
    }

    return ret;
  }
  public static int exchangeCmd29453(int sector, int in_len, byte[] in, int one_block_len,
                                     byte[] oneblock, int[] out_data_len, byte[] out_data) {
    byte[] out_temp = new byte[4096];
    int[] out_temp_len = new int[1];
    byte[] in_temp = new byte[4096];
    int[] in_temp_len = new int[1];
    int cmd = CMD_29453;
    resetModule();
    selectDevice(10);
    if (in_len < 0 || sector < 0 || in == null || one_block_len < 0 || oneblock == null
            || out_data_len == null || out_data == null
            || (in_len + one_block_len + 12) > 4096) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Same layout as exchangeCmd29452, with oneblock in place of sectorData.
    System.arraycopy(intToBytesBE(sector), 0, out_temp, 0, 4);
    System.arraycopy(intToBytesBE(in_len), 0, out_temp, 4, 4);
    System.arraycopy(in, 0, out_temp, 8, in_len);
    System.arraycopy(intToBytesBE(one_block_len), 0, out_temp, 8 + in_len,
            4);
    System.arraycopy(oneblock, 0, out_temp, 12 + in_len, one_block_len);
    int ret = ddi.ddi_general_interface(cmd, 12 + in_len + one_block_len, out_temp, out_temp_len, in_temp, in_temp_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + in_temp_len[0]);
      return ret;
    }
    int len = bytesToIntBE(in_temp);
    out_data_len[0] = len;
    if(len > out_data.length){
      Log.e(TAG, "read data len too large! len = "+ out_data_len[0]);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_temp, 4, out_data, 0, len);
    }
    return ret;
  }
  public static int exchangeCmd29454(int sector, int m_or_h, int in_len, byte[] in,
                                     int[] out_data_len, byte[] out_data) {

    byte[] out_temp = new byte[4096];
    int[] out_temp_len = new int[1];
    byte[] in_temp = new byte[4096];
    int[] in_temp_len = new int[1];
    int cmd = CMD_29454;
    resetModule();
    selectDevice(10);
    if (sector < 0 || m_or_h < 0 || in_len < 0 || in == null || out_data_len == null
            || out_data == null || (in_len + 12) > 4096) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Layout: [sector][m_or_h][in_len][in], with the three headers first and the variable data
    // last, 12 + in_len bytes.
    System.arraycopy(intToBytesBE(sector), 0, out_temp, 0, 4);
    System.arraycopy(intToBytesBE(m_or_h), 0, out_temp, 4, 4);
    System.arraycopy(intToBytesBE(in_len), 0, out_temp, 8, 4);
    System.arraycopy(in, 0, out_temp, 12, in_len);
    int ret = ddi.ddi_general_interface(cmd, 12 + in_len, out_temp, out_temp_len, in_temp, in_temp_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + in_temp_len[0]);
      return ret;
    }
    int len = bytesToIntBE(in_temp);
    out_data_len[0] = len;
    if(len > out_data.length){
      Log.e(TAG, "read data len too large! len = "+ out_data_len[0]);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_temp, 4, out_data, 0, len);
    }
    return ret;
  }
  public static int exchangeCmd29455(int m_or_h, int in_len, byte[] in, int dataLen, byte[] data,
                                     int[] out_dataLen, byte[] out_data) {

    byte[] out_temp = new byte[4096];
    int[] out_temp_len = new int[1];
    byte[] in_temp = new byte[4096];
    int[] in_temp_len = new int[1];
    int cmd = CMD_29455;
    resetModule();
    selectDevice(10);
    if (in_len < 0 || m_or_h < 0 || dataLen < 0 || in == null || data == null
            || out_dataLen == null || out_data == null || (in_len + dataLen + 12) > 4096) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Layout: [m_or_h][in_len][in][dataLen][data]; no sector field is sent.
    System.arraycopy(intToBytesBE(m_or_h), 0, out_temp, 0, 4);
    System.arraycopy(intToBytesBE(in_len), 0, out_temp, 4, 4);
    System.arraycopy(in, 0, out_temp, 8, in_len);
    System.arraycopy(intToBytesBE(dataLen), 0, out_temp, 8 + in_len, 4);
    System.arraycopy(data, 0, out_temp, 12 + in_len, dataLen);
    int ret = ddi.ddi_general_interface(cmd, 12 + in_len + dataLen, out_temp, out_temp_len, in_temp, in_temp_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + in_temp_len[0]);
      return ret;
    }
    int len = bytesToIntBE(in_temp);
    out_dataLen[0] = len;
    if(len > out_data.length){
      Log.e(TAG, "read data len too large! len = "+ out_dataLen[0]);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_temp, 4, out_data, 0, len);
    }
    return ret;
  }
  public static int exchangeCmd29456(int in_len, int id, byte[] in, int oneBlockData_len,
                                     byte[] oneBlockData, byte[] dataBlock, int[] out_dataLen, byte[] out_data) {

    byte[] out_temp = new byte[4096];
    int[] out_temp_len = new int[1];
    byte[] in_temp = new byte[4096];
    int[] in_temp_len = new int[1];
    byte[] dataBlock_temp = new byte[16];
    int cmd = CMD_29456;
    resetModule();
    selectDevice(7);
    if (in_len < 0 || id < 0 || oneBlockData_len < 0 || in == null || oneBlockData == null
            || out_dataLen == null || out_data == null || (oneBlockData_len + id + 28) > 4096) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Like exchangeCmd29443 on device 7: id bytes of in, then oneBlockData, then a 16-byte
    // dataBlock or 16 zeros, 28 + id + oneBlockData_len bytes.
    System.arraycopy(intToBytesBE(in_len), 0, out_temp, 0, 4);
    System.arraycopy(intToBytesBE(id), 0, out_temp, 4, 4);
    System.arraycopy(in, 0, out_temp, 8, id);
    System.arraycopy(intToBytesBE(oneBlockData_len), 0,
            out_temp, 8 + id, 4);
    System.arraycopy(oneBlockData, 0, out_temp, 12 + id, oneBlockData_len);

    if (dataBlock != null) {
      System.arraycopy(dataBlock, 0, out_temp, 12 + id + oneBlockData_len, 16);
    } else {
      Arrays.fill(dataBlock_temp, (byte) 0);
      System.arraycopy(dataBlock_temp, 0, out_temp, 12 + id + oneBlockData_len,
              16);
    }
    int ret = ddi.ddi_general_interface(cmd, 28 + id + oneBlockData_len, out_temp, out_temp_len, in_temp, in_temp_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + in_temp_len[0]);
      return ret;
    }
    int len = bytesToIntBE(in_temp);
    out_dataLen[0] = len;
    if(len > out_data.length){
      Log.e(TAG, "read data len too large! len = "+ out_dataLen[0]);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_temp, 4, out_data, 0, len);
    }
    return ret;
  }
  public static int exchangeCmd29457(int cmdlen, int cmd, byte[] cmdbuf, int oneBlockLen,
                                     byte[] oneBlockData, int secondBlockLen, byte[] secondBlockData,
                                     int[] r_datalen, byte[] r_data) {
    byte[] out_temp = new byte[4096];
    int[] out_temp_len = new int[1];
    byte[] in_temp = new byte[4096];
    int[] in_temp_len = new int[1];
    int cmd2 = CMD_29457;
    resetModule();
    selectDevice(10);
    if (cmdlen < 0 || cmd < 0 || oneBlockLen < 0 || secondBlockLen < 0 || cmdbuf == null
            || oneBlockData == null || secondBlockData == null || r_datalen == null || r_data == null
            || (cmd + oneBlockLen + secondBlockLen + 16) > 4096) {
      Log.e(TAG, Integer.toHexString(cmd2) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Here cmd is the byte count of cmdbuf and cmd2 is the command id. Layout:
    // [cmdlen][cmd][cmdbuf][oneBlockLen][oneBlockData][secondBlockLen][secondBlockData], 16 + cmd
    // + oneBlockLen + secondBlockLen bytes.
    System.arraycopy(intToBytesBE(cmdlen), 0, out_temp, 0, 4);
    System.arraycopy(intToBytesBE(cmd), 0, out_temp, 4, 4);
    System.arraycopy(cmdbuf, 0, out_temp, 8, cmd);
    System.arraycopy(intToBytesBE(oneBlockLen), 0, out_temp, 8 + cmd,
            4);
    System.arraycopy(oneBlockData, 0, out_temp, 12 + cmd, oneBlockLen);
    System.arraycopy(intToBytesBE(secondBlockLen), 0, out_temp, 12 + cmd
            + oneBlockLen, 4);
    // 12 + cmd + 4 + oneBlockLen is the offset just past the second length field. Example: cmd 4
    // and oneBlockLen 8 put the second length at 24 and its data at 28.
    System.arraycopy(secondBlockData, 0, out_temp, 12 + cmd + 4 + oneBlockLen,
            secondBlockLen);
    int ret = ddi.ddi_general_interface(cmd2, 16 + cmd + oneBlockLen + secondBlockLen, out_temp, out_temp_len, in_temp, in_temp_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd2) + " cmd err,ret = " + ret + " spRet = " + in_temp_len[0]);
      return ret;
    }
    int len = bytesToIntBE(in_temp);
    r_datalen[0] = len;
    if(len > r_data.length){
      Log.e(TAG, "read data len too large! len = "+ r_datalen[0]);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_temp, 4, r_data, 0, len);
    }
    return ret;
  }
  public static int exchangeCmd29458(int id, int in_len, byte[] in, int one_block_len,
                                     byte[] oneblock, int[] out_data_len, byte[] out_data) {
    byte[] out_temp = new byte[4096];
    int[] out_temp_len = new int[1];
    byte[] in_temp = new byte[4096];
    int[] in_temp_len = new int[1];
    int cmd = CMD_29458;
    resetModule();
    selectDevice(10);
    if (in_len < 0 || id < 0 || one_block_len < 0 || in == null || oneblock == null
            || out_data_len == null || out_data == null
            || (in_len + one_block_len + 12) > 4096) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Layout: [id][in_len][in][one_block_len][oneblock]; unlike in exchangeCmd29444, in_len rather
    // than id sizes the in block.
    System.arraycopy(intToBytesBE(id), 0, out_temp, 0, 4);
    System.arraycopy(intToBytesBE(in_len), 0, out_temp, 4, 4);
    System.arraycopy(in, 0, out_temp, 8, in_len);
    System.arraycopy(intToBytesBE(one_block_len), 0, out_temp, 8 + in_len,
            4);
    System.arraycopy(oneblock, 0, out_temp, 12 + in_len, one_block_len);
    int ret = ddi.ddi_general_interface(cmd, 12 + in_len + one_block_len, out_temp, out_temp_len, in_temp, in_temp_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + in_temp_len[0]);
      return ret;
    }
    int len = bytesToIntBE(in_temp);
    out_data_len[0] = len;
    if(len > out_data.length){
      Log.e(TAG, "read data len too large! len = "+ out_data_len[0]);
      return RET_ERR_LEN;
    }else{
      System.arraycopy(in_temp, 4, out_data, 0, len);
    }
    return ret;
  }
  public static int exchangeCmd29459(int cmdlen, int cmd, byte[] in, int inBlock_len,
                                     byte[] inBlockData, int authType, byte[] authKey) {
    byte[] out_temp = new byte[4096];
    int[] out_temp_len = new int[1];
    byte[] in_temp = new byte[4096];
    int[] in_temp_len = new int[1];
    int cmd2 = CMD_29459;
    resetModule();
    selectDevice(10);
    // authType is used as the byte count of authKey and cmd as the byte count of in; all lengths
    // plus the 16 header bytes must fit 4096.
    if (cmdlen < 0 || cmd < 0 || inBlock_len < 0 || authType < 0 || in == null
            || inBlockData == null || authKey == null
            || (inBlock_len + cmd + authType + 16) > 4096) {
      Log.e(TAG, Integer.toHexString(cmd2) + " input parameter err");
      return RET_ERR_PARAM;
    }
    System.arraycopy(intToBytesBE(cmdlen), 0, out_temp, 0, 4);
    System.arraycopy(intToBytesBE(cmd), 0, out_temp, 4, 4);
    System.arraycopy(in, 0, out_temp, 8, cmd);
    System.arraycopy(intToBytesBE(inBlock_len), 0, out_temp, 8 + cmd,
            4);
    System.arraycopy(inBlockData, 0, out_temp, 12 + cmd, inBlock_len);
    System.arraycopy(intToBytesBE(authType), 0, out_temp, 12 + cmd
            + inBlock_len, 4);
    System.arraycopy(authKey, 0, out_temp, 12 + cmd + 4 + inBlock_len,
            authType);
    // Only the return code is reported; the reply array is not read.
    int ret = ddi.ddi_general_interface(cmd2, 16 + cmd + inBlock_len + authType, out_temp, out_temp_len, in_temp, in_temp_len);
    if (RET_OK != ret) {
      Log.e(TAG, Integer.toHexString(cmd2) + " cmd err,ret = " + ret + " spRet = " + in_temp_len[0]);
      return ret;
    }
    return ret;
  }
  public static int exchangeCmd27729(int[] out_sj1, int[] out_sj2)
  {
    byte[] in_data = new byte[4096];
    int[] in_data_len = new int[1];
    byte[] in_data_buf = new byte[4096];
    int[] ret_len = new int[1];
    int cmd = CMD_27729;
    // No payload is sent. The reply's first two big-endian integers go to out_sj1[0] and
    // out_sj2[0], so both arrays must be non-null with at least one slot.
    int ret = ddi.ddi_general_interface(cmd, 0, in_data, in_data_len, in_data_buf, ret_len);
    if (RET_OK != ret)
    {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + ret_len[0]);
      return ret;
    }
    out_sj1[0] = readIntBE(in_data_buf, 0);
    out_sj2[0] = readIntBE(in_data_buf, 4);
    return ret;
  }
  public static int exchangeCmd27392(int sector_num)
  {
    byte[] in_data = new byte[4096];
    int[] in_data_len = new int[1];
    byte[] in_data_buf = new byte[4096];
    int[] ret_len = new int[1];
    int cmd = CMD_27392;
    // putIntChecked returns 4 here, so the request is the single integer sector_num, with no
    // device selection or reset before it.
    int len = putIntChecked(sector_num, in_data, 0);
    int ret = ddi.ddi_general_interface(cmd, len, in_data, in_data_len, in_data_buf, ret_len);
    if (RET_OK != ret)
    {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + ret_len[0]);
      return ret;
    }
    return ret;
  }
  public static int exchangeCmd27393(int mode)
  {
    byte[] in_data = new byte[4096];
    int[] in_data_len = new int[1];
    byte[] in_data_buf = new byte[4096];
    int[] ret_len = new int[1];
    int cmd = CMD_27393;
    // Same single-integer request as exchangeCmd27392, carrying mode.
    int len = putIntChecked(mode, in_data, 0);
    int ret = ddi.ddi_general_interface(cmd, len, in_data, in_data_len, in_data_buf, ret_len);
    if (RET_OK != ret)
    {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + ret_len[0]);
      return ret;
    }

    return ret;
  }
  public static int exchangeCmd27394(int algid, int encrypt, byte mklen, byte mknum, byte mkflag, byte wklen, byte wknum, byte wkft, byte[] mk, byte[] wk)
  {
    byte[] in_data = new byte[4096];
    int[] in_data_len = new int[1];
    byte[] in_data_buf = new byte[4096];
    int[] ret_len = new int[1];
    int cmd = CMD_27394;
    int len = 0;
    // Only wknum above 64 and wkft above 32 are refused here.
    if ((mk == null) || (wk == null) || (wknum > 64) || (wkft > 32)) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Header: algid and encrypt as integers, then six single bytes, 14 bytes in all, followed by
    // key bytes whose counts are taken from wknum and wkft.
    len += putIntChecked(algid, in_data, len);
    len += putIntChecked(encrypt, in_data, len);
    len += putByteChecked(mklen, in_data, len);
    len += putByteChecked(mknum, in_data, len);
    len += putByteChecked(mkflag, in_data, len);
    len += putByteChecked(wklen, in_data, len);
    len += putByteChecked(wknum, in_data, len);
    len += putByteChecked(wkft, in_data, len);
    len += putBytesChecked(mk, in_data, len, wknum);
    len += putBytesChecked(wk, in_data, len, wkft);

    // The device is selected only after packing and just before sending, and the result of that
    // selection is ignored.
    selectDevice(10);
    int ret = ddi.ddi_general_interface(cmd, len, in_data, in_data_len, in_data_buf, ret_len);
    if (RET_OK != ret)
    {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + ret_len[0]);
      return ret;
    }
    return ret;
  }

  public static int exchangeCmd27396(int algid, int encrypt, byte mkn, byte wkn, int[] p_data_len, byte[] p_data)
  {
    byte[] in_data = new byte[4096];
    int[] in_data_len = new int[1];
    byte[] in_data_buf = new byte[4096];
    int[] ret_len = new int[1];
    int cmd = CMD_27396;
    if ((p_data_len == null) || (p_data == null)) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    int len = 0;
    // The request is 10 bytes: algid and encrypt as integers, then mkn and wkn as single bytes.
    len += putIntChecked(algid, in_data, len);
    len += putIntChecked(encrypt, in_data, len);
    len += putByteChecked(mkn, in_data, len);
    len += putByteChecked(wkn, in_data, len);

    int ret = ddi.ddi_general_interface(cmd, len, in_data, in_data_len, in_data_buf, ret_len);
    if (RET_OK != ret)
    {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + ret_len[0]);
      return ret;
    }
    // Reply: [length][data]. p_data_len is set before the size check, so it holds the reported
    // length even on RET_ERR_LEN.
    int temp = bytesToIntBE(in_data_buf);
    p_data_len[0] = temp;
    if (temp > p_data.length) {
      Log.e(TAG, "read data len too large! len = " + p_data_len[0]);
      return RET_ERR_LEN;
    }
    System.arraycopy(in_data_buf, 4, p_data, 0, temp);
    return ret;
  }
  public static int exchangeCmd27397(int type, int encrypt, byte mk, byte wk, int wklen)
  {
    byte[] in_data = new byte[4096];
    int[] in_data_len = new int[1];
    byte[] in_data_buf = new byte[4096];
    int[] ret_len = new int[1];
    int cmd = CMD_27397;
    int len = 0;
    // 14-byte request: type and encrypt as integers, mk and wk as bytes, then wklen as an integer.
    // No key bytes follow, and the reply is not read.
    len += putIntChecked(type, in_data, len);
    len += putIntChecked(encrypt, in_data, len);
    len += putByteChecked(mk, in_data, len);
    len += putByteChecked(wk, in_data, len);
    len += putIntChecked(wklen, in_data, len);

    int ret = ddi.ddi_general_interface(cmd, len, in_data, in_data_len, in_data_buf, ret_len);

    if (RET_OK != ret)
    {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + ret_len[0]);
      return ret;
    }
    return ret;
  }
  public static int exchangeCmd27398(int type, int dukpt_session, byte encrypt, byte algid, byte data_type,
                                     int in_len, byte[] in, int[] out_len, byte[] out)
  {
    byte[] in_data = new byte[4096];
    int[] in_data_len = new int[1];
    byte[] in_data_buf = new byte[4096];
    int[] ret_len = new int[1];
    int cmd = CMD_27398;
    if ((in == null) || (out_len == null) || (out == null)) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // When either model property matches the value tested, CMD_27403 is sent instead of CMD_27398,
    // with the same payload.
    String model = getSystemProperty("ro.xgd.type", "");
    if (model.equals("N5s")) {
      cmd = CMD_27403;
      Log.e(TAG, "ddi_dukpt_calculate_pinblock " + " n5s");
    }else if(getSystemProperty("ro.product.model", "").equals("N3")){
      cmd = CMD_27403;
      Log.e(TAG, "ddi_dukpt_calculate_pinblock " + " n3");
    }

    // Layout: [type][dukpt_session][encrypt][algid][data_type][in_len][in], with the three middle
    // fields as single bytes, 15 + in_len bytes. Example: in_len 8 sends 23 bytes.
    int len = 0;
    len += putIntChecked(type, in_data, len);
    len += putIntChecked(dukpt_session, in_data, len);
    len += putByteChecked(encrypt, in_data, len);
    len += putByteChecked(algid, in_data, len);
    len += putByteChecked(data_type, in_data, len);
    len += putIntChecked(in_len, in_data, len);
    len += putBytesChecked(in, in_data, len, in_len);

    int ret = ddi.ddi_general_interface(cmd, len, in_data, in_data_len, in_data_buf, ret_len);
    if (RET_OK != ret)
    {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + ret_len[0]);
      return ret;
    }
    int temp = bytesToIntBE(in_data_buf);
    out_len[0] = temp;
    if (temp > out.length) {
      Log.e(TAG, "read data len too large! len = " + out_len[0]);
      return RET_ERR_LEN;
    }
    System.arraycopy(in_data_buf, 4, out, 0, temp);
    return ret;
  }
  public static int exchangeCmd27399(int algid, int encrypt, byte mk, byte wk, byte algft, byte wkft, int wklen, byte[] p_wk, byte[] p_wk_kcv)
  {
    byte[] in_data = new byte[4096];
    int[] in_data_len = new int[1];
    byte[] in_data_buf = new byte[4096];
    int[] ret_len = new int[1];
    int cmd = CMD_27399;
    if ((p_wk == null) || (p_wk_kcv == null)) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Layout: algid and encrypt, four single bytes, wklen, then wklen bytes of p_wk, 16 + wklen
    // bytes in all.
    int len = 0;
    len += putIntChecked(algid, in_data, len);
    len += putIntChecked(encrypt, in_data, len);
    len += putByteChecked(mk, in_data, len);
    len += putByteChecked(wk, in_data, len);
    len += putByteChecked(algft, in_data, len);
    len += putByteChecked(wkft, in_data, len);
    len += putIntChecked(wklen, in_data, len);
    len += putBytesChecked(p_wk, in_data, len, wklen);

    // selectDevice(5) comes before resetModule here, the reverse of the exchangeCmd294xx wrappers;
    // both results are ignored.
    selectDevice(5);
    resetModule();
    int ret = ddi.ddi_general_interface(cmd, len, in_data, in_data_len, in_data_buf, ret_len);
    if (RET_OK != ret)
    {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + ret_len[0]);
      return ret;
    }
    // The reply length is checked against p_wk_kcv but not handed back, so callers must know how
    // many bytes to expect.
    int temp = bytesToIntBE(in_data_buf);
    if (temp > p_wk_kcv.length) {
      Log.e(TAG, "read data len too large! len = " + temp);
      return RET_ERR_LEN;
    }
    System.arraycopy(in_data_buf, 4, p_wk_kcv, 0, temp);
    return ret;
  }
  public static int exchangeCmd27395(int dataInLen, int dataOutLen, byte algid, byte mk, byte wk, byte wkft, byte[] extData, int key_len, byte[] key, int[] out_len, byte[] out)
  {
    byte[] in_data = new byte[4096];
    int[] in_data_len = new int[1];
    byte[] in_data_buf = new byte[4096];
    int[] ret_len = new int[1];
    int cmd = CMD_27395;
    if ((key == null) || (out_len == null) || (out == null)) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Header: dataInLen and dataOutLen as integers, then algid, mk, wk and wkft as bytes, 12 bytes
    // so far.
    int len = 0;
    len += putIntChecked(dataInLen, in_data, len);
    len += putIntChecked(dataOutLen, in_data, len);
    len += putByteChecked(algid, in_data, len);
    len += putByteChecked(mk, in_data, len);
    len += putByteChecked(wk, in_data, len);
    len += putByteChecked(wkft, in_data, len);

    // 固定16字节区域：先清零，再写入extData
    byte[] ida = new byte[16];
    // The 16 bytes at offset 12 are zeroed, then overwritten from extData: 8 bytes if extData is
    // shorter than 16, otherwise its first 16. These copies do not add to len; len moves by a
    // fixed 16 below. Example: an 8-byte extData fills offsets 12 to 19 and leaves 20 to 27 zero.
    Arrays.fill(ida, (byte) 0);
    putBytesChecked(ida, in_data, len, 16);
    if (extData != null) {
      if (extData.length < 16) {
        putBytesChecked(extData, in_data, len, 8);
      } else {
        putBytesChecked(extData, in_data, len, 16);
      }
    }
    len += 16;
    // key_len and the key follow, so the request is 32 + key_len bytes.
    len += putIntChecked(key_len, in_data, len);
    len += putBytesChecked(key, in_data, len, key_len);

    selectDevice(5);
    resetModule();

    int ret = ddi.ddi_general_interface(cmd, len, in_data, in_data_len, in_data_buf, ret_len);
    if (RET_OK != ret)
    {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + ret_len[0]);
      return ret;
    }
    int temp = bytesToIntBE(in_data_buf);
    out_len[0] = temp;
    if (temp > out.length) {
      Log.e(TAG, "read data len too large! len = " + out_len[0]);
      return RET_ERR_LEN;
    }
    System.arraycopy(in_data_buf, 4, out, 0, temp);

    return ret;
  }
  public static int exchangeCmd27401(int dataLen, int r_dataLen, byte[] iv, int loadKeyType, byte SM4CMDFlag, byte loadKeystep, byte ictzIndex, byte[] ictz, byte keyLen, byte[] keyMode32)
  {
    byte[] in_data = new byte[4096];
    int[] in_data_len = new int[1];
    byte[] in_data_buf = new byte[4096];
    int[] ret_len = new int[1];
    int cmd = CMD_27401;

    // selectDevice(10) runs before the argument check, so it is sent even when the arguments are
    // refused.
    selectDevice(10);

    // ictzIndex and keyLen are the byte counts copied from ictz and keyMode32, capped at 24 and
    // 10.
    if ((dataLen < 0) || (r_dataLen < 0) || (ictzIndex > 24) || (ictz == null) || (keyLen > 10) || (keyMode32 == null)) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }

    // Starts with dataLen and r_dataLen as big-endian integers at offsets 0 and 4.
    System.arraycopy(intToBytesBE(dataLen), 0, in_data, 0, 4);
    System.arraycopy(intToBytesBE(r_dataLen), 0, in_data, 4, 4);
    int len = 8;

    if (iv != null) {
      if (iv.length < 16) {
        len += putBytesChecked(iv, in_data, len, 8);
      } else {
        len += putBytesChecked(iv, in_data, len, 16);
      }
    } else {
      byte[] ida = new byte[16];
      Arrays.fill(ida, (byte) 0);
      System.arraycopy(ida, 0, in_data, len, 16);
    }
    System.arraycopy(intToBytesBE(loadKeyType), 0, in_data, len + 20, 4);
    in_data[len + 24] = SM4CMDFlag;
    in_data[len + 25] = loadKeystep;
    in_data[len + 26] = ictzIndex;
    in_data[len + 27] = keyLen;
    len += 28;
    // The variable parts follow the fixed fields: ictzIndex bytes of ictz, then keyLen bytes of
    // keyMode32, and len ends as the total sent.
    System.arraycopy(ictz, 0, in_data, len, ictzIndex);
    len += ictzIndex;
    System.arraycopy(keyMode32, 0, in_data, len, keyLen);
    len += keyLen;
    int ret = ddi.ddi_general_interface(cmd, len, in_data, in_data_len, in_data_buf, ret_len);
    if (RET_OK != ret)
    {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + ret_len[0]);
      return ret;
    }
    return ret;
  }
  public static int exchangeCmd27402(int dataLen, int r_dataLen, byte algid, byte[] iv, int loadKeyType, byte[] data, int encrypt, byte[] r_data)
  {
    byte[] in_data = new byte[4096];
    int[] in_data_len = new int[1];
    byte[] in_data_buf = new byte[4096];
    int[] ret_len = new int[1];
    int cmd = CMD_27402;

    selectDevice(10);
    resetModule();

    // encrypt is the byte count of data; it is bounded here and again together with the header
    // size below.
    if ((dataLen < 0) || (algid < 0) || (r_dataLen < 0) || (loadKeyType < 0) || (data == null) || (encrypt > 4096) || (r_data == null)) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }

    // Layout: [algid byte][dataLen][r_dataLen][loadKeyType][iv_len][encrypt][iv][data], each
    // integer written by writeIntBE, so the header is 21 bytes before the iv.
    in_data[0] = algid;
    int len = 1;
    len += writeIntBE(dataLen, in_data, len);
    len += writeIntBE(r_dataLen, in_data, len);
    len += writeIntBE(loadKeyType, in_data, len);

    // A null iv sends iv_len 0 and no iv bytes; an iv longer than 16 bytes is refused.
    int iv_len = 0;
    if (iv == null) {
      iv_len = 0;
    } else {
      iv_len = iv.length;
    }
    if (iv_len > 16) {
      Log.e(TAG, Integer.toHexString(cmd) + " iv len err");
      return RET_ERR_PARAM;
    }
    len += writeIntBE(iv_len, in_data, len);
    len += writeIntBE(encrypt, in_data, len);
    if (iv != null) {
      System.arraycopy(iv, 0, in_data, len, iv_len);
      len += iv_len;
    }
    // Example: a 16-byte iv puts data at offset 37, so encrypt may be up to 4059, and encrypt 32
    // makes a 69-byte request.
    if ((len + encrypt) > 4096) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter len err");
      return RET_ERR_PARAM;
    }
    System.arraycopy(data, 0, in_data, len, encrypt);
    int ret = ddi.ddi_general_interface(cmd, len + encrypt, in_data, in_data_len, in_data_buf, ret_len);
    if (RET_OK != ret)
    {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + ret_len[0]);
      return ret;
    }
    // The reply length is checked against r_data but not returned to the caller.
    int temp = bytesToIntBE(in_data_buf);
    if (temp > r_data.length) {
      Log.e(TAG, "read data len too large! len = " + temp);
      return RET_ERR_LEN;
    }
    System.arraycopy(in_data_buf, 4, r_data, 0, temp);
    return ret;
  }
  public static int exchangeCmd28952(int appNum, int keyId, int key_type, int key_len, int key_lock, int sector_addr, byte divInfoLen, byte keySetVal, byte keyNum, byte divInfoType, int divInfoIn_len, byte[] divInfoIn, int data_len, byte[] data)
  {
    byte[] in_data = new byte[4096];
    int[] in_data_len = new int[1];
    byte[] in_data_buf = new byte[4096];
    int[] ret_len = new int[1];
    int cmd = CMD_28952;
    selectDevice(7);
    // divInfoIn_len may not exceed 32, because divInfoIn is written into a fixed 32-byte slot.
    if ((key_type < 0) || (key_len < 0) || (key_lock < 0) || (sector_addr < 0) || (divInfoIn == null) || (data_len > 4096) || (data == null) || (divInfoIn_len > 32)) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }

    // Header: six integers (24 bytes), four single bytes, divInfoIn_len, the 32-byte divInfoIn
    // slot, then data_len, which is 68 bytes before data.
    int len = 0;
    len += putIntChecked(appNum, in_data, len);
    len += putIntChecked(keyId, in_data, len);
    len += putIntChecked(key_type, in_data, len);
    len += putIntChecked(key_len, in_data, len);
    len += putIntChecked(key_lock, in_data, len);
    len += putIntChecked(sector_addr, in_data, len);
    len += putByteChecked(divInfoLen, in_data, len);
    len += putByteChecked(keySetVal, in_data, len);
    len += putByteChecked(keyNum, in_data, len);
    len += putByteChecked(divInfoType, in_data, len);
    len += putIntChecked(divInfoIn_len, in_data, len);
    // 分散因子区域固定占32字节
    System.arraycopy(divInfoIn, 0, in_data, len, divInfoIn_len);
    // len always moves by 32, so a shorter divInfoIn_len leaves the rest of the slot as the zeros
    // the new array started with.
    len += 32;

    len += putIntChecked(data_len, in_data, len);
    // Example: data_len 16 gives 68 + 16 = 84 bytes; this check keeps the total within 4096.
    if ((len + data_len) > 4096) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter len err");
      return RET_ERR_PARAM;
    }
    System.arraycopy(data, 0, in_data, len, data_len);
    int ret = ddi.ddi_general_interface(cmd, len + data_len, in_data, in_data_len, in_data_buf, ret_len);
    if (RET_OK != ret)
    {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + ret_len[0]);
      return ret;
    }
    return ret;
  }
  public static int exchangeCmd28954(int status, int timeout, int protocol, int out_max_len, int in_len, byte[] in_cmd)
  {
    byte[] in_data = new byte[4096];
    int[] in_data_len = new int[1];
    byte[] in_data_buf = new byte[4096];
    int[] ret_len = new int[1];
    int cmd = CMD_28954;

    // Selects device 45 and resets before validation; both codes are ignored.
    selectDevice(45);
    resetModule();
    // in_cmd may be null only when in_len is 0, and then only the 20-byte header is sent.
    if ((protocol < 0) || (out_max_len < 0) || (in_len < 0) || (in_len > 4096) || ((in_len != 0) && (in_cmd == null))) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // status and timeout are written without any check, ahead of protocol, out_max_len and in_len.
    int len = 0;
    len += putIntChecked(status, in_data, len);
    len += putIntChecked(timeout, in_data, len);
    len += putIntChecked(protocol, in_data, len);
    len += putIntChecked(out_max_len, in_data, len);
    len += putIntChecked(in_len, in_data, len);

    if ((len + in_len) > 4096) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter len err");
      return RET_ERR_PARAM;
    }
    if (in_cmd != null) {
      System.arraycopy(in_cmd, 0, in_data, len, in_len);
      len += in_len;
    }
    // The reply array is not read; only the return code comes back.
    int ret = ddi.ddi_general_interface(cmd, len, in_data, in_data_len, in_data_buf, ret_len);
    if (RET_OK != ret)
    {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + ret_len[0]);
      return ret;
    }
    return ret;
  }
  public static int readIccPsam(byte[] statusRet, int[] len)
  {
    int[] in_data_len = new int[1];
    byte[] out_data_buf = new byte[20];
    // Passes 13 and 3 to the ioctl, with the caller's statusRet as its data array and a 20-byte
    // array for the count.
    int ret = ddi.ddi_iccpsam_ioctl_for_java(13, 3, statusRet, in_data_len, out_data_buf);
    // The count is read from the first four bytes as little-endian, so {5, 0, 0, 0} gives 5. It is
    // read and stored in len[0] whatever code the ioctl returned.
    int out_len = bytesToIntLE(out_data_buf);
    len[0] = out_len;
    return ret;
  }

  public static int exchangeCmd27744(int readType, int sector_addr, int len, int[] out_len, byte[] out_data) {
    byte[] in_data = new byte[4096];
    int[] in_data_len = new int[1];
    byte[] in_data_buf = new byte[4096];
    int[] ret_len = new int[1];
    int cmd = CMD_27744;
    if ((out_len == null) || (out_data == null)) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }

    // The request is three integers: readType, sector_addr and len, the last being the byte count
    // asked for. Unlike in exchangeCmd29441, the reply need not match it.
    int len_temp = 0;
    len_temp += putIntChecked(readType, in_data, len_temp);
    len_temp += putIntChecked(sector_addr, in_data, len_temp);
    len_temp += putIntChecked(len, in_data, len_temp);
    int ret = ddi.ddi_general_interface(cmd, len_temp, in_data, in_data_len, in_data_buf, ret_len);
    if (RET_OK != ret)
    {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + ret_len[0]);
      return ret;
    }

    // out_len is set before the size check, as in the exchangeCmd294xx wrappers.
    int temp = bytesToIntBE(in_data_buf);
    out_len[0] = temp;
    if (temp > out_data.length) {
      Log.e(TAG, "read data len too large! len = " + out_len[0]);
      return RET_ERR_LEN;
    }
    System.arraycopy(in_data_buf, 4, out_data, 0, temp);

    return ret;
  }
  public static int exchangeCmd30465(int uioctlMode, int e_sam, int data_in_len, byte[] data_in, int[] r_data_len, byte[] r_data, int timeout) {
    byte[] in_data = new byte[4096];
    int[] in_data_len = new int[1];
    byte[] in_data_buf = new byte[4096];
    int[] ret_len = new int[1];
    int cmd = CMD_30465;
    if ((r_data_len == null) || (r_data == null) || (data_in_len >= 4096) || (data_in == null)) {
      Log.e(TAG, Integer.toHexString(cmd) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Layout: [uioctlMode][e_sam][data_in_len][data_in][timeout], 16 + data_in_len bytes; no
    // device is selected or reset first.
    int len = 0;
    len += putIntChecked(uioctlMode, in_data, len);
    len += putIntChecked(e_sam, in_data, len);
    len += putIntChecked(data_in_len, in_data, len);
    System.arraycopy(data_in, 0, in_data, len, data_in_len);
    len += data_in_len;
    len += putIntChecked(timeout, in_data, len);

    int ret = ddi.ddi_general_interface(cmd, len, in_data, in_data_len, in_data_buf, ret_len);
    if (RET_OK != ret)
    {
      Log.e(TAG, Integer.toHexString(cmd) + " cmd err,ret = " + ret + " spRet = " + ret_len[0]);
      return ret;
    }
    // 返回数据不足4字节时没有长度字段
    if (in_data_len[0] < 4)
    {
      return ret;
    }
    // in_data_len[0] is the reply size reported by the call. When it is 4 or more, the first four
    // bytes give the payload length; a shorter reply returns success with r_data_len untouched.
    int temp = bytesToIntBE(in_data_buf);
    r_data_len[0] = temp;

    // Negative lengths are refused too, so a length field of 0xFFFFFFFF gives RET_ERR_LEN instead
    // of a failing copy.
    if ((temp > r_data.length) || (temp < 0)) {
      Log.e(TAG, "read data len too large! len = " + r_data_len[0]);
      return RET_ERR_LEN;
    }
    System.arraycopy(in_data_buf, 4, r_data, 0, temp);

    return ret;
  }
  public static int exchangeCmd28934(int secLen, int timeout, int sam, int clk, int cmdlen, byte[] cmd, int[] recvbufflen, byte[] recvbuffer) {
    byte[] in_data = new byte[4096];
    int[] in_data_len = new int[1];
    byte[] in_data_buf = new byte[4096];
    int[] ret_len = new int[1];
    int cmd2 = CMD_28934;
    // cmdlen is capped at 1024, and the request is [secLen][timeout][sam][clk][cmdlen][cmd], 20 +
    // cmdlen bytes.
    if ((sam < 0) || (clk < 0) || (cmdlen > 1024) || (cmd == null) || (recvbufflen == null) || (recvbuffer == null)) {
      Log.e(TAG, Integer.toHexString(cmd2) + " input parameter err");
      return RET_ERR_PARAM;
    }
    // Unlike most wrappers, the device is selected after validation, so refused arguments send
    // nothing at all.
    selectDevice(3);
    int len = 0;
    len += putIntChecked(secLen, in_data, len);
    len += putIntChecked(timeout, in_data, len);
    len += putIntChecked(sam, in_data, len);
    len += putIntChecked(clk, in_data, len);
    len += putIntChecked(cmdlen, in_data, len);
    len += putBytesChecked(cmd, in_data, len, cmdlen);

    int ret = ddi.ddi_general_interface(cmd2, len, in_data, in_data_len, in_data_buf, ret_len);
    if (RET_OK != ret)
    {
      Log.e(TAG, Integer.toHexString(cmd2) + " cmd err,ret = " + ret + " spRet = " + ret_len[0]);
      return ret;
    }
    // 返回数据不足4字节时没有长度字段
    if (in_data_len[0] < 4)
    {
      return ret;
    }
    // Reply handling matches exchangeCmd30465: a reply shorter than four bytes returns success
    // without touching recvbufflen.
    int r_data_len = bytesToIntBE(in_data_buf);
    recvbufflen[0] = r_data_len;

    if ((r_data_len > recvbuffer.length) || (r_data_len < 0)) {
      Log.e(TAG, "read data len too large! len = " + recvbufflen[0]);
      return RET_ERR_LEN;
    }
    System.arraycopy(in_data_buf, 4, recvbuffer, 0, r_data_len);

    return ret;
  }

  public static String getSystemProperty(String key, String defaultValue) {
    String value = null;
    // android.os.SystemProperties is hidden from the public SDK, so its get(key, default) is
    // reached through reflection.
    try {
      Class clazz = Class.forName("android.os.SystemProperties");
      Method method = clazz.getMethod("get", String.class, String.class);
      value = (String) method.invoke(null, key, defaultValue);
    } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
        | InvocationTargetException e) {
      // On any reflection failure the trace is printed and null, not defaultValue, is returned.
      e.printStackTrace();
    }
    return value;
  }

  /*
   * 获取设备的型号
   */
  public static String getDeviceModel() {
    // ro.xgd.type is tried first, and an empty value falls back to ro.product.model.
    String model = getSystemProperty("ro.xgd.type", "");
    if (model.equals("")) {
      model = getSystemProperty("ro.product.model", "");
    }
    return model;
  }


}
