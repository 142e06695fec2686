package com.torrovik.cardterminal.hal.i9100;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.device.MaxqManager;
import android.device.SEManager;

import com.android.device.standin.IcbcUart;
import com.selderix.sdk.print.PrinterProviderImpl;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IcbcUart.class)
public class I9100DevicesTest {

    @Test
    public void initGivesTheTerminalsParts() {
        AbstractTerminal terminal = I9100Bench.terminal();
        System.out.println("i9100 init: model " + terminal.getModel() + ", firmware " + terminal.getFirmware());
        assertEquals("i9100", terminal.getModel());
        assertEquals("20", terminal.getFirmware());
        assertTrue(terminal.getLED().hasLED());
    }

    @Test
    public void receiptIsPrinted() throws Exception {
        AbstractTerminal terminal = I9100Bench.terminal();
        int before = PrinterProviderImpl.printed().size();
        terminal.getPrinter().print(RuntimeEnvironment.getApplication(), "!SALE\r\nTOTAL 125.00");
        List<String> printed = PrinterProviderImpl.printed();
        System.out.println("i9100 print: " + printed.subList(before, printed.size()));
        assertEquals(List.of("**SALE**", "TOTAL 125.00"), printed.subList(before, printed.size()));
        assertFalse(terminal.getPrinter().isPaperMissing());
    }

    @Test
    public void printWithoutPaperReportsPaperOut() {
        AbstractTerminal terminal = I9100Bench.terminal();
        PrinterProviderImpl.loadPaper(false);
        try {
            assertTrue(terminal.getPrinter().isPaperMissing());
            terminal.getPrinter().print(RuntimeEnvironment.getApplication(), "TOTAL 125.00");
            fail("no paper");
        } catch (PrintException e) {
            assertEquals(PrinterErrors.ERROR_PRN_PAPEROUT, e.getErrorCode());
        } finally {
            PrinterProviderImpl.loadPaper(true);
        }
    }

    @Test
    public void beepAndLedReachTheDevice() {
        AbstractTerminal terminal = I9100Bench.terminal();
        int before = SEManager.beeps().size();
        terminal.getBuzzer().beepError();
        terminal.getLED().controlLED(BaseLED.LED_TYPE.LED_CTLS_2, BaseLED.LED_COLOR.LED_GREEN);
        boolean green = MaxqManager.isLit(2);
        terminal.getLED().controlLED(BaseLED.LED_TYPE.LED_CTLS_2, BaseLED.LED_COLOR.LED_OFF);
        System.out.println("i9100 beep/LED: beeps " + SEManager.beeps().subList(before, SEManager.beeps().size())
                + ", green " + green);
        assertEquals(List.of(50, 50), SEManager.beeps().subList(before, SEManager.beeps().size()));
        assertTrue(green);
        assertFalse(MaxqManager.isLit(2));
    }

    @Test
    public void serialPortWritesToTheFarEndAndReadsItsAnswer() throws Exception {
        IcbcUart.Line cable = IcbcUart.plug("/dev/ttyGS0");
        try {
            BaseSerial serial = I9100Bench.terminal().getSerial();
            serial.initPort(new BaseSerial.Port(BaseSerial.PortType.USB, "", 0));
            serial.initOpen(BaseSerial.BaudRate.BAUD_RATE_115200, BaseSerial.DataBits.DATA_BITS_8,
                    BaseSerial.Parity.NO, BaseSerial.StopBits.STOP_BITS_1);
            serial.write("PING".getBytes());
            assertArrayEquals("PING".getBytes(), cable.received());
            cable.send("PONG".getBytes());
            byte[] answer = serial.read(3000, 4);
            System.out.println("i9100 serial: wrote PING, read " + new String(answer));
            assertArrayEquals("PONG".getBytes(), answer);
            serial.close();
        } finally {
            IcbcUart.unplug("/dev/ttyGS0");
        }
    }
}
