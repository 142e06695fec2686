/*
 * Base for requests that the terminal runs through its local logic. A subclass converts the
 * request into an EcrCommand, passes it to the command handler, and turns the returned EcrResult
 * into a PrivateResponse. The amount helpers convert between minor-unit longs and decimal strings.
 */
package com.sdk.common.cashbox.privat.requests.local.logic;

import com.sdk.common.cashbox.privat.BaseModel;
import com.sdk.common.cashbox.privat.CashboxException;
import com.sdk.common.cashbox.privat.CashboxRuntimeException;
import com.sdk.common.cashbox.privat.requests.PrivateRequest;
import com.sdk.common.cashbox.privat.responses.PrivateResponse;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.messages.aria.commands.EcrCommand;

import java.math.BigDecimal;

import app.cashbox.request.NoOpRequest;

public abstract class LocalLogicRequest<T_PARAMS extends BaseModel> extends NoOpRequest<T_PARAMS> {
    @Override
    public boolean isLocal() {
        return true;
    }

    protected abstract EcrCommand handle(PrivateRequest request) throws CashboxException;

    protected abstract PrivateResponse buildResponse(EcrResult ecrResult, PrivateRequest request);

    /**
     * Splits minor units into whole and two-digit fractional parts for non-negative amounts; for
     * example, 12345 gives "123.45" and 5 gives "0.05".
     */
    protected String formatAmount(long amount) {
        final Long uah = amount / 100;
        final Long cop = amount % 100;
        return String.format("%d.%02d", uah, cop);
    }

    /**
     * Accepts a comma or a dot as the decimal separator and ignores surrounding spaces. For
     * example, " 12,3 " becomes 12.3 and then 1230; longValue drops digits beyond the second
     * decimal, so "1.239" gives 123. Null or empty input throws the "amount not filled" error, and
     * non-numeric text throws a generic failure.
     */
    protected Long parseAmount(String strAmount) throws CashboxRuntimeException {
        if (strAmount == null || strAmount.isEmpty()) {
            throw new CashboxRuntimeException("Поле amount не заполнено");
        }

        try {
            return new BigDecimal(strAmount.trim().replace(",", ".")).movePointRight(2).longValue();
        } catch (NumberFormatException e) {
            throw new CashboxRuntimeException("Операція неможлива");
        }
    }
}
