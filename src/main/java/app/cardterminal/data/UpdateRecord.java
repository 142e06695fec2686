/*
 * Carries a last-update time and a type for Gson. The time is kept as a decimal string under
 * LAST_UPDATE, while the constructor and accessors take and return a Long, and null passes through
 * in both directions.
 */
package app.cardterminal.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateRecord {
    @SerializedName("LAST_UPDATE")
    @Expose
    private String lastUpdate;

    @SerializedName("TYPE")
    @Expose
    private String type;

    public UpdateRecord(Long lastUpdate, String type) {
        this.lastUpdate = lastUpdate != null ? String.valueOf(lastUpdate) : null;
        this.type = type;
    }

    /**
     * Parses the stored string back; a non-numeric LAST_UPDATE read from JSON makes Long.parseLong
     * throw NumberFormatException.
     */
    public Long getLastUpdate() {
        if (lastUpdate != null)
            return Long.parseLong(lastUpdate);
        else
            return null;
    }

    public String getType() {
        return type;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate != null ? String.valueOf(lastUpdate) : null;
    }

    public void setType(String type) {
        this.type = type;
    }
}
