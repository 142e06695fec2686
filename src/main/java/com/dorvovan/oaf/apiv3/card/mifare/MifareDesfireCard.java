/*
 * Implements MifareCardOperations for DESFire cards by forwarding each operation to a static call
 * on the native Ddi class. The Ddi call, not the interface method's name, decides which card
 * command is sent; powerOn, for example, issues ddi_rf_desfire_format_picc. Native outputs come
 * back through one-element or fixed-size arrays that each method allocates per call, so methods
 * share no mutable state. Status codes pass through mapResult, while methods that return data
 * slice or copy the out buffers into lists, arrays or result objects. Every native call is wrapped
 * so that exceptions and missing native bindings are printed and turned into -1, null, or an empty
 * list or array.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

import android.content.Context;

import com.dorvovan.common.Logger2;
import com.obmelio.ddiinterface.Ddi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/************************************************************
 * *                                                       **
 * *  MIFARE DESFIRE CARD                                  **
 * *                                                       **
 ************************************************************/
public class MifareDesfireCard implements MifareCardOperations {
    // Authentication modes passed to the split rndB/rndAB authentication calls
    private static final byte DES_AUTH_CMD = 0x0A;
    private static final byte ISO_AUTH_CMD = 0x1A;
    private static final byte AES_AUTH_CMD = (byte) 0xAA;
    private Context context;

    public MifareDesfireCard(Context context) {
        this.context = context;
    }

    /**
     * Fills a 7-byte buffer through ddi_rf_desfire_get_card_uid and returns it whole when the call
     * reports 0, with no trimming to a shorter length. A nonzero status, an exception or a missing
     * native binding all give null.
     */
    @Override
    public byte[] getUid() {
        byte[] data = new byte[7];
        try {
            if (Ddi.ddi_rf_desfire_get_card_uid(data) == 0) {
                return data;
            }
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            // These Error catches matter because NoSuchMethodError and UnsatisfiedLinkError are
            // not Exceptions; without them a device lacking the native library or method would
            // crash the caller instead of getting the fallback value.
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return null;
    }

    /**
     * Reads application ids from ddi_rf_desfire_get_application_ids into an 84-byte buffer of
     * packed 3-byte entries and splits them into separate arrays. A failed call gives an empty
     * list, never null.
     */
    @Override
    public List<byte[]> getUids() {
        int j;
        byte[] count = new byte[1];
        byte[] ids = new byte[84];
        List<byte[]> list_p = new ArrayList<byte[]>();
        int iLen = 0;
        try {
            if (Ddi.ddi_rf_desfire_get_application_ids(count, ids) != 0) {
                return list_p;
            }
            // count[0] is a signed byte, so a count above 127 reads as negative and the loop adds
            // nothing. The other count bytes in this class behave the same way.
            for (j = 0; j < count[0]; j++) {
                iLen = 3;
                // Entry j is ids[3j..3j+3), so with count 2 the list holds ids[0..3) and
                // ids[3..6). The buffer holds 28 entries; at j = 28 copyOfRange pads with zeros,
                // and past that it throws, leaving the entries gathered so far.
                byte[] value = Arrays.copyOfRange(ids, j * iLen, j * iLen + iLen);
                list_p.add(value);
            }
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return list_p;
    }

    /**
     * Parses ddi_rf_desfire_get_dfnames output, a count plus 24-byte records in a 672-byte buffer
     * with room for 28, into MifareData objects. A failed call gives an empty list.
     */
    @Override
    public List<MifareData> getDataBlocks() {
        List<MifareData> list_p = new ArrayList<MifareData>();
        MifareData md_p;
        int j;
        int iLen = 0;
        byte[] count = new byte[1];
        byte[] data = new byte[21 * 32];
        try {
            if (Ddi.ddi_rf_desfire_get_dfnames(count, data) != 0) {
                return list_p;
            }
            for (j = 0; j < count[0]; j++) {
                md_p = new MifareData();
                iLen = 24;
                byte[] value = Arrays.copyOfRange(data, j * iLen, j * iLen + iLen);
                // As sliced here, bytes 0-2 of a record go to data, bytes 3-4 to mac, byte 5 is a
                // length, bytes 6-21 hold up to 16 bytes for iv, and bytes 22-23 are skipped.
                md_p.data = Arrays.copyOfRange(value, 0, 3);
                md_p.mac = Arrays.copyOfRange(value, 3, 5);
                // iv keeps the first value[5] bytes of the 16-byte field, so value[5] = 5 gives
                // bytes 6 to 10. A length above 16 pads iv with zeros to that length. A negative
                // length makes copyOfRange throw, which ends parsing with the records added so
                // far.
                md_p.iv = Arrays.copyOfRange(Arrays.copyOfRange(value, 6, 22), 0, value[5]);

                list_p.add(md_p);
            }
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return list_p;
    }

    /**
     * Returns one single-byte array per id that ddi_rf_desfire_get_fid writes into a 32-byte
     * buffer. getSectors makes the same native call with a 64-byte buffer and reads it as 2-byte
     * entries.
     */
    @Override
    public List<byte[]> getKeys() {
        List<byte[]> list_p = new ArrayList<byte[]>();
        int j;
        byte[] count = new byte[1];
        byte[] ids = new byte[32];
        try {
            if (Ddi.ddi_rf_desfire_get_fid(count, ids) != 0) {
                return list_p;
            }
            // One byte per id from a 32-byte buffer. A count above 32 makes ids[j] throw, and
            // the ids gathered so far are still returned.
            for (j = 0; j < count[0]; j++) {
                byte[] value = new byte[1];
                value[0] = ids[j];
                list_p.add(value);
            }
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return list_p;
    }

    /**
     * Splits the ddi_rf_desfire_get_fid output into 2-byte entries, so count 3 gives ids[0..2),
     * ids[2..4) and ids[4..6). The 64-byte buffer fits 32 entries, and slicing past it pads or
     * throws the same way as in getUids.
     */
    @Override
    public List<byte[]> getSectors() {
        List<byte[]> list_p = new ArrayList<byte[]>();
        int j;
        byte[] count = new byte[1];
        byte[] ids = new byte[64];
        try {
            if (Ddi.ddi_rf_desfire_get_fid(count, ids) != 0) {
                return list_p;
            }
            for (j = 0; j < count[0]; j++) {
                byte[] value = Arrays.copyOfRange(ids, j * 2, j * 2 + 2);
                list_p.add(value);
            }
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return list_p;
    }

    /**
     * Reads up to transferLen_p bytes with ddi_rf_desfire_read_data, passing the file and key
     * numbers and the offset through unchanged. Failure gives an empty array rather than null,
     * unlike getUid.
     */
    @Override
    public byte[] readBlocks(byte blockNo_p, byte keyNo_p, int index_p, int transferLen_p) {
        try {
            int[] intRef_p = new int[1];
            // A negative transferLen_p throws NegativeArraySizeException here, before any native
            // call, and the catch turns it into an empty result.
            byte[] bfileData_p = new byte[transferLen_p];
            if (Ddi.ddi_rf_desfire_read_data(blockNo_p, keyNo_p, index_p,
                    transferLen_p, intRef_p, bfileData_p) == 0) {
                // The buffer is sized for the request, so it is cut to the length reported in
                // intRef_p: asking for 32 bytes with 20 reported returns 20. A reported length
                // above the buffer size pads the result with zeros.
                bfileData_p = Arrays.copyOfRange(bfileData_p, 0, intRef_p[0]);
                return bfileData_p;
            }
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * Writes blockData_p through ddi_rf_desfire_write_data, using the array's own length as the
     * byte count. A null array throws NullPointerException on .length, which is caught and gives
     * -1.
     */
    @Override
    public int writeBlocks(byte blockNo_p, byte keyNo_p, int index_p, byte[] blockData_p) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_write_data(blockNo_p, keyNo_p, index_p, blockData_p.length, blockData_p));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Forwards the key number and key bytes to ddi_rf_desfire_authenticate_iso and maps the
     * status. writeBlock and readBlock are the same wrapper over ddi_rf_desfire_authenticate and
     * ddi_rf_desfire_authenticate_aes.
     */
    @Override
    public int readSectorBlock(byte blockNo_p, byte[] key_p) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_authenticate_iso(blockNo_p, key_p));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Same shape as readSectorBlock, over ddi_rf_desfire_authenticate. Because the status goes
     * through mapResult, 0 means success and -3, -2 or -1 carry the mapped failure.
     */
    @Override
    public int writeBlock(byte blockNo_p, byte[] key_p) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_authenticate(blockNo_p, key_p));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Same shape again, over ddi_rf_desfire_authenticate_aes. The key array is passed as given,
     * with no length check here.
     */
    @Override
    public int readBlock(byte blockNo_p, byte[] key_p) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_authenticate_aes(blockNo_p, key_p));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the int that ddi_rf_desfire_get_value writes into key_id when the call reports 0.
     * That value is data, not a status, so it skips mapResult; any failure returns -1.
     */
    @Override
    public int selectKey(byte key_p, byte value_p) {
        try {
            int[] key_id = new int[1];
            if (Ddi.ddi_rf_desfire_get_value(key_p, value_p, key_id) == 0) {
                return key_id[0];
            }
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Passes its one byte to ddi_rf_desfire_change_key_settings and maps the status.
     */
    @Override
    public int selectSector(byte value_p) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_change_key_settings(value_p));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Forwards both bytes and the int amount unchanged to ddi_rf_desfire_credit. decrementValue
     * and incrementValue are the same wrapper over ddi_rf_desfire_debit and
     * ddi_rf_desfire_limited_credit.
     */
    @Override
    public int initValue(byte key_type_p, byte key_no_p, int add_val_p) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_credit(key_type_p, key_no_p, add_val_p));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * The amount reaches ddi_rf_desfire_debit as given; no sign or range check is made here.
     */
    @Override
    public int decrementValue(byte key_type_p, byte key_no_p, int dec_val_p) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_debit(key_type_p, key_no_p, dec_val_p));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    @Override
    public int incrementValue(byte key_type_p, byte key_no_p, int add_val_p) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_limited_credit(key_type_p, key_no_p, add_val_p));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Maps the algorithm to a native type code and passes it, with the new key and operator_key_p,
     * to ddi_rf_desfire_change_picc_masterkey. TDES_192 maps to 1, AES to 2, and DES_TDES_128 or
     * any other constant to 0.
     */
    @Override
    public int authenticate(KeyAlgorithm algorithm_p, byte[] key_p, byte operator_key_p) {
        int i;
        // The switch sits outside the try, so a null algorithm_p throws NullPointerException to
        // the caller instead of returning -1.
        switch (algorithm_p) {
            case TDES_192:
                i = 1;
                break;

            case AES:
                i = 2;
                break;

            case DES_TDES_128:
            default:
                i = 0;
                break;
        }

        try {
            return mapResult(Ddi.ddi_rf_desfire_change_picc_masterkey((byte) i, key_p, operator_key_p));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /* (non-Javadoc)
     * @see com.dorvovan.oaf.apiv3.card.mifare.MifareCardOperations#authenticateWithKeys
     * (com.dorvovan.oaf.apiv3.card.mifare.KeyAlgorithm, byte, byte[], byte[], byte)
     */
    @Override
    public int authenticateWithKeys(KeyAlgorithm algorithm_p, byte key_type_p, byte[] current_key_p, byte[] key_p, byte operator_key_p) {
        // Uses the same algorithm-to-code mapping as authenticate. It then passes key_type_p, the
        // current key, the new key and operator_key_p to ddi_rf_desfire_change_app_key. A null
        // algorithm_p likewise throws before the try.
        int i;
        switch (algorithm_p) {
            case TDES_192:
                i = 1;
                break;

            case AES:
                i = 2;
                break;

            case DES_TDES_128:
            default:
                i = 0;
                break;
        }
        try {
            return mapResult(Ddi.ddi_rf_desfire_change_app_key((byte) i, key_type_p, current_key_p, key_p, operator_key_p));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the byte that ddi_rf_desfire_get_key_version writes for block_no_p, or -1 on
     * failure. Because byte is signed, a stored value of 0xFF also reads as -1.
     */
    @Override
    public byte getSectorOfBlock(byte block_no_p) {
        byte[] value = new byte[1];
        try {
            if (Ddi.ddi_rf_desfire_get_key_version(block_no_p, value) == 0) {
                return value[0];
            }
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Builds the ddi_rf_desfire_create_application call from card_info_p. The algorithm becomes 0,
     * 1 or 2 as in authenticate, the two booleans become 1 or 0, the ATS goes in as a 16-byte
     * array with its length alongside, and the final argument is always 0.
     */
    @Override
    public int fillCardInfo(MifareCardInfo card_info_p) {
        int type;
        // getKeyAlgorithm() is switched outside the try, so a null card_info_p or a null algorithm
        // throws NullPointerException to the caller.
        switch (card_info_p.getKeyAlgorithm()) {
            case TDES_192:
                type = 1;
                break;

            case AES:
                type = 2;
                break;

            case DES_TDES_128:
            default:
                type = 0;
                break;
        }
        try {
            byte[] AID = new byte[16];
            // The ATS fills the front of AID and the rest stays zero, so 5 ATS bytes set AID[0..5)
            // and leave AID[5..16) zero. More than 16 ATS bytes makes arraycopy throw, and the
            // method returns -1.
            System.arraycopy(card_info_p.getAts(), 0, AID, 0, card_info_p.getAts().length);
            return mapResult(Ddi.ddi_rf_desfire_create_application(card_info_p.getUid(),
                    card_info_p.getSak(), card_info_p.getCardType(),
                    (byte) type, card_info_p.isAuthenticated() ? (byte) 1 : (byte) 0,
                    card_info_p.isWritable() ? (byte) 1 : (byte) 0, card_info_p.getAtqa(),
                    (byte) card_info_p.getAts().length, AID, (byte) 0));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Forwards block_key_p to ddi_rf_desfire_delete_application and maps the status.
     */
    @Override
    public int selectCard(byte[] block_key_p) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_delete_application(block_key_p));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Forwards key_id_p to ddi_rf_desfire_select_application and maps the status.
     */
    @Override
    public int loadKey(byte[] key_id_p) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_select_application(key_id_p));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Takes no argument, issues ddi_rf_desfire_format_picc and returns the mapped status.
     */
    @Override
    public int powerOn() {
        try {
            return mapResult(Ddi.ddi_rf_desfire_format_picc());
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Copies the eighteen out values of ddi_rf_desfire_get_version into a MifareCardInfo2 in
     * argument order. The fourteen one-byte values go to uidByte0 through uidByte13, the 7-byte
     * batch buffer to responseData, the 5-byte production buffer to keyData, then sak and atqa.
     * Failure gives null.
     */
    @Override
    public MifareCardInfo2 getVersion() {
        byte[] hw_major_p = new byte[1];
        byte[] hw_minor_p = new byte[1];
        byte[] sw_major_p = new byte[1];
        byte[] sw_minor_p = new byte[1];
        byte[] type_p = new byte[1];
        byte[] sw_version_p = new byte[1];
        byte[] protocol_type_p = new byte[1];
        byte[] manufacturer_id_p = new byte[1];
        byte[] size_p = new byte[1];
        byte[] battery_p = new byte[1];
        byte[] dev_id_p = new byte[1];
        byte[] dev_id1_p = new byte[1];
        byte[] dev_id2_p = new byte[1];
        byte[] dev_id3_p = new byte[1];
        byte[] batch_no_p = new byte[7];
        byte[] production_week_p = new byte[5];
        byte[] sak_p = new byte[1];
        byte[] atqa_p = new byte[1];
        try {
            if (Ddi.ddi_rf_desfire_get_version(hw_major_p, hw_minor_p, sw_major_p, sw_minor_p,
                    type_p, sw_version_p, protocol_type_p, manufacturer_id_p, size_p, battery_p, dev_id_p,
                    dev_id1_p, dev_id2_p, dev_id3_p, batch_no_p, production_week_p, sak_p, atqa_p) == 0) {
                MifareCardInfo2 tcm_p = new MifareCardInfo2();
                tcm_p.uidByte0 = hw_major_p[0];
                tcm_p.uidByte1 = hw_minor_p[0];
                tcm_p.uidByte2 = sw_major_p[0];
                tcm_p.uidByte3 = sw_minor_p[0];
                tcm_p.uidByte4 = type_p[0];
                tcm_p.uidByte5 = sw_version_p[0];
                tcm_p.uidByte6 = protocol_type_p[0];
                tcm_p.uidByte7 = manufacturer_id_p[0];
                tcm_p.uidByte8 = size_p[0];
                tcm_p.uidByte9 = battery_p[0];
                tcm_p.uidByte10 = dev_id_p[0];
                tcm_p.uidByte11 = dev_id1_p[0];
                tcm_p.uidByte12 = dev_id2_p[0];
                tcm_p.uidByte13 = dev_id3_p[0];
                // responseData and keyData receive the arrays allocated above, not copies; each
                // call allocates fresh ones.
                tcm_p.responseData = batch_no_p;
                tcm_p.keyData = production_week_p;
                tcm_p.sak = sak_p[0];
                tcm_p.atqa = atqa_p[0];
                return tcm_p;
            }
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return null;
    }

    /**
     * Issues ddi_rf_desfire_commit_transaction and maps its status.
     */
    @Override
    public int getModuleStatus() {
        try {
            return mapResult(Ddi.ddi_rf_desfire_commit_transaction());
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Issues ddi_rf_desfire_abort_transaction and maps its status.
     */
    @Override
    public int resetRf() {
        try {
            return mapResult(Ddi.ddi_rf_desfire_abort_transaction());
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Passes enable_p as the single argument of ddi_rf_desfire_clear_recordfile and maps the
     * status.
     */
    @Override
    public int setRfPower(byte enable_p) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_clear_recordfile(enable_p));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the amount that ddi_rf_desfire_free_memory writes, not a status, so it bypasses
     * mapResult; failure returns -1.
     */
    @Override
    public int getLastError() {
        int[] free_memory_p = new int[1];
        try {
            if (Ddi.ddi_rf_desfire_free_memory(free_memory_p) == 0) {
                return free_memory_p[0];
            }
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Sends data_p to ddi_rf_desfire_set_configuration with its length cast to a byte, which wraps
     * above 127: 200 bytes pass as -56 and 256 as 0. A null data_p throws on .length and gives -1.
     */
    @Override
    public int writeKey(byte option_p, byte[] data_p) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_set_configuration(option_p, (byte) data_p.length, data_p));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the two bytes that ddi_rf_desfire_get_key_settings writes as the first and second
     * fields of a MifareValuePair, or null on failure.
     */
    @Override
    public MifareValuePair getStatusBytes() {
        byte[] statusSW1 = new byte[1], statusSW2 = new byte[1];
        try {
            if (Ddi.ddi_rf_desfire_get_key_settings(statusSW1, statusSW2) == 0) {
                MifareValuePair mvp_p = new MifareValuePair();
                mvp_p.first = statusSW1[0];
                mvp_p.second = statusSW2[0];
                return mvp_p;
            }
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return null;
    }

    /**
     * Runs a three-step authentication with DES_AUTH_CMD, and the steps must stay in this order.
     * ddi_rf_desfire_authenticate_rndB fills rndB_p and puts a length in response_status[0].
     * key_p.encrypt builds the reply, ddi_rf_desfire_authenticate_rndAB sends it and fills
     * rndAB_p, and key_p.computeChecksum decides the result.
     */
    @Override
    public int writeEncrypted(byte mode_p, MifareCipher key_p) {
        int[] response_status = new int[10];
        byte[] rndB_p = new byte[128];
        int[] length_p = new int[10];
        byte[] rndAB_p = new byte[128];
        // A null cipher is rejected before any native call, so no exchange with the card begins.
        if (key_p == null) {
            return -1;
        }
        try {
            int result = Ddi.ddi_rf_desfire_authenticate_rndB(DES_AUTH_CMD, mode_p, rndB_p, response_status);
            Logger2.log("ddi_rf_desfire_authenticate_rndB result = {}", result);
            if (result != 0) {
                return mapResult(result);
            }
            // encrypt gets the whole 128-byte buffer plus the length the native call reported. Its
            // returned array replaces rndB_p, and that array's own length, not 128, is what the
            // next call sends.
            rndB_p = key_p.encrypt(rndB_p, response_status[0]);
            // A null from encrypt ends the attempt with -1 before the second native call.
            if (rndB_p == null) {
                return -1;
            }
            result = Ddi.ddi_rf_desfire_authenticate_rndAB(DES_AUTH_CMD, mode_p,
                    rndB_p, rndB_p.length, rndAB_p, length_p);
            Logger2.log("ddi_rf_desfire_authenticate_rndAB result = {}", result);
            if (result != 0) {
                return mapResult(result);
            }
            // computeChecksum gets rndAB_p and the length from length_p[0]. Its int goes through
            // mapResult like a native status, so 0 stays 0 and -6 becomes -2.
            int ret = key_p.computeChecksum(rndAB_p, length_p[0]);
            result = ret;
            Logger2.log("authenticateRndAB result = {}", result);
            return mapResult(result);
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Same exchange as writeEncrypted, differing only in sending ISO_AUTH_CMD to both native
     * calls. Each step consumes the previous step's output, so rndB, encrypt, rndAB and
     * computeChecksum must run in that order.
     */
    @Override
    public int verifyEncrypted(byte mode_p, MifareCipher key_p) {
        int[] response_status = new int[10];
        byte[] rndB_p = new byte[128];
        int[] response_length = new int[10];
        int[] length_p = new int[10];
        byte[] rndAB_p = new byte[128];
        if (key_p == null) {
            return -1;
        }
        try {
            int result = Ddi.ddi_rf_desfire_authenticate_rndB(ISO_AUTH_CMD, mode_p,
                    rndB_p, response_status);
            Logger2.log("ddi_rf_desfire_authenticate_iso_rndB result = {}", result);
            if (result != 0) {
                return mapResult(result);
            }
            rndB_p = key_p.encrypt(rndB_p, response_status[0]);
            Logger2.log("authenticateRndB result = {}", result);
            Logger2.log("authenticateRndB rndABLen = {}", (Object) response_length);
            if (rndB_p == null) {
                return -1;
            }
            response_length[0] = rndB_p.length;
            result = Ddi.ddi_rf_desfire_authenticate_rndAB(ISO_AUTH_CMD, mode_p, rndB_p,
                    rndB_p.length, rndAB_p, length_p);
            Logger2.log("ddi_rf_desfire_authenticate_iso_rndAB result = {}", result);
            if (result != 0) {
                return mapResult(result);
            }
            int ret = key_p.computeChecksum(rndAB_p, length_p[0]);
            result = ret;
            Logger2.log("authenticateRndAB result = {}", result);
            return mapResult(result);
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Same exchange again with AES_AUTH_CMD. An error status at either native step is mapped and
     * returned at once, so computeChecksum runs only after both steps report 0.
     */
    @Override
    public int readEncrypted(byte mode_p, MifareCipher key_p) {
        int[] response_status = new int[10];
        byte[] rndB_p = new byte[128];
        int[] length_p = new int[10];
        byte[] rndAB_p = new byte[128];
        if (key_p == null) {
            return -1;
        }
        try {
            int result = Ddi.ddi_rf_desfire_authenticate_rndB(AES_AUTH_CMD, mode_p,
                    rndB_p, response_status);
            Logger2.log("ddi_rf_desfire_authenticate_aes_rndB result = {}", result);
            if (result != 0) {
                return mapResult(result);
            }
            rndB_p = key_p.encrypt(rndB_p, response_status[0]);
            Logger2.log("authenticateRndB result = {}", result);
            if (rndB_p == null) {
                return -1;
            }
            result = Ddi.ddi_rf_desfire_authenticate_rndAB(AES_AUTH_CMD, mode_p,
                    rndB_p, rndB_p.length, rndAB_p, length_p);
            Logger2.log("ddi_rf_desfire_authenticate_aes_rndAB result = {}", result);
            if (result != 0) {
                return mapResult(result);
            }
            int ret = key_p.computeChecksum(rndAB_p, length_p[0]);
            result = ret;
            Logger2.log("authenticateRndAB result = {}", result);
            return mapResult(result);
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Reads the settings of file keyNo_p through ddi_rf_desfire_get_filesetting and copies its
     * fourteen out values into MifareSectorStatus purely by position. For example, the file option
     * byte lands in accessBits0 and the fileid value in blockCount. Failure gives null.
     */
    @Override
    public MifareSectorStatus getSectorInfo(byte keyNo_p) {
        byte[] desFileOption_p = new byte[1];
        byte[] accessC0_p = new byte[1];
        byte[] accessC1_p = new byte[1];
        byte[] accessC2_p = new byte[1];
        byte[] accessC3_p = new byte[1];
        byte[] record_size_p = new byte[1];
        int[] fifor_size_p = new int[1];
        int[] dif_keymap_p = new int[1];
        int[] fileid_p = new int[1];
        int[] depended_val_p = new int[1];
        byte[] cyclic_ind_p = new byte[1];
        int[] num_record_p = new int[1];
        int[] total_record_p = new int[1];
        int[] current_record_p = new int[1];
        try {
            if (Ddi.ddi_rf_desfire_get_filesetting(keyNo_p, desFileOption_p, accessC0_p, accessC1_p, accessC2_p,
                    accessC3_p, record_size_p, fifor_size_p, dif_keymap_p, fileid_p,
                    depended_val_p, cyclic_ind_p, num_record_p, total_record_p,
                    current_record_p) == 0) {
                MifareSectorStatus minfo_p = new MifareSectorStatus();
                minfo_p.accessBits0 = desFileOption_p[0];
                minfo_p.accessBits1 = accessC0_p[0];
                minfo_p.accessBits2 = accessC1_p[0];
                minfo_p.trailerBits = accessC2_p[0];
                minfo_p.keyAIndex = accessC3_p[0];
                minfo_p.keyBIndex = record_size_p[0];
                minfo_p.sectorSize = fifor_size_p[0];
                minfo_p.blockSize = dif_keymap_p[0];
                minfo_p.blockCount = fileid_p[0];
                minfo_p.firstBlock = depended_val_p[0];
                // keyBEnabled is true only when the cyclic indicator byte is exactly 1; 0, 2 or
                // any other value gives false.
                minfo_p.keyBEnabled = cyclic_ind_p[0] == 1;
                minfo_p.totalSectors = num_record_p[0];
                minfo_p.freeBlocks = total_record_p[0];
                minfo_p.usedBlocks = current_record_p[0];
                return minfo_p;
            }
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return null;

    }

    /**
     * Passes the six bytes unchanged and in the same order to ddi_rf_desfire_change_filesettings
     * and maps the status.
     */
    @Override
    public int writeSectorTrailer(byte accessBits0, byte accessBits1, byte accessBits2, byte trailerBits, byte keyAIndex, byte keyBIndex) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_change_filesettings(accessBits0, accessBits1, accessBits2, trailerBits, keyAIndex, keyBIndex));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Creates a file through ddi_rf_desfire_create_std_datafile from file id fire_idp_p and the
     * getters of file_info_p, with isEnabled sent as 1 or 0. readAccessBits sends the identical
     * argument list to ddi_rf_desfire_create_backup_datafile.
     */
    @Override
    public int writeAccessBits(byte fire_idp_p, MifareAccessBits file_info_p) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_create_std_datafile(fire_idp_p, file_info_p.isEnabled() ? (byte) 1 : (byte) 0,
                    file_info_p.getKeyA(), file_info_p.getAccessC0(), file_info_p.getAccessC1(),
                    file_info_p.getAccessC2(), file_info_p.getAccessC3(), file_info_p.getSectorAccess(),
                    file_info_p.getValue()));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Differs from writeAccessBits only in the native call. A null file_info_p throws
     * NullPointerException inside the try and gives -1.
     */
    @Override
    public int readAccessBits(byte fire_idp_p, MifareAccessBits file_info_p) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_create_backup_datafile(fire_idp_p, file_info_p.isEnabled() ? (byte) 1 : (byte) 0,
                    file_info_p.getKeyA(), file_info_p.getAccessC0(), file_info_p.getAccessC1(),
                    file_info_p.getAccessC2(), file_info_p.getAccessC3(), file_info_p.getSectorAccess(),
                    file_info_p.getValue()));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Sends the MifareValueInfo getters to ddi_rf_desfire_create_valuefile in the listed order,
     * with isValid as the final byte, 1 or 0.
     */
    @Override
    public int writeSectorData(byte fire_idp_p, MifareValueInfo value_info_p) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_create_valuefile(fire_idp_p, value_info_p.getSectorNo(),
                    value_info_p.getBlockNo(), value_info_p.getKeyNo(), value_info_p.getCommand(),
                    value_info_p.getStatus(), value_info_p.getValue(), value_info_p.getAddress(),
                    value_info_p.getAmount(), value_info_p.isValid() ? (byte) 1 : (byte) 0));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Creates a file with ddi_rf_desfire_create_linear_recordfile from file id fire_idp_p and the
     * getters of card_info_p. isValid becomes a byte 1 or 0, while isLocked becomes an int 1 or 0.
     */
    @Override
    public int writeValueBlock(byte fire_idp_p, MifareSectorInfo card_info_p) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_create_linear_recordfile(fire_idp_p, card_info_p.isValid() ? (byte) 1 : (byte) 0,
                    card_info_p.getData(), card_info_p.getSectorIndex(),
                    card_info_p.getBlockIndex(), card_info_p.getKeyIndex(), card_info_p.getKeyType(),
                    card_info_p.getMode(), card_info_p.getOffset(), card_info_p.getLength(), card_info_p.getFlags(), card_info_p.isLocked() ? 1 : 0));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Sends the same argument list as writeValueBlock to ddi_rf_desfire_create_cyclic_recordfile.
     */
    @Override
    public int readValueBlock(byte fire_idp_p, MifareSectorInfo card_info_p) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_create_cyclic_recordfile(fire_idp_p, card_info_p.isValid() ? (byte) 1 : (byte) 0,
                    card_info_p.getData(), card_info_p.getSectorIndex(),
                    card_info_p.getBlockIndex(), card_info_p.getKeyIndex(), card_info_p.getKeyType(),
                    card_info_p.getMode(), card_info_p.getOffset(), card_info_p.getLength(), card_info_p.getFlags(), card_info_p.isLocked() ? 1 : 0));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Forwards all five arguments unchanged to ddi_rf_desfire_write_record and maps the status.
     */
    @Override
    public int transferData(byte fileId_p, byte file_type_p, int bValue_p, int last_trancaction_amount_p, byte[] credit_limit_p) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_write_record(fileId_p, file_type_p, bValue_p,
                    last_trancaction_amount_p, credit_limit_p));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    /**
     * Reads records through ddi_rf_desfire_read_records into a buffer sized from the arguments,
     * then trims it to the length reported in ival_p. Any failure returns an empty array.
     */
    @Override
    public byte[] readRawData(byte fileId_p, byte file_type_p, int bValue_p, int last_trancaction_amount_p, int bValue1_p) {
        try {
            int[] ival_p = new int[1];
            byte[] data;
            // A bValue1_p of 0 selects a fixed 4096-byte buffer; otherwise the size is bValue_p *
            // bValue1_p, so 16 and 3 give 48 bytes.
            if (bValue1_p == 0) {
                data = new byte[4096];
            } else {
                // A product that is negative, directly or after int wraparound, throws
                // NegativeArraySizeException, and the method returns an empty array.
                data = new byte[bValue_p * bValue1_p];
            }
            if (Ddi.ddi_rf_desfire_read_records(fileId_p, file_type_p, bValue_p,
                    last_trancaction_amount_p, bValue1_p, ival_p, data) == 0) {
                // Keeps only the ival_p[0] bytes the call reported, so 48 allocated with 30
                // reported returns 30.
                data = Arrays.copyOfRange(data, 0, ival_p[0]);
                return data;
            }
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * Passes command as the single argument of ddi_rf_desfire_delete_file and maps the status.
     */
    @Override
    public int halt(byte command) {
        try {
            return mapResult(Ddi.ddi_rf_desfire_delete_file(command));
        } catch (Exception e_p) {
            e_p.printStackTrace();
        } catch (NoSuchMethodError e_p) {
            e_p.printStackTrace();
        } catch (UnsatisfiedLinkError e_p) {
            e_p.printStackTrace();
        }
        return -1;
    }

    // Maps Ddi status codes to this API's result codes
    private int mapResult(int result) {
        // Only 0 counts as success. -2 becomes -3, -6 becomes -2, and every other code, positive
        // ones included, becomes -1, so a native -4 and a native 5 both reach callers as -1.
        switch (result) {
            case 0:
                return 0;
            case -2:
                return -3;
            case -6:
                return -2;
            default:
                return -1;
        }
    }
}
