package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * Interface only. The meaning of each int result, and of param1 to param3, is left to the
 * implementing class.
 */
public interface ApduChannel {
    byte[] getAtr();

    byte[] getResponse();

    int sendCommand(short cmd, byte[] data, int length);

    int sendCommand(short cmd, byte[] data);

    int getStatusWord();

    int sendCommandNoResponse(short cmd, byte[] data);

    int selectFile(int fileId);

    byte[] readBinary(short cmd, int param1, int param2, int param3, int length);

    int writeBinary(short cmd, int param1, int param2, int param3, byte[] data);

    int eraseBinary(short cmd, int param1, int param2, int param3);

    int updateBinary(short cmd, int param1, int param2, int param3);

    int readRecord(short cmd, int record);

    int selectRecord(short cmd, int record);

    int selectApplication(short aid);

    int authenticateMutual(byte[] challenge, byte[] key, char mode, byte[] challenge2, byte[] input, byte[] output);

    int getLastStatus();
}
