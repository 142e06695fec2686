/*
 * Searches for a contactless card, either through the built-in RF reader via Ddi or, when a
 * ComCardReader is given, through that external reader. Each run call loops until more than 100 ms
 * have passed. On the built-in path it opens and powers the reader when not yet powered, loading
 * keys first if asked, then polls the card status. On the external path it repeats searchCard and
 * activates a found card. A found card fills cardInfo and goes to the dispatcher with code 0;
 * close powers down whichever path is in use.
 */
package com.dorvovan.oaf.apiv3.device.reader;

import android.os.Build;

import com.dorvovan.common.Logger2;
import com.dorvovan.oaf.apiv3.card.cpu.CpuCardRegistry;
import com.obmelio.ddiinterface.Ddi;

class RfSlot implements CardSlot {

    private final CardInfo2 cardInfo;
    private final SearchCallback dispatcher;
    private boolean powered = false;
    private SlotListener listener;
    private boolean loadKeys;
    private byte[] keyData;
    private byte[] keyIndex;
    private RfCardType cardType;
    private ComCardReader comReader = null;
    /**
     * antennaLocation is OUTER exactly when a comReader was supplied; run and close branch on it.
     */
    private AntennaLocation antennaLocation = AntennaLocation.INNER;

    RfSlot(SearchCallback callback, SlotListener listener, ComCardReader comReader, boolean loadKeys, byte[] keyData, byte[] keyIndex, RfCardType cardType) {
        this.listener = listener;
        this.loadKeys = loadKeys;
        this.keyData = keyData;
        this.keyIndex = keyIndex;
        this.cardType = cardType;
        this.cardInfo = new CardInfo2();
        this.dispatcher = callback;
        // Powering off the external reader, or closing the built-in one, starts the search from an
        // off state.
        if (comReader != null) {
            this.comReader = comReader;
            this.antennaLocation = AntennaLocation.OUTER;
            comReader.powerOff();
        } else {
            Ddi.ddi_rf_close();
        }
        Logger2.debug("开启非接卡槽寻卡");
    }

    /**
     * Picks the poweron mode from cardType, or else from loadKeys: TYPE_A_CPU gives 1, TYPE_B_CPU
     * 2, FELICA 4, and other or null types give 4 with keys or 3 without. For example, S50 with
     * loadKeys gives 4.
     */
    private int resolvePowerMode() {
        int mode = 3;
        if (cardType != null) {
            switch (cardType) {
                case TYPE_A_CPU:
                    mode = 1;
                    break;
                case TYPE_B_CPU:
                    mode = 2;
                    break;

                case FELICA:
                    mode = 4;
                    break;
                default:
                    mode = loadKeys ? 4 : 3;
                    break;
            }
        } else {
            if (loadKeys) {
                mode = 4;
            } else {
                mode = 3;
            }
        }

        return mode;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        while (true) {
            // The limit is checked only at the top of each pass, so one searchCard call with its
            // 500 ms timeout can run past it. On G870 the reader is powered off and closed each
            // time the limit is reached.
            if (System.currentTimeMillis() - start > 100) {
                if (Build.MODEL.equals("G870")) {
                    Ddi.ddi_rf_poweroff();
                    Logger2.debug("非接卡槽关闭");
                    Ddi.ddi_rf_close();
                    powered = false;
                }
                return;
            }

            if (antennaLocation == AntennaLocation.OUTER) {
                byte[] uid = new byte[16];
                int ret = comReader.searchCard(500, uid);
                // uid[0] is the id length that searchCard sets. It must index inside uid, and
                // uid[uid[0]] is the id's last byte.
                if (ret == 0 && uid[0] >= 0 && uid[0] < uid.length) {
                    comReader.activate();
                    CpuCardRegistry.getInstance().setEnabled(SlotType.RF, true, true);
                    cardInfo.cardType = ReaderHelper.toCardType(uid[uid[0]]);
                    cardInfo.slotType = SlotType.RF;
                    cardInfo.active = true;
                    dispatcher.onResult(this, new SearchResult(0, cardInfo, listener));
                    return;
                }
            } else {
                if (!powered) {

                    int code = Ddi.ddi_rf_open();
                    Logger2.debug("非接卡槽打开");
                    // Besides non-negative codes, -3 from ddi_rf_open is also treated as opened.
                    if (code < 0 && code != -3) {
                        Logger2.debug("ddi_rf_open ret:{}", code);
                    } else {
                        byte[] Tech = new byte[1];
                        Tech[0] = 1;
                        int ret1 = Ddi.ddi_rf_ioctl_for_java(0x10, 1, Tech, new int[1], new byte[1]);
                        if (ret1 == 0) {
                            Logger2.debug("底层自动激活成功，自动上电");
                            CpuCardRegistry.getInstance().setEnabled(SlotType.RF, true, true);
                        }
                        // Keys are set before ddi_rf_poweron; only keyIndex[0] is passed.
                        if (loadKeys) {
                            if (keyData != null)
                                Ddi.rfSetKeyData(keyData);
                            if (keyIndex != null)
                                Ddi.rfSetKeyIndex(keyIndex[0]);
                        }
                        int ddiRet = Ddi.ddi_rf_poweron(resolvePowerMode());
                        Logger2.debug("ddi_rf_poweron ret:{}", ddiRet);
                    }


                    // powered stays false on G870, so there the open and poweron steps repeat on
                    // every loop pass.
                    if (!Build.MODEL.equals("G870") && (code >= 0 || code == -3)) {
                        powered = true;

                    }
                }


                int cardState = Ddi.ddi_rf_get_status();
                if (cardState > 1) {
                    // This local shadows the cardType field that resolvePowerMode reads.
                    RfCardType cardType = null;
                    // Status 2 reports a pending card and keeps polling within the time limit.
                    // Statuses 3, 4 and 7 map to fixed types, and any other value above 1 is typed
                    // from the SAK; the type stays null if reading the SAK fails.
                    if (cardState == 2) {
                        if (null != listener) {
                            listener.onCardPending();
                        }
                        continue;
                    } else if (cardState == 3) {
                        cardType = RfCardType.TYPE_A_CPU;
                    } else if (cardState == 4) {
                        cardType = RfCardType.TYPE_B_CPU;
                    } else if (cardState == 7) {
                        cardType = RfCardType.FELICA;
                    } else {// 别的未知卡
                        byte[] sak = new byte[1];
                        int ret = Ddi.rfGetSak(sak);
                        Logger2.info("ddi_rf_ioctl_Sak ret:{}", ret);
                        if (ret == 0) {
                            cardType = ReaderHelper.toCardType(sak[0]);
                        }
                    }
                    cardInfo.cardType = cardType;
                    cardInfo.slotType = SlotType.RF;
                    cardInfo.active = true;
                    dispatcher.onResult(this, new SearchResult(0, cardInfo, listener));
                    return;
                }
            }
        }
    }

    @Override
    public void close() {
        // Disables RF in the registry first, then powers down only the path chosen in the
        // constructor.
        CpuCardRegistry.getInstance().setEnabled(SlotType.RF, false);
        Logger2.debug("非接卡槽关闭");
        if (antennaLocation == AntennaLocation.OUTER) {
            comReader.powerOff();
        } else {
            Ddi.ddi_rf_remove();
            Ddi.ddi_rf_poweroff();
            Ddi.ddi_rf_close();
        }
    }
}
