/*
 * Powers up and powers down cards, checks whether a card is present, and exchanges APDUs with one
 * IC slot (0) and two PSAM slots (1 and 2) through android.device.IccManager. Each card kind has
 * one static reader and one instance flag, which is set only after a successful activation;
 * exchangeApdu refuses a slot whose flag is false. Calls must go in the order powerUp, then
 * exchangeApdu, then powerDown. powerUp always powers down first and rebuilds the reader, and
 * powerDown closes the reader, sets it to null and clears the flag. Slots 1 and 2 share the PSAM
 * reader and flag, so powering up one of them ends any session on the other.
 */
package com.selderix.sdk.insertcard;

import android.device.IccManager;
import android.os.RemoteException;

import com.selderix.file.logfile;
import com.selderix.sdk.utils.Funs;
import com.selderix.sdk.utils.SystemProperties;

import java.util.Arrays;

/**
 * Implementation of IC handler insertCardHandler
 * IC卡与PSAM卡的上电、下电及APDU交互
 */

public class InsertCardHandlerImpl {
    private static final String TAG = "UROVO_printLog===>" + InsertCardHandlerImpl.class.getSimpleName();

    /**
     * Lazily created singleton returned by getInstance.
     */
    public static InsertCardHandlerImpl insertCardHandler = null;

    /**
     * Static and replaced on each powerUp; powerDown sets it to null, which exchangeApdu treats as
     * "not powered".
     */
    private static IccManager mICReader = null;              //IC卡读卡器
    private static IccManager mPSAMRreader = null;           //PSAM卡读卡器

    /**
     * Response buffer reused by the two-argument exchangeApdu; sw receives the two status bytes
     * and is shared by both overloads.
     */
    byte[] dataOut = new byte[2048];
    byte[] sw = new byte[2];

    /**
     * True only after activate returned a positive value with a non-null atr; cleared by powerDown
     * for that card kind.
     */
    private boolean IS_PSAM_POWER_UP = false;
    private boolean IS_USER_POWER_UP = false;

    /**
     * Only VOLT_3 is passed to open in this class.
     */
    public static final byte VOLT_3 = 0x01;     //强制转换成一个字节的0X01
    public static final byte VOLT_5 = 0x02;     //强制转换成一个字节的0X02
    public static final byte VOLT_18 = 0x03;    //强制转换成一个字节的0X03

    /**
     * Readers are recreated here if powerDown left them null, so getInstance can be called again
     * after a power-down.
     */
    public static InsertCardHandlerImpl getInstance() {
        if (insertCardHandler == null) {
            insertCardHandler = new InsertCardHandlerImpl();
        }
        if (mICReader == null) {
            mICReader = new IccManager();
        }
        if (mPSAMRreader == null) {
            mPSAMRreader = new IccManager();
        }
        return insertCardHandler;
    }

    /**
     * 0 -- ICC slot
     * 1 -- PSAM slot 1
     * 2 -- PSAM slot 2
     */
    /*
    @functions :初始化IC卡或者PSAM卡
    @param : cardSlot 卡槽的数值  atr就是返回的一连串的16进制数字
    @thorws ：RemoteException
    @return ： ret --- 卡槽无效时返回-1
     */
    public int powerUp(byte cardSlot, byte[] atr) throws RemoteException {

        logfile.printLog(TAG + "===powerUp: " + cardSlot);//打印日志，显示卡槽

        int ret = -1;
        // Closing first resets any earlier session on the same reader and clears its flag, so a
        // failed power-up below leaves the slot unpowered rather than stale.
        powerDown(cardSlot);

        if (cardSlot == 0) {                                //代表ICC栏位
            mICReader = new IccManager();                   //重新初始化一个IC卡读卡器

            //打开IC卡驱动，返回0表示成功
            ret = mICReader.open(cardSlot, VOLT_3, (byte)1);

            logfile.printLog(TAG + "===open: " + ret);

            // A non-zero open result is returned unchanged and nothing is activated.
            if (ret != 0) {
                return ret;
            }

            //检测卡是否存在，返回0表示卡片存在
            ret = mICReader.detect();
            logfile.printLog(TAG + "===detect: " + ret);
            // Non-zero detect means no card; the code is returned and activation is skipped.
            if (ret != 0) {
                return ret;
            }
            //激活IC卡并获取ATR
            ret = mICReader.activate(atr);
            logfile.printLog(TAG + "===powerUp, activate: " + ret);
            // A zero or negative result, or a null atr, is returned without setting
            // IS_USER_POWER_UP, so exchangeApdu will then refuse slot 0.
            if (ret > 0)  //如果ret>0
            {
                if (atr != null) {
                    logfile.printLog("===atr: " + Funs.bytesToHexString(atr));//显示对应的十六进制


                    IS_USER_POWER_UP = true;
                    return ret;  //返回获取的ret值
                }
            }
            return ret;
        } else if (1 == cardSlot || 2 == cardSlot) {
            mPSAMRreader = new IccManager();                            //重新初始化一个PSAM卡读卡器
            String simConfig = getSIMConfig();//获取多SIM配置
            logfile.printLog(TAG + "===simConfig: " + simConfig);
                ret = mPSAMRreader.open(cardSlot, VOLT_3, (byte)1);
                logfile.printLog(TAG + "===open: " + ret);
                if (ret != 0) {
                    return ret;
                }
                // For PSAM the detect result is only logged; activate runs regardless, and its
                // result alone decides the outcome.
                ret = mPSAMRreader.detect();
                logfile.printLog(TAG + "===detect: " + ret);
                ret = mPSAMRreader.activate(atr);
                logfile.printLog(TAG + "===activate: " + ret);
                if (atr != null && ret > 0) {
                    IS_PSAM_POWER_UP = true;
                    logfile.printLog(TAG + "===atr: " + Funs.bytesToHexString(atr));
                }
        } else {
            // ret stays -1 for any slot other than 0, 1 or 2.
            logfile.printLog(TAG + "===powerUp error mode: " + cardSlot);
        }

        return ret;
    }


    /**
     * cardSlot: 0 -- ICC slot, 1 -- PSAM slot 1, 2 -- PSAM slot 2
     *
     * @param cardSlot
     * @param apdu
     * @return response
     * @throws RemoteException
     */
    /*
    @functions:向IC卡发送apdu指令
   @param:接收，apdu ,卡片槽
    @return：卡片返回的数据
     */
    public byte[] exchangeApdu(byte cardSlot, byte[] apdu) throws RemoteException {
        logfile.printLog(TAG + "===exchangeApdu");
        // Rejected before any reader access, so no card traffic happens for an empty command.
        if (apdu == null || apdu.length == 0) {
            logfile.printLog(TAG + "===apdu is null");
            return null;
        }
        int ret = -1;
        logfile.printLog(TAG + "===cardSlot: " + cardSlot);


        if (cardSlot == 0) {
            if (mICReader == null) {                                        //如果IC卡为空
                logfile.printLog(TAG + "===IC card is NULL");     //打印ICC卡为空的信息
                return null;
            }
            if (!IS_USER_POWER_UP) {                                          //如果没有启动
                logfile.printLog(TAG + "===mICReader is not power up");//打印IC卡没有启动
                return null;
            }
            //发送apdu指令给IC卡：apdu指令，发送长度，返回数据，返回码
            logfile.printLog(TAG + "===apdu:" + Funs.bytesToHexString(apdu));

            // ret is the number of bytes written to dataOut; the card's reply lands in the shared
            // 2048-byte buffer.
            ret = mICReader.apduTransmit(apdu, apdu.length, dataOut, sw);//apdu.length apdu的长度

            logfile.printLog(TAG + "===exchangeApdu response ret: " + ret);
            // Results below 2, including negative error codes, fall through to the final null. For
            // example, ret = 4 copies dataOut[0..3] into a 4-byte response.
            if (ret >= 2) {
                logfile.printLog(TAG + "===exchangeApdu sw: " + Funs.bytesToHexString(sw));//转换成16进制
                byte[] response = new byte[ret];
                System.arraycopy(dataOut, 0, response, 0, ret);//把数据拷贝到数组中

                logfile.printLog(TAG + "===exchangeApdu response: "
                        + Funs.bytesToHexString(response));
                // Wiped after copying so the next exchange starts from a zeroed buffer and sw.
                Arrays.fill(dataOut, (byte) 0x00); //清除之前的数组
                Arrays.fill(sw, (byte) 0x00);
                return response;
            }
        } else if ((1 == cardSlot || 2 == cardSlot) && mPSAMRreader != null) {

            if (mPSAMRreader == null) {
                logfile.printLog(TAG + "===mPSAMRreader is NULL");
                return null;
            }
            if (!IS_PSAM_POWER_UP) {
                logfile.printLog(TAG + "===PSAM is not power up");
                return null;
            }

            logfile.printLog(TAG + "===apdu:" + Funs.bytesToHexString(apdu));
            ret = mPSAMRreader.apduTransmit(apdu, apdu.length, dataOut, sw);
            logfile.printLog(TAG + "===exchangeApdu apduTransmit:" + ret);
            if (ret >= 2) {
                logfile.printLog(TAG + "===exchangeApdu sw: " + Funs.bytesToHexString(sw));
                byte[] response = new byte[ret];
                System.arraycopy(dataOut, 0, response, 0, ret);

                logfile.printLog(TAG + "===exchangeApdu response: "
                        + Funs.bytesToHexString(response));
                Arrays.fill(dataOut, (byte) 0x00);
                Arrays.fill(sw, (byte) 0x00);
                return response;
            }
        }
        // Reached for an invalid slot, a null PSAM reader or a transmit result below 2.
        return null;

    }

    /**
     * cardSlot: 0 -- ICC slot, 1 -- PSAM slot 1, 2 -- PSAM slot 2
     *
     * @param cardSlot
     * @param apdu
     * @return response
     * @throws RemoteException
     */
    /*
    @functions:向IC卡发送apdu指令
   @param:接收，apdu ,卡片槽，数据长度
    @return：卡片返回的数据
     */
    public byte[] exchangeApdu(byte cardSlot, byte[] apdu, int expectRspLen) throws RemoteException {
        if (apdu == null || apdu.length == 0) {
            logfile.printLog(TAG + "===exchangeApdu error apdu");
            return null;
        }
        int ret = -1;
        logfile.printLog(TAG + "===cardSlot: " + cardSlot + ", apdu:"
                + Funs.bytesToHexString(apdu) + ", expectRspLen:" + expectRspLen);
        // A local buffer sized by the caller shadows the shared dataOut field; a negative
        // expectRspLen throws NegativeArraySizeException here.
        byte[] dataOut = new byte[expectRspLen]; //定义byte数组，为数组长度
        if (cardSlot == 0) {
            if (mICReader == null) {
                logfile.printLog(TAG + "===IC card is NULL");
                return null;
            }
            if (!IS_USER_POWER_UP) {
                logfile.printLog(TAG + "===mICReader is not power up");
                return null;
            }

            ret = mICReader.apduTransmit(apdu, apdu.length, dataOut, sw); //发送数据到IC卡
            logfile.printLog(TAG + "===exchangeApdu response ret: " + ret);
            if (ret >= 2) {
                logfile.printLog(TAG + "===exchangeApdu sw: " + Funs.bytesToHexString(sw));
                byte[] response = new byte[ret];
                System.arraycopy(dataOut, 0, response, 0, ret);

                logfile.printLog(TAG + "===exchangeApdu response: "
                        + Funs.bytesToHexString(response));
                // Clears the local buffer and the shared sw after a successful copy.
                Arrays.fill(dataOut, (byte) 0x00);
                Arrays.fill(sw, (byte) 0x00);
                return response;
            }
        } else if ((1 == cardSlot || 2 == cardSlot) && mPSAMRreader != null) {

            if (mPSAMRreader == null) {
                logfile.printLog(TAG + "===mPSAMRreader is NULL");
                return null;
            }
            if (!IS_PSAM_POWER_UP) {
                logfile.printLog(TAG + "===PSAM is not power up");
                return null;
            }

            ret = mPSAMRreader.apduTransmit(apdu, apdu.length, dataOut, sw);
            logfile.printLog(TAG + "===exchangeApdu apduTransmit: " + ret);
            if (ret >= 2) {
                logfile.printLog(TAG + "===exchangeApdu sw: " + Funs.bytesToHexString(sw));
                byte[] response = new byte[ret];
                System.arraycopy(dataOut, 0, response, 0, ret);

                logfile.printLog(TAG + "===exchangeApdu response: "
                        + Funs.bytesToHexString(response));
                Arrays.fill(dataOut, (byte) 0x00);
                Arrays.fill(sw, (byte) 0x00);
                return response;
            }
        }
        return null;

    }


    /**
     * 判断 IC is exist or not
     *
     * @return is exist or not
     * @throws RemoteException
     */
    /*
    @function ：判断IC卡是否存在
    @param :无
    @return ：bool 是True 否则false
     */
    public boolean isCardIn() throws RemoteException {
        logfile.printLog(TAG + "===isCardIn");
        boolean bRet = false;
        int ret = -1;
        // When slot 0 is not powered, a temporary reader is opened only for detection; powerDown
        // first discards any half-open reader.
        if (mICReader == null || !IS_USER_POWER_UP) {
            powerDown((byte) 0);
            mICReader = new IccManager();   //新建IC卡读卡器
            ret = mICReader.open((byte) 0, VOLT_3, (byte) 1);   //打开IC卡驱动
            logfile.printLog(TAG + "===open: " + ret);
        }
        ret = mICReader.detect(); //判断卡是否存在
        logfile.printLog(TAG + "===detect: " + ret);

        // IS_USER_POWER_UP is still false in that case, so the temporary reader is closed again; a
        // powered-up session is left open.
        if (mICReader == null || !IS_USER_POWER_UP) {
            powerDown((byte) 0); //关闭电源
        }

        // detect returns 0 when a card is present.
        if (ret == 0) {
            //卡片存在
            bRet = true;
        }

        return bRet;
    }


    /**
     * PSAM卡是否插入
     * @param psamNum
     * @return
     * @throws RemoteException
     */
    public boolean isPSAMCardExists(byte psamNum) throws RemoteException {
        logfile.printLog(TAG + "===isPSAMCardExists, cardSlot: " + psamNum);//打印，卡槽状态


        boolean bRet = false;
        // Slots other than 1 and 2 return false without touching any reader.
        if (1 == psamNum || 2 == psamNum) {
            // An active PSAM session is checked with detect alone, so that session is kept.
            if (mPSAMRreader != null && IS_PSAM_POWER_UP) {
                int ret = mPSAMRreader.detect();
                logfile.printLog(TAG + "===detect: " + ret);
                if (ret == 0) {
                    //卡片存在
                    bRet = true;
                }
            } else {
                //未上电时通过上电再下电来判断
                byte[] atr = new byte[256];
                // With no active session, presence is judged by a full power-up and power-down
                // cycle, and only a positive activate result counts.
                int ret = powerUp(psamNum, atr);
                powerDown(psamNum);
                if (ret > 0) {
                    bRet = true;
                }
            }

        }
        return bRet;
    }


    /**
     * Returns true only when close returns 0. Even on failure, the reader is set to null and the
     * flag cleared, so the slot is treated as unpowered afterwards.
     */
    public boolean powerDown(byte slot) throws RemoteException {
        logfile.printLog(TAG + "===powerDown, cardSlot: " + slot);//打印卡槽的状态
        int ret = -1;

        // Slot 1 and slot 2 both close the single shared PSAM reader.
        if (slot == 0) {                                    //卡槽等于0
            if (mICReader != null) {
                ret = mICReader.deactivate();             //下电IC卡
                logfile.printLog(TAG + "===deactivate: " + ret);
                ret = mICReader.close();                    //关闭IC卡驱动，然后打印
                logfile.printLog(TAG + "===close: " + ret);
                mICReader = null;
                IS_USER_POWER_UP = false;
                if (ret == 0) {
                    return true;
                }
            } else {
                logfile.printLog(TAG + "===mICReader is NULL ");
            }
        } else if (slot == 1 || slot == 2) {
            if (mPSAMRreader != null) {
                if (mPSAMRreader != null) {
                    ret = mPSAMRreader.deactivate();
                    logfile.printLog(TAG + "===deactivate: " + ret);
                    ret = mPSAMRreader.close();
                    logfile.printLog(TAG + "===close: " + ret);
                    mPSAMRreader = null;
                    IS_PSAM_POWER_UP = false;
                    if (ret == 0) {
                        return true;
                    }
                } else {
                    logfile.printLog(TAG + "===mPSAMRreader is NULL ");
                }
            }
        }
        // False for an invalid slot, a null reader or a non-zero close result.
        return false;
    }

    /**
     * 获取SIM卡配置
     *
     * @return 返回
     */
    public String getSIMConfig() {
        // Reads the system property with an empty default and upper-cases it; powerUp only logs
        // the result for PSAM slots.
        String simConfig = SystemProperties.getSystemProperty(
                "persist.radio.multisim.config", "").toUpperCase(); //读取多sim卡配置
        logfile.printLog(TAG + "===getSIMConfig: " + simConfig);

        return simConfig;
    }
}
