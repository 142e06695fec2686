/*
 * Handles system control messages selected by msgType. Each handled type fills a string map that
 * is returned as the params of a DeviceInfo response. INTERRUPT also has side effects: it sets a
 * user-timeout form result on the payment logic's terminal fragment and interrupts online PIN
 * entry. A missing msgType or an incoming error flag produces an error reply with an empty map.
 */
package com.sdk.common.cashbox.privat.requests.local.system;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.CashboxService;
import com.sdk.common.TerminalStatusMapper;
import com.sdk.common.cashbox.privat.BaseModel;
import com.sdk.common.cashbox.privat.MessageType;
import com.sdk.common.cashbox.privat.ResponseSerializer;
import com.sdk.common.cashbox.privat.responses.DeviceInfoResponse;
import com.sdk.common.cashbox.privat.responses.PrivateResponse;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.ui.FormResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SystemCommandRequest extends SystemRequest<SystemCommandRequest.CommandParams> {
    public static final String SYSTEM_PREFIX = "SYSTEM_";
    public static final String PARAMS_KEY = "params";
    public static final String MSG_TYPE_KEY = "msgType";

    public SystemCommandRequest() {
    }

    @Override
    public boolean isSupported() {
        // Only msgType is required; when the JSON omits it, the field stays null and the request
        // is unsupported.
        return getParams().getMsgType() != null;
    }

    @Override
    public String getFieldName() {
        return "msgType";
    }

    @Override
    public byte[] handle(CashboxService.CommandHandler handler) {
        Map<String, String> params = new HashMap<>();

        String errorDescription = "";
        boolean error = false;

        if (isError() || !isSupported()) {
            error = true;

            if (isSupported()) {
                errorDescription = "Неизвестная ошибка.";
            } else {
                errorDescription = "Поле: " + getFieldName() + " не заполнено";
            }
        } else {
            // This branch is reached only with a non-null msgType, which matters because a switch
            // on a null enum throws NullPointerException.
            switch (getParams().getMsgType()) {
                case IDENTIFY:
                    params.put(MSG_TYPE_KEY, MessageType.IDENTIFY.getValue());
                    params.put("vendor", AbstractTerminal.getInstance().getVendor());
                    params.put("result", "true");
                    params.put("model", AbstractTerminal.getInstance().getModel());
                    break;
                // A debug request is answered with debugOn; nothing here changes any debug state.
                case DEBUG:
                    params.put(MSG_TYPE_KEY, MessageType.DEBUG_ON.getValue());
                    break;
                case INTERRUPT:
                    params.put(MSG_TYPE_KEY, MessageType.INTERRUPT_TRANSMITTED.getValue());
                    // The form result is set first and then online PIN entry is interrupted. The
                    // reply reports interruptTransmitted without checking whether either call had
                    // anything to stop.
                    StateRouter
                            .getInstance()
                            .getPaymentLogic()
                            .getTerminalFragmentLogic()
                            .setFormResult(new FormResult("", "", ErrorCode.CommonErrorCode.ERROR_USER_TIMEOUT.code()));
                    AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().interruptOnlinePinEntry();
                    break;
                case DEVICE_BUSY:
                    params.put(MSG_TYPE_KEY, MessageType.DEVICE_BUSY.getValue());
                    break;
                case GET_LAST_RESULT:
                    params.put(MSG_TYPE_KEY, MessageType.GET_LAST_RESULT.getValue());
                    // LastResult is always "0".
                    params.put("LastResult", "0");
                    break;
                case GET_LAST_STAT_MEG_CODE:
                    params.put(MSG_TYPE_KEY, MessageType.GET_LAST_STAT_MEG_CODE.getValue());
                    // The numeric status resolved by TerminalStatusMapper is sent as a decimal
                    // string.
                    params.put("LastStatMsgCode", String.valueOf(TerminalStatusMapper.resolveStatus().getValue()));
                    break;
                case GET_LAST_STAT_MEG_DESCRIPTION:
                    params.put(MSG_TYPE_KEY, MessageType.GET_LAST_STAT_MEG_DESCRIPTION.getValue());
                    // requireNonNull throws NullPointerException if the resolved status has no
                    // translated text, and that exception escapes handle.
                    params.put("LastStatMsgDescription", Objects.requireNonNull(TerminalStatusMapper.TerminalStatus.getTranslatedText(TerminalStatusMapper.resolveStatus().getValue())));
                    break;
                // The remaining types, interruptTransmitted, debugOn and debugOFF, land here and
                // produce an empty map with error false.
                default:
                    break;
            }
        }

        final DeviceInfoResponse.DeviceInfoData data =
                DeviceInfoResponse.DeviceInfoData
                        .builder()
                        .withParams(params)
                        .build();
        return ResponseSerializer.serializeToBytes(
                PrivateResponse.builder()
                        .params(data)
                        .method(getMethod())
                        .step(getStep())
                        .error(error)
                        .errorDescription(errorDescription)
                        .build()
        );
    }

    /**
     * Gson-bound command parameters; msgType is read as a MessageType through its SerializedName
     * values.
     */
    public static class CommandParams extends BaseModel {
        @Expose
        @SerializedName("msgType")
        private MessageType msgType = null;

        public CommandParams() {
        }

        public MessageType getMsgType() {
            return this.msgType;
        }

        public void setMsgType(MessageType mshType) {
            this.msgType = mshType;
        }
    }
}
