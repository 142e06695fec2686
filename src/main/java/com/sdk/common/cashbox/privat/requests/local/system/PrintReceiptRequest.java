/*
 * Prints an HTML receipt on the terminal printer. The html parameter is converted to plain text
 * using the activity context reached through StateRouter, and the text is sent to the printer. The
 * reply carries only a response code: ERROR_CODE on a validation, parse or print failure, and an
 * empty string on success.
 */
package com.sdk.common.cashbox.privat.requests.local.system;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.CashboxService;
import com.sdk.common.cashbox.privat.BaseModel;
import com.sdk.common.cashbox.privat.HtmlToTextConverter;
import com.sdk.common.cashbox.privat.ResponseSerializer;
import com.sdk.common.cashbox.privat.responses.PrivateResponse;
import com.sdk.common.cashbox.privat.responses.ResponseCodeResponse;
import com.sdk.common.logics.common.staterouter.StateRouter;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class PrintReceiptRequest extends SystemRequest<PrintReceiptRequest.HtmlParams> {
    @Override
    public boolean isSupported() {
        // Requires the params object to be non-null; a null or empty html string makes the request
        // unsupported.
        return getParams().getHtml() != null
                && !getParams().getHtml().isEmpty();
    }

    @Override
    public String getFieldName() {
        if (getParams().getHtml() == null
                || getParams().getHtml().isEmpty()) {
            return "html";
        }

        return "";
    }

    @Override
    public byte[] handle(CashboxService.CommandHandler handler) {
        final String errorBuildHtml = "Неизвестная ошибка во время парса html";

        String errorDescription = "";
        // Left empty when printing succeeds; only the failure paths set a code.
        String responseCode = "";
        boolean error = false;
        if (isError() || !isSupported()) {
            error = true;
            responseCode = ERROR_CODE;

            if (isSupported()) {
                errorDescription = "Неизвестная ошибка.";
            } else {
                errorDescription = "Поле: " + getFieldName() + " не заполнено";
            }
        } else {
            // The HTML is converted before anything is printed, so a parse failure means nothing
            // reaches the printer. Runtime exceptions are not caught and propagate out of handle.
            try {
                Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();
                String text = HtmlToTextConverter.convertHtmlToText(getParams().getHtml(), context);
                AbstractTerminal.getInstance().getPrinter().print(context, text);
            } catch (PrintException e) {
                error = true;
                responseCode = ERROR_CODE;
                // The printer's numeric error code is embedded in brackets; for example, a code
                // value of 3 ends the text with "[3]".
                errorDescription = String.format("Неизвестная ошибка во время печати чека [%d]", e.getErrorCode().getValue());
            } catch (XmlPullParserException e) {
                error = true;
                responseCode = ERROR_CODE;
                errorDescription = errorBuildHtml;
            } catch (IOException e) {
                error = true;
                responseCode = ERROR_CODE;
                errorDescription = errorBuildHtml;
            }
        }

        final ResponseCodeResponse.ResponseCodeResponseParams params =
                ResponseCodeResponse.ResponseCodeResponseParams
                        .builder()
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

    public static class HtmlParams extends BaseModel {
        @Expose
        @SerializedName("html")
        private String html = null;

        public String getHtml() {
            return this.html;
        }

        public void setHtml(String html) {
            this.html = html;
        }
    }
}
