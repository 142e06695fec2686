package app.cardterminal.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.sdk.common.utils.database.room.flow.DelimiterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Entity(tableName = "log_save_data")
public class LogSaveData {

    @PrimaryKey(autoGenerate = true)
    @SerializedName("row_id")
    @Expose
    private long rowId;

    @SerializedName("trx_id")
    @Expose
    @ColumnInfo(name = "trx_id")
    private String trxId;

    @SerializedName("field_name")
    @Expose
    @ColumnInfo(name = "field_name")
    private String fieldName;

    @SerializedName("field_value")
    @Expose
    @ColumnInfo(name = "field_value")
    private String fieldValue;

    public LogSaveData() {
    }

    @Ignore
    public LogSaveData(String trxId, String fieldName, String fieldValue) {
        this.trxId = trxId;
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
    }
    @Ignore
    public LogSaveData(LogSaveData original) {
        this.trxId = original.trxId;
        this.fieldName = original.fieldName;
        this.fieldValue = original.fieldValue;
    }

    /**
     * The TR_ID entry, if present, also becomes a row of its own; with no TR_ID every row gets a
     * null trxId. Values that DelimiterUtils.isPercentWrapped accepts are left out, and row order
     * follows the map's iteration order.
     */
    public static List<LogSaveData> fromMap(Map<String, String> fieldValues) {
        List<LogSaveData> result = new ArrayList<LogSaveData>();
        String trxId = fieldValues.get("TR_ID");
        for (Map.Entry<String, String> entry : fieldValues.entrySet()) {
            if (!DelimiterUtils.isPercentWrapped(entry.getValue())) {
                result.add(new LogSaveData(trxId, entry.getKey(), entry.getValue()));
            }
        }
        return result;
    }

    public String getTrxId() {
        return trxId;
    }

    public void setTrxId(String trxId) {
        this.trxId = trxId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }
}
