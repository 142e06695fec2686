/*
 * Polls the ICC1 contact slot. The constructor closes and then reopens its handle, run reports the
 * card to the dispatcher with code 0 when the slot status exceeds 1, and close closes the handle.
 */
package com.dorvovan.oaf.apiv3.device.reader;

import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface.Ddi;

class IccSlot implements CardSlot {

    private final CardInfo2 cardInfo;
    private final int slotHandle;
    private final SearchCallback dispatcher;
    private SlotListener listener;

    IccSlot(SearchCallback dispatcher, SlotListener listener) {
        this.listener = listener;
        slotHandle = ReaderHelper.getSlotIndex(SlotType.ICC1);
        cardInfo = new CardInfo2();
        Ddi.ddi_iccpsam_close(slotHandle);
        Ddi.ddi_iccpsam_open(slotHandle);

        this.dispatcher = dispatcher;
        Logger2.debug("开启IC卡槽寻卡");
    }

    @Override
    public void run() {
        int status = Ddi.ddi_iccpsam_get_status(slotHandle);
        // Status 0 or 1 reports nothing, so polling continues only if run is called again.
        if (status > 1) {
            cardInfo.slotType = SlotType.ICC1;
            cardInfo.active = true;
            dispatcher.onResult(this, new SearchResult(0, cardInfo, listener));
        }
    }

    @Override
    public void close() {
        Logger2.debug("IC卡糟关闭");
        Ddi.ddi_iccpsam_close(slotHandle);
    }
}
