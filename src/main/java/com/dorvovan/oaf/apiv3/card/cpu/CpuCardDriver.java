/*
 * Drives one CPU card slot through native Ddi calls, or through an external ComCardReader when the
 * slot is RF and the antenna mode is OUTER. Power and activation methods record the slot's enabled
 * state in CpuCardRegistry, which activate also consults so it can skip the hardware for an
 * exclusive slot. exchangeApdu encodes a CpuApdu into a short command, sends it by the same
 * routing as transceive, and splits the reply into data and status words. Methods that touch the
 * reader catch exceptions and native link errors, and those that return a value report failure as
 * null, false or -1.
 */
package com.dorvovan.oaf.apiv3.card.cpu;

import android.content.Context;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.oaf.apiv3.device.reader.AntennaLocation;
import com.dorvovan.oaf.apiv3.device.reader.ComCardReader;
import com.dorvovan.oaf.apiv3.device.reader.ReaderHelper;
import com.dorvovan.oaf.apiv3.device.reader.SlotType;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.ApduStruct;

import java.util.Arrays;

class CpuCardDriver implements CpuCard {
    /**
     * Defaults to the built-in antenna; only OUTER switches RF traffic to externalReader.
     */
    private AntennaLocation readerMode = AntennaLocation.INNER;
    private SlotType readerType;
    private Context context;
    private ComCardReader externalReader = new ComCardReader();

    CpuCardDriver(Context context, SlotType cardType) {
        this.context = context;
        this.readerType = cardType;
    }

    @Override
    public void setReaderMode(AntennaLocation mode) {
        this.readerMode = mode;
    }

    @Override
    public String getUid() {
        try {
            // The code reads uidBuf[0] as the UID length; for example, uidBuf[0] = 4 returns the
            // hex of bytes 1 to 4, which is eight characters. A nonzero return gives null.
            byte[] uidBuf = new byte[64];
            int ddiRet = Ddi.readUid(uidBuf);
            if (ddiRet == 0) {
                return ByteUtils2.toHexString(Arrays.copyOfRange(uidBuf, 1, uidBuf[0]+1));
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean powerOn(byte[] rspAtr) {
        if (rspAtr == null) {
            return false;
        }
        try {
            // RF cards need no power-on here: true is returned without filling rspAtr, and
            // activate handles them instead.
            if (readerType == SlotType.RF) {
                return true;
            }
            byte[] atr = new byte[64];
            int ret;
            ret = Ddi.ddi_iccpsam_poweron(ReaderHelper.getSlotIndex(readerType), atr);
            Logger2.debug("ddi_iccpsam_poweron return:{}", ret);
            if (ret == 0) {
                // rspAtr must hold atr[0] + 1 bytes. The slot is marked enabled before the copy,
                // so a shorter array throws, is caught, and returns false with the slot still
                // enabled.
                CpuCardRegistry.getInstance().setEnabled(readerType, true);
                Logger2.debug("atr:{}", ByteUtils2.formatBytes(atr));
                // Copies the length byte plus the ATR; for example, atr[0] = 0x0B copies 12 bytes.
                System.arraycopy(atr, 0, rspAtr, 0, atr[0]+1);
                return true;
            } else {
                Logger2.debug("poweron fail");
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void powerOff() {
        try {
            if (readerType == SlotType.RF) {
                Logger2.debug("非接卡槽关闭");
                // OUTER only affects RF slots; contact slots always go through the iccpsam calls
                // with their slot index.
                if (readerMode == AntennaLocation.OUTER) {
                    externalReader.powerOff();
                }
                else{
                    Ddi.ddi_rf_poweroff();
                    Ddi.ddi_rf_close();
                }
            } else {
                Ddi.ddi_iccpsam_poweroff(ReaderHelper.getSlotIndex(readerType));
                Ddi.ddi_iccpsam_close(ReaderHelper.getSlotIndex(readerType));
            }
            // Reached only if the native calls did not throw; otherwise the registry keeps the
            // slot enabled.
            CpuCardRegistry.getInstance().setEnabled(readerType, false);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public int exchangeApdu(CpuApdu apduInfo) {
        if (apduInfo == null) {
            // Returns -2 for a null request; the -1 below covers a transport failure, a reply of
            // fewer than two bytes, and exceptions.
            return -2;
        }
        try {
            Logger2.debug("APDU数据\ngetCla:" + ByteUtils2.formatBytes(new byte[]{apduInfo.getCla()}) +
                            "\ngetIns:" + ByteUtils2.formatBytes(new byte[]{apduInfo.getIns()}) +
                            "\ngetLc:" + apduInfo.getLc() +
                            "\ngetLe:" + apduInfo.getLe() +
                            "\ngetP1:" + ByteUtils2.formatBytes(new byte[]{apduInfo.getP1()}) +
                            "\ngetP2:" + ByteUtils2.formatBytes(new byte[]{apduInfo.getP2()}) +
                            "\ngetDataIn:" + ByteUtils2.formatBytes(apduInfo.getDataIn())
            );
            // Sized for header, Lc, data and Le, while cApduLen tracks the bytes actually used.
            // For example, lc 5 and le 0 give 4 + 1 + 5 + 1 = 11, and lc 0 with le -1 gives 4.
            byte[] cApdu = new byte[4 + 1 + 1 + apduInfo.getLc()];
            byte[] rApdu = new byte[2048];
            int[] rApduLen = new int[1];
            int cApduLen = 0;
            cApdu[cApduLen++] = apduInfo.getCla();
            cApdu[cApduLen++] = apduInfo.getIns();
            cApdu[cApduLen++] = apduInfo.getP1();
            cApdu[cApduLen++] = apduInfo.getP2();
            // Lc and the data are appended only when the low byte of lc is nonzero, so dataIn must
            // hold at least lc bytes.
            if ((apduInfo.getLc() & 0xFF) > 0) {
                cApdu[cApduLen++] = (byte) (apduInfo.getLc()
                        & 0xFF);
                System.arraycopy(apduInfo.getDataIn(), 0, cApdu,
                        cApduLen, apduInfo.getLc());
                cApduLen += apduInfo.getLc();
            }
            if (apduInfo.getLe() != -1) {
                if ((apduInfo.getLe() & 0xFF) >= 0) {
                    cApdu[cApduLen++] = (byte) (apduInfo.getLe()
                            & 0xFF);
                }
            }
            Logger2.debug("cApdu:{},length:{}", ByteUtils2.formatBytes(cApdu), cApduLen);
            int retCode;
            if (readerType == SlotType.RF) {
                if (readerMode == AntennaLocation.OUTER) {
                    // The external reader gets a trimmed copy and a 10000 timeout argument, while
                    // the Ddi calls take the full buffer together with cApduLen.
                    retCode = externalReader.exchangeApdu(Arrays.copyOf(cApdu, cApduLen), rApdu, rApduLen, 10000);
                    Logger2.debug("externalReader.exchangeApdu return:{}", retCode);
                }
                else {
                    retCode = Ddi.ddi_rf_exchange_apdu(cApdu, cApduLen, rApdu, rApduLen, 2047);
                    Logger2.debug("ddi_rf_exchange_apdu return:{}", retCode);
                }
            } else {
                retCode = Ddi.ddi_iccpsam_exchange_apdu(ReaderHelper.getSlotIndex(readerType), cApdu, cApduLen, rApdu, rApduLen, 2047);
                Logger2.debug("ddi_iccpsam_exchange_apdu return:{}", retCode);
            }
            if (retCode == 0) {
                Logger2.debug("rApdu:{}", ByteUtils2.formatBytes(Arrays.copyOfRange(rApdu, 0, rApduLen[0])));
                // The last two reply bytes become SW1 and SW2 and the rest becomes rspData; for
                // example, reply 6F 10 90 00 gives two data bytes, sw1 0x90 and sw2 0x00.
                if (rApduLen[0] >= 2) {
                    byte sw1 = rApdu[rApduLen[0] - 2];
                    byte sw2 = rApdu[rApduLen[0] - 1];
                    apduInfo.setSw1(sw1);
                    apduInfo.setSw2(sw2);
                    apduInfo.setRspData(Arrays.copyOfRange(rApdu, 0, rApduLen[0] - 2));
                    apduInfo.setRspLength(rApduLen[0] - 2);
                    return 0;
                }
            } else {
                Logger2.debug("exchangeAPDUCmd fail");
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public byte[] transceive(byte[] cApdu) {
        // A null or empty input returns null before any reader is touched.
        if (cApdu == null || (cApdu.length <= 0)) {
            return null;
        }
        try {
            byte[] rApdu = new byte[2048];
            int[] rApduLen = new int[1];
            int ret;
            // Uses the same routing as exchangeApdu, but the command is sent as given and the
            // returned array still ends with the status words.
            if (readerType == SlotType.RF) {
                if (readerMode == AntennaLocation.OUTER) {
                    ret = externalReader.exchangeApdu(cApdu, rApdu, rApduLen, 10000);
                    Logger2.debug("externalReader.exchangeApdu return:{}", ret);
                }
                else {
                    ret = Ddi.ddi_rf_exchange_apdu(cApdu, cApdu.length, rApdu, rApduLen, 2047);
                    Logger2.debug("ddi_rf_exchange_apdu return:{}", ret);
                }
            } else {
                ret = Ddi.ddi_iccpsam_exchange_apdu(ReaderHelper.getSlotIndex(readerType), cApdu, cApdu.length, rApdu, rApduLen, 2047);
                Logger2.debug("ddi_iccpsam_exchange_apdu return:{}", ret);
            }
            if (ret != 0) {
                return null;
            }
            Logger2.debug("rApdu:{}", ByteUtils2.formatBytes(Arrays.copyOfRange(rApdu, 0, rApduLen[0])));
            // Trimmed from the 2048-byte buffer to the length the reader reported.
            return Arrays.copyOfRange(rApdu, 0, rApduLen[0]);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] exchangeRaw(byte[] cApdu) {
        // Ignores readerType and readerMode and hands the whole array to Ddi.exchangeRawApdu; a
        // nonzero result or an exception returns null.
        if (cApdu == null) {
            return null;
        }
        try {
            Logger2.debug("in apdu:{}", ByteUtils2.toHexString(cApdu));
            ApduStruct stRxD = new ApduStruct();
            ApduStruct stTxD = new ApduStruct();
            stTxD.setLength(cApdu.length);
            stTxD.setData(cApdu);
            int ret;
            ret = Ddi.exchangeRawApdu(stTxD, stRxD);
            Logger2.debug("result:{}", ret);
            if (ret == 0) {
                Logger2.debug("out len:{}", stRxD.getLength());
                Logger2.debug("out apdu:{}", ByteUtils2.toHexString(stRxD.getData()));
                // Returns the receive struct's data array as Ddi leaves it, not trimmed to
                // getLength.
                return stRxD.getData();
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean activate() {
        try {
            // An exclusive slot is marked enabled with the extra false flag and reported active
            // without any hardware call.
            if (CpuCardRegistry.getInstance().isExclusive(readerType)) {
                CpuCardRegistry.getInstance().setEnabled(readerType, true, false);
                return true;
            }
            int ret;
            // Activation always goes through the contactless path, either the external reader or
            // Ddi rf, whatever readerType is.
            if (readerMode == AntennaLocation.OUTER) {
                ret = externalReader.activate();
            }
            else {
                ret = Ddi.ddi_rf_activate();
                Logger2.debug("activate return:{}", ret);
            }
            if (ret != 0) {
                return false;
            }
            CpuCardRegistry.getInstance().setEnabled(readerType, true);
            return true;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        Logger2.debug("active fail");
        return false;
    }

    @Override
    public boolean remove() {
        try {
            int ret = 0;
            // In OUTER mode no removal call is made, so ret stays 0 and the slot is always marked
            // disabled.
            if (readerMode != AntennaLocation.OUTER) {
                ret = Ddi.ddi_rf_remove();
            }
            Logger2.debug("remove return:{}", ret);
            if (ret != 0) {
                return false;
            }
            CpuCardRegistry.getInstance().setEnabled(readerType, false);
            return true;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        Logger2.debug("remove fail");
        return false;
    }
}
