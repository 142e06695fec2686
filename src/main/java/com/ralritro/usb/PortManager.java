/*
 * Routes the ex API's serial traffic over USB. openPort builds a UsbSerialConnection that knows
 * two ID pairs, both mapped to the CDC-ACM driver type, and installs an ExComm.IRs232Oper whose
 * callbacks forward to that connection. The connection is kept in a static field shared by the
 * callbacks and getDriver, which returns null before the first openPort.
 */
package com.ralritro.usb;

import android.content.Context;
import android.util.Pair;

import com.torrovik.cardterminal.hal.BasePinPad;
import com.torrovik.utils.logger.Logger;
import com.ex.trans.api.ExComm;
import com.ex.utils.ByteUtils;

import java.util.LinkedHashMap;

public class PortManager {
    private final static String tag = "";
    /**
     * Replaced on each openPort; the callbacks read it at call time, so they use the latest
     * connection.
     */
    private static UsbSerialConnection driver;

    /**
     * Method used to open the specified port
     * @param portNumber the specified port number to be opened
     * @param context global information about an application environment
     * @param callback a reference to the asynchronous callback for open a port
     * @throws Exception
     */
    public static void openPort(final int portNumber, final Context context, final BasePinPad.OpenPortCallback callback) throws Exception {
        LinkedHashMap<Pair<Integer, Integer>, UsbSerialConnection.DriverType> driversMap = new LinkedHashMap<Pair<Integer, Integer>, UsbSerialConnection.DriverType>();
        driversMap.put(new Pair<Integer, Integer>(0x0103, 0x6061), UsbSerialConnection.DriverType.CdcAcm);
        driversMap.put(new Pair<Integer, Integer>(0x0D28, 0xCCDD), UsbSerialConnection.DriverType.CdcAcm);

        driver = new UsbSerialConnection(context, driversMap);
        ExComm.setRs232Oper(new ExComm.IRs232Oper() {
            @Override
            public int b( byte[] bytSendBuff,  int usSendLen) {
                byte[] bytSendBuf = new byte[usSendLen];
                ByteUtils.memcpy(bytSendBuf, bytSendBuff, usSendLen);
                int result = driver.send(bytSendBuf, usSendLen);
                Logger.instance().e(tag, "portSends:" + HexCodec.bytesToHex(bytSendBuf, 0x00, usSendLen));
                return result;
            }

            @Override
            public int a( byte[] bytRecvBuff,  int usRecvLen) {
                byte[] tmpBuff = new byte[usRecvLen];
                 int recvBytes;
                if ((recvBytes = driver.receive(tmpBuff, usRecvLen)) > 0) {
                    ByteUtils.memcpy(bytRecvBuff, tmpBuff, recvBytes);
                    Logger.instance().e(tag, "portRecvs:" + HexCodec.bytesToHex(bytRecvBuff, 0x00, recvBytes));
                }
                return recvBytes;
            }

            @Override
            public int a( int baundrate,  int databit,  int stopbit,  int parity) {
                return 0;
            }
        });

        driver.open(portNumber, callback);
    }

    public static UsbSerialConnection getDriver() {
        return driver;
    }
}
