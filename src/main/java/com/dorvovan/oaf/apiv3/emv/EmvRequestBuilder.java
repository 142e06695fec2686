/*
 * Builds a TLV-encoded request packet for the EMV kernel from transaction settings. Settings
 * arrive either through the individual setters or through buildFromConfig. That method derives the
 * read mode, process flag and scheme mask from a KernelConfig, left-pads numeric strings with
 * zeros and then calls buildPacket. buildPacket appends every field to one reused encoder in a
 * fixed order and cuts over-long strings in place. All state lives in mutable fields shared across
 * calls, so values from an earlier build carry over unless they are overwritten or reset()
 * restores the defaults.
 */
package com.dorvovan.oaf.apiv3.emv;

import android.text.TextUtils;
import com.dorvovan.common.ByteArrayBuilder;
import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.TlvCodec;

class EmvRequestBuilder {

    // TLV Tag constants
    private static final String PAD_A = "";
    private static final String PAD_B = "";
    private static final String PAD_C = "";
    private static final String PAD_D = "";
    private static final String PAD_E = "";
    private static final String PAD_F = "";
    private static final String PAD_G = "";
    private static final String PAD_H = "";
    private static final String PAD_I = "";
    private static final String PAD_J = "";
    private static final String PAD_K = "";
    private static final String PAD_Z = "";
    private static final String PAD_Y = "";
    private static final String PAD_X = "";
    private static final String PAD_W = "";
    private static final String PAD_V = "";
    private static final String PAD_U = "";
    private static final String PAD_T = "";

    /**
     * One encoder is reused for every build; buildPacket and reset both clear it first, so each
     * returned array holds only the latest packet.
     */
    private ByteArrayBuilder encoder = new ByteArrayBuilder(256);
    
    private byte transactionType;
    private byte processFlag;
    private byte readMode;
    private boolean forcedOnline;
    private String terminalId;
    private String amount;
    private String otherAmount;
    private String traceNumber;
    private String batchNumber;
    private String merchantId;
    private String terminalSerial;
    private byte[] extraData;
    private boolean sm2Enabled;
    private boolean cdaEnabled;
    private boolean qpassFlag;
    private boolean onlineAllowed;
    private boolean ecashEnabled;
    /**
     * Bit set of accepted card schemes. reset() sets it to 0xFF, and buildFromConfig rebuilds it
     * from zero only when the config lists schemes.
     */
    private int schemeMask;

    /**
     * Starts from the same defaults as reset(), so a fresh builder can call buildPacket without
     * calling any setter.
     */
    EmvRequestBuilder() {
        reset();
    }

    /**
     * Right-pad a string to the specified length
     */
    private static String padRight(String input, int length, char padChar) {
        // An input already at or over the length comes back unchanged, never cut; null counts as
        // empty, so padRight(null, 3, ' ') gives three spaces.
        if (input != null && input.length() >= length) {
            return input;
        }
        StringBuilder sb = new StringBuilder(input != null ? input : "");
        while (sb.length() < length) {
            sb.append(padChar);
        }
        return sb.toString();
    }

    /**
     * Left-pad a string to the specified length
     */
    private static String padLeft(String input, int length, char padChar) {
        // Pad characters are inserted at the front one at a time, and null counts as empty:
        // padLeft(null, 8, '0') gives "00000000" and padLeft("123", 8, '0') gives "00000123".
        // Longer inputs are left for buildPacket to cut.
        if (input != null && input.length() >= length) {
            return input;
        }
        StringBuilder sb = new StringBuilder(input != null ? input : "");
        while (sb.length() < length) {
            sb.insert(0, padChar);
        }
        return sb.toString();
    }

    /**
     * Numeric strings become all-zero digits of their encoded widths, amounts become null so their
     * tags are skipped, the scheme mask has all bits set, and the encoder is emptied.
     */
    void reset() {
        amount = null;
        otherAmount = null;
        transactionType = 0;
        processFlag = 0x01;
        readMode = 0x01;
        forcedOnline = false;
        terminalId = "00000000";
        traceNumber = "000000";
        batchNumber = "000000";
        extraData = new byte[0];
        merchantId = "000000000000000";
        terminalSerial = "00000000";
        sm2Enabled = false;
        cdaEnabled = false;
        qpassFlag = false;
        onlineAllowed = false;
        ecashEnabled = false;
        schemeMask = 0xFF;
        encoder.reset();
    }

    public void setCdaEnabled(boolean cdaEnabled) {
        this.cdaEnabled = cdaEnabled;
    }

    /**
     * A null amount makes buildPacket leave out its tag; an empty string is still encoded.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    public void setTransactionType(byte transactionType) {
        this.transactionType = transactionType;
    }

    public void setProcessFlag(byte processFlag) {
        this.processFlag = processFlag;
    }

    public void setReadMode(byte readMode) {
        this.readMode = readMode;
    }

    public void setForcedOnline(boolean forcedOnline) {
        this.forcedOnline = forcedOnline;
    }

    /**
     * This value must not be null, and neither may the trace, batch, merchant and serial values,
     * because buildPacket calls length() on each of them without a null check.
     */
    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setTraceNumber(String traceNumber) {
        this.traceNumber = traceNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    /**
     * Stored as given and passed unchanged to the TLV encoder.
     */
    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setTerminalSerial(String terminalSerial) {
        this.terminalSerial = terminalSerial;
    }

    public void setSm2Enabled(boolean sm2Enabled) {
        this.sm2Enabled = sm2Enabled;
    }

    public void setQpassFlag(boolean qpassFlag) {
        this.qpassFlag = qpassFlag;
    }

    public void setOnlineAllowed(boolean onlineAllowed) {
        this.onlineAllowed = onlineAllowed;
    }

    /**
     * Configure the builder from a KernelConfig object
     *
     * @param config the configuration
     * @return the encoded request packet
     */
    byte[] buildFromConfig(KernelConfig config) {
        // A null config yields null and leaves every field as it was.
        if (config == null) {
            return null;
        }

        // Only the FROM_PICC source counts as the contactless reader here. It blocks the 0x0B flag
        // and is required for the QPASS flag.
        boolean fromQpassReader = (config.getCardSource() == CardSource.FROM_PICC);

        // Read mode selection
        readMode = 0x06;
        // Every mode other than SIMPLE, including a null mode, keeps 0x06.
        if (config.getTransactionMode() == TransactionMode.SIMPLE) {
            readMode = 0x01;
        }

        forcedOnline = config.getForcedOnline();

        // Process flag determination
        processFlag = 0x01;
        // The 0x0B flag needs all three conditions: CDCVM allowed, FULL mode and a source other
        // than FROM_PICC. The transaction-type switch below may still replace it.
        if (config.getCdcvmAllowed() && config.getTransactionMode() == TransactionMode.FULL
                && !fromQpassReader) {
            processFlag = 0x0B;
        }

        // qpassFlag is only ever set to true here, so once set it stays true across builds until
        // reset().
        if (config.getTransactionMode() == TransactionMode.QPASS && fromQpassReader) {
            qpassFlag = true;
        }

        transactionType = config.getTxType();
        // The listed transaction types replace the flag chosen above, and 0x17 does so only in
        // FULL mode; all other types keep it. For example, type 0x62 with CDCVM allowed in FULL
        // mode ends with 0x22, not 0x0B.
        switch (transactionType) {
            case (byte) 0x17:
                if (config.getTransactionMode() == TransactionMode.FULL) {
                    processFlag = 0x26;
                }
                break;
            case (byte) 0x60:
                processFlag = 0x21;
                break;
            default:
                break;
            case (byte) 0x62:
                processFlag = 0x22;
                break;
            case (byte) 0x63:
                processFlag = 0x23;
                break;
        }

        // A null terminal id becomes "00000000"; buildPacket later cuts ids longer than 8
        // characters to their first 8.
        terminalId = padLeft(config.getTerminalId(), 8, '0');

        // The config value is assigned before the test, so a null or empty amount is stored
        // unpadded. buildPacket then drops the tag for null but still encodes an empty string.
        if (!TextUtils.isEmpty(amount = config.getAmount())) {
            amount = padLeft(config.getAmount(), 12, '0');
        }

        if (!TextUtils.isEmpty(otherAmount = config.getOtherAmount())) {
            otherAmount = padLeft(config.getOtherAmount(), 12, '0');
        }

        // Trace and batch numbers are zero-filled to 6 digits, so "42" becomes "000042".
        traceNumber = padLeft(config.getTraceNumber(), 6, '0');
        batchNumber = padLeft(config.getBatchNumber(), 6, '0');
        // Taken as is from the config, so a null there replaces the empty-array default.
        extraData = config.getExtraData();
        merchantId = padLeft(config.getMerchantId(), 15, '0');
        terminalSerial = padLeft(config.getTerminalSerial(), 8, '0');
        // The test calls equals on the SM2 constant, so a null algorithm simply gives false.
        sm2Enabled = KeyAlgorithm.SM2.equals(config.getCryptoAlgorithm());
        cdaEnabled = config.getCdaEnabled();
        onlineAllowed = config.getOnlineAllowed();

        LegacyCardBrand[] schemeList = config.getCardSchemes();

        // A null list keeps the current mask, which is 0xFF after reset. A non-null list, even an
        // empty one, starts from 0 and ORs in one bit per known brand: {PAYWAVE, JCB} gives 0x02 |
        // 0x20 = 0x22. Repeated brands change nothing, other brands add no bit, and a null element
        // throws NullPointerException at the switch.
        if (schemeList != null) {
            schemeMask = 0;
            for (LegacyCardBrand scheme : schemeList) {
                switch (scheme) {
                    case QPBOC:
                        schemeMask |= 0x01;
                        break;
                    case PAYWAVE:
                        schemeMask |= 0x02;
                        break;
                    case PAYPASS:
                        schemeMask |= 0x04;
                        break;
                    default:
                        break;
                    case AMEX:
                        schemeMask |= 0x08;
                        break;
                    case DISCOVER:
                        schemeMask |= 0x10;
                        break;
                    case JCB:
                        schemeMask |= 0x20;
                        break;
                }
            }
        }

        ecashEnabled = config.getEcashEnabled();

        // The fields set above stay in the builder after the packet is returned.
        return buildPacket();
    }

    /**
     * Build the EMV TLV-encoded request packet
     *
     * @return the complete packet data
     */
    byte[] buildPacket() {
        // Clearing first stops a second build from appending after the first packet.
        encoder.reset();

        // Tags are written in this fixed order, and several of them always get a zero-length
        // value.
        TlvCodec.appendTlv(encoder, PAD_A, new byte[]{readMode});
        TlvCodec.appendTlv(encoder, PAD_B, new byte[0]);
        TlvCodec.appendTlv(encoder, PAD_C, new byte[]{processFlag});
        TlvCodec.appendTlv(encoder, PAD_Z, new byte[]{transactionType});
        
        // Over-long strings are cut in place, so the field keeps the shortened value. The terminal
        // id, the amounts, the merchant id and the serial keep their leading characters.
        if (terminalId.length() > 8) {
            terminalId = terminalId.substring(0, Math.min(8, terminalId.length()));
        }
        TlvCodec.appendTlv(encoder, PAD_D, ByteUtils2.hexToBytes(terminalId));
        
        if (amount != null) {
            if (amount.length() > 12) {
                amount = amount.substring(0, Math.min(12, amount.length()));
            }
            TlvCodec.appendTlv(encoder, PAD_E, ByteUtils2.hexToBytes(amount));
        }
        
        if (otherAmount != null) {
            if (otherAmount.length() > 12) {
                otherAmount = otherAmount.substring(0, Math.min(12, otherAmount.length()));
            }
            TlvCodec.appendTlv(encoder, PAD_F, ByteUtils2.hexToBytes(otherAmount));
        }
        
        if (traceNumber.length() > 6) {
            // Trace and batch numbers instead keep their last 6 characters, so "1234567" becomes
            // "234567".
            traceNumber = traceNumber.substring(traceNumber.length() - 6, traceNumber.length());
        }
        TlvCodec.appendTlv(encoder, PAD_G, ByteUtils2.hexToBytes(traceNumber));
        
        if (batchNumber.length() > 6) {
            batchNumber = batchNumber.substring(batchNumber.length() - 6, batchNumber.length());
        }
        TlvCodec.appendTlv(encoder, PAD_H, ByteUtils2.hexToBytes(batchNumber));

        TlvCodec.appendTlv(encoder, PAD_I, extraData);

        if (merchantId.length() > 15) {
            merchantId = merchantId.substring(0, Math.min(15, merchantId.length()));
        }
        // Unlike the earlier fields, which go through hexToBytes, the merchant id and the serial
        // are encoded with asciiToBytes.
        TlvCodec.appendTlv(encoder, PAD_J, ByteUtils2.asciiToBytes(merchantId));

        if (terminalSerial.length() > 8) {
            terminalSerial = terminalSerial.substring(0, Math.min(8, terminalSerial.length()));
        }
        TlvCodec.appendTlv(encoder, PAD_K, ByteUtils2.asciiToBytes(terminalSerial));

        TlvCodec.appendTlv(encoder, PAD_W, new byte[0]);
        TlvCodec.appendTlv(encoder, PAD_X, new byte[0]);
        TlvCodec.appendTlv(encoder, PAD_Y, new byte[0]);
        TlvCodec.appendTlv(encoder, PAD_V, new byte[0]);

        // The cast keeps the low 8 bits, so the 0xFF default becomes byte -1; a mask built by
        // buildFromConfig never exceeds 0x3F.
        TlvCodec.appendTlv(encoder, PAD_T, new byte[]{(byte) schemeMask});
        TlvCodec.appendTlv(encoder, PAD_U, new byte[0]);

        return encoder.toByteArray();
    }
}
