package com.torrovik.cardterminal.hal.n5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obmelio.ddiinterface.DdiTerminal;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class N5DevicesTest {
    private static final int BYTES_PER_LINE = 384 / 8;
    /** A 64x16 logo: the receipt's '$' line carries it as Base64 PNG */
    private static final String LOGO = "$iVBORw0KGgoAAAANSUhEUgAAAEAAAAAQCAAAAACDjCb1AAAAJklEQVR4nGP4DwUMUEAqn2QNg9CAweOSgTNgCDudagYMHpcMmAEAMMT+EKYwxgoAAAAASUVORK5CYII=";

    @Test
    public void initReadsTheDeviceInfo() {
        AbstractTerminal terminal = N5Bench.terminal();
        System.out.println("N5 init: model " + terminal.getModel() + ", SN " + terminal.getSN()
                + ", vendor " + terminal.getVendor());
        assertTrue(terminal.isInitialized());
        assertEquals("N5", terminal.getModel());
        assertEquals("N5A0000001", terminal.getSN());
        assertEquals("dorvovan", terminal.getVendor());
    }

    @Test
    public void printPutsTheReceiptLogoOnPaper() throws Exception {
        AbstractTerminal terminal = N5Bench.terminal();

        terminal.getPrinter().print(RuntimeEnvironment.getApplication(), LOGO + "\r\n");

        int lines = DdiTerminal.printedDots().length / BYTES_PER_LINE;
        System.out.println("N5 print: " + lines + " dot lines, fed " + DdiTerminal.paperFed());
        assertEquals(16, lines);
        assertTrue(DdiTerminal.paperFed() > 0);
    }

    @Test
    public void printWithoutPaperRaisesPaperOut() {
        AbstractTerminal terminal = N5Bench.terminal();
        DdiTerminal.setPaperLoaded(false);
        assertTrue(terminal.getPrinter().isPaperMissing());
        try {
            terminal.getPrinter().print(RuntimeEnvironment.getApplication(), LOGO + "\r\n");
            fail("the printer has no paper");
        } catch (PrintException e) {
            assertEquals(PrinterErrors.ERROR_PRN_PAPEROUT, e.getErrorCode());
        }
        assertEquals(0, DdiTerminal.printedDots().length);
    }

    @Test
    public void beepAndLedReachTheDevice() {
        AbstractTerminal terminal = N5Bench.terminal();

        terminal.getBuzzer().beepSuccess();
        terminal.getBuzzer().beepError();
        terminal.getLED().controlLED(BaseLED.LED_TYPE.LED_CTLS_1, BaseLED.LED_COLOR.LED_GREEN);
        terminal.getLED().controlLED(BaseLED.LED_TYPE.LED_CTLS_4, BaseLED.LED_COLOR.LED_RED);
        terminal.getLED().controlLED(BaseLED.LED_TYPE.LED_CTLS_4, BaseLED.LED_COLOR.LED_OFF);

        System.out.println("N5 beep/LED: beeps " + DdiTerminal.beeps() + ", LEDs " + ledStates());
        assertEquals(Arrays.asList(150, 560), DdiTerminal.beeps());
        assertEquals("[1, 0, 0, 0]", ledStates());
    }

    @Test
    public void serialPortCarriesTheEcrExchange() throws Exception {
        BaseSerial serial = N5Bench.terminal().getSerial();
        serial.initPort(new BaseSerial.Port(BaseSerial.PortType.RS232, "/dev/ttyS", 0));
        serial.initOpen(BaseSerial.BaudRate.BAUD_RATE_115200, BaseSerial.DataBits.DATA_BITS_8,
                BaseSerial.Parity.NO, BaseSerial.StopBits.STOP_BITS_1);

        serial.write("PING".getBytes());
        DdiTerminal.comPeerSends(0, "PONG".getBytes());
        byte[] answer = serial.read(1000, 4);
        System.out.println("N5 serial: sent " + new String(DdiTerminal.comPeerReceived(0)) + ", read " + new String(answer));
        assertArrayEquals("PING".getBytes(), DdiTerminal.comPeerReceived(0));
        assertArrayEquals("PONG".getBytes(), answer);

        try {
            serial.read(100, 4);
            fail("nothing more was sent");
        } catch (SerialTimeoutException expected) {
            // the peer is silent
        }
        serial.close();
    }

    private static String ledStates() {
        int[] states = new int[4];
        for (int i = 0; i < states.length; i++) {
            states[i] = DdiTerminal.ledState(i + 1);
        }
        return Arrays.toString(states);
    }
}
