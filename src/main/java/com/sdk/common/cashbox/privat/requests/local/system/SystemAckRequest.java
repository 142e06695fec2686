/*
 * Acknowledges a system request with code "00" and SUCCESS_CODE. When the request is flagged as an
 * error or unsupported, it replies with an empty code, ERROR_CODE and an error text; the command
 * handler is not used.
 */
package com.sdk.common.cashbox.privat.requests.local.system;

import com.sdk.common.CashboxService;
import com.sdk.common.cashbox.privat.BaseModel;
import com.sdk.common.cashbox.privat.ResponseSerializer;
import com.sdk.common.cashbox.privat.responses.CodeResponse;
import com.sdk.common.cashbox.privat.responses.PrivateResponse;

public class SystemAckRequest extends SystemRequest<BaseModel> {
    @Override
    public byte[] handle(CashboxService.CommandHandler handler) {
        String errorDescription = "";
        String code = "";
        String responseCode = SUCCESS_CODE;
        boolean error = false;

        // If isSupported holds here, the failure came from the incoming error flag and a generic
        // text is used; otherwise the text names the field from getFieldName.
        if (isError() || !isSupported()) {
            error = true;
            responseCode = ERROR_CODE;

            if (isSupported()) {
                errorDescription = "Неизвестная ошибка.";
            } else {
                errorDescription = "Поле: " + getFieldName() + " не заполнено";
            }
        } else {
            code = "00";
        }
        final CodeResponse.CodeResponseParams params =
                CodeResponse.CodeResponseParams
                        .builder()
                        .code(code)
                        .responseCode(responseCode)
                        .build();
        return ResponseSerializer.serializeToBytes(
                PrivateResponse.builder()
                        .params(params)
                        .method(getMethod())
                        .step(getStep())
                        .error(error)
                        .errorDescription(errorDescription)
                        .build()
        );
    }
}
