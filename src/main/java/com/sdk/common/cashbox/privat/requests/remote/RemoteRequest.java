package com.sdk.common.cashbox.privat.requests.remote;

import com.sdk.common.CashboxService;
import com.sdk.common.cashbox.privat.BaseModel;
import com.sdk.common.cashbox.privat.CashboxRuntimeException;
import com.sdk.common.cashbox.privat.ResponseSerializer;
import com.sdk.common.cashbox.privat.requests.PrivateRequest;
import com.sdk.common.cashbox.privat.responses.PrivateResponse;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.messages.aria.commands.EcrCommand;
import com.sdk.common.utils.database.room.flow.DelimiterUtils;

import java.math.BigDecimal;

/**
 * Requests served by the processing server: the params become an ECR command, the handler runs
 * it, and the result is mapped back into the reply for the request's method and step.
 */
public abstract class RemoteRequest<T_PARAMS extends BaseModel> extends PrivateRequest<T_PARAMS> {

    @Override
    public boolean isLocal() {
        return false;
    }

    protected abstract EcrCommand toCommand();

    protected abstract BaseModel buildParams(EcrResult ecrResult);

    @Override
    public byte[] handle(CashboxService.CommandHandler handler) {
        if (isError() || !isSupported()) {
            return buildErrorResponse(isSupported()
                    ? "Неизвестная ошибка."
                    : "Поле: " + getFieldName() + " не заполнено");
        }
        try {
            final EcrResult ecrResult = handler.handle(toCommand());
            return ResponseSerializer.serializeToBytes(PrivateResponse.builder()
                    .params(buildParams(ecrResult))
                    .method(getMethod())
                    .step(getStep())
                    .error(!ecrResult.isSuccess())
                    .errorDescription(ecrResult.getAriaErrMessage() == null
                            || DelimiterUtils.isPercentWrapped(ecrResult.getAriaErrMessage())
                            ? ""
                            : ecrResult.getAriaErrMessage())
                    .build());
        } catch (CashboxRuntimeException e) {
            return buildErrorResponse(e.getMessage());
        }
    }

    protected byte[] buildErrorResponse(String errorDescription) {
        return ResponseSerializer.serializeToBytes(PrivateResponse.builder()
                .method(getMethod())
                .step(getStep())
                .error(true)
                .errorDescription(errorDescription)
                .build());
    }

    protected static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The amount comes in major units with a comma or a dot: "12,50" gives 1250.
     */
    protected static Long parseAmount(String strAmount) throws CashboxRuntimeException {
        if (isEmpty(strAmount)) {
            throw new CashboxRuntimeException("Поле amount не заполнено");
        }
        try {
            return new BigDecimal(strAmount.trim().replace(",", "."))
                    .movePointRight(2).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            throw new CashboxRuntimeException("Операція неможлива");
        }
    }

    /**
     * The result's amount is in minor units: "12345" gives "123.45"; no amount gives "".
     */
    protected static String formatAmount(String minorUnits) {
        if (isEmpty(minorUnits)) {
            return "";
        }
        try {
            return new BigDecimal(minorUnits.trim()).movePointLeft(2).setScale(2).toPlainString();
        } catch (NumberFormatException | ArithmeticException e) {
            return "";
        }
    }

    protected static String valueOrEmpty(String value) {
        return value == null || DelimiterUtils.isPercentWrapped(value) ? "" : value;
    }
}
