/*
 * Maps a SlotType to the CardSlot that searches it: all ICC and PSAM types share IccSlot, RF gets
 * RfSlot with the filter and crypto settings, and any other type gets MagSlot.
 */
package com.dorvovan.oaf.apiv3.device.reader;

/**
 * function: 卡任务工厂
 */

class SearchTaskFactory {
    static CardSlot createTask(SearchCallback resultHandler, SlotType slotType, SlotListener callback, ComCardReader filter, boolean enabled, byte[] keyData, byte[] ivData, RfCardType config, boolean secure) {
        switch (slotType) {
            case ICC1:
            case ICC2:
            case ICC3:
            case PSAM1:
            case PSAM2:
            case PSAM3:
            case PSAM4:
                return new IccSlot(resultHandler, callback);
            case RF:
                return new RfSlot(resultHandler, callback, filter, enabled, keyData, ivData, config);
        }

        // Reached for every type the switch doesn't list; only this branch uses secure.
        return new MagSlot(resultHandler, callback, secure);
    }
}
