package com.dorvovan.oaf.apiv3.device.reader;

/**
 * 卡槽类型
 *
 */
public enum  SlotType {
    ICC1, // 接触式卡 1
    ICC2, // 接触式卡 2
    ICC3, // 接触式卡 3
    /**
     * getSlotIndex maps PSAM1 to PSAM4 to native indexes 1 to 4.
     */
    PSAM1, // PSAM 卡槽1
    PSAM2, // PSAM 卡槽2
    PSAM3, // PSAM 卡槽3
    PSAM4, // PSAM 卡槽4
    RF, // 射频卡槽
    SWIPE, // 磁条卡
}
