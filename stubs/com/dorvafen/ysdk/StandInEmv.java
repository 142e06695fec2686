// Stand-in for the EMV part of the vendor's device service (package com.dorvafen.ysdk) that the
// terminal binds. It keeps the data the terminal hands it (the PIN block of an online PIN entry);
// the calls no code of this application makes are refused.
package com.dorvafen.ysdk;

import android.os.Bundle;
import android.os.RemoteException;

import com.dorvafen.yapi.emv.CardData;
import com.dorvafen.yapi.emv.CheckCardListener;
import com.dorvafen.yapi.emv.EmvCardParams;
import com.dorvafen.yapi.emv.EmvDataEntry;
import com.dorvafen.yapi.emv.EmvHandler;
import com.dorvafen.yapi.emv.EmvRecordItem;
import com.dorvafen.yapi.emv.EmvStatusPayload;
import com.dorvafen.yapi.emv.EmvTransactionParams;
import com.dorvafen.yapi.emv.OnEmvProcessListener;

import java.util.List;

public class StandInEmv extends EmvHandler.EmvHandlerStub {
    private byte[] data;

    /**
     * The last data the terminal set (the PIN block after an online PIN entry).
     */
    public synchronized byte[] getData() {
        return data;
    }

    @Override
    public synchronized void setData(byte[] data) throws RemoteException {
        this.data = data;
    }

    @Override
    public int startTransaction(Bundle params, OnEmvProcessListener listener) throws RemoteException {
        throw new UnsupportedOperationException("startTransaction");
    }

    @Override
    public int sendBundle(Bundle params) throws RemoteException {
        throw new UnsupportedOperationException("sendBundle");
    }

    @Override
    public int loadAidList(List<EmvTransactionParams> aidList) throws RemoteException {
        throw new UnsupportedOperationException("loadAidList");
    }

    @Override
    public int loadCapks(List<EmvCardParams> capkList) throws RemoteException {
        throw new UnsupportedOperationException("loadCapks");
    }

    @Override
    public int writeData(byte[] data) throws RemoteException {
        throw new UnsupportedOperationException("writeData");
    }

    @Override
    public int parseData(byte[] data) throws RemoteException {
        throw new UnsupportedOperationException("parseData");
    }

    @Override
    public void cancel() throws RemoteException {
        throw new UnsupportedOperationException("cancel");
    }

    @Override
    public void reset() throws RemoteException {
        throw new UnsupportedOperationException("reset");
    }

    @Override
    public List<EmvCardParams> getCapks() throws RemoteException {
        throw new UnsupportedOperationException("getCapks");
    }

    @Override
    public List<EmvTransactionParams> getAidList() throws RemoteException {
        throw new UnsupportedOperationException("getAidList");
    }

    @Override
    public byte[] transmitApdu(byte[] apdu, int timeoutMs, Bundle opts) throws RemoteException {
        throw new UnsupportedOperationException("transmitApdu");
    }

    @Override
    public int verifyCert(byte[] cert, byte[] data) throws RemoteException {
        throw new UnsupportedOperationException("verifyCert");
    }

    @Override
    public int startCard(int mode, OnEmvProcessListener listener) throws RemoteException {
        throw new UnsupportedOperationException("startCard");
    }

    @Override
    public int getStatus() throws RemoteException {
        throw new UnsupportedOperationException("getStatus");
    }

    @Override
    public int selectApp(int index, OnEmvProcessListener listener) throws RemoteException {
        throw new UnsupportedOperationException("selectApp");
    }

    @Override
    public void setTimeout(int timeoutMs) throws RemoteException {
        throw new UnsupportedOperationException("setTimeout");
    }

    @Override
    public void setDebug(boolean enabled) throws RemoteException {
        throw new UnsupportedOperationException("setDebug");
    }

    @Override
    public void setForceOnline(boolean enabled) throws RemoteException {
        throw new UnsupportedOperationException("setForceOnline");
    }

    @Override
    public void setParam(int paramType, Bundle params) throws RemoteException {
        throw new UnsupportedOperationException("setParam");
    }

    @Override
    public void setPinBypass(boolean activate) throws RemoteException {
        throw new UnsupportedOperationException("setPinBypass");
    }

    @Override
    public void addAid(EmvTransactionParams param) throws RemoteException {
        throw new UnsupportedOperationException("addAid");
    }

    @Override
    public void addCapk(EmvCardParams cardParams) throws RemoteException {
        throw new UnsupportedOperationException("addCapk");
    }

    @Override
    public void setLanguage(String code) throws RemoteException {
        throw new UnsupportedOperationException("setLanguage");
    }

    @Override
    public void setTransType(int transType) throws RemoteException {
        throw new UnsupportedOperationException("setTransType");
    }

    @Override
    public void setAmountType(int type) throws RemoteException {
        throw new UnsupportedOperationException("setAmountType");
    }

    @Override
    public void setCardType(int type) throws RemoteException {
        throw new UnsupportedOperationException("setCardType");
    }

    @Override
    public int readRecord(String[] commands, byte[] atr, Bundle opts) throws RemoteException {
        throw new UnsupportedOperationException("readRecord");
    }

    @Override
    public boolean isSupported(int feature) throws RemoteException {
        throw new UnsupportedOperationException("isSupported");
    }

    @Override
    public int verifyBlock(byte[] data) throws RemoteException {
        throw new UnsupportedOperationException("verifyBlock");
    }

    @Override
    public void abort() throws RemoteException {
        throw new UnsupportedOperationException("abort");
    }

    @Override
    public void setTerminalId(String id) throws RemoteException {
        throw new UnsupportedOperationException("setTerminalId");
    }

    @Override
    public Bundle queryInfo(int queryType, Bundle opts) throws RemoteException {
        throw new UnsupportedOperationException("queryInfo");
    }

    @Override
    public void finish() throws RemoteException {
        throw new UnsupportedOperationException("finish");
    }

    @Override
    public int startWithConfig(CardData config) throws RemoteException {
        throw new UnsupportedOperationException("startWithConfig");
    }

    @Override
    public void stop() throws RemoteException {
        throw new UnsupportedOperationException("stop");
    }

    @Override
    public int startWithParams(Bundle params, OnEmvProcessListener listener) throws RemoteException {
        throw new UnsupportedOperationException("startWithParams");
    }

    @Override
    public void setMode(int mode) throws RemoteException {
        throw new UnsupportedOperationException("setMode");
    }

    @Override
    public void setTag(int tag, String key, byte[] value) throws RemoteException {
        throw new UnsupportedOperationException("setTag");
    }

    @Override
    public void setFlags(int flags) throws RemoteException {
        throw new UnsupportedOperationException("setFlags");
    }

    @Override
    public int updateAid(EmvRecordItem item, boolean lockFlag) throws RemoteException {
        throw new UnsupportedOperationException("updateAid");
    }

    @Override
    public int removeAid(EmvRecordItem item) throws RemoteException {
        throw new UnsupportedOperationException("removeAid");
    }

    @Override
    public List<EmvRecordItem> listAids() throws RemoteException {
        throw new UnsupportedOperationException("listAids");
    }

    @Override
    public int getResult() throws RemoteException {
        throw new UnsupportedOperationException("getResult");
    }

    @Override
    public void setLimit(int limit) throws RemoteException {
        throw new UnsupportedOperationException("setLimit");
    }

    @Override
    public int getVersion() throws RemoteException {
        throw new UnsupportedOperationException("getVersion");
    }

    @Override
    public int getCount() throws RemoteException {
        throw new UnsupportedOperationException("getCount");
    }

    @Override
    public int updateCapk(EmvStatusPayload payload, boolean lockFlag) throws RemoteException {
        throw new UnsupportedOperationException("updateCapk");
    }

    @Override
    public int removeCapk(EmvStatusPayload payload) throws RemoteException {
        throw new UnsupportedOperationException("removeCapk");
    }

    @Override
    public void setExtra(int extraType, Bundle data) throws RemoteException {
        throw new UnsupportedOperationException("setExtra");
    }

    @Override
    public int getState() throws RemoteException {
        throw new UnsupportedOperationException("getState");
    }

    @Override
    public int getLastError() throws RemoteException {
        throw new UnsupportedOperationException("getLastError");
    }

    @Override
    public int updateCard(EmvDataEntry entry, boolean lockFlag) throws RemoteException {
        throw new UnsupportedOperationException("updateCard");
    }

    @Override
    public int removeCard(EmvDataEntry entry) throws RemoteException {
        throw new UnsupportedOperationException("removeCard");
    }

    @Override
    public void setListener(Bundle opts, CheckCardListener listener) throws RemoteException {
        throw new UnsupportedOperationException("setListener");
    }

    @Override
    public void release() throws RemoteException {
        throw new UnsupportedOperationException("release");
    }
}
