package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.response.Response;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Base class for all ASAP requests.
 */
@Getter
@Setter
@ToString
public abstract class Request
{
    /**
     * Receives progress as WaitInfo phases, plus either a response or an error.
     */
    public interface RequestCallback
    {
        /** Notifies the user of a wait state in the communications session. */
        public void onWait(WaitInfo waitInfo);

        /** Notifies the user of completion of the transaction and passes the response object. */
        public void onComplete(Response response);

        /** Notifies the user of an error or exception condition occurred during the communications session. */
        public void onError(java.lang.Throwable error);
    };

    /** Wait context, indicates a pause and current phase of the communications workflow. */
    public enum WaitInfo
    {
        /**
         * Phases in workflow order: initialization, authentication, exchange.
         */
        INIT /** Initialization phase */,
        AUTH /** Authentication phase */,
        XCHG /** Exchange phase */
    };

    /**
     * Unlike the protocol fields of subclasses, this has no ASAPField annotation. It is null until
     * the setter assigns one.
     */
    private RequestCallback callback;
}
