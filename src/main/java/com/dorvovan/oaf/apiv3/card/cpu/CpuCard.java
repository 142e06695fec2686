/*
 * Card operations for a CPU card: activation, power control, APDU exchange in raw, byte-array and
 * structured forms, reader mode and UID reading.
 */
package com.dorvovan.oaf.apiv3.card.cpu;

import com.dorvovan.oaf.apiv3.device.reader.AntennaLocation;

public interface CpuCard {
    boolean activate();

    boolean remove();

    byte[] transceive(byte[] cApdu);

    byte[] exchangeRaw(byte[] cApdu);

    /**
     * CPU卡匹配-ATR
     *
     * @param rspAtr 存储卡片回应复位的指令
     * @return 是否成果
     */
    boolean powerOn(byte[] rspAtr);

    void powerOff();

    int exchangeApdu(CpuApdu apduInfo);

    void setReaderMode(AntennaLocation mode);

    String getUid();
}
