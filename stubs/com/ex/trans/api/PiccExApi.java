// Stand-in for the external PIN pad SDK's contactless reader calls (see ExComm).
package com.ex.trans.api;

import com.ex.trans.api.struct.ApduResp;
import com.ex.trans.api.struct.ApduSend;

import static com.ex.trans.api.ExComm.intArg;

public class PiccExApi {

    public static int PiccOpenEx_Api() {
        return ExComm.status(ExComm.CMD_PICC_OPEN);
    }

    public static int PiccCloseEx_Api() {
        return ExComm.status(ExComm.CMD_PICC_CLOSE);
    }

    /**
     * 0 with the card type and serial number when one card is in the field, -1 with none, 3 when
     * several collide.
     */
    public static int PiccCheckEx_Api(int mode, byte[] cardType, byte[] serialNumber) {
        ExComm.Reply reply = ExComm.call(ExComm.CMD_PICC_CHECK, intArg(mode));
        if (reply == null) {
            return ExComm.STATUS_NO_LINK;
        }
        if (reply.status == 0) {
            ExComm.copy(reply.result(0), cardType);
            ExComm.copy(reply.result(1), serialNumber);
        }
        return reply.status;
    }

    public static int PiccIsoCommandEx_Api(ApduSend send, ApduResp resp) {
        return IcExApi.isoCommand(ExComm.CMD_PICC_APDU, 0, send, resp);
    }
}
