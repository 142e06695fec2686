package com.sdk.common.cashbox.privat.requests.remote.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.cashbox.privat.BaseModel;
import com.sdk.common.cashbox.privat.ListMethodType;
import com.sdk.common.cashbox.privat.requests.remote.RemoteRequest;
import com.sdk.common.cashbox.privat.responses.DeviceInfoResponse;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.entities.IdValuePair;
import com.sdk.common.messages.aria.commands.EcrCommand;

import java.util.LinkedHashMap;
import java.util.Map;

import app.cardterminal.data.TransactionType;

/**
 * ServiceMessage getMerchantList / getMaskList: the list the processing server holds, answered as
 * id to value pairs next to the msgType.
 */
public class MessageTypeRequest extends RemoteRequest<MessageTypeRequest.MessageTypeParams> {

    @Override
    public boolean isSupported() {
        return getParams() != null && ListMethodType.fromValue(getParams().getMsgType()) != null;
    }

    @Override
    public String getFieldName() {
        return isSupported() ? "" : "msgType";
    }

    @Override
    protected EcrCommand toCommand() {
        // The list kind travels as the command's parameter: its position in ListMethodType.
        return EcrCommand.builder()
                .setOperation(TransactionType.DATA_LIST.getCode())
                .setTransactionType(TransactionType.DATA_LIST)
                .setEcrParam(ListMethodType.fromValue(getParams().getMsgType()).ordinal())
                .build();
    }

    @Override
    protected BaseModel buildParams(EcrResult ecrResult) {
        final Map<String, String> params = new LinkedHashMap<>();
        params.put(DeviceInfoResponse.MSG_TYPE, getParams().getMsgType());
        if (ecrResult.getListData() != null) {
            for (IdValuePair pair : ecrResult.getListData()) {
                params.put(pair.getId(), pair.getValue());
            }
        }
        return DeviceInfoResponse.DeviceInfoData.builder()
                .withParams(params)
                .build();
    }

    public static class MessageTypeParams extends BaseModel {
        @Expose
        @SerializedName("msgType")
        private String msgType = null;

        public String getMsgType() {
            return msgType;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }
    }
}
