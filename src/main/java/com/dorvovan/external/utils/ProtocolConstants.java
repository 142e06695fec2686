/*
 * Named byte and int values for a device protocol, grouped into commands, response codes, tags,
 * items, entries and fields, with no behavior of their own. Values above 0x7F carry a (byte) cast
 * because Java bytes are signed, so CMD_READ, for example, is stored as -12. Compare these
 * constants with other bytes, not with an unsigned int such as read() & 0xFF, which would hold 244
 * for the same value. Several names share one value across or within groups, so two such names
 * can't appear as case labels in the same switch.
 */
package com.dorvovan.external.utils;

public class ProtocolConstants{
    /**
     * Each CODE_ value here is at most 0x15, so the sign cast changes nothing for this group.
     */
    public static final byte CODE_01 = (byte)0x01;
    public static final byte CODE_04 = (byte)0x04;
    public static final byte CODE_03 = (byte)0x03;
    public static final byte CODE_10 = (byte)0x10;
    public static final byte CODE_11 = (byte)0x11;
    public static final byte CODE_12 = (byte)0x12;
    public static final byte CODE_13 = (byte)0x13;
    public static final byte CODE_14 = (byte)0x14;
    public static final byte CODE_15 = (byte)0x15;

    /**************************cmd**************************/
    public static final byte CMD_READ = (byte)0xF4;
    public static final byte CMD_WRITE = (byte)0xF3;
    public static final byte CMD_BOOT = (byte)0xE4;
    public static final byte CMD_HAND = (byte)0xE5;
    public static final byte CMD_BC = (byte)0xBC;
    /**
     * Equals RESP_MORE_REQ, so a byte of 0x20 can't tell the two apart by value alone.
     */
    public static final byte CMD_20 = (byte)0x20;
    /**
     * CMD_20 and CMD_2F are the only command bytes at or below 0x7F; the rest become negative once
     * cast.
     */
    public static final byte CMD_2F = (byte)0x2F;
    public static final byte CMD_8C = (byte)0x8C;
    public static final byte CMD_AF = (byte)0xAF;
    public static final byte CMD_BD = (byte)0xBD;
    public static final byte CMD_CC = (byte)0xCC;
    public static final byte CMD_DB = (byte)0xDB;
    public static final byte CMD_DC = (byte)0xDC;
    public static final byte CMD_DD = (byte)0xDD;
    public static final byte CMD_EE = (byte)0xEE;
    public static final byte CMD_F2 = (byte)0xF2;
    public static final byte CMD_F8 = (byte)0xF8;
    public static final byte CMD_F9 = (byte)0xF9;
    public static final byte CMD_FA = (byte)0xFA;
    public static final byte CMD_FB = (byte)0xFB;

    /*********************response code*********************/
    public static final byte RESP_MORE_REQ = 0x20;
    /**
     * Same value as CODE_04, BYTE_04 and NUMBER_4.
     */
    public static final byte RESP_FAILED = 0x04;
    public static final byte RESP_MOREDATA = 0x21;
    /**
     * RESP_41 and RESP_42 share values with RESP_TRK_KEYTIMEOUT and RESP_TRK_NOTENCRY below, so a
     * switch can hold only one name from each pair.
     */
    public static final byte RESP_41 = 0x41;
    public static final byte RESP_42 = 0x42;
    public static final byte RESP_TRK_NOTKEY = 0x40;
    public static final byte RESP_TRK_KEYTIMEOUT = 0x41;
    public static final byte RESP_TRK_NOTENCRY = 0x42;
    public static final byte RESP_PIN_NOTENCRY = 0x43;
    public static final byte RESP_EMV_TRACKCARDS = 0x46;
    /**
     * Same value as TAG_A0, stored as -96.
     */
    public static final byte RESP_MACK_MALFUNCTION = (byte)0xA0;
    public static final byte RESP_MACK_UNKNOWCMD = (byte)0x60;

    /**
     * Every code in this group except CODE_69 lies above 0x7F and is therefore negative as a byte.
     */
    public static final byte CODE_69 = (byte)0x69;
    public static final byte CODE_8A = (byte)0x8A;
    public static final byte CODE_8B = (byte)0x8B;
    public static final byte CODE_E9 = (byte)0xE9;
    public static final byte CODE_90 = (byte)0x90;
    public static final byte CODE_91 = (byte)0x91;
    public static final byte CODE_92 = (byte)0x92;
    public static final byte CODE_93 = (byte)0x93;
    public static final byte CODE_94 = (byte)0x94;
    public static final byte CODE_95 = (byte)0x95;
    public static final byte CODE_96 = (byte)0x96;
    public static final byte CODE_97 = (byte)0x97;
    public static final byte CODE_A5 = (byte)0xA5;
    public static final byte CODE_A6 = (byte)0xA6;
    public static final byte CODE_A7 = (byte)0xA7;

    /**
     * These are ints, not bytes, so a byte compared with them is widened first; the byte 0xA0
     * widens to -96 and never equals VALUE_160.
     */
    public static final int VALUE_103 = 103;
    public static final int VALUE_54 = 54;
    public static final int VALUE_160 = 160;

    public static final byte TYPE_02 = 0x02;
    public static final byte TYPE_03 = 0x03;

    /**
     * TAG_A1 equals ITEM_A1 and TAG_B1 equals ENTRY_B1.
     */
    public static final byte TAG_A0 = (byte)0xA0;
    public static final byte TAG_B0 = (byte)0xB0;
    public static final byte TAG_A1 = (byte)0xA1;
    public static final byte TAG_B1 = (byte)0xB1;
    public static final byte TAG_A2 = (byte)0xA2;
    public static final byte TAG_B2 = (byte)0xB2;
    public static final byte TAG_C2 = (byte)0xC2;
    public static final byte TAG_A3 = (byte)0xA3;
    public static final byte TAG_B3 = (byte)0xB3;
    public static final byte TAG_D0 = (byte)0xD0;
    public static final byte TAG_E0 = (byte)0xE0;

    /**
     * Each *_SET_n constant simply holds n, e.g. SIXTH_SET_15 is 15; FIRST_SET_0 and SECOND_SET_0
     * both hold 0 and differ only by name.
     */
    public static final int FIRST_SET_1 = 1;
    public static final int FIRST_SET_0 = 0;
    public static final int SECOND_SET_0 = 0;
    public static final int SECOND_SET_1 = 1;
    public static final int THIRD_SET_0 = 0;
    public static final int THIRD_SET_1 = 1;
    public static final int THIRD_SET_2 = 2;
    public static final int FOURTH_SET_0 = 0;
    public static final int FOURTH_SET_1 = 1;
    public static final int FOURTH_SET_2 = 2;
    public static final int FIFTH_SET_1 = 1;
    public static final int FIFTH_SET_2 = 2;
    public static final int FIFTH_SET_3 = 3;
    public static final int SIXTH_SET_0 = 0;
    public static final int SIXTH_SET_1 = 1;
    public static final int SIXTH_SET_2 = 2;
    public static final int SIXTH_SET_15 = 0x0F;

    /**
     * Byte copies of small values that match CODE_01, CODE_03 and CODE_04.
     */
    public static final byte BYTE_04 = 0x04;
    public static final byte BYTE_03 = 0x03;
    public static final byte BYTE_01 = 0x01;
    public static final byte BYTE_00 = 0x00;

    /**
     * ITEM_D1 and ITEM_D1_ALIAS are the same 0xD1, and both equal ENTRY_D1; ITEM_D2 equals
     * ENTRY_D2.
     */
    public static final byte ITEM_A1 = (byte)0xA1;
    public static final byte ITEM_D8 = (byte)0xD8;
    public static final byte ITEM_D1 = (byte)0xD1;
    public static final byte ITEM_D1_ALIAS = (byte)0xD1;
    public static final byte ITEM_D2 = (byte)0xD2;
    public static final byte ITEM_E1 = (byte)0xE1;

    /**
     * NUMBER_3 and NUMBER_4 repeat BYTE_03 and BYTE_04.
     */
    public static final byte NUMBER_3 = 0x03;
    public static final byte NUMBER_4 = 0x04;
    public static final byte NUMBER_5 = 0x05;

    public static final byte ENTRY_B1 = (byte)0xB1;
    public static final byte ENTRY_D2 = (byte)0xD2;
    public static final byte ENTRY_F1 = (byte)0xF1;
    public static final byte ENTRY_D1 = (byte)0xD1;
    public static final byte ENTRY_D4 = (byte)0xD4;
    public static final byte ENTRY_D5 = (byte)0xD5;
    public static final byte ENTRY_D6 = (byte)0xD6;
    public static final byte ENTRY_D7 = (byte)0xD7;
    public static final byte ENTRY_DA = (byte)0xDA;

    /**
     * None of the FIELD_ values exceeds 0x7F, so they are written without a cast.
     */
    public static final byte FIELD_1D = 0x1D;
    public static final byte FIELD_01 = 0x01;
    public static final byte FIELD_11 = 0x11;
    public static final byte FIELD_02 = 0x02;
    public static final byte FIELD_08 = 0x08;
}
