package com.torrovik.cardterminal.hal.k10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pos.sdk.led.LedColor;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class K10DevicesTest {

    @Test
    public void initConnectsToTheDeviceService() {
        AbstractTerminal terminal = K10Bench.terminal();
        System.out.println("K10 init: model " + terminal.getModel() + ", SN " + terminal.getSN()
                + ", firmware " + terminal.getFirmware());
        assertTrue(terminal.isInitialized());
        assertEquals("K10", terminal.getModel());
        assertEquals(K10Bench.SERIAL_NUMBER, terminal.getSN());
        assertEquals(K10Bench.FIRMWARE, terminal.getFirmware());
    }

    @Test
    public void printFeedsTheReceiptLines() throws Exception {
        AbstractTerminal terminal = K10Bench.terminal();
        K10Bench.SERVICE.getPrinter().setPaperLoaded(true);
        int before = K10Bench.SERVICE.getPrinter().getPaper().size();

        terminal.getPrinter().print(RuntimeEnvironment.getApplication(), "SALE\r\n!TOTAL 125.00\r\nTHANK YOU\r\n");

        List<String> paper = K10Bench.SERVICE.getPrinter().getPaper();
        List<String> printed = paper.subList(before, paper.size());
        System.out.println("K10 print: " + printed);
        assertEquals(Arrays.asList("SALE", "TOTAL 125.00", "THANK YOU"), trimmed(printed));
        assertFalse(terminal.getPrinter().isPaperMissing());
    }

    @Test
    public void printWithoutPaperRaisesPaperOut() {
        AbstractTerminal terminal = K10Bench.terminal();
        K10Bench.SERVICE.getPrinter().setPaperLoaded(false);
        try {
            assertTrue(terminal.getPrinter().isPaperMissing());
            terminal.getPrinter().print(RuntimeEnvironment.getApplication(), "SALE\r\n");
            fail("the printer has no paper");
        } catch (PrintException e) {
            assertEquals(PrinterErrors.ERROR_PRN_PAPEROUT, e.getErrorCode());
        } finally {
            K10Bench.SERVICE.getPrinter().setPaperLoaded(true);
        }
    }

    @Test
    public void beepAndLedReachTheDevices() {
        AbstractTerminal terminal = K10Bench.terminal();
        int beeps = K10Bench.SERVICE.getBeep().getSounded().size();
        terminal.getBuzzer().beepSuccess();
        terminal.getBuzzer().beepError();
        terminal.getLED().controlLED(BaseLED.LED_TYPE.LED_CTLS_1, BaseLED.LED_COLOR.LED_GREEN);
        terminal.getLED().controlLED(BaseLED.LED_TYPE.LED_CTLS_4, BaseLED.LED_COLOR.LED_GREEN);
        terminal.getLED().controlLED(BaseLED.LED_TYPE.LED_CTLS_4, BaseLED.LED_COLOR.LED_OFF);

        List<Integer> sounded = K10Bench.SERVICE.getBeep().getSounded();
        System.out.println("K10 beep/LED: beeps " + sounded.subList(beeps, sounded.size()) + ", blue "
                + K10Bench.SERVICE.getLed().isLit(LedColor.BLUE) + ", red " + K10Bench.SERVICE.getLed().isLit(LedColor.RED));
        assertEquals(Arrays.asList(0, 1), sounded.subList(beeps, sounded.size()));
        assertTrue(K10Bench.SERVICE.getLed().isLit(LedColor.BLUE));
        assertFalse(K10Bench.SERVICE.getLed().isLit(LedColor.RED));
    }

    private static List<String> trimmed(List<String> lines) {
        String[] out = new String[lines.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = lines.get(i).trim();
        }
        return Arrays.asList(out);
    }
}
