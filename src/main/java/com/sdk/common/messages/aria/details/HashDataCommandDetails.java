/*
 * Describes a hash-data command made of LIST and DATA strings, a METHOD from the nested HashMethod
 * enum and an ACTIONS list of CommandAction, all mapped to JSON through @SerializedName. copy()
 * goes through the copy constructor, and setters let each value be replaced.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import app.cardterminal.data.CommandAction;

import java.util.List;

public class HashDataCommandDetails extends BaseCommandDetails {

    @Expose
    @SerializedName("LIST")
    private String list;
    @Expose
    @SerializedName("DATA")
    private String data;
    @Expose
    @SerializedName("METHOD")
    private HashMethod method;
    @Expose
    @SerializedName("ACTIONS")
    private List<CommandAction> actions;

    public HashDataCommandDetails(HashDataCommandDetails commandDetails) {
        super(commandDetails);
        this.list = commandDetails.list;
        this.data = commandDetails.data;
        this.method = commandDetails.method;
        // The actions list is shared by reference, so list edits through the copy reach the
        // source. The enum constant and the strings are immutable, so sharing them has no such
        // effect.
        this.actions = commandDetails.actions;
    }

    @Override
    public BaseCommandDetails copy() {
        return new HashDataCommandDetails(this);
    }

    public String getList() {
        return list;
    }

    public String getData() {
        return data;
    }

    public HashMethod getMethod() {
        return method;
    }

    public List<CommandAction> getActions() {
        return actions;
    }

    public void setList(String list) {
        this.list = list;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMethod(HashMethod method) {
        this.method = method;
    }

    public void setActions(List<CommandAction> actions) {
        this.actions = actions;
    }

    /**
     * Each constant's value is the same text as its name: getValue returns "SHA256" for SHA256 and
     * "STR_PREFIX" for STR_PREFIX.
     */
    public enum HashMethod {
        SHA256("SHA256"),
        STR_PREFIX("STR_PREFIX");

        private final String value;

        HashMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
