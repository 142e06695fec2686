package app.cashbox.request;

import com.sdk.common.CashboxService;
import com.sdk.common.cashbox.privat.BaseModel;
import com.sdk.common.cashbox.privat.ResponseSerializer;
import com.sdk.common.cashbox.privat.requests.PrivateRequest;
import com.sdk.common.cashbox.privat.responses.PrivateResponse;

/**
 * A request served on the terminal alone: the reply echoes method and step and carries the
 * request's error flag, with no params. Subclasses override handle to answer with data.
 */
public class NoOpRequest<T_PARAMS extends BaseModel> extends PrivateRequest<T_PARAMS> {

    @Override
    public byte[] handle(CashboxService.CommandHandler handler) {
        return ResponseSerializer.serializeToBytes(
                PrivateResponse.builder()
                        .method(getMethod())
                        .step(getStep())
                        .error(isError())
                        .errorDescription(isError() ? "Неизвестная ошибка." : "")
                        .build()
        );
    }

    @Override
    public boolean isLocal() {
        return true;
    }
}
