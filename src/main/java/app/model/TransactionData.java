/*
 * Holds an enabled flag, a list of names and a list of CryptoBlock items, which start as false,
 * null and null.
 */
package app.model;

import java.util.List;

/**
 * 交易参数数据
 */
public class TransactionData {
    private boolean enabled;
    private List<String> names;
    /**
     * 密钥块
     */
    private List<CryptoBlock> items;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<String> getNames() {
        return names;
    }

    /**
     * Lists are stored by reference, so later edits to the caller's list show up here.
     */
    public void setNames(List<String> names) {
        this.names = names;
    }

    public List<CryptoBlock> getItems() {
        return items;
    }

    public void setItems(List<CryptoBlock> items) {
        this.items = items;
    }
}
