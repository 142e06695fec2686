/*
 * Holds a JSON response with a success flag and a list of commands, both exposed for Gson under
 * the keys "success" and "body".
 */
package com.sdk.common.messages.aria.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Ответное сообщение со списком команд
 */
public class ResponseMessage {

    @Expose
    @SerializedName("success")
    private boolean success;

    @Expose
    @SerializedName("body")
    private List<AriaCommand> body;


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<AriaCommand> getBody() {
        return body;
    }

    public void setBody(List<AriaCommand> body) {
        this.body = body;
    }

    @Override
    public String toString() {
        // The body appears under the label commandsList and is printed through each AriaCommand's
        // toString, which produces sorted JSON.
        return "ResponseMessage(" +
                "success=" + this.isSuccess() +
                ", commandsList=" + this.getBody() +
                ")";
    }
}
