package com.dorvovan.oaf.apiv3.device.usbserial;

/**
 * USB serial config
 *
 */
public class UsbSerialConfig {

    /**
     * Manufacturer ID
     */
    private int vendorId=1659;

    /**
     * Product ID
     */
    private int productId=0x23A3;

    /**
     * Baud rate
     */
    private int baudRate =115200;

    /**
     * Data bits
     */
    private int dataBits=8;

    /**
     * Parity bits
     */
    private int parity;

    /**
     * Stop bits
     */
    private int stopBits=1;

    /**
     * Defaults are vendor 1659, product 0x23A3, 115200 baud, 8 data bits, parity 0 (PARITY_NONE)
     * and 1 stop bit.
     */
    public UsbSerialConfig() {
    }

    /**
     * @param vendorId  maufacturer id
     * @param productId product id
     * @param baudRate baud rate
     * @param dataBits data bits
     * @param parity   parity
     * @param stopBits stop bits
     */
    public UsbSerialConfig(int vendorId, int productId, int baudRate, int dataBits, int parity, int stopBits) {
        super();
        // No values are checked. A vendorId and productId both 0 make UsbCdcSerialPort.open take
        // the first port it lists.
        this.vendorId = vendorId;
        this.productId = productId;
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.parity = parity;
        this.stopBits = stopBits;
    }

    /**
     * Get manufacturer ID
     */
    public int getVendorId(){
        return vendorId;
    }

    /**
     * Set manufacturer ID
     *
     * @param vendorId Manufacturer ID
     */
    public void setVendorId(int vendorId){
        this.vendorId = vendorId;
    }

    /**
     * Get product ID
     */
    public int getProductId(){
        return productId;
    }

    /**
     * Set product ID
     *
     * @param productId Product ID
     */
    public void setProductId(int productId){
        this.productId = productId;
    }

    /**
     * Get baud rate
     */
    public int getBaudRate(){
        return baudRate;
    }

    /**
     * Set baud rate
     *
     * @param baudRate Baud rate
     */
    public void setBaudRate(int baudRate){
        this.baudRate = baudRate;
    }

    /**
     * Get data bits
     */
    public int getDataBits(){
        return dataBits;
    }

    /**
     * Set data bits
     *
     * @param dataBits Data bits
     */
    public void setDataBits(int dataBits){
        // Passed unchanged to the port's setParameters, so use a DATA_BITS_* value from 5 to 8.
        this.dataBits = dataBits;
    }

    /**
     * Get parity bits
     */
    public int getParity(){
        return parity;
    }

    /**
     * Set parity bits
     *
     * @param parity Parity bits
     */
    public void setParity(int parity){
        // Expects a UsbSerialPort2 PARITY_* code, for example 0 for none or 2 for even.
        this.parity = parity;
    }

    /**
     * Get stop bits
     */
    public int getStopBits(){
        return stopBits;
    }

    /**
     * Set stop bits
     *
     * @param stopBits Stop bits
     */
    public void setStopBits(int stopBits){
        // Expects a UsbSerialPort2 STOP_BITS_* code, so 1.5 stop bits is 3, not 1.
        this.stopBits = stopBits;
    }

}
