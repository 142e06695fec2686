package com.sdk.common.utils.database.room.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import com.sdk.common.entities.CurrencyTotals;
import com.sdk.common.messages.aria.details.BaseFlowCommandDetails;
import com.sdk.common.messages.aria.details.ExecFlowCommandDetails;
import com.sdk.common.utils.database.room.bankparameters.ConnectionParametersDao;
import com.sdk.common.utils.database.room.bankparameters.entities.ConnectionParameters;
import com.sdk.common.utils.database.room.flow.FlowDao;
import com.sdk.common.utils.database.room.logtrx.LogSaveDataDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.cardterminal.data.LogSaveData;
import device.protocol.FlowEntity;

/**
 * The terminal's database as the processors use it: transaction log rows, stored flows and the
 * connection parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalStorageTest {
    private ObjectDatabase db;

    @Before
    public void open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ObjectDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void transactionLogKeepsOneRowPerFieldAndSumsPerCurrency() {
        LogSaveDataDao dao = db.logTrxDao();
        for (String[] trx : new String[][]{{"T1", "100"}, {"T2", "250"}}) {
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("TR_ID", trx[0]);
            fields.put("amount", trx[1]);
            fields.put("currency", "980");
            fields.put("RRN", "%RRN%");
            dao.insertAll(LogSaveData.fromMap(fields));
        }

        assertEquals("250", dao.findByFieldNameAndTrxId("amount", "T2").getFieldValue());
        // an unresolved %VAR% value is not logged
        assertNull(dao.findByFieldNameAndTrxId("RRN", "T1"));
        List<CurrencyTotals> totals = dao.getCurrencyAmountSummary();
        assertEquals(1, totals.size());
        assertEquals(2, dao.countTransactionGroups());

        dao.deleteByFieldNameAndTrxId("amount", "T1");
        assertEquals(1, dao.countTransactionGroups());
    }

    @Test
    public void savedFlowBecomesTheOnlyMainAndReadsBackWithItsDetails() {
        FlowDao dao = db.flowDao();
        dao.saveFlow(FlowEntity.mapToEntity(flow("F1", "H1"), true));
        dao.saveFlow(FlowEntity.mapToEntity(flow("F2", "H2"), true));
        dao.updateCommandId("C7", "F2");

        FlowEntity main = dao.findMainFlow();
        assertEquals("F2", main.getFlowId());
        assertEquals("C7", main.getCommandId());
        BaseFlowCommandDetails details = BaseFlowCommandDetails.fromDb(main);
        assertEquals("H2", details.getFlowHash());
        assertEquals("C7", details.getCommandId());
        assertFalse(dao.findFlowById("F1").isMain());

        dao.deleteMainFlow();
        assertNull(dao.findMainFlow());
        assertEquals(1, dao.getAllFlows().size());
    }

    @Test
    public void connectionParametersKeepOneMainConnection() {
        ConnectionParametersDao dao = db.connectionParametersDao();
        ConnectionParameters first = new ConnectionParameters("Aria 1", "IP", "https", "127.0.0.1", "8443");
        first.setTimestamp(1);
        ConnectionParameters second = new ConnectionParameters("Aria 2", "DNS", "http", "localhost", "8080");
        second.setTimestamp(2);

        dao.add(first);
        dao.add(second);
        assertEquals(first.getId(), dao.getMainConnectionId());
        assertEquals("127.0.0.1", dao.getMainConnection().getAddress());

        dao.removeConnection(first.getId(), true);
        ConnectionParameters main = dao.getMainConnection();
        assertEquals(second.getId(), main.getId());
        assertTrue(main.isMainConnection());
        assertEquals(second.getProtocol(), main.getProtocol());
    }

    private static ExecFlowCommandDetails flow(String id, String hash) {
        ExecFlowCommandDetails details = new ExecFlowCommandDetails();
        details.setFlowId(id);
        details.setFlowHash(hash);
        return details;
    }
}
