// Stand-in for the external PIN pad SDK's magnetic stripe reader calls (see ExComm).
package com.ex.trans.api;

public class MagCardExApi {

    public static int MagOpenEx_Api() {
        return ExComm.status(ExComm.CMD_MAG_OPEN);
    }

    public static int MagCloseEx_Api() {
        return ExComm.status(ExComm.CMD_MAG_CLOSE);
    }

    /**
     * 0 once a card has been swiped.
     */
    public static int MagSwipedEx_Api() {
        return ExComm.status(ExComm.CMD_MAG_SWIPED);
    }

    /**
     * 0x31 with the tracks read, as "track1^name^expiry...track2" text, and their length in 2
     * bytes (low byte first).
     */
    public static int MagReadEx_Api(byte[] tracks, byte[] length) {
        ExComm.Reply reply = ExComm.call(ExComm.CMD_MAG_READ);
        if (reply == null) {
            return ExComm.STATUS_NO_LINK;
        }
        byte[] data = reply.result(0);
        if (data != null) {
            ExComm.copy(data, tracks);
            length[0] = (byte) data.length;
            length[1] = (byte) (data.length >> 8);
        }
        return reply.status;
    }
}
