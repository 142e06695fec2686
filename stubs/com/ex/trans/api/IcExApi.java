// Stand-in for the external PIN pad SDK's contact card reader calls (see ExComm).
package com.ex.trans.api;

import com.ex.trans.api.struct.ApduResp;
import com.ex.trans.api.struct.ApduSend;

import java.io.ByteArrayOutputStream;

import static com.ex.trans.api.ExComm.intArg;

public class IcExApi {

    /**
     * 0 when a card is in the slot.
     */
    public static int IccDetectEx_Api(int slot) {
        return ExComm.status(ExComm.CMD_ICC_DETECT, intArg(slot));
    }

    public static int IccPowerOffEx_Api(int slot) {
        return ExComm.status(ExComm.CMD_ICC_POWER_OFF, intArg(slot));
    }

    public static int IccIsoCommandEx_Api(int slot, ApduSend send, ApduResp resp) {
        return isoCommand(ExComm.CMD_ICC_APDU, slot, send, resp);
    }

    /**
     * Sends CLA INS P1 P2 [Lc data] [Le] and fills resp; resp says whether the card answered.
     */
    static int isoCommand(int command, int slot, ApduSend send, ApduResp resp) {
        ByteArrayOutputStream apdu = new ByteArrayOutputStream();
        apdu.write(send.Command, 0, 4);
        if (send.Lc > 0) {
            apdu.write(send.Lc);
            apdu.write(send.DataIn, 0, send.Lc);
        }
        if (send.Le > 0) {
            apdu.write(send.Le);
        }
        ExComm.Reply reply = ExComm.call(command, intArg(slot), apdu.toByteArray());
        if (reply == null || reply.status != 0 || reply.result(0) == null || reply.result(0).length < 2) {
            resp.setReadCardDataOk(0);
            return reply == null ? ExComm.STATUS_NO_LINK : reply.status == 0 ? -1 : reply.status;
        }
        byte[] response = reply.result(0);
        int length = response.length - 2;
        System.arraycopy(response, 0, resp.getDataOut(), 0, length);
        resp.setLenOut(length);
        resp.setsWA(response[length]);
        resp.setsWB(response[length + 1]);
        resp.setReadCardDataOk(1);
        return 0;
    }
}
