/*
 * Prints receipt text through the printer service held in sunmiPrinterService, and asks the same
 * service whether paper is out. print() enters a transaction buffer, queues the text and commits
 * the buffer. Completion and errors come back on innerResultCallback, which sets printingFinished
 * on every outcome. open() and close() do nothing, so the printer needs no setup beyond
 * construction.
 */
package com.torrovik.cardterminal.hal.p2;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.utils.logger.Logger;
import com.sunmi.peripheral.printer.InnerResultCallback;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.util.concurrent.atomic.AtomicBoolean;

public class CheckPrinter implements BaseCheckPrinter {
	
	private static final String TAG = "com.torrovik.cardterminal.hal.p2.CheckPrinter";
	private static final int MAX_LINES = 128;
	private static final int STATE_NO_PAPER = 4;

	/**
	 * Cleared at the start of each print() and set by any of the callback's four methods, on
	 * success or failure alike.
	 */
	private AtomicBoolean printingFinished = new AtomicBoolean(false);

	private SunmiPrinterService sunmiPrinterService;


	private enum State {
		NORMAL,
		BOLD,
		IMAGE
	}

	public CheckPrinter(SunmiPrinterService sunmiPrinterService) {
		this.sunmiPrinterService = sunmiPrinterService;
	}

	@Override
	public void open() {
		
	}

	@Override
	public void close() {
		
	}

	@Override
	public void print(Context context, String data) throws PrintException {
    	printingFinished.set(false);

		try {
			// Text queued between entering and exiting the buffer is committed together by
			// exitPrinterBufferWithCallback.
			sunmiPrinterService.enterPrinterBuffer(true);

			// Every receipt uses an empty typeface name and size 23.
			sunmiPrinterService.printTextWithFont(data, "", 23f, innerResultCallback);

			sunmiPrinterService.exitPrinterBufferWithCallback(true, innerResultCallback);
		} catch (RemoteException e) {
			Logger.instance().e(TAG, "Error print: " + Log.getStackTraceString(e));
			// A remote failure at any of the three steps is reported as a broken printer.
			throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
		}
	}

	@Override
	public boolean isPaperMissing() {
		try {
			return sunmiPrinterService.O2() == STATE_NO_PAPER;
		} catch (RemoteException e) {
			Logger.instance().e(TAG, "Error isPaperMissing: " + Log.getStackTraceString(e));
		}
		// A remote failure is logged and reported as paper present.
		return false;
	}

	/**
	 * The text call and the buffer commit both use this callback, so it can fire more than once
	 * per print().
	 */
	private final InnerResultCallback innerResultCallback = new InnerResultCallback() {
		@Override
		public void onRunResult(boolean isSuccess) {
			Logger.instance().d(TAG, "isSuccess:" + isSuccess);
			printingFinished.set(true);
		}

		@Override
		public void onReturnString(String result) {
			Logger.instance().d(TAG, "result:" + result);
			printingFinished.set(true);
		}

		@Override
		public void onRaiseException(int code, String msg) {
			Logger.instance().e(TAG, "code:" + code + ",msg:" + msg);
			printingFinished.set(true);
		}

		@Override
		public void onPrintResult(int code, String msg) {
			Logger.instance().d(TAG, "code:" + code + ",msg:" + msg);
			printingFinished.set(true);
		}
	};
}
