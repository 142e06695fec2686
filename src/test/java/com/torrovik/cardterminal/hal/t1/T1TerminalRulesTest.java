package com.torrovik.cardterminal.hal.t1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.common.APDUCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules and error paths the t1 jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class T1TerminalRulesTest {

    @Test
    public void refusedBindReachesOnErrorAndTheHardwareStaysClosed() throws Exception {
        shadowOf((Application) T1Fixture.context()).declareActionUnbindable(T1Fixture.ACTION);

        Throwable error = T1Fixture.init();

        assertEquals("DeviceService was not attached", error.getMessage());
        AbstractTerminal terminal = AbstractTerminal.getInstance();
        assertFalse(terminal.isInitialized());
        assertThrows(UnsupportedOperationException.class, terminal::getCardReader);
        assertThrows(UnsupportedOperationException.class, terminal::getSN);
    }

    @Test
    public void printWithoutPaperThrowsPaperOut() throws Exception {
        AbstractTerminal terminal = T1Fixture.initialized();
        T1Fixture.device().printer().setPaper(false);
        try {
            assertTrue(terminal.getPrinter().isPaperMissing());
            PrintException e = assertThrows(PrintException.class,
                    () -> terminal.getPrinter().print(T1Fixture.context(), "TOTAL 1.00\r\n\r\n"));
            assertEquals(PrinterErrors.ERROR_PRN_PAPEROUT, e.getErrorCode());
        } finally {
            T1Fixture.device().printer().setPaper(true);
        }
    }

    @Test
    public void serialRefusesWritesUntilOpened() throws Exception {
        BaseSerial serial = T1Fixture.initialized().getSerial();

        assertThrows(SerialOpenException.class, () -> serial.write(new byte[]{0x06}));
    }

    @Test
    public void apduWithoutACardInTheSlotFails() throws Exception {
        BaseCardReader reader = T1Fixture.initialized().getCardReader();
        T1Fixture.device().icReader().remove();
        reader.enable(false, true, false);

        assertFalse(reader.cardInserted());
        assertEquals(-1, reader.resetICC());
        APDUCommand command = new APDUCommand();
        command.setIns((byte) 0xA4);
        assertEquals(-1, reader.exchangeAPDU(command));
        reader.disable();
    }

    @Test
    public void keyManagerRejectsMissingDataAndKeysWithoutACipher() throws Exception {
        BaseKeyManager keys = T1Fixture.initialized().getCryptoDevice().getKeyManager();

        CryptoDeviceException noData = assertThrows(CryptoDeviceException.class, () -> keys.saveKey(new KeyParams(KeyType.KLK, null)));
        assertEquals(CryptoDeviceErrors.KEY_DATA_IS_NULL, noData.getErrorCode());
        CryptoDeviceException noCipher = assertThrows(CryptoDeviceException.class, () -> keys.encrypt(new KeyParams(KeyType.KLK, new byte[8])));
        assertEquals(CryptoDeviceErrors.KEY_TYPE_IS_NOT_SUPPORTED, noCipher.getErrorCode());
    }

    @Test
    public void pinEntryCancelledOnTheCancelKeyReportsCanceled() throws Exception {
        BaseOnlinePinEntryHandler handler = T1Fixture.initialized().getCryptoDevice().getOnlinePinEntryHandler();
        BaseKeyManager keys = T1Fixture.initialized().getCryptoDevice().getKeyManager();
        keys.saveKey(new KeyParams(KeyType.KLK, new byte[16]));
        keys.saveKey(new KeyParams(KeyType.MPIN, new byte[16]));
        List<String> presses = new ArrayList<>();
        handler.setPinPadCallback(new PinPadCallback() {
            public void onNumPressed() { presses.add("num"); }
            public void onBackPressed() { presses.add("back"); }
            public void onClearPressed() { presses.add("clear"); }
            public void onOkPressed() { presses.add("ok"); }
            public void onCancelPressed() { presses.add("cancel"); }
        });
        View[] keyViews = T1Fixture.pinPadOnScreen(handler);

        handler.startOnlinePinEntry("4761739001010010", new byte[16]);
        shadowOf(Looper.getMainLooper()).idle();
        T1Fixture.press(keyViews[10]);

        assertEquals(BaseOnlinePinEntryHandler.ONLINE_PIN_RESULT_CANCELED, handler.onlinePinEntered(new byte[8]));
        assertEquals(List.of("cancel"), presses);
        handler.clearButtons();
    }
}
