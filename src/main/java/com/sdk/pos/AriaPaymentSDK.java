package com.sdk.pos;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;
import com.sdk.common.cashbox.response.Response;
import com.sdk.common.entities.CertificateChain;
import com.sdk.common.logics.common.globalmanager.GlobalManager;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.AsapExecutor;
import com.sdk.common.logics.sdk.SDKException;
import com.sdk.common.logics.sdk.SdkOnboardingMediator;
import com.sdk.common.logics.sdk.SdkStateRouter;
import com.sdk.common.logics.sdk.tap2phone.multihal.MultihalInitializer;

/**
 * Main Class of Aria Payment SDK
 * Represents AriaPaymentSDK SDK
 */
public class AriaPaymentSDK {

    /**
     * Created eagerly when the class loads, so getInstance() always returns this same object and
     * never null.
     */
    private static final AriaPaymentSDK INSTANCE = new AriaPaymentSDK();

    private AriaPaymentSDK() {

    }

    /**
     * @return Singleton instance of the SDK
     */
    public static AriaPaymentSDK getInstance() {
        return INSTANCE;
    }

    /**
     * This method should called then SDK initiation
     *
     * @param sdkConfig config for SDK with description
     * @param callback   the interface for handle init event
     */
    public void init(SDKConfig sdkConfig, InitCallback callback) {
        // Reads the device already chosen through TerminalFactory.initTerminal. If no terminal was
        // set up, getDevice() is null and the non-Tap2Phone path is taken.
        boolean isTap2Phone = TerminalFactory.getInstance().getDevice() == Device.TAP2PHONE;
        // The order matters: the router must be rebuilt before onResume, because onResume reaches
        // it through StateRouter.getInstance().
        initStateRouter(isTap2Phone);
        extractConfig(sdkConfig, isTap2Phone);
        // init ends by running the same path as onResume, so the caller does not need to call
        // onResume right after init.
        onResume(sdkConfig, callback);
    }

    /**
     * When you need start SDK from onResume().
     *
     * @param sdkConfig The config for SDK
     * @param callback  the interface for handle init event
     */
    public void onResume(SDKConfig sdkConfig, InitCallback callback) {
        // Goes to whatever router is current, so calling it before init uses a router from an
        // earlier run, if any.
        StateRouter.getInstance().onResume(sdkConfig, callback);
    }

    /**
     * The method should be called on onDestroy().
     *
     * @param activity any Android Activity
     */
    public void onDestroy(AppCompatActivity activity) {
        StateRouter.getInstance().onDestroy(activity);
    }

    /**
     * @param certificate - the client certificate
     * @throws SDKException if the certificate cannot be set
     */
    public void setClientCertificates(String certificate) throws SDKException {
        // This and the other onboarding calls go through the router built by the last init.
        StateRouter.getInstance().getOnboardingMediator().setClientCertificates(certificate);
    }

    /**
     * @param privateKey - the client private key
     * @throws SDKException - if the key cannot be set
     */
    public void setClientPrivateKey(String privateKey) throws SDKException {
        StateRouter.getInstance().getOnboardingMediator().setClientPrivateKey(privateKey);
    }

    public boolean checkOnboarding() {
        return StateRouter.getInstance().getOnboardingMediator().checkOnboarding();
    }

    /**
     * @return certificate info
     */
    public CertificateChain[] getCertificateInfo() {
        return StateRouter.getInstance().getOnboardingMediator().getCertificateInfo();
    }

    /**
     * Starts onboarding
     *
     * @param callback callback for the onboarding result
     */
    public void startOnboarding(OnboardingCallback callback) {
        StateRouter.getInstance().getOnboardingMediator().startOnboarding(callback);
    }

    /**
     * Starts light onboarding
     */
    public void startLightOnboarding() {
        StateRouter.getInstance().getOnboardingMediator().startLightOnboarding();
    }

    /**
     * Formats the terminal
     *
     * @param callback FormatingCallback for the result
     */
    public void format(FormatingCallback callback) {
        StateRouter.getInstance().getOnboardingMediator().format(callback);
    }

    public String[] getPermissions() {
        // Reads from the current AbstractTerminal instance, so a terminal must be set up first.
        return AbstractTerminal.getInstance().getPermissions();
    }

    /**
     * The method prepares a "Sale" transaction.
     *
     * @param amount          the payment amount
     * @param currencyCode    the transaction currency code
     * @param transactionUUID of the transaction
     */
    public AsapExecutor.Initable sale(String amount, String currencyCode, String transactionUUID) {
        // Only prepares the operation; the returned Initable carries it out. The amount is passed
        // on as a string, unchanged.
        return StateRouter.getInstance().getTransactionMediator().initLookup(amount, currencyCode, transactionUUID);
    }


    /**
     * With this method, you can cancel a sale with a card.
     */
    public AsapExecutor.Initable cancel(String amount, String currencyCode, String transactionUUID, String origTransactionUUID) {
        return StateRouter.getInstance().getTransactionMediator().initVoidByReceipt(amount, currencyCode, origTransactionUUID, transactionUUID);
    }


    /**
     * @param amount          the amount to pay
     * @param currencyCode    currency code
     * @param transactionUUID UUID of the transaction
     */
    public AsapExecutor.Initable refund(String amount, String currencyCode, String transactionUUID, String origTransactionUUID) {
        return StateRouter.getInstance().getTransactionMediator().initRefundByReceipt(amount, currencyCode, origTransactionUUID, transactionUUID);
    }

    /**
     * @param currencyCode    currency code
     * @param transactionUUID UUID of the transaction
     */
    public AsapExecutor.Initable balance(String currencyCode, String transactionUUID) {
        return StateRouter.getInstance().getTransactionMediator().initBalanceByToken(currencyCode, transactionUUID);
    }


    /**
     * The method prepares a reconciliation request
     *
     * @param transactionUUID of the transaction
     */
    public AsapExecutor.Initable reconciliation(String transactionUUID) {
        return StateRouter.getInstance().getTransactionMediator().initReconciliationByToken(transactionUUID);
    }

    /**
     * @param origTransactionUUID UUID of the transaction
     */
    public AsapExecutor.Initable log(String origTransactionUUID) {
        return StateRouter.getInstance().getTransactionMediator().initLogByTrx(origTransactionUUID);
    }

    /**
     * @param fileFormat      report file format
     * @param transactionUUID of the transaction
     */
    public AsapExecutor.Initable report(String transactionUUID, int fileFormat) {
        return StateRouter.getInstance().getTransactionMediator().initReportByTrx(transactionUUID, fileFormat);
    }

    /**
     * Parses the intent returned by the payment activity
     *
     * @param intent result from the payment SDK activity
     * @return the parsed Response
     */
    public Response parseResponse(Intent intent) {
        return StateRouter.getInstance().getTransactionMediator().parseResponse(intent);
    }

    private void initStateRouter(boolean isTap2Phone) {
        // Drops any earlier router, so a repeated init starts from a new one.
        StateRouter.clearInstance();
        if (isTap2Phone) {
            MultihalInitializer.initialize(GlobalManager.getInstance());
        } else {
            // Called only for its effect; the returned router is not kept here.
            SdkStateRouter.getInstance(GlobalManager.getInstance());
        }
    }

    private void extractConfig(SDKConfig sdkConfig, boolean isTap2Phone) {
        // Debug is always forced off, and the Tap2Phone flag replaces any value the caller set.
        sdkConfig.setDebug(false);
        sdkConfig.setTap2Phone(isTap2Phone);
    }

    /**
     * These sub-interfaces let callers pass callbacks using only com.sdk.pos types.
     */
    public static interface OnboardingCallback extends SdkOnboardingMediator.OnboardingCallback {
    }

    public static interface FormatingCallback extends SdkOnboardingMediator.FormatingCallback {
    }
}
