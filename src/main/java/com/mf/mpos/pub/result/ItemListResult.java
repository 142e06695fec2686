/*
 * Returns a list of records. Each record is a set of byte arrays for card number, expiry, serial,
 * amount, currency, merchant, terminal, random value and cryptogram. The getters return the stored
 * list and arrays without copying them, so changing what they return changes the result itself.
 */
package com.mf.mpos.pub.result;

import java.util.List;

/**
 * 记录列表结果
 */
public class ItemListResult extends BaseResult {
    /**
     * 记录项
     */
    private List<Record> items;

    /**
     * Returns null until setItems is called, which is a different case from an empty list.
     */
    public List<Record> getItems() {
        return items;
    }

    /**
     * Static nested, so records can be built without an enclosing result; each field stays null
     * until its setter runs.
     */
    public static class Record {
        private byte[] pan;

        private byte[] expiry;

        private byte[] serial;

        private byte[] amount;

        private byte[] currency;

        private byte[] merchant;

        private byte[] terminal;

        private byte[] random;

        private byte[] cryptogram;

        public byte[] getPan() {
            return pan;
        }

        /**
         * Stores the given array itself, so later edits by the caller show through getPan; every
         * other setter here behaves the same way.
         */
        public void setPan(byte[] pan) {
            this.pan = pan;
        }

        public byte[] getExpiry() {
            return expiry;
        }

        public void setExpiry(byte[] expiry) {
            this.expiry = expiry;
        }

        public byte[] getSerial() {
            return serial;
        }

        public void setSerial(byte[] serial) {
            this.serial = serial;
        }

        public byte[] getAmount() {
            return amount;
        }

        public void setAmount(byte[] amount) {
            this.amount = amount;
        }

        public byte[] getCurrency() {
            return currency;
        }

        public void setCurrency(byte[] currency) {
            this.currency = currency;
        }

        public byte[] getMerchant() {
            return merchant;
        }

        public void setMerchant(byte[] merchant) {
            this.merchant = merchant;
        }

        public byte[] getTerminal() {
            return terminal;
        }

        public void setTerminal(byte[] terminal) {
            this.terminal = terminal;
        }

        public byte[] getRandom() {
            return random;
        }

        public void setRandom(byte[] random) {
            this.random = random;
        }

        public byte[] getCryptogram() {
            return cryptogram;
        }

        public void setCryptogram(byte[] cryptogram) {
            this.cryptogram = cryptogram;
        }
    }

    public void setItems(List<Record> items) {
        this.items = items;
    }
}
