/*
 * Static helpers that turn a slot into the numeric index used by the contact and PSAM calls, and a
 * card byte into an RF card type.
 */
package com.dorvovan.oaf.apiv3.device.reader;

/**
 * 卡类型转换工具类
 *
 **/
public class ReaderHelper {

    /**
     * ICC1 to ICC3 share index 0 and PSAM1 to PSAM4 give 1 to 4; RF and SWIPE fall back to 0. A
     * null type throws NullPointerException from the switch.
     */
    public static int getSlotIndex(SlotType type) {
        int slot = 0;
        switch (type) {
            case ICC1:
                slot = 0;
                break;
            case ICC2:
                slot = 0;
                break;
            case ICC3:
                slot = 0;
                break;
            case PSAM1:
                slot = 1;
                break;
            case PSAM2:
                slot = 2;
                break;
            case PSAM3:
                slot = 3;
                break;
            case PSAM4:
                slot = 4;
                break;
        }
        return slot;
    }
    
    /**
     * Maps the byte getCardType reads, e.g. 0x08 gives S50 and 0x38 gives S70_PRO; any unlisted
     * byte gives MEMORY_OTHER, so the result is never null.
     */
    public static RfCardType toCardType(byte type) {
        switch (type) {
            case 0x00:
                return RfCardType.ULTRALIGHT;
            case 0x08:
                return RfCardType.S50;
            case 0x18:
                return RfCardType.S70;
            case 0x20:
                return RfCardType.TYPE_A_CPU;
            case 0x28:
                return RfCardType.S50_PRO;
            case 0x38:
                return RfCardType.S70_PRO;
            default:
                return RfCardType.MEMORY_OTHER;
        }
    }
}
