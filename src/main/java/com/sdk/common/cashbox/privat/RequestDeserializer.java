/*
 * Gson deserializer that chooses the concrete PrivateRequest subclass from the request's method
 * field and then binds the whole JSON object to that class. The choices come from a static
 * name-to-class table, filled once when the class loads. ServiceMessage is split in two by the
 * msgType inside params: list queries keep the plain name, and any other msgType is looked up
 * under a key prefixed with SYSTEM_. An unmapped method, or a failure while binding, yields null
 * rather than an exception, so callers such as PrivatCashbox must handle a null request.
 */
package com.sdk.common.cashbox.privat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sdk.common.cashbox.privat.requests.PrivateRequest;
import com.sdk.common.cashbox.privat.requests.local.logic.ReadCardRequest;
import com.sdk.common.cashbox.privat.requests.local.system.FirmwareVersionRequest;
import com.sdk.common.cashbox.privat.requests.local.system.PaymentReceiptRequest;
import com.sdk.common.cashbox.privat.requests.local.system.PrintReceiptRequest;
import com.sdk.common.cashbox.privat.requests.local.system.SystemAckRequest;
import com.sdk.common.cashbox.privat.requests.local.system.SystemCommandRequest;
import com.sdk.common.cashbox.privat.requests.local.system.SystemStatusRequest;
import com.sdk.common.cashbox.privat.requests.remote.info.MerchantInfoRequest;
import com.sdk.common.cashbox.privat.requests.remote.info.MessageTypeRequest;
import com.sdk.common.cashbox.privat.requests.remote.payment.BalanceRequest;
import com.sdk.common.cashbox.privat.requests.remote.payment.VoidRequest;
import com.sdk.common.cashbox.privat.requests.remote.payment.purchase.PurchasePrivateRequest;
import com.sdk.common.cashbox.privat.requests.remote.payment.purchase.ServiceInstantPbIPrivateRequest;
import com.sdk.common.cashbox.privat.requests.remote.payment.purchase.ServicePbIActPrivateRequest;
import com.sdk.common.cashbox.privat.requests.remote.payment.purchase.ServicePbPPrivateRequest;
import com.sdk.common.cashbox.privat.requests.remote.payment.purchase.ServicePbPperiodPrivateRequest;
import com.sdk.common.cashbox.privat.requests.remote.payment.refund.RefundPrivateRequest;
import com.sdk.common.cashbox.privat.requests.remote.payment.refund.ServicePartlyRefPbIPrivateRequest;
import com.sdk.common.cashbox.privat.requests.remote.payment.refund.ServicePartlyRefPbPPrivateRequest;
import com.sdk.common.cashbox.privat.requests.remote.payment.refund.ServicePartlyRefPbPperiodPrivateRequest;
import com.sdk.common.cashbox.privat.requests.remote.payment.refund.ServiceRefPbIActPrivateRequest;
import com.sdk.common.cashbox.privat.requests.remote.payment.refund.ServiceRefPbIPrivateRequest;
import com.sdk.common.cashbox.privat.requests.remote.payment.refund.ServiceRefPbPPrivateRequest;
import com.sdk.common.cashbox.privat.requests.remote.payment.refund.ServiceRefPbPperiodPrivateRequest;
import com.sdk.common.cashbox.privat.requests.remote.payment.verify.ReconciliationPrivateRequest;
import com.sdk.common.cashbox.privat.requests.remote.payment.verify.VerifyPrivateRequest;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

public class RequestDeserializer implements JsonDeserializer<PrivateRequest> {

    /**
     * TreeMap keyed by the exact method string, so lookups are case-sensitive. Several methods
     * share a class: WithdrawalPartly uses Withdrawal's VoidRequest, and both card reads use
     * ReadCardRequest.
     */
    private static Map<String, Class> requestTypes = null;

    static {
        requestTypes = new TreeMap<>();
        requestTypes.put(RequestMethodNames.CHECK_CONNECTION, SystemStatusRequest.class);
        requestTypes.put(RequestMethodNames.GET_BALANCE, BalanceRequest.class);
        requestTypes.put(RequestMethodNames.GET_TERMINAL_INFO, FirmwareVersionRequest.class);
        requestTypes.put(RequestMethodNames.PING_DEVICE, SystemAckRequest.class);
        requestTypes.put(RequestMethodNames.PURCHASE, PurchasePrivateRequest.class);
        requestTypes.put(RequestMethodNames.REFUND, RefundPrivateRequest.class);
        requestTypes.put(RequestMethodNames.SERVICE_GENERIC, PaymentReceiptRequest.class);
        // deserialize builds this key for ServiceMessage requests that are not list queries. A
        // method string equal to the key also maps here directly.
        requestTypes.put("SYSTEM_" + RequestMethodNames.SERVICE_MESSAGE, SystemCommandRequest.class);
        // The plain ServiceMessage key is reached only when msgType is getMerchantList or
        // getMaskList.
        requestTypes.put(RequestMethodNames.SERVICE_MESSAGE, MessageTypeRequest.class);
        // Verify maps to the reconciliation class, while Audit, at the end of the table, maps to
        // VerifyPrivateRequest.
        requestTypes.put(RequestMethodNames.VERIFY, ReconciliationPrivateRequest.class);
        requestTypes.put(RequestMethodNames.WITHDRAWAL, VoidRequest.class);
        requestTypes.put(RequestMethodNames.WITHDRAWAL_PARTLY, VoidRequest.class);
        requestTypes.put(RequestMethodNames.PRINT_HTML, PrintReceiptRequest.class);
        requestTypes.put(RequestMethodNames.VERIFY_COPY, MerchantInfoRequest.class);
        requestTypes.put(RequestMethodNames.READ_CARD_BANK, ReadCardRequest.class);
        requestTypes.put(RequestMethodNames.READ_CARD_DISCOUNT, ReadCardRequest.class);
        requestTypes.put(RequestMethodNames.SERVICE_PB_P_PRIVATE_REQUEST, ServicePbPPrivateRequest.class);
        requestTypes.put(RequestMethodNames.SERVICE_PB_PERIOD_PRIVATE_REQUEST, ServicePbPperiodPrivateRequest.class);
        requestTypes.put(RequestMethodNames.SERVICE_PB_IACT_PRIVATE_REQUEST, ServicePbIActPrivateRequest.class);
        requestTypes.put(RequestMethodNames.SERVICE_INSTANT_PB_I_PRIVATE_REQUEST, ServiceInstantPbIPrivateRequest.class);
        requestTypes.put(RequestMethodNames.SERVICE_REF_PB_IACT_PRIVATE_REQUEST, ServiceRefPbIActPrivateRequest.class);
        requestTypes.put(RequestMethodNames.SERVICE_PARTLY_REF_PB_P_PRIVATE_REQUEST, ServicePartlyRefPbPPrivateRequest.class);
        requestTypes.put(RequestMethodNames.SERVICE_PARTLY_REF_PB_PERIOD_PRIVATE_REQUEST, ServicePartlyRefPbPperiodPrivateRequest.class);
        requestTypes.put(RequestMethodNames.SERVICE_PARTLY_REF_PB_I_PRIVATE_REQUEST, ServicePartlyRefPbIPrivateRequest.class);
        requestTypes.put(RequestMethodNames.SERVICE_REF_PB_P_PRIVATE_REQUEST, ServiceRefPbPPrivateRequest.class);
        requestTypes.put(RequestMethodNames.SERVICE_REF_PB_PERIOD_PRIVATE_REQUEST, ServiceRefPbPperiodPrivateRequest.class);
        requestTypes.put(RequestMethodNames.SERVICE_REF_PB_I_PRIVATE_REQUEST, ServiceRefPbIPrivateRequest.class);
        requestTypes.put(RequestMethodNames.AUDIT, VerifyPrivateRequest.class);
    }

    /**
     * Returns true when params has no msgType, or when msgType is neither list value. Example:
     * msgType getMaskList gives false, and any other string gives true. A missing params object
     * makes get return null, so getAsJsonObject throws a NullPointerException that deserialize
     * does not catch.
     */
    private boolean isNotListMethod(JsonElement json) {
        JsonElement msgTypeElement = json.getAsJsonObject().get("params").getAsJsonObject().get("msgType");
        if (msgTypeElement == null) return true;
        String msgType = msgTypeElement.getAsString();
        return !(msgType.equals(ListMethodType.GET_MERCHANT_LIST.getValue())) && !(msgType.equals(ListMethodType.GET_MASK_LIST.getValue()));
    }

    @Override
    public PrivateRequest deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // If the method field is absent, get returns null and the chained getAsString throws, so
        // that case ends in an exception rather than in null.
        String method = json.getAsJsonObject().get("method").getAsString();

        // Example: method ServiceMessage with msgType getMerchantList keeps its key and maps to
        // MessageTypeRequest. With any other msgType, or none, the key becomes
        // SYSTEM_ServiceMessage and maps to SystemCommandRequest.
        if(method != null && method.equals(RequestMethodNames.SERVICE_MESSAGE) && isNotListMethod(json)) {
            method = "SYSTEM_" + method;
        }

        Class requestClassType = requestTypes.get(method);

        // An unmapped method returns null; Gson passes that null out of fromJson, so PrivatCashbox
        // receives no request.
        if (requestClassType == null) return null;

        try {
            // A new Gson on each call binds the fields of the chosen class. The adapter is
            // registered for PrivateRequest exactly, so binding to the subclass goes through
            // reflection and does not recurse back into this method.
            Gson gson = new GsonBuilder().registerTypeAdapter(PrivateRequest.class, new RequestDeserializer()).create();
            return (PrivateRequest) gson.fromJson(json, requestClassType);
        } catch (Exception ex) {
            return null;
        }
    }
}
