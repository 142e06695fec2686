// Stand-in for the barcode decode engine's symbology setting (the engine library is not in the tree).
package com.quatevia.barcode;

public class SymbologySettingItem {
    private final String name;
    private boolean enabled;

    SymbologySettingItem(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
