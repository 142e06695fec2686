package com.dorvafen.yapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dorvafen.yapi.card.cpu.CPUCardHandler;
import com.dorvafen.yapi.card.cpu.CPUCardInfo;
import com.dorvafen.yapi.device.pinpad.PinKeyType;
import com.dorvafen.yapi.device.pinpad.PinPad;
import com.dorvafen.yapi.device.pinpad.PinPadInputListener;
import com.dorvafen.yapi.device.printer.MultiAppPrinter;
import com.dorvafen.yapi.device.printer.OnPrintListener;
import com.dorvafen.yapi.device.printer.PrintItem;
import com.dorvafen.yapi.device.reader.icc.IccCardReader;
import com.dorvafen.yapi.device.reader.icc.OnSearchIccCardListener;
import com.dorvafen.yapi.device.serialport.SerialPort;
import com.dorvafen.yapi.engine.DeviceServiceEngine;
import com.dorvafen.ysdk.ChipCard;
import com.dorvafen.ysdk.StandInEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.util.codec.ByteUtils2;

/**
 * The device service client as a terminal reaches it from another process: every call goes
 * through the proxy, a parcel and the stub.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceServiceTransportTest {
    private final StandInEngine device = new StandInEngine("Y1 Test", "SN42", "normal");
    private final DeviceServiceEngine engine = DeviceServiceEngine.Stub.asInterface(remote(device));

    /**
     * A binder that hides its local object, as the binder of another process does.
     */
    private static IBinder remote(IInterface service) {
        IBinder local = service.asBinder();
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void infoLoginAndClockCrossTheBinder() throws Exception {
        assertNotSame(device, engine);
        assertEquals("Y1 Test", engine.getInfo().getString("COMMOM_MODEL_EX"));
        assertEquals("SN42", engine.getInfo().getString("sn"));
        assertEquals(0, engine.execute(new Bundle(), "00000000"));
        assertTrue(device.isLoggedIn());
        assertEquals(0, engine.setSystemTime("20240229120000"));
        assertEquals(-1, engine.setSystemTime("not a time"));
    }

    @Test
    public void cardSearchAndApduCrossTheBinder() throws Exception {
        byte[] atr = {0x3B, 0x02, 0x14, 0x50};
        byte[] aid = {(byte) 0xA0, 0x00, 0x00, 0x00, 0x03, 0x10, 0x10};
        byte[] fci = {0x6F, 0x03, (byte) 0x84, 0x01, 0x01};
        device.contactReader.insert(new ChipCard(atr).withApplication(aid, fci));
        IccCardReader reader = IccCardReader.IccCardReaderStub.asInterface(remote(engine.getIccReader(1)));

        AtomicReference<String> found = new AtomicReference<>();
        reader.searchCard(new OnSearchIccCardListener.Stub() {
            @Override
            public void onSearchResult(int retCode, Bundle info) {
                found.set(retCode + ":" + info.getString("CardType"));
            }
        }, 30, new String[]{"CPUCARD"});
        assertEquals("0:CPUCARD", found.get());
        assertTrue(reader.isCardExists());

        CPUCardHandler card = CPUCardHandler.Stub.asInterface(remote(engine.getCpuCard(engine.getIccReader(1))));
        byte[] answerToReset = new byte[16];
        assertEquals(atr.length, card.readCardData(answerToReset));
        assertArrayEquals(atr, Arrays.copyOf(answerToReset, atr.length));

        CPUCardInfo apdu = new CPUCardInfo();
        apdu.setCardType((byte) 0x00);
        apdu.setCardStatus((byte) 0xA4);
        apdu.setKeyIndex((byte) 0x04);
        apdu.setAlgorithm((byte) 0x00);
        apdu.setTimeout(aid.length);
        System.arraycopy(aid, 0, apdu.getData(), 0, aid.length);
        assertEquals(0, card.transceive(apdu));
        assertEquals((byte) 0x90, apdu.getMode());
        assertEquals((byte) 0x00, apdu.getSlot());
        assertArrayEquals(fci, Arrays.copyOf(apdu.getResponse(), apdu.getLength()));
        device.contactReader.remove();
    }

    @Test
    public void pinPadKeysAndPinEntryCrossTheBinder() throws Exception {
        PinPad pinPad = PinPad.Stub.asInterface(remote(engine.getPinpad()));
        byte[] kek = ByteUtils2.fromHex("0123456789ABCDEFFEDCBA9876543210");
        assertEquals(0, pinPad.verifySignature(1, kek, null));
        assertEquals("08D7B4", pinPad.getKey(PinKeyType.DES_KEK_KEY, 1).getKcv());
        assertEquals(0, pinPad.verifyMac(2, kek, null, 1));
        assertEquals(0, pinPad.computeMac(2, 0, kek, kek.length));

        byte[] block = new byte[8];
        assertEquals(0, pinPad.calculatePinBlock(1, 0, 2, "4000123412341234".getBytes(), "1234".getBytes(), block));

        AtomicInteger result = new AtomicInteger(1);
        AtomicReference<byte[]> entered = new AtomicReference<>();
        pinPad.setSupportPinLen(new int[]{4, 6});
        pinPad.inputOnlinePin(new Bundle(), "4000123412341234".getBytes(), 2, 0, new PinPadInputListener.PinPadInputListenerStub() {
            @Override
            public void onInputResult(int retValue, byte[] pinBlock, String pinBlockStr) {
                result.set(retValue);
                entered.set(pinBlock);
            }

            @Override
            public void onSendKey(byte keyCode) {
            }
        });
        for (char digit : "1234".toCharArray()) device.pinPad.press(digit);
        device.pinPad.pressOk();

        assertEquals(0, result.get());
        assertArrayEquals(block, entered.get());
    }

    @Test
    public void printJobAndSerialDataCrossTheBinder() throws Exception {
        MultiAppPrinter printer = MultiAppPrinter.Stub.asInterface(remote(engine.getPrinterEx()));
        AtomicInteger printed = new AtomicInteger(1);
        printer.print(Arrays.asList(new PrintItem("TOTAL", 20).setStyle(1), new PrintItem("10.00", 20)),
                new OnPrintListener.Stub() {
                    @Override
                    public void onPrintResult(int result) {
                        printed.set(result);
                    }
                }, new Bundle());
        assertEquals(0, printed.get());
        assertEquals(Arrays.asList("TOTAL", "10.00"), device.printer.getPaper());

        SerialPort port = SerialPort.SerialPortStub.asInterface(remote(engine.getSerialPortByName("/dev/ttyUSB0")));
        assertEquals(0, port.configure(115200, 8, 1, 0));
        device.serialPort("/dev/ttyUSB0").sendFromPeer(new byte[]{0x02, 0x31, 0x03});
        byte[] buffer = new byte[8];
        assertEquals(3, port.read(buffer, buffer.length, 100));
        assertArrayEquals(new byte[]{0x02, 0x31, 0x03}, Arrays.copyOf(buffer, 3));
        assertEquals(0, port.write(new byte[]{0x06}, 1, 100));
        assertArrayEquals(new byte[]{0x06}, device.serialPort("/dev/ttyUSB0").takeWritten());
    }
}
