/*
 * Builds an offline-log upload message from local storage. loadFromDatabase reads a batch id from
 * the log table, asks the terminal's crypto device for the check value of the LOG key, and
 * collects per-currency totals from the same DAO. The result holds three Gson-exposed fields:
 * BATCH_ID, LK_KCV and TOTALS. Copies made through copy() share the totals list with the source
 * message.
 */
package com.sdk.common.messages.terminal;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.entities.CurrencyTotals;
import com.sdk.common.services.DatabaseService;
import com.sdk.common.utils.database.room.logtrx.LogSaveDataDao;

import app.cardterminal.data.LogSaveData;

import java.util.List;

public class UploadOfflineLogMessage extends TerminalMessage {

    @Expose
    @SerializedName("BATCH_ID")
    private String batchId;

    @Expose
    @SerializedName("LK_KCV")
    private String lkKcv;

    @Expose
    @SerializedName("TOTALS")
    private List<CurrencyTotals> totals;

    public UploadOfflineLogMessage(UploadOfflineLogMessage previous) {
        super(previous);
        if (previous == null) {
            return;
        }

        this.batchId = previous.batchId;
        this.lkKcv = previous.lkKcv;
        // Copies the list reference, not its elements, so adding to or removing from one message's
        // totals changes the other's too.
        this.totals = previous.totals;
    }

    /**
     * Each call creates a new message. The database service singleton must already be set up,
     * because the DAO is fetched from it first.
     */
    public static UploadOfflineLogMessage loadFromDatabase() throws CryptoDeviceException {
        UploadOfflineLogMessage message = new UploadOfflineLogMessage();
        LogSaveDataDao dao = DatabaseService.getInstance().getService().logTrxDao();
        // Becomes null when no log row has the field name BATCH_ID.
        message.batchId = UploadOfflineLogMessage.readDatabaseValue(dao, "BATCH_ID");
        try {
            // Reads the check value of the LOG key through the terminal singleton, its crypto
            // device and its key manager. Any exception along that chain is caught here, not only
            // CryptoDeviceException.
            message.lkKcv = AbstractTerminal
                    .getInstance()
                    .getCryptoDevice()
                    .getKeyManager()
                    .getKeyKcvStr(new KeyParams(KeyType.LOG, null));
        } catch (Exception e) {
            // On any failure a fixed six-character string takes the check value's place, so the
            // message is still produced.
            message.lkKcv = "000000";
        }

        // Stored exactly as the DAO returns it; no copy is made and nothing is checked.
        message.totals = dao.getCurrencyAmountSummary();

        return message;
    }

    /**
     * Looks up one row by field name and returns its value, or null when no row matches.
     */
    private static String readDatabaseValue(LogSaveDataDao dao, String nameKey) {
        LogSaveData data = dao.findByFieldName(nameKey);
        if (data != null) {
            return data.getFieldValue();
        }
        return null;
    }

    public UploadOfflineLogMessage() { }

    @Override
    public TerminalMessage copy() {
        return new UploadOfflineLogMessage(this);
    }

    public String getBatchId() {
        return batchId;
    }

    public String getLkKcv() {
        return lkKcv;
    }

    public List<CurrencyTotals> getTotals() {
        return totals;
    }

    public void setBatchId(final String batchId) {
        this.batchId = batchId;
    }

    public void setLkKcv(final String lkKcv) {
        this.lkKcv = lkKcv;
    }

    public void setTotals(final List<CurrencyTotals> totals) {
        this.totals = totals;
    }

    @Override
    public String toString() {
        return "UploadOfflineLogMessage(batchId=" + this.getBatchId() + ", lkKcv=" + this.getLkKcv() + ", totals=" + this.getTotals() + ")";
    }
}
