package cad;

import android.content.Context;
import android.util.Log;

import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.keystore.CadClient;
import com.sdk.common.rkl.onboarding.CancelChecker;
import com.sdk.common.rkl.onboarding.downloader.AbstractChainDownloader;
import com.sdk.common.rkl.onboarding.downloader.CertificateChain2;

import java.util.List;

import exceptions.FrameErrorException;
import exceptions.MissedAckException;
import exceptions.MissedStxException;

/**
 * Certificate chain downloader from the CAD on the serial port.
 */
public class CADDownloader extends AbstractChainDownloader {
    private static final String TAG = CADDownloader.class.getName();

    public CADDownloader(final String CSR, final CancelChecker canceller) {
        super(CSR, canceller);
    }

    @Override
    protected CertificateChain2 doDownload(final Context context) {
        // As with the remote CA, every failure returns the chain empty, so isComplete is false.
        CertificateChain2 chain = new CertificateChain2();
        List<String> certificates = null;
        try {
            if (!getCanceller().cancelled()) {
                certificates = new CadClient(null).requestCertificateChain(csr);
            }
        } catch (SerialTimeoutException | SerialDataWriteException | SerialDataReadException | MissedStxException
                | FrameErrorException | MissedAckException e) {
            // Transfer and framing faults are CSR errors, port faults key errors, as in CaInstaller.
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            getStatusUpdater().showCsrError(e.getErrorCode());
            sleep(3000);
            return chain;
        } catch (SerialHardwareException | SerialOpenException | SerialInvalidParamsException
                | SerialNotOpenedException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            getStatusUpdater().showKeyError(e.getErrorCode());
            sleep(3000);
            return chain;
        }
        if (certificates == null) {
            getStatusUpdater().showCsrError(null);
            sleep(3000);
            return chain;
        }

        // The CAD sends the terminal, CAD and root certificates in this order.
        chain.setCertificate(certificates.get(0));
        chain.setCadCertificate(certificates.get(1));
        chain.setRootCertificate(certificates.get(2));
        return chain;
    }
}
