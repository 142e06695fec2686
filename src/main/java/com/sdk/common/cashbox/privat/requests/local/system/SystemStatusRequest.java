/*
 * Answers a connection check with code "00" and SUCCESS_CODE in check-connection params, without
 * querying the device or using the command handler. When the request is flagged as an error or
 * unsupported, it replies with an empty code, ERROR_CODE and an error text.
 */
package com.sdk.common.cashbox.privat.requests.local.system;

import com.sdk.common.CashboxService;
import com.sdk.common.cashbox.privat.BaseModel;
import com.sdk.common.cashbox.privat.ResponseSerializer;
import com.sdk.common.cashbox.privat.responses.CheckConnectionPrivateResponse;
import com.sdk.common.cashbox.privat.responses.PrivateResponse;

public class SystemStatusRequest extends SystemRequest<BaseModel> {
    @Override
    public byte[] handle(CashboxService.CommandHandler handler) {
        String errorDescription = "";
        String code = "";
        String responseCode = SUCCESS_CODE;
        boolean error = false;
        // If isSupported holds here, the incoming error flag caused the failure and a generic text
        // is used; otherwise the text names the field from getFieldName.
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


        final CheckConnectionPrivateResponse.CheckConnectionResponseParams params =
                CheckConnectionPrivateResponse.CheckConnectionResponseParams
                        .builder()
                        .code(code)
                        .responseCode(responseCode)
                        .build();
        return ResponseSerializer.serializeToBytes(
                PrivateResponse.builder()
                        .params(params)
                        .error(error)
                        .errorDescription(errorDescription)
                        .method(getMethod())
                        .step(getStep())
                        .build()
        );
    }
}
