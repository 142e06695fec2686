/*
 * Pulls a card number and a four-byte expiry out of magnetic stripe track bytes delivered in a
 * Bundle. The constructor reads all three tracks and parses track 2 first. It then parses track 3
 * and then track 1, each only while the card number or expiry is still null. Each parser scans for
 * a separator byte and copies sub-ranges; a track that is missing, empty or lacks a separator
 * leaves the fields untouched. Track 3 yields only a card number, so track 1 still runs after it
 * and, when its separator is found, replaces that card number.
 */
package com.pos.sdk.emv;

import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

/**
 * @Desc Card number and expiry parsed from magnetic stripe track data
 */
public class CommonTrackData {

    private static final String TAG = "CommonTrackData";

    private byte[] track1;
    private byte[] track2;
    private byte[] track3;

    private byte[] cardNo;

    /**
     * Four bytes copied right after a separator, or null when no track supplies them.
     */
    private byte[] expiry;

    public CommonTrackData(Bundle bundle) {
        // Bundle.getByteArray returns null for an absent key; each parser treats null like an
        // empty track.
        track1 = bundle.getByteArray("RESULT_MAG_FIRST_TRACK");
        track2 = bundle.getByteArray("RESULT_MAG_SECOND_TRACK");
        track3 = bundle.getByteArray("RESULT_MAG_THIRD_TRACK");

        parseTrack2();
        if (cardNo == null || expiry == null) {
            parseTrack3();
        }

        if (cardNo == null || expiry == null) {
            parseTrack1();
        }
    }

    private void parseTrack2() {
        if (track2 == null || track2.length == 0) {
            Log.e(TAG, "getCardNoFromTrack2: track2 is null");
            return;
        }

        // Zero doubles as "not found", so a separator in the very first byte is treated the same
        // as no separator.
        int seperatorIndex = 0;
        // '=' or 'D' separates the card number from the expiry
        byte separator1 = 0x3d;
        byte separator2 = 0x44;

        for (int i = 0; i < track2.length; ++i) {
            byte b = track2[i];
            if (b == separator1 || b == separator2) {
                seperatorIndex = i;
                break;
            }
        }
        if (seperatorIndex == 0) {
            return;
        }

        this.cardNo = Arrays.copyOfRange(track2, 0, seperatorIndex);
        // The expiry is the four bytes after the separator, copied only when all exist: with '='
        // at index 16, bytes 17..20 are taken and the track must be at least 21 bytes long.
        if (track2.length >= seperatorIndex + 5) {
            expiry = Arrays.copyOfRange(track2, seperatorIndex + 1, seperatorIndex + 5);
        }
    }


    private void parseTrack1() {
        if (track1 == null || track1.length == 0) {
            Log.e(TAG, "setCardInfoFromTrack1: track1 is null");
            return;
        }

        int seperatorIndex = 0;
        // '^' separates the fields of track 1
        byte separator1 = 0x5e;

        for (int i = 0; i < track1.length; ++i) {
            byte b = track1[i];
            if (b == separator1) {
                seperatorIndex = i;
                break;
            }
        }
        if (seperatorIndex == 0) {
            return;
        }

        // Starts at index 1, so the first byte before the card number is dropped: for "B4111^..."
        // the card number is "4111".
        this.cardNo = Arrays.copyOfRange(track1, 1, seperatorIndex);

        int expStartIndex = 0;
        // The expiry follows a second '^' that closes the next field, so the search starts just
        // past the first one.
        for (int i = seperatorIndex + 1; i < track1.length; ++i) {
            byte b = track1[i];
            if (b == separator1) {
                expStartIndex = i;
                break;
            }
        }
        if (expStartIndex == 0) {
            return;
        }

        // Same four-byte rule as track 2: a second '^' at index 30 needs at least 35 bytes to copy
        // bytes 31..34.
        if (track1.length >= expStartIndex + 5) {
            expiry = Arrays.copyOfRange(track1, expStartIndex + 1, expStartIndex + 5);
        }
    }

    private void parseTrack3() {
        if (track3 == null || track3.length == 0) {
            Log.e(TAG, "setCardInfoFromTrack3: track3 is null");
            return;
        }

        int seperatorIndex = 0;
        // Only '=' is accepted here, not 'D' as in track 2.
        byte separator1 = 0x3d;

        for (int i = 0; i < track3.length; ++i) {
            byte b = track3[i];
            if (b == separator1) {
                seperatorIndex = i;
                break;
            }
        }
        if (seperatorIndex == 0) {
            return;
        }

        // The first two bytes are skipped, and no expiry is read from this track.
        this.cardNo = Arrays.copyOfRange(track3, 2, seperatorIndex);
    }

    public byte[] getTrack1() {
        return track1;
    }

    public byte[] getTrack2() {
        return track2;
    }

    public byte[] getTrack3() {
        return track3;
    }

    public byte[] getCardNo() {
        return cardNo;
    }

    public byte[] getExpiry() {
        return expiry;
    }
}
