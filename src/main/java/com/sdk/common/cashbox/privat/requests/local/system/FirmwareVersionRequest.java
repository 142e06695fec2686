/*
 * Replies with the terminal firmware version read from AbstractTerminal. When the request is
 * flagged as an error or reports itself unsupported, it sends an error response with an empty
 * version instead.
 */
package com.sdk.common.cashbox.privat.requests.local.system;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.CashboxService;
import com.sdk.common.cashbox.privat.BaseModel;
import com.sdk.common.cashbox.privat.ResponseSerializer;
import com.sdk.common.cashbox.privat.responses.PrivateResponse;
import com.sdk.common.cashbox.privat.responses.VersionResponse;

public class FirmwareVersionRequest extends SystemRequest<BaseModel> {
    @Override
    public byte[] handle(CashboxService.CommandHandler handler) {
        boolean error = false;
        String errorDescription = "";
        String version = "";

        // If isSupported still holds here, the failure came from the request's own error flag, so
        // a generic message is used. Otherwise the message names the field returned by
        // getFieldName.
        if (isError() || !isSupported()) {
            error = true;

            if (isSupported()) {
                errorDescription = "Неизвестная ошибка.";
            } else {
                errorDescription = "Поле: " + getFieldName() + " не заполнено";
            }
        } else {
            version = AbstractTerminal.getInstance().getFirmware();
        }

        final VersionResponse.VersionResponseParams params =
                VersionResponse.VersionResponseParams
                        .builder()
                        .version(version)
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
