package com.torrovik.cardterminal.hal;

import com.torrovik.common.APDUCommand;

/**
 * Wrapper class for holding and managing a {@link APDUCommand} object.
 * Provides getter and setter methods for APDU command fields such as class, instruction,
 * parameters, data, response, execution time, and status words.
 */
public class ApduCommandHolder {

    /**
     * Every accessor reads or writes this one object; the holder keeps no copies of its fields.
     */
    private APDUCommand command;

    /**
     * Constructs a new ApduCommandHolder with a default APDUCommand instance.
     */
    public ApduCommandHolder() {
        // Each holder starts with its own new command, so holders never share state.
        this.command = new APDUCommand();
    }

    /**
     * Sets the first parameter byte (P1) of the command.
     *
     * @param p1 the P1 byte
     */
    public void setP1(byte p1) {
        this.command.setP1(p1);
    }

    /**
     * Sets the second parameter byte (P2) of the command.
     *
     * @param p2 the P2 byte
     */
    public void setP2(byte p2) {
        this.command.setP2(p2);
    }

    /**
     * Sets the length of data to be sent (Lc).
     *
     * @param lc the length of input data
     */
    public void setLc(int lc) {
        // Lc and Le are ints while the header fields are bytes. Values go to the command with no
        // range check here.
        this.command.setLc(lc);
    }

    /**
     * Sets the expected length of data to be returned (Le).
     *
     * @param le the expected length
     */
    public void setLe(int le) {
        this.command.setLe(le);
    }

    /**
     * Sets the instruction byte (INS).
     *
     * @param ins the instruction byte
     */
    public void setIns(byte ins) {
        this.command.setIns(ins);
    }

    /**
     * Sets the class byte (CLA).
     *
     * @param cla the class byte
     */
    public void setCla(byte cla) {
        this.command.setCla(cla);
    }

    /**
     * Sets the input data for the APDU command.
     *
     * @param dataIn the input data to be sent
     */
    public void setDataIn(byte[] dataIn) {
        // Data and Lc are set separately; nothing in this class keeps Lc equal to the data length.
        this.command.setDataIn(dataIn);
    }

    /**
     * Gets the input data of the APDU command.
     *
     * @return the input data
     */
    public byte[] getDataIn() {
        return this.command.getDataIn();
    }

    /**
     * Gets the output data of the APDU response.
     *
     * @return the output data
     */
    public byte[] getDataOut() {
        return this.command.getDataOut();
    }

    /**
     * Gets the length of the output data.
     *
     * @return the length of output data
     */
    public int getDataOutLen() {
        return this.command.getDataOutLen();
    }

    /**
     * Gets the SWA (status word A) of the APDU response.
     *
     * @return the SWA byte
     */
    public byte getSwa() {
        return this.command.getSwa();
    }

    /**
     * Gets the SWB (status word B) of the APDU response.
     *
     * @return the SWB byte
     */
    public byte getSwb() {
        return this.command.getSwb();
    }

    /**
     * Gets the execution time of the APDU command.
     *
     * @return the execution time
     */
    public long getExecutionTime() {
        return this.command.getExecutionTime();
    }

    /**
     * Sets the execution time for the APDU command.
     *
     * @param executionTime the execution time
     */
    public void setExecutionTime(long executionTime) {
        this.command.setExecutionTime(executionTime);
    }

    /**
     * Sets the output data for the APDU response.
     *
     * @param dataOut the output data
     */
    public void setDataOut(byte[] dataOut) {
        this.command.setDataOut(dataOut);
    }

    /**
     * Sets the SWA (status word A) of the APDU response.
     *
     * @param swa the SWA byte
     */
    public void setSwa(byte swa) {
        this.command.setSwa(swa);
    }

    /**
     * Sets the SWB (status word B) of the APDU response.
     *
     * @param swb the SWB byte
     */
    public void setSwb(byte swb) {
        this.command.setSwb(swb);
    }

    /**
     * Sets the length of the output data.
     *
     * @param dataOutLen the length of output data
     */
    public void setDataOutLen(int dataOutLen) {
        this.command.setDataOutLen(dataOutLen);
    }

    /**
     * Returns the underlying {@link APDUCommand} object.
     *
     * @return the APDU command
     */
    public APDUCommand getCommand() {
        // Returns the live command, not a copy. CardReaderFacade.exchangeApdu hands this same
        // object to the reader, so response fields are read back through this holder.
        return this.command;
    }
}
