package com.pos.sdk.emv;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pos.sdk.pinpad.PinPadPinCallback;
import com.pos.sdk.pinpad.PinPadSettings;

import java.util.List;
import java.util.Objects;

/**
 * @Desc EMV kernel manager, wraps the calls to the EMV kernel.
 */
public class EmvKernelManager {

    private EmvKernel kernel;

    /**
     * A null kernel fails here, so no later method checks kernel again.
     */
    public EmvKernelManager(EmvKernel kernel) {
        this.kernel = Objects.requireNonNull(kernel, "IEmvKernel must not be null");
    }

    /**
     * Start an EMV transaction, by this function, you can check card and start EMV process
     * @param startIcc true indicate start IC card check，false indicate not start IC card check
     * @param startRf true indicate start RF card check，false indicate not start RF card check
     * @param startMsr true indicate start magnetic stripe card check，false indicate not start magnetic stripe card check
     * @param timeout check timeout value(unit: ms), at least 1000
     * @param callback check card callback ({@see CheckCardCallback})
     */
    public void startTransaction(boolean startIcc, boolean startRf, boolean startMsr, long timeout, CheckCardCallback callback) {
        // A null callback throws, and a timeout under 1000 ms throws, both before the kernel is
        // contacted.
        Objects.requireNonNull(callback);
        if (timeout < 1000) {
            throw new IllegalArgumentException("please check timeout value");
        }
        try {
            // Kernel events are forwarded to the callback. A found card's Bundle is parsed into
            // CommonTrackData and handed over through setRequest.
            kernel.startTransaction(startIcc, startRf, startMsr, timeout, new CheckCardListener.CheckCardListenerStub() {
                @Override
                public void onCardFound(Bundle request) throws RemoteException {
                    callback.setRequest(new CommonTrackData(request));
                }

                @Override
                public void onTimeout() throws RemoteException {
                    callback.onTimeout();
                }

                @Override
                public void onCancel() throws RemoteException {
                    callback.onCancel();
                }

                @Override
                public void onError(int errorCode, String error) throws RemoteException {
                    callback.onError(errorCode, error);
                }
            });
        } catch (RemoteException e) {
            // A RemoteException is printed and rethrown as IllegalStateException, so the caller
            // learns that the transaction did not start.
            e.printStackTrace();
            throw new IllegalStateException("EMV transaction could not be started", e);
        }
    }

    /**
     * Stop current EMV transaction
     */
    public void stopTransaction() {
        try {
            // An abort failure is only printed, so the caller cannot tell whether the kernel
            // stopped.
            kernel.abort();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start an EMV transaction
     * @param emvTransType EMV transaction type
     * @param emvTransParam EMV transaction parameters
     * @param kernelListener EMV kernel interact listener
     */
    public void startTransactionWithParams(EmvTransType emvTransType, EmvTransParam emvTransParam, EmvKernelListener kernelListener) {
        Objects.requireNonNull(emvTransType, "EmvTransType must not be null");
        Objects.requireNonNull(emvTransParam, "EmvTransParam must not be null");
        Objects.requireNonNull(kernelListener, "IEmvKernelListener must not be null");
        try {
            // Results arrive through kernelListener, not through a return value. A RemoteException
            // here is printed and rethrown as IllegalStateException.
            kernel.initialize(emvTransType, emvTransParam, kernelListener);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new IllegalStateException("EMV transaction could not be started", e);
        }
    }

    /**
     * Reset EMV kernel status
     */
    public void resetKernel() {
        try {
            kernel.reset();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Check EMV kernel is readiness
     * @return true indicate readiness, otherwise false
     */
    public boolean isKernelReady() {
        // Stays false when the remote call throws, so an unreachable kernel reads as not ready.
        boolean result = false;
        try {
            result = kernel.isReady();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Get tag value data
     * @param tagId tag ID
     * @return tag value
     */
    public byte[] getTagValues(String[] tagId) {
        // A null or empty tag array returns null without a remote call. Null is also returned when
        // the call throws.
        if (tagId == null || tagId.length == 0) {
            return null;
        }
        byte[] data = null;
        try {
            data = kernel.getTagValues(tagId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Set tag data
     * @param tagId tag ID
     * @param data tag data
     * @return true indicate set data OK, otherwise false
     */
    public boolean setTagData(byte tagId, byte[] data) {
        // Null or empty data is rejected locally with false, and the kernel is not called.
        if (data == null || data.length == 0) {
            return false;
        }
        try {
            return kernel.setTagData(tagId,data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Load tag data
     * @param data tag data
     * @return true indicate set data OK, otherwise false
     */
    public boolean loadTagData(byte[] data) {
        // Data goes to kernel.verifyData. The result is false for null or empty input or when the
        // remote call throws.
        if (data == null || data.length == 0) {
            return false;
        }
        try {
            return kernel.verifyData(data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set amount for application selection
     * @param amount transaction amount, 12 characters
     * @return true indicate OK, otherwise false
     */
    public boolean setAmount(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return false;
        }

        // Only the length of 12 is checked here. Unlike EmvTransParam.Builder.setAmount, this
        // method does not check that the characters are digits.
        if (amount.length() != 12) {
            return false;
        }

        try {
            return kernel.selectAid(amount);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set option item
     * @param mask option item
     * @return true indicate set option OK, otherwise false
     */
    public boolean setOption(int mask) {
        // This and the setters below return the kernel's answer, or false when the remote call
        // throws.
        try {
            return kernel.setOption(mask);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Check option item setting
     * @param option option item
     * @return true indicate set option OK, otherwise false
     */
    public boolean checkOption(int option) {
        try {
            return kernel.checkMode(option);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set public key index
     * @param keyIndex public key index
     * @return true indicate set public key index OK, otherwise false
     */
    public boolean setKeyIndex(byte keyIndex) {
        try {
            return kernel.checkFlag(keyIndex);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set force online flag
     * @param enforce force online flag
     * @return true indicate set OK, otherwise false
     */
    public boolean setFlag(boolean enforce) {
        try {
            return kernel.setForceOnline(enforce);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set cardholder verification method
     * @param mask cardholder verification method
     * @return true indicate set OK, otherwise false
     */
    public boolean setCvmFlag(boolean mask) {
        try {
            return kernel.setSkipCvm(mask);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set random data option
     * @param enable whether enable flag
     * @param data random data
     * @return  true indicate set OK, otherwise false
     */
    public boolean setRandomData(boolean enable, byte[] data) {
        try {
            return kernel.setDataOption(enable,data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set online PIN option
     * @param enable whether enable flag
     * @return true indicate set OK, otherwise false
     */
    public boolean setOnlinePin(boolean enable) {
        try {
            return kernel.setPartialAuth(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set partial online flag
     * @param enable whether enable flag
     * @return true indicate set OK, otherwise false
     */
    public boolean setForceOnline(boolean enable) {
        try {
            return kernel.setBypassFlag(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set public key
     * @param limited whether enable flag
     * @param hexString public key，whose format is hex string
     * @param enable additional string value
     * @return true indicate set OK, otherwise false
     */
    public boolean setPublicKey(boolean limited, String hexString, String enable) {
        try {
            return kernel.setTerminalInfo(limited, hexString, enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set Offline Data Authentication Field
     * @param enable true indicates enabling cda function,
     *               false indicates disenabling cda function
     * @return true indicate set OK, otherwise false
     */
    public boolean setCdaFlag(boolean enable) {
        try {
            return kernel.setEnabled(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set advice flag
     * @param enable true to enable advice function, false to disenable advice function
     * @return true indicate set OK, otherwise false
     */
    public boolean setAdviceFlag(boolean enable) {
        try {
            return kernel.setTestMode(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set terminal data
     * @param enable whether enable flag
     * @param terminalHexString terminal data
     * @return true indicate set OK, otherwise false
     */
    public boolean setTermData(boolean enable, byte[] terminalHexString) {
        try {
            return kernel.setConfigData(enable, terminalHexString);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set AID data
     * @param index AID index
     * @param aidHexString AID data
     * @return true indicate set OK, otherwise false
     */
    public boolean setAidData(byte index,byte[] aidHexString) {
        try {
            return kernel.setExtraData(index, aidHexString);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Load certificates, such AID, CAPK, into kernel
     * @param option option operation，add，remove or clear ({@see EmvParamsOption})
     * @param hexString data， whose format is hex string
     * @return true indicate load data OK, otherwise false
     */
    public boolean updateParams(EmvParamsOption option, String hexString) {
        // option must not be null. hexString is passed on unchecked, null included.
        Objects.requireNonNull(option, "EmvParamsOption must not be null");
        try {
            return kernel.registerCard(option, hexString);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Remove certificates, such AID, CAPK, from kernel
     * @param option option operation，add，remove or clear ({@see EmvParamsOption})
     * @param hexString data
     * @return true indicate remove data OK, otherwise false
     */
    public boolean removeParams(EmvParamsOption option, String hexString) {
        // option must not be null. hexString is passed on unchecked.
        Objects.requireNonNull(option, "EmvParamsOption must not be null");
        try {
            return kernel.unregisterCard(option, hexString);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Get AID parameters list
     * @return list of AID
     */
    public List<String> getAidList() {
        // Returns null when the remote call fails, so callers must handle null as well as an empty
        // list.
        List<String> list = null;
        try {
            list = kernel.getAidList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Get CAPK parameters list
     * @return List of CAPK
     */
    public List<String> getCapkList() {
        List<String> list = null;
        try {
            list = kernel.getCapkList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Update kernel parameters
     * @param option parameter option，add，remove or clear ({@see EmvParamsOption})
     * @param kernelData kernel data
     * @return true indicate update OK, otherwise false
     */
    public boolean updateKernelParams(EmvParamsOption option, EmvKernelData kernelData) {
        Objects.requireNonNull(option, "EmvParamsOption must not be null");
        try {
            // kernelData is passed on as is, null included.
            return kernel.authenticate(option, kernelData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parse TC data
     * @param tlv TC data
     * @return EMV kernel data {@see EmvKernelData}
     */
    public EmvKernelData parseKernelData(byte[] tlv) {
        // A null tlv returns null without calling the kernel. Null also comes back when the remote
        // call throws.
        if (tlv == null) {
            return null;
        }
        try {
            return kernel.getTransactionResult(tlv);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Set pinpad parameters to kernel
     * @param pinPadSettings PIN pad parameters
     * @param callback PIN input callback
     */
    public void setPinpadParams(PinPadSettings pinPadSettings, PinPadPinCallback callback) {
        // A null callback or null settings return silently, and nothing is sent to the kernel.
        if (callback == null) {
            return;
        }
        if (pinPadSettings == null) {
            return;
        }
        // Sets the PED type to 2 through pinPadSettings.getConfig(), which is read again for the
        // kernel call below.
        pinPadSettings.getConfig().setPedType((byte) 2);

        try {
            kernel.setPinpad(pinPadSettings.getConfig(), callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
