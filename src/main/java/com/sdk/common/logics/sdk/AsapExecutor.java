/*
 * Turns operation requests into Bundles and runs them against the ASAP client. The static init
 * methods store the operation name and its fields in a Bundle, and BundleInitable starts
 * AriaPaymentActivity with that Bundle under the "bundle" extra. execute runs each operation on a
 * cached thread pool. It checks onboarding once per process and maps the stored name to an
 * OperationType. getDataByOperation then builds the request, a default response and the response
 * class, and sendSync is called with them. The response is flattened into a Bundle and returned
 * through ExecutionCallback. On failure onError is called first, and onResult still follows.
 */
package com.sdk.common.logics.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torrovik.asap.client.ASAPClient;
import com.torrovik.asap.protocol.Body;
import com.torrovik.asap.protocol.FieldsSerializer;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.BalanceRequest;
import com.torrovik.asap.protocol.request.CardDataRequest;
import com.torrovik.asap.protocol.request.LogRequest;
import com.torrovik.asap.protocol.request.PaymentRequest;
import com.torrovik.asap.protocol.request.ReconciliationRequest;
import com.torrovik.asap.protocol.request.RefundRequest;
import com.torrovik.asap.protocol.request.ReportRequest;
import com.torrovik.asap.protocol.request.Request;
import com.torrovik.asap.protocol.request.SaleRequest;
import com.torrovik.asap.protocol.request.StatusRequest;
import com.torrovik.asap.protocol.request.VoidRequest;
import com.torrovik.asap.protocol.response.BalanceResponse;
import com.torrovik.asap.protocol.response.CardDataResponse;
import com.torrovik.asap.protocol.response.ErrorReason;
import com.torrovik.asap.protocol.response.LogResponse;
import com.torrovik.asap.protocol.response.PaymentResponse;
import com.torrovik.asap.protocol.response.ReconciliationResponse;
import com.torrovik.asap.protocol.response.RefundResponse;
import com.torrovik.asap.protocol.response.ReportResponse;
import com.torrovik.asap.protocol.response.Response;
import com.torrovik.asap.protocol.response.SaleResponse;
import com.torrovik.asap.protocol.response.StatusResponse;
import com.torrovik.asap.protocol.response.VoidResponse;
import com.torrovik.asap.server.AsapServer;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.Translator;
import com.sdk.common.logics.common.staterouter.StateRouter;

import app.crypto.errors.CryptoException;
import exceptions.StorageException;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class AsapExecutor {
    private static final String TAG = AsapExecutor.class.getName();
    /**
     * These keys are written by the init methods and read back by getDataByOperation; changing a
     * key on one side alone makes the reading side get defaults or null.
     */
    private static final String OPERATION = "operation";
    private static final String AMOUNT = "amount";
    private static final String CURRENCY = "currency";
    private static final String TOKEN = "token";
    private static final String RECEIPT = "receipt";
    private static final String TRX_NUMBER = "trxNumber";
    private static final String COMMAND_MODE = "commandMode";
    /**
     * A cached pool gives each execute call a free or new thread, so operations started close
     * together run in parallel.
     */
    private static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors
            .newCachedThreadPool();
    /**
     * Once true, checkServerCertificates stops asking the onboarding mediator for the rest of the
     * process, unless setServerCertificatesChecked(false) is called.
     */
    private static boolean isServerCertificatesChecked = false;
    private static AsapExecutor instance = null;
    public static AsapExecutor getInstance() {
        // Creates the instance on the first call and returns the same one afterwards.
        if (instance == null) instance = new AsapExecutor();
        return instance;
    }

    public interface Initable {
        /**
         * requestCode is passed unchanged to startActivityForResult, so the caller matches the
         * result by it in onActivityResult.
         */
        void start(Activity activity, int requestCode);
    }

    /**
     * Example: initSale(1250, 1, "u1") yields a Bundle with operation "SALE", amount 1250L,
     * currency 1 and token "u1".
     */
    public static Initable initSale(long operationCost, int currency, String operationUUID) {
        BundleInitable result = new BundleInitable();
        Bundle bundle = new Bundle();
        bundle.putString(OPERATION, OperationType.SALE.name());
        bundle.putLong(AMOUNT, operationCost);
        bundle.putInt(CURRENCY, currency);
        bundle.putString(TOKEN, operationUUID);
        result.setBundle(bundle);
        return result;
    }

    public static Initable initPayment(long operationCost, int currency, String operationUUID) {
        BundleInitable result = new BundleInitable();
        Bundle bundle = new Bundle();
        bundle.putString(OPERATION, OperationType.PAYMENT.name());
        bundle.putLong(AMOUNT, operationCost);
        bundle.putInt(CURRENCY, currency);
        bundle.putString(TOKEN, operationUUID);
        result.setBundle(bundle);
        return result;
    }

    /**
     * Void and refund also store the receipt identifier, which getDataByOperation reads with no
     * default, so it is null when absent.
     */
    public static Initable initVoid(long operationCost, int currency, String receiptUUID, String operationUUID) {
        BundleInitable result = new BundleInitable();
        Bundle bundle = new Bundle();
        bundle.putString(OPERATION, OperationType.VOID.name());
        bundle.putLong(AMOUNT, operationCost);
        bundle.putInt(CURRENCY, currency);
        bundle.putString(RECEIPT, receiptUUID);
        bundle.putString(TOKEN, operationUUID);
        result.setBundle(bundle);
        return result;
    }

    public static Initable initRefund(long operationCost, int currency, String receiptUUID, String operationUUID) {
        BundleInitable result = new BundleInitable();
        Bundle bundle = new Bundle();
        bundle.putString(OPERATION, OperationType.REFUND.name());
        bundle.putLong(AMOUNT, operationCost);
        bundle.putInt(CURRENCY, currency);
        bundle.putString(RECEIPT, receiptUUID);
        bundle.putString(TOKEN, operationUUID);
        result.setBundle(bundle);
        return result;
    }

    public static Initable initBalance(int currency, String operationUUID) {
        BundleInitable result = new BundleInitable();
        Bundle bundle = new Bundle();
        bundle.putString(OPERATION, OperationType.BALANCE.name());
        bundle.putInt(CURRENCY, currency);
        bundle.putString(TOKEN, operationUUID);
        result.setBundle(bundle);
        return result;
    }

    public static Initable initReconciliation(String operationUUID) {
        BundleInitable result = new BundleInitable();
        Bundle bundle = new Bundle();
        bundle.putString(OPERATION, OperationType.RECONCILIATION.name());
        bundle.putString(TOKEN, operationUUID);
        result.setBundle(bundle);
        return result;
    }

    /**
     * Log and report store their identifier under trxNumber, not token, because their requests
     * read TRX_NUMBER.
     */
    public static Initable initLog(String operationUUID) {
        BundleInitable result = new BundleInitable();
        Bundle bundle = new Bundle();
        bundle.putString(OPERATION, OperationType.LOG.name());
        bundle.putString(TRX_NUMBER, operationUUID);
        result.setBundle(bundle);
        return result;
    }

    public static Initable initReport(String operationUUID, int commandMode) {
        BundleInitable result = new BundleInitable();
        Bundle bundle = new Bundle();
        bundle.putString(OPERATION, OperationType.REPORT.name());
        bundle.putString(TRX_NUMBER, operationUUID);
        bundle.putInt(COMMAND_MODE, commandMode);
        result.setBundle(bundle);
        return result;
    }

    /**
     * Card data and status carry only the operation name, because their requests are built with no
     * arguments.
     */
    public static Initable initCardData() {
        BundleInitable result = new BundleInitable();
        Bundle bundle = new Bundle();
        bundle.putString(OPERATION, OperationType.CARD_DATA.name());
        result.setBundle(bundle);
        return result;
    }

    public static Initable initStatus() {
        BundleInitable result = new BundleInitable();
        Bundle bundle = new Bundle();
        bundle.putString(OPERATION, OperationType.STATUS.name());
        result.setBundle(bundle);
        return result;
    }

    /**
     * Bundles carry name(), and execute looks it up with fromName, so renaming a constant changes
     * the stored string; the numeric codes are used only by fromCode.
     */
    public enum OperationType {
        SALE(1),
        VOID(4),
        BALANCE(13),
        REFUND(29),
        CARD_DATA(30),
        STATUS(31),
        RECONCILIATION(59),
        PAYMENT(61),
        LOG(101),
        REPORT(102),
        UNKNOWN(0);

        private final int code;

        OperationType(int code) {
            this.code = code;
        }

        public static OperationType fromCode(int code) {
            // Linear scan in declaration order: fromCode(29) returns REFUND, and an unlisted code
            // such as 5 falls through to UNKNOWN.
            for (OperationType type : OperationType.values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        /**
         * Exact, case-sensitive match on the constant name; a null or unmatched name returns
         * UNKNOWN, never null.
         */
        public static OperationType fromName(String data) {
            for (OperationType type : OperationType.values()) {
                if (type.name().equals(data)) {
                    return type;
                }
            }
            return UNKNOWN;
        }

    }

    private final static class BundleInitable implements Initable {
        public static final String BUNDLE_KEY = "bundle";

        @Override
        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, AriaPaymentActivity.class);
            // The extra key "bundle" matches the literal execute uses with getBundle, so the two
            // must change together.
            intent.putExtra(BUNDLE_KEY, bundle);
            activity.startActivityForResult(intent, requestCode);
        }

        public Bundle bundle;

        void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }
    }

    /**
     * Both methods are called from the executor's pool thread; on failure onError comes before
     * onResult, and onResult is called on every run.
     */
    public interface ExecutionCallback {
        void onResult(int code, Intent response);
        void onError(String message, long timeout);
    }

    /**
     * Carries the request and response class that sendSync needs, and the response that execute
     * serializes into the result, so a failed run still has an object to report.
     */
    private class RequestResponseData {
        private Request request;
        private Response response;
        private Class<? extends Response> responseClass;
        public RequestResponseData(final Request request, final Response response,
                                    final Class<? extends Response> responseClass) {
            this.request = request;
            this.response = response;
            this.responseClass = responseClass;
        }

        public RequestResponseData() {

        }

        public void setRequest(final Request request) {
            this.request = request;
        }
        public void setResponse(final Response response) {
            this.response = response;
        }
        public void setResponseClass(final Class<? extends Response> responseClass) {
            this.responseClass = responseClass;
        }

        public Request getRequest() {
            return this.request;
        }
        public Response getResponse() {
            return this.response;
        }
        public Class<? extends Response> getResponseClass() {
            return this.responseClass;
        }

        @Override
        public String toString() {
            return ("AsapExecutor.RequestResponseData(request=" + this.getRequest()) + ", response=" + this.getResponse() + ", responseClass=" + this.getResponseClass() + ")";
        }
    }
    /**
     * Missing Bundle values fall back to amount 0, currency 0, a null token or receipt, and
     * commandMode 0. The response is built from the request so that, if sending fails, it can
     * still be marked failed and serialized.
     */
    private RequestResponseData getDataByOperation(OperationType operationType, Bundle bundle){
        Request request = null;
        Response response = null;
        Class<? extends Response> responseClass = null;
        switch (operationType) {
            case SALE:
                responseClass = SaleResponse.class;
                request = new SaleRequest(
                        bundle.getLong(AMOUNT, 0),
                        bundle.getInt(CURRENCY, 0),
                        bundle.getString(TOKEN, null));
                response = new SaleResponse((SaleRequest) request);
                break;
            case VOID:
                responseClass = VoidResponse.class;
                request = new VoidRequest(
                        bundle.getLong(AMOUNT, 0),
                        bundle.getInt(CURRENCY, 0),
                        bundle.getString(RECEIPT),
                        bundle.getString(TOKEN, null));
                response = new VoidResponse((VoidRequest) request);
                break;
            case BALANCE:
                responseClass = BalanceResponse.class;
                request = new BalanceRequest(
                        bundle.getInt(CURRENCY, 0),
                        bundle.getString(TOKEN, null)
                );
                response = new BalanceResponse((BalanceRequest) request);
                break;
            case REFUND:
                responseClass = RefundResponse.class;
                request = new RefundRequest(
                        bundle.getLong(AMOUNT, 0),
                        bundle.getInt(CURRENCY, 0),
                        bundle.getString(RECEIPT),
                        bundle.getString(TOKEN, null)
                );
                response = new RefundResponse((RefundRequest) request);
                break;
            case CARD_DATA:
                responseClass = CardDataResponse.class;
                request = new CardDataRequest();
                response = new CardDataResponse();
                break;
            case STATUS:
                responseClass = StatusResponse.class;
                request = new StatusRequest();
                response = new StatusResponse();
                break;
            case RECONCILIATION:
                responseClass = ReconciliationResponse.class;
                request = new ReconciliationRequest(
                        bundle.getString(TOKEN, null)
                );
                response = new ReconciliationResponse((ReconciliationRequest) request);
                break;
            case PAYMENT:
                responseClass = PaymentResponse.class;
                request = new PaymentRequest(
                        bundle.getLong(AMOUNT, 0),
                        bundle.getInt(CURRENCY, 0),
                        bundle.getString(TOKEN, null)
                );
                break;
            case LOG:
                responseClass = LogResponse.class;
                request = new LogRequest(
                        bundle.getString(TRX_NUMBER)
                );
                response = new LogResponse((LogRequest) request);
                break;
            case REPORT:
                responseClass = ReportResponse.class;
                request = new ReportRequest(
                        bundle.getInt(COMMAND_MODE),
                        bundle.getString(TRX_NUMBER)
                );
                response = new ReportResponse((ReportRequest) request);
                break;
            // Only UNKNOWN reaches here, and execute rejects it before calling, so an all-null
            // holder is never returned to it.
            default:
                break;
        }
        return new RequestResponseData(request, response, responseClass);
    }

    /**
     * Asks the onboarding mediator only while the static flag is false and stores its answer, so
     * one successful check covers later operations; a false answer throws, and execute reports
     * that message through onError.
     */
    private void checkServerCertificates() throws Exception {
        if (!isServerCertificatesChecked()) {
            setServerCertificatesChecked(
                    StateRouter.getInstance().getOnboardingMediator().checkOnboarding());
            if (!isServerCertificatesChecked()) {
                throw new Exception("Invalid certificates. Do onboarding at first");
            }
        }
    }

    private void setError(Response response, String message) {
        // Nothing is marked when no response was built, as when the failure happens before the
        // operation is parsed.
        if (response == null) return;
        response.setSuccess(false);
        response.setErrorReason(ErrorReason.OTHER_ERROR);
    }

    /**
     * STR and B64 fields become strings. INT fields become a long when their code is 0 and an int
     * otherwise; for example, an INT field with code 0 and data "1250" is stored with putLong as
     * 1250. A CryptoException from serialize leaves the fields already added and continues.
     */
    private Bundle responseToBundle(Response response) {
        Bundle bundle = new Bundle();
        try {
            List<Body.Field_V2> fields = new FieldsSerializer().serialize(response);
            for (int i = 0; i < fields.size(); i++) {
                Body.Field_V2 cursor = fields.get(i);
                if (cursor.getFormat() == Format.STR) {
                    bundle.putString(cursor.getName(), cursor.getData());
                } else if (cursor.getFormat() == Format.INT) {
                    if (cursor.getCode() == 0) {
                        bundle.putLong(cursor.getName(), Long.parseLong(cursor.getData()));
                    } else {
                        bundle.putInt(cursor.getName(), Integer.parseInt(cursor.getData()));
                    }
                } else if (cursor.getFormat() == Format.B64) {
                    bundle.putString(cursor.getName(), cursor.getData());
                }
            }
        } catch (CryptoException e) {
            e.printStackTrace();
        }
        // Written after the fields, so these two entries replace any serialized field with the
        // same name.
        bundle.putBoolean("success", response.isSuccess());
        bundle.putInt("errorReason", response.getErrorReason().value);
        return bundle;
    }

    /*
     *   Flags section.
     */

    public static boolean isServerCertificatesChecked() {
        return isServerCertificatesChecked;
    }

    /**
     * Setting false makes the next execute ask the onboarding mediator again.
     */
    public static void setServerCertificatesChecked(boolean serverCertificatesChecked) {
        isServerCertificatesChecked = serverCertificatesChecked;
    }

    /**
     * Returns at once; all the work, including both callback calls, happens on a pool thread.
     */
    public void execute(Intent intent, ExecutionCallback callback) {

        executor.submit(() -> {
            RequestResponseData requestResponseData = new RequestResponseData();
            Intent result = new Intent();
            // Declared outside the try so the finally block can report it; it stays null when the
            // failure comes before the operation name is read.
            OperationType operationType2 = null;
            try {

                // The check comes before the intent is read, so a failed onboarding yields a
                // result with no "response" extra and a null operation.
                checkServerCertificates();

                if (intent.getExtras() != null) {
                    Bundle bundle = intent.getExtras().getBundle("bundle");
                    if (bundle != null) {
                        OperationType operationType = OperationType.fromName(bundle.getString(OPERATION));
                        operationType2 = operationType;
                        if (operationType != null && operationType != OperationType.UNKNOWN) {
                            requestResponseData = getDataByOperation(operationType, bundle);
                        } else {
                            throw new Exception("Bad request. Lookup operation is failed");
                        }
                    } else {
                        throw new Exception("Bad request. Empty operation bundle");
                    }
                } else {
                    throw new Exception("Bad request. No extras");
                }
                // sendSync blocks the pool thread until the answer comes; its return replaces the
                // default response built by getDataByOperation.
                requestResponseData.setResponse(ASAPClient.getInstance().sendSync(
                        StateRouter.getInstance().getGlobalManager().getActivityManager().getContext(),
                        requestResponseData.getRequest(),
                        requestResponseData.getResponseClass()));
            } catch (Exception exception) {
                // StorageException and the "Certificate expired" message get translated text. Any
                // other error that is not a CryptoException also resets the client, stops the
                // server if one runs (none before the terminal's onboarding) and logs the stack
                // trace.
                String cause = exception.getMessage();
                String stackTrace = "";
                if (exception instanceof StorageException) {
                    String message = Translator.getInstance().get("OPERATION_IN_PROGRESS");
                    cause = message;
                } else if ("Certificate expired".equals(cause)) {
                    String message = Translator.getInstance().get("CERT_EXPIRE_MSG");
                    cause = message;
                } else if (! (exception instanceof CryptoException)) {
                    stackTrace = Log.getStackTraceString(exception);
                    ASAPClient.getInstance().reset();
                    if (AsapServer.peekInstance() != null) {
                        AsapServer.peekInstance().stop();
                    }
                }
                // When sendSync threw, this marks the default response, so the caller still gets a
                // response bundle with success false and OTHER_ERROR.
                setError(requestResponseData.getResponse(), cause);
                // The 5000 ms timeout is passed to the callback; AriaPaymentActivity sleeps this
                // thread for that long, which delays the onResult below.
                callback.onError(cause, 5000);
                Logger.instance().w(TAG, String.format("Get exception while proccess operation: %s\n%s",
                        cause, stackTrace));
            } finally {
                // The caller always gets a result, also after a failure.
                if (requestResponseData.getResponse() != null) {
                    result.putExtra("response", responseToBundle(requestResponseData.getResponse()));
                }
                // The enum goes in as a Serializable extra and is null when no operation was
                // parsed.
                result.putExtra("operation", operationType2);
                // The code is RESULT_OK even after a failure; success is read from the "success"
                // entry inside the "response" bundle.
                callback.onResult(Activity.RESULT_OK, result);
            }
        });
    }
}
