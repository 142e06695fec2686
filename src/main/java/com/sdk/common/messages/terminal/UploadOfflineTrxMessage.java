/*
 * Reads offline transactions from the local log table and packs them into an upload message. Each
 * transaction is a map from field name to field value. fetchTransactions starts from an index
 * given as a decimal string and returns at most eight transactions per call, so a caller can page
 * through the log by moving the index forward. The from field is written by Gson as FROM next to
 * TRANSACTIONS, but fetchTransactions leaves it null.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.services.DatabaseService;
import com.sdk.common.utils.database.room.logtrx.LogSaveDataDao;

import app.cardterminal.data.LogSaveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadOfflineTrxMessage extends TerminalMessage {

    @Expose
    @SerializedName("TRANSACTIONS")
    private List<Map<String, String>> transactions;

    @Expose
    @SerializedName("FROM")
    private String from;

    public UploadOfflineTrxMessage(UploadOfflineTrxMessage previous) {
        super(previous);
        if (previous == null) {
            return;
        }

        this.transactions = previous.transactions;
        this.from = previous.from;
    }

    /**
     * Walks the TR_ID rows in the order the DAO returns them. For each row it loads every row with
     * that transaction id and adds one map to the result. A null from starts at index 0. A
     * non-numeric from makes Integer.parseInt throw NumberFormatException, and a negative one
     * makes the list lookup throw.
     */
    public static UploadOfflineTrxMessage fetchTransactions(String from) {
        UploadOfflineTrxMessage message = new UploadOfflineTrxMessage();
        LogSaveDataDao dao = DatabaseService.getInstance().getService().logTrxDao();
        // One TR_ID row per transaction serves as the index that paging counts over.
        List<LogSaveData> trIdList = dao.findAllByFieldName("TR_ID");
        List<Map<String, String>> transactionList = new ArrayList<>();
        // The batch size is fixed at eight. For example, with 20 TR_ID rows and from "16", the
        // loop reads indexes 16 to 19 and returns four maps. With from null, it reads indexes 0 to
        // 7.
        final int trxCountInBatch = 8;
        int startingIndex = from == null ? 0 : Integer.parseInt(from);
        // Stops at the end of the list or once eight maps are collected, whichever comes first. A
        // start index at or past the list size gives an empty list, not an error.
        for (int i = startingIndex; i < trIdList.size() && transactionList.size() != trxCountInBatch; i++) {
            List<LogSaveData> transaction = dao.findAllByTrxId(trIdList.get(i).getTrxId());
            transactionList.add(toTransactionMap(transaction));
        }
        message.transactions = transactionList;
        return message;
    }

    /**
     * Turns the rows of one transaction into a map keyed by field name. If two rows share a name,
     * the later row's value replaces the earlier one. An empty row list gives an empty map.
     */
    private static Map<String, String> toTransactionMap(List<LogSaveData> data) {
        Map<String, String> transaction = new HashMap<>();
        for (LogSaveData fieldValue: data) {
            transaction.put(fieldValue.getFieldName(), fieldValue.getFieldValue());
        }
        return transaction;
    }

    public UploadOfflineTrxMessage() { }

    @Override
    public TerminalMessage copy() {
        return new UploadOfflineTrxMessage(this);
    }

    public List<Map<String, String>> getTransactions() {
        return transactions;
    }

    public String getFrom() {
        return from;
    }

    public void setTransactions(final List<Map<String, String>> transactions) {
        this.transactions = transactions;
    }

    public void setFrom(final String from) {
        this.from = from;
    }

    @Override
    public String toString() {
        return "UploadOfflineTrxMessage(transactions=" + this.getTransactions() + ", from=" + this.getFrom() + ")";
    }
}
