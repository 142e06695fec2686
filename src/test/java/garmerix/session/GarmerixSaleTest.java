package garmerix.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.cardterminal.data.TransactionType;
import app.cashbox.command.PilotOperation;
import app.cashbox.command.TerminalCommand;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.messages.aria.commands.EcrCommand;
import commands.PilotTrxCommandInput;
import garmerix.protocol.BaseGarmeRixRequest;
import garmerix.protocol.PilotMessageKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cashier frames a PILOT_TRX purchase STX # base64 ETX; the session runs it as an ECR sale and
 * answers with the result line and the slip, each framed the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class GarmerixSaleTest {

    @Test
    public void saleRequestFramedStxEtxIsAnsweredWithItsResultAndSlip() {
        PilotTrxCommandInput sale = new PilotTrxCommandInput(12550, 0, 0, PilotOperation.PIL_OT_PURCH,
                "", 0, "", 0, new byte[0]);
        String frame = new BaseGarmeRixRequest().encodeMessages(
                Collections.singletonList(sale.serialize()), "00000001", TerminalCommand.CMD_PILOT_TRX).get(0);

        List<EcrCommand> executed = new ArrayList<>();
        PilotSession session = new PilotSession();
        session.setListener(command -> {
            executed.add(command);
            EcrResult result = new EcrResult();
            result.setSuccess(true);
            result.setApprovalCode("A1B2C3");
            result.setRrn("612345678901");
            result.setExtDeviceDateTime("20261216103000");
            result.setReceipt("SALE 125.50");
            return result;
        });

        @SuppressWarnings("unchecked")
        List<String> answer = (List<String>) session.getHandler().process(frame);

        assertEquals(1, executed.size());
        assertEquals(Long.valueOf(12550), executed.get(0).getAmount());
        assertEquals(Integer.valueOf(643), executed.get(0).getCurrency());
        assertEquals(TransactionType.SALE.getCode(), executed.get(0).getOperation());

        // The result line, then the slip: open, one write, close.
        assertEquals(4, answer.size());
        for (String part : answer) {
            assertTrue(part.startsWith("\u0002#") && part.endsWith("\u0003"));
        }
        BaseGarmeRixRequest result = PilotMessageKt.decodeRequest(answer.get(0));
        assertEquals(TerminalCommand.CMD_EMPTY, result.getCommandCode());
        assertEquals("00000080", result.getOrderNumber());
        // "0000" approved, then the approval code and the RRN as space-padded ASCII hex.
        assertTrue(result.getMessage().startsWith("0000" + "41314232433320"
                + "36313233343536373839303120"));
    }
}
