/*
 * Owns the single active transport. updateSettings stops the old transport, builds a new one from
 * the ECR protocol and communication type, and launches it on a fresh thread. The started flag
 * keeps startTransport from launching a second thread until stopTransport clears it. setHandler
 * applies only to the transport object present when it is called, so it has to follow a successful
 * updateSettings to reach the new one.
 */
package com.sdk.common.cashbox.transport;

import android.content.Context;
import android.util.Log;

import app.cashbox.error.CashboxException;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.CashboxSettings;
import com.sdk.common.cashbox.RequestHandler;

import java.util.concurrent.atomic.AtomicBoolean;

public class TransportManager {
    private final String TAG = EthernetTransport.class.getName();

    private CashboxSettings settings;
    private Transport transport;
    private AtomicBoolean started = new AtomicBoolean(false);

    /**
     * ASAP uses ServerTransport whatever the communication type. PRIVAT maps ETHERNET, USB and COM
     * to three different classes, and GARMERIX serves both USB and COM with UsbTransport. Each
     * unsupported combination throws its own error code and leaves the previous, already stopped,
     * transport object in place.
     */
    private void createTransport(Context context) throws CashboxException {
        CashboxSettings.ECRSettings ecr = settings.getEcrSettings();
        if (ecr.getCashRegisterProtocol() != null) {
            switch (ecr.getCashRegisterProtocol()) {
                case ASAP:
                    transport = new ServerTransport(context, settings);
                    break;
                case PRIVAT:
                    // A null communication type makes this enum switch throw NullPointerException,
                    // which updateSettings does not catch.
                    switch (ecr.getCommunicationType()) {
                        case ETHERNET:
                            transport = new EthernetTransport(settings.getEthernetSettings());
                            break;
                        case USB:
                            transport = new UsbTransport2(settings.getComUsbSettings());
                            break;
                        case COM:
                            transport = new SerialTransport(settings.getComUsbSettings());
                            break;
                        default:
                            throw new CashboxException(CashboxException.CashboxErrorCode.PRIVAT_TRANSPORT_ERROR);
                    }
                    break;
                case GARMERIX:
                    switch (ecr.getCommunicationType()) {
                        case USB:
                        case COM:
                            transport = new UsbTransport(settings.getComUsbSettings());
                            break;
                        default:
                            throw new CashboxException(CashboxException.CashboxErrorCode.TRANSPORT_IS_NULL);
                    }
                    break;
                default:
                    throw new CashboxException(CashboxException.CashboxErrorCode.PROTOCOL_ERROR);
            }
        } else {
            throw new CashboxException(CashboxException.CashboxErrorCode.ECR_SETTINGS_IS_NULL);
        }
    }

    private void startTransport() throws CashboxException {
        if (transport != null) {
            // compareAndSet lets only the first caller after a stop start a thread. Later calls
            // return without error while the flag stays true.
            if (started.compareAndSet(false, true)) {
                Thread thread = new Thread(transport);
                thread.start();
            }
        } else {
            throw new CashboxException(CashboxException.CashboxErrorCode.TRANSPORT_IS_NULL);
        }
    }

    public boolean updateSettings(CashboxSettings fiscalSettings, Context context) {
        if (fiscalSettings != null && fiscalSettings.getEcrSettings() != null) {
            // Equal settings skip the rebuild and return false. The new settings are stored before
            // the attempt, so after a failure, a repeat call with equal settings also returns
            // false without retrying.
            if (!fiscalSettings.equals(this.settings)) {
                Logger.instance().d(TAG, "Transport be updated. Settings has changed.");
                settings = fiscalSettings;
                try {
                    stopTransport();
                    createTransport(context);
                    startTransport();
                    return true;
                } catch (CashboxException ex) {
                    Logger.instance().w(TAG, "Failed too start transport: " + Log.getStackTraceString(ex));
                    return false;
                }
            }
        } else {
            Logger.instance().w(TAG, "Transport was not set due empty settings");
        }
        return false;
    }

    public void setHandler(RequestHandler cashboxHandler) {
        // Before any transport exists the handler is silently dropped.
        if (transport != null) {
            transport.setHandler(cashboxHandler);
        }
    }

    public Transport getTransport() {
        return transport;
    }

    public void stopTransport() {
        if (transport != null) {
            transport.stop();
        }
        // Reset even when no transport exists, so the next startTransport can launch a thread.
        started.set(false);
    }
}
