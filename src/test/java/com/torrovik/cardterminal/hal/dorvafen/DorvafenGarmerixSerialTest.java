package com.torrovik.cardterminal.hal.dorvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorvafen.ysdk.StandInEngine;
import com.dorvafen.ysdk.StandInSerialPort;
import com.sdk.common.CashboxSettings;
import com.sdk.common.cashbox.transport.TransportManager;
import com.sdk.common.entities.EcrResult;
import com.sdk.pos.Device;
import com.sdk.pos.TerminalFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import app.cashbox.command.PilotOperation;
import app.cashbox.command.TerminalCommand;
import commands.PilotTrxCommandInput;
import garmerix.protocol.BaseGarmeRixRequest;
import garmerix.session.PilotSession;

/**
 * A GARMERIX cashier on the dorvafen terminal's USB serial line: the cash register's transport
 * reads the framed sale from the terminal's serial port (whose reads come back in the port's
 * whole buffer) and writes back the result line and the slip, each after an EOT.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DorvafenGarmerixSerialTest {

    private final TransportManager transport = new TransportManager();

    @After
    public void stop() {
        transport.stopTransport();
    }

    @Test
    public void saleFramedOnTheSerialLineIsAnsweredWithItsResultAndSlip() throws Exception {
        DorvafenTerminalJobsTest.router(RuntimeEnvironment.getApplication());
        StandInEngine device = DorvafenFixture.offerService();
        TerminalFactory.getInstance().initTerminal(Device.DORVAFEN);
        assertNull(DorvafenTerminalJobsTest.init(RuntimeEnvironment.getApplication()));

        CashboxSettings settings = new CashboxSettings();
        CashboxSettings.ECRSettings ecr = new CashboxSettings.ECRSettings();
        ecr.setCashRegisterProtocol(CashboxSettings.ECRSettings.CashRegisterProtocol.GARMERIX);
        ecr.setCommunicationType(CashboxSettings.ECRSettings.CommunicationType.USB);
        settings.setEcrSettings(ecr);
        CashboxSettings.ComUsbSettings serial = new CashboxSettings.ComUsbSettings();
        serial.setBaudrate("2580");
        serial.setNumberOfBits(8);
        serial.setParity(CashboxSettings.ComUsbSettings.Parity.NONE);
        serial.setStopBits(CashboxSettings.ComUsbSettings.StopBits._1);
        settings.setComUsbSettings(serial);
        PilotSession session = new PilotSession();
        session.setListener(command -> {
            EcrResult result = new EcrResult();
            result.setSuccess(true);
            result.setApprovalCode("A1B2C3");
            result.setRrn("612345678901");
            result.setExtDeviceDateTime("20261216103000");
            result.setReceipt("SALE 125.50");
            return result;
        });
        assertTrue(transport.updateSettings(settings, RuntimeEnvironment.getApplication()));
        transport.setHandler(session.getHandler());

        StandInSerialPort line = device.serialPort("/dev/ttyUSB0");
        for (int i = 0; i < 100 && line.getBaudRate() == 0; i++) {
            Thread.sleep(20);
        }
        String sale = new BaseGarmeRixRequest().encodeMessages(Collections.singletonList(new PilotTrxCommandInput(
                12550, 0, 0, PilotOperation.PIL_OT_PURCH, "", 0, "", 0, new byte[0]).serialize()),
                "00000001", TerminalCommand.CMD_PILOT_TRX).get(0);
        line.sendFromPeer(sale.getBytes(StandardCharsets.US_ASCII));

        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 250 && answer.toString().split("\u0004", -1).length < 5; i++) {
            Thread.sleep(20);
            answer.append(new String(line.takeWritten(), StandardCharsets.US_ASCII));
        }
        // the result line, then the slip: open, one write, close; each after an EOT
        String[] frames = answer.toString().split("\u0004", -1);
        assertEquals(answer.toString(), 5, frames.length);
        for (int i = 1; i < frames.length; i++) {
            assertTrue(frames[i], frames[i].startsWith("\u0002#") && frames[i].endsWith("\u0003"));
        }
    }
}
