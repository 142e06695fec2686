package com.dorvovan.oaf.apiv3.device.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmelio.ddiinterface.DdiTerminal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PrintReceiptTest {
    private static final int BYTES_PER_LINE = 384 / 8;

    @Before
    public void setUp() {
        DdiTerminal.reset();
    }

    @Test
    public void queuedLinesGoToPaperAndThePrinterFeeds() throws Exception {
        Printer printer = new PrinterImpl(RuntimeEnvironment.getApplication());
        assertEquals(0, printer.printText("SALE", 24, Alignment.CENTER, false));
        assertEquals(0, printer.printText("TOTAL 12.50", 24, Alignment.LEFT, false));

        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger result = new AtomicInteger(-99);
        assertEquals(0, printer.startPrint(true, new PrintListener() {
            @Override
            public void onPrintResult(int retCode) {
                result.set(retCode);
                done.countDown();
            }
        }));

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(0, result.get());
        int printed = DdiTerminal.printedDots().length;
        assertTrue("lines printed: " + printed / BYTES_PER_LINE, printed >= 2 * 24 * BYTES_PER_LINE);
        assertEquals(0, printed % BYTES_PER_LINE);
        assertTrue(DdiTerminal.paperFed() > 0);
    }

    @Test
    public void nothingQueuedOrNoTextIsRefused() {
        Printer printer = new PrinterImpl(RuntimeEnvironment.getApplication());
        assertEquals(-1001, printer.startPrint(false, new PrintListener() {
            @Override
            public void onPrintResult(int retCode) {
            }
        }));
        assertEquals(-1006, printer.printText("", 24, Alignment.LEFT, false));
        assertEquals(0, DdiTerminal.printedDots().length);
    }
}
