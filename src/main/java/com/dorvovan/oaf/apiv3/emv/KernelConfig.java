package com.dorvovan.oaf.apiv3.emv;

@Deprecated
public class KernelConfig {

    private KeyAlgorithm cryptoAlgorithm;
    private TransactionMode transactionMode;
    private String terminalId;
    private String amount;
    private String otherAmount;
    private String traceNumber;
    private String batchNumber;
    private byte[] extraData;
    private String merchantId;
    private String terminalSerial;
    private byte txType;
    private boolean cdcvmAllowed;
    private CardSource cardSource;
    private boolean forcedOnline;
    private boolean cdaEnabled;
    private boolean onlineAllowed = true;
    private LegacyCardBrand[] cardSchemes;
    private boolean ecashEnabled = true;
    
    public boolean tipAllowed = true;
    public boolean refundAllowed;
    public boolean cdcvmRequired;
    public String merchantName;
    public String merchantAddress;
    private boolean manualMode = false;
    private String reference;
    private boolean splitPayment = false;
    Listener callback;

    public boolean getCdaEnabled() {
        return cdaEnabled;
    }

    public void setCdaEnabled(boolean cdaEnabled) {
        this.cdaEnabled = cdaEnabled;
    }

    public KeyAlgorithm getCryptoAlgorithm() {
        return cryptoAlgorithm;
    }

    public void setCryptoAlgorithm(KeyAlgorithm cryptoAlgorithm) {
        this.cryptoAlgorithm = cryptoAlgorithm;
    }

    public TransactionMode getTransactionMode() {
        return transactionMode;
    }

    public void setTransactionMode(TransactionMode transactionMode) {
        this.transactionMode = transactionMode;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    public String getTraceNumber() {
        return traceNumber;
    }

    public void setTraceNumber(String traceNumber) {
        this.traceNumber = traceNumber;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public byte[] getExtraData() {
        return extraData;
    }

    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getTerminalSerial() {
        return terminalSerial;
    }

    public void setTerminalSerial(String terminalSerial) {
        this.terminalSerial = terminalSerial;
    }

    public byte getTxType() {
        return txType;
    }

    public void setTxType(byte txType) {
        this.txType = txType;
    }

    public boolean getCdcvmAllowed() {
        return cdcvmAllowed;
    }

    public void setCdcvmAllowed(boolean cdcvmAllowed) {
        this.cdcvmAllowed = cdcvmAllowed;
    }

    public CardSource getCardSource() {
        return cardSource;
    }

    public void setCardSource(CardSource cardSource) {
        this.cardSource = cardSource;
    }

    public boolean getForcedOnline() {
        return forcedOnline;
    }

    public void setForcedOnline(boolean forcedOnline) {
        this.forcedOnline = forcedOnline;
    }

    public boolean getOnlineAllowed() {
        return onlineAllowed;
    }

    public void setOnlineAllowed(boolean onlineAllowed) {
        this.onlineAllowed = onlineAllowed;
    }

    public void setCardSchemes(LegacyCardBrand... schemes) {
        cardSchemes = schemes;
    }

    public LegacyCardBrand[] getCardSchemes() {
        return cardSchemes;
    }

    public boolean getEcashEnabled() {
        return ecashEnabled;
    }

    public void setEcashEnabled(boolean ecashEnabled) {
        this.ecashEnabled = ecashEnabled;
    }

    /**
     * Obtiene el indicador de propina permitida.
     * @return true si la propina esta permitida
     */
    public boolean getTipAllowed() {
        return tipAllowed;
    }

    /**
     * Establece el indicador de propina permitida.
     * @param value true para permitir propina
     */
    public void setTipAllowed(boolean value) {
        tipAllowed = value;
    }

    /**
     * Obtiene el indicador de reembolso permitido.
     * @return true si el reembolso esta permitido
     */
    public boolean getRefundAllowed() {
        return refundAllowed;
    }

    /**
     * Establece el indicador de reembolso permitido.
     * @param value true para permitir reembolso
     */
    public void setRefundAllowed(boolean value) {
        refundAllowed = value;
    }

    /**
     * Obtiene el indicador de CDCVM requerido.
     * @return true si CDCVM es requerido
     */
    public boolean getCdcvmRequired() {
        return cdcvmRequired;
    }

    /**
     * Establece el indicador de CDCVM requerido.
     * @param value true para requerir CDCVM
     */
    public void setCdcvmRequired(boolean value) {
        cdcvmRequired = value;
    }

    /**
     * Obtiene el nombre del comercio.
     * @return el nombre del comercio
     */
    public String getMerchantName() {
        return merchantName;
    }

    /**
     * Establece el nombre del comercio.
     * @param value el nombre del comercio
     */
    public void setMerchantName(String value) {
        merchantName = value;
    }

    /**
     * Obtiene la direccion del comercio.
     * @return la direccion del comercio
     */
    public String getMerchantAddress() {
        return merchantAddress;
    }

    /**
     * Establece la direccion del comercio.
     * @param value la direccion del comercio
     */
    public void setMerchantAddress(String value) {
        merchantAddress = value;
    }

    /**
     * Obtiene el indicador de modo manual.
     * @return true si el modo manual esta habilitado
     */
    public boolean getManualMode() {
        return manualMode;
    }

    /**
     * Establece el indicador de modo manual.
     * @param value true para habilitar modo manual
     */
    public void setManualMode(boolean value) {
        manualMode = value;
    }

    /**
     * Obtiene la referencia de la transaccion.
     * @return la referencia de la transaccion
     */
    public String getReference() {
        return reference;
    }

    /**
     * Establece la referencia de la transaccion.
     * @param value la referencia de la transaccion
     */
    public void setReference(String value) {
        reference = value;
    }

    /**
     * Obtiene el indicador de pago dividido.
     * @return true si el pago dividido esta habilitado
     */
    public boolean getSplitPayment() {
        return splitPayment;
    }

    /**
     * Establece el indicador de pago dividido.
     * @param value true para habilitar pago dividido
     */
    public void setSplitPayment(boolean value) {
        splitPayment = value;
    }

    /**
     * Obtiene el callback para eventos del kernel.
     * @return la interfaz de callback
     */
    public Listener getCallback() {
        return callback;
    }

    /**
     * Establece el callback para eventos del kernel.
     * @param value la interfaz de callback
     */
    public void setCallback(Listener value) {
        callback = value;
    }

}
