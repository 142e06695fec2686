// Stand-in for the external PIN pad SDK's APDU command structure.
package com.ex.trans.api.struct;

public class ApduSend {
    public byte[] Command = new byte[4];
    public int Lc;
    public byte[] DataIn = new byte[512];
    public int Le;
}
