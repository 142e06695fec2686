/*
 * Declares the callbacks the application implements to answer each protocol request. Every request
 * class has a handle overload returning its paired response class, so the method called is picked
 * at compile time from the argument's declared type. With more than one abstract method, the
 * interface cannot be implemented by a lambda, and an implementer must supply every overload.
 */
package com.torrovik.asap.server;

import com.torrovik.asap.protocol.request.AuthCancelRequest;
import com.torrovik.asap.protocol.request.AuthConfirmRequest;
import com.torrovik.asap.protocol.request.AuthorisationRequest;
import com.torrovik.asap.protocol.request.BalanceRequest;
import com.torrovik.asap.protocol.request.CardDataRequest;
import com.torrovik.asap.protocol.request.LogRequest;
import com.torrovik.asap.protocol.request.PaymentRequest;
import com.torrovik.asap.protocol.request.ReconciliationRequest;
import com.torrovik.asap.protocol.request.RefundRequest;
import com.torrovik.asap.protocol.request.ReportRequest;
import com.torrovik.asap.protocol.request.SaleRequest;
import com.torrovik.asap.protocol.request.StatusRequest;
import com.torrovik.asap.protocol.request.VoidRequest;
import com.torrovik.asap.protocol.response.AuthCancelResponse;
import com.torrovik.asap.protocol.response.AuthConfirmResponse;
import com.torrovik.asap.protocol.response.AuthorisationResponse;
import com.torrovik.asap.protocol.response.BalanceResponse;
import com.torrovik.asap.protocol.response.CardDataResponse;
import com.torrovik.asap.protocol.response.LogResponse;
import com.torrovik.asap.protocol.response.PaymentResponse;
import com.torrovik.asap.protocol.response.ReconciliationResponse;
import com.torrovik.asap.protocol.response.RefundResponse;
import com.torrovik.asap.protocol.response.ReportResponse;
import com.torrovik.asap.protocol.response.SaleResponse;
import com.torrovik.asap.protocol.response.StatusResponse;
import com.torrovik.asap.protocol.response.VoidResponse;

/**
 * The ProtocolHandler interface defines one handler per ASAP request type; the implementer
 * provides the logic for producing each response.
 */
public interface ProtocolHandler {

    /**
     * Adding a request type means adding an overload here, which every implementing class must
     * then provide.
     */
    SaleResponse handle(SaleRequest request);

    VoidResponse handle(VoidRequest request);

    StatusResponse handle(StatusRequest request);

    RefundResponse handle(RefundRequest request);

    BalanceResponse handle(BalanceRequest request);

    ReconciliationResponse handle(ReconciliationRequest request);

    ReportResponse handle(ReportRequest request);

    LogResponse handle(LogRequest request);

    CardDataResponse handle(CardDataRequest request);

    PaymentResponse handle(PaymentRequest request);

    /**
     * Authorisation, confirmation and cancellation each have their own request and response pair
     * rather than sharing one type.
     */
    AuthorisationResponse handle(AuthorisationRequest request);

    AuthConfirmResponse handle(AuthConfirmRequest request);

    AuthCancelResponse handle(AuthCancelRequest request);

}
