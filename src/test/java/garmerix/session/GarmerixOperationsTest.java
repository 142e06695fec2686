package garmerix.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.cardterminal.data.TransactionType;
import app.cashbox.command.PilotOperation;
import app.cashbox.command.TerminalCommand;
import app.pilot.trx.GetReadyCommandInput;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.messages.aria.commands.EcrCommand;
import commands.PilotTrxCommandInput;
import garmerix.protocol.BaseGarmeRixRequest;
import garmerix.protocol.PilotMessageKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cashier's other requests, framed STX # base64 ETX like the sale and run through the same
 * session: each pilot transaction goes to the terminal as its ECR operation and is answered with
 * the result line (and the slip where the operation prints one); the other commands are answered
 * without an ECR operation.
 */
@RunWith(RobolectricTestRunner.class)
public class GarmerixOperationsTest {

    /** The terminal's identification line, "BER_V1.1.7LY YN 33/21/00 ..." as ASCII hex. */
    private static final String IDENTIFICATION = "4245525F56312E312E374C5920594E2033332F32312F3030"
            + "2031323A30303A3039203939393939205343353532204C3330393135303238393830393030303930303031"
            + "3630314B4F5A454E205031323D2A3D30303033303830303038303030";

    private final List<EcrCommand> executed = new ArrayList<>();
    private final PilotSession session = new PilotSession();

    @Before
    public void setUp() {
        session.setListener(command -> {
            executed.add(command);
            EcrResult result = new EcrResult();
            result.setSuccess(true);
            result.setApprovalCode("A1B2C3");
            result.setRrn("612345678901");
            result.setExtDeviceDateTime("20261216103000");
            result.setReceipt("SLIP");
            return result;
        });
    }

    @SuppressWarnings("unchecked")
    private List<String> send(String frame) {
        return (List<String>) session.getHandler().process(frame);
    }

    private List<String> send(TerminalCommand command, String payload) {
        return send(new BaseGarmeRixRequest().encodeMessages(
                Collections.singletonList(payload), "00000001", command).get(0));
    }

    private List<String> trx(PilotOperation operation) {
        return send(TerminalCommand.CMD_PILOT_TRX, new PilotTrxCommandInput(12550, 0, 0, operation,
                "", 1, "612345678901", 0, new byte[0]).serialize());
    }

    /** The hex payload of an answer frame, in upper case as the handlers write it. */
    private static String payload(String frame) {
        return PilotMessageKt.decodeRequest(frame).getMessage().toUpperCase();
    }

    /** The operation completed and both amounts, written after the request id (hex 376..383). */
    private static String completed(List<String> answer) {
        return payload(answer.get(0)).substring(384, 406);
    }

    private EcrCommand only() {
        assertEquals(1, executed.size());
        return executed.get(0);
    }

    @Test
    public void refundRunsForTheAmountAgainstTheRrnAndAnswersResultAndSlip() {
        List<String> answer = trx(PilotOperation.PIL_OT_REFUND);

        assertEquals(TransactionType.REFUND.getCode(), only().getOperation());
        assertEquals(Long.valueOf(12550), only().getAmount());
        assertEquals(Integer.valueOf(643), only().getCurrency());
        // The RRN field is 13 bytes, space-padded.
        assertEquals("612345678901 ", only().getRrn());
        assertEquals(4, answer.size());
        assertTrue(payload(answer.get(0)).startsWith("0000" + "41314232433320"));
        assertEquals("03" + "00003106" + "000000003106", completed(answer));
    }

    @Test
    public void cancelVoidsTheRrnAndAnswersResultAndSlip() {
        List<String> answer = trx(PilotOperation.PIL_OT_CANCEL);

        assertEquals(TransactionType.VOID.getCode(), only().getOperation());
        assertEquals(Long.valueOf(12550), only().getAmount());
        assertEquals("612345678901 ", only().getRrn());
        assertEquals(4, answer.size());
        assertTrue(payload(answer.get(0)).startsWith("0000"));
        assertEquals("08" + "00003106" + "000000003106", completed(answer));
    }

    @Test
    public void totalsRunTheReconciliationAndAnswerOnlyTheResultLine() {
        List<String> answer = trx(PilotOperation.PIL_OT_TOTALS);

        assertEquals(TransactionType.RECONCILIATION.getCode(), only().getOperation());
        assertNull(only().getAmount());
        assertEquals(1, answer.size());
        assertTrue(payload(answer.get(0)).startsWith("0000"));
        assertEquals("07" + "00003106" + "000000003106", completed(answer));
    }

    @Test
    public void reportRunsTheReportAndAnswersOnlyTheResultLine() {
        List<String> answer = trx(PilotOperation.PIL_OT_REPORT);

        assertEquals(TransactionType.REPORT.getCode(), only().getOperation());
        assertNull(only().getAmount());
        assertEquals(1, answer.size());
        assertTrue(payload(answer.get(0)).startsWith("0000"));
        assertEquals("09" + "00003106" + "000000003106", completed(answer));
    }

    @Test
    public void tlvRequestBlockRunsItsOperationWithTheTaggedValues() {
        String tlv = "c104" + "06310000"                        // amount, low byte first
                + "c20103"                                      // refund
                + "c30400000000"                                // flags
                + "c40d" + "36313233343536373839303120"         // RRN, 13 bytes
                + "c50401000000";                               // request id
        List<String> answer = send(TerminalCommand.CMD_PILOT_TRX, "fafaffff" + tlv);

        assertEquals(TransactionType.REFUND.getCode(), only().getOperation());
        assertEquals(Long.valueOf(12550), only().getAmount());
        assertEquals("612345678901 ", only().getRrn());
        assertEquals(4, answer.size());
        assertEquals("03" + "00003106" + "000000003106", completed(answer));
    }

    @Test
    public void getReadyIsAnsweredWithTheTerminalIdentification() {
        List<String> answer = send(TerminalCommand.CMD_GETREADY,
                new GetReadyCommandInput(0, 0, false, 0).serialize());

        assertEquals(0, executed.size());
        assertEquals(1, answer.size());
        assertTrue(payload(answer.get(0)).startsWith(IDENTIFICATION));
    }

    @Test
    public void plainRequestStartingWith50GetsTheFlaggedIdentificationFrame() {
        List<String> answer = send("500000" + new GetReadyCommandInput(0, 0, false, 0).serialize());

        assertEquals(0, executed.size());
        assertEquals(1, answer.size());
        assertTrue(answer.get(0).startsWith("\u0002" + "005F00" + IDENTIFICATION));
        assertTrue(answer.get(0).endsWith("\u0003\u0003"));
    }

    private void assertAnsweredWithOneEmptyFrame(TerminalCommand command, String payload) {
        List<String> answer = send(command, payload);

        assertEquals(command.name(), 1, answer.size());
        BaseGarmeRixRequest reply = PilotMessageKt.decodeRequest(answer.get(0));
        assertEquals(command.name(), TerminalCommand.CMD_EMPTY, reply.getCommandCode());
        assertEquals(command.name(), "0000", reply.getDataLength());
    }

    @Test
    public void commandsWithoutAnOperationAreAnsweredWithOneEmptyFrame() {
        assertAnsweredWithOneEmptyFrame(TerminalCommand.CMD_EMPTY, "");
        assertAnsweredWithOneEmptyFrame(TerminalCommand.CMD_SETCONST, "0100");
        assertAnsweredWithOneEmptyFrame(TerminalCommand.CMD_PILOT_STATUS, "00");
        // A slip-open master call: open, printer, reserved, length 1, "0".
        assertAnsweredWithOneEmptyFrame(TerminalCommand.CMD_MASTERCALL, "010300000130");
        assertAnsweredWithOneEmptyFrame(TerminalCommand.CMD_PILOT_TRX, new PilotTrxCommandInput(0, 0, 0,
                PilotOperation.PIL_OT_NONE, "", 0, "", 0, new byte[0]).serialize());

        assertEquals(0, executed.size());
    }
}
