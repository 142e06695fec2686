/*
 * Declares the Room data access contract for log_save_data, a table in which each row stores one
 * named field (field_name, field_value) of a transaction identified by trx_id, so one transaction
 * spans several rows. Inserts replace on conflict, and lookups filter by field name, transaction
 * id or value. Two aggregate queries join each transaction's 'currency' row with its 'amount' row
 * to build per-currency totals.
 */
package com.sdk.common.utils.database.room.logtrx;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.sdk.common.entities.CurrencyTotals;

import java.util.List;

import app.cardterminal.data.LogSaveData;

@Dao
public interface LogSaveDataDao {
    String TR_ID_FIELD = "TR_ID";
    /**
     * AMOUNT_FIELD and CURRENCY_FIELD equal the literals that the two aggregate queries match on
     * field_name. The queries write those strings out instead of using these constants, so
     * renaming a field means editing both places.
     */
    String AMOUNT_FIELD = "amount";
    String CURRENCY_FIELD = "currency";
    String BATCH_ID_FIELD = "BATCH_ID";
    String LK_KCV_FIELD = "LK_KCV";

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LogSaveData logSaveData);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<LogSaveData> logSaveDataList);

    @Query("SELECT * FROM log_save_data")
    List<LogSaveData> getAll();

    /**
     * Returns one row even when several transactions share this field name; with no ORDER BY,
     * SQLite decides which one comes first.
     */
    @Query("SELECT * FROM log_save_data WHERE field_name = :name")
    LogSaveData findByFieldName(String name);

    @Query("SELECT * FROM log_save_data WHERE field_name = :name")
    List<LogSaveData> findAllByFieldName(String name);

    @Query("SELECT lsd1.field_value CURR, sum(lsd2.field_value) AMOUNT, COUNT(*) COUNT FROM (SELECT * FROM  log_save_data lsd WHERE lsd.field_name='currency') lsd1 JOIN(SELECT * FROM  log_save_data lsd WHERE lsd.field_name='amount') lsd2 \n" +
            "ON lsd1.trx_id = lsd2.trx_id \n" +
            "GROUP BY lsd1.field_value")
    List<CurrencyTotals> getCurrencyAmountSummary();

    @Query("SELECT sum(lsd3.COUNT) FROM (SELECT count(*) COUNT from (select * from  log_save_data lsd where lsd.field_name='currency') lsd1 \n" +
            "join \n" +
            " (select * from  log_save_data lsd where lsd.field_name='amount') lsd2 \n" +
            "on lsd1.trx_id = lsd2.trx_id \n" +
            "group by lsd1.field_value) lsd3")
    int countTransactionGroups();

    @Query("SELECT * FROM log_save_data WHERE field_name = :name AND trx_id = :trxId")
    LogSaveData findByFieldNameAndTrxId(String name, String trxId);

    @Query("SELECT * FROM log_save_data WHERE field_name = :name AND field_value = :value")
    LogSaveData findByFieldNameAndValue(String name, String value);

    @Query("SELECT * FROM log_save_data WHERE trx_id = :trxId")
    List<LogSaveData> findAllByTrxId(String trxId);

    @Query("DELETE FROM log_save_data")
    void deleteAll();

    @Query("DELETE FROM log_save_data WHERE field_name = :name AND trx_id = :trxId")
    void deleteByFieldNameAndTrxId(String name, String trxId);
}
