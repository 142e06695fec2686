/*
 * Abstract base for terminal messages. It holds the command id, error code, MAC and serial number,
 * which Gson writes under the keys given in SerializedName, plus a map of variables filled from
 * SetVar actions. Each subclass supplies copy() through its copy constructor. messageToJson
 * serializes such a copy with a zero MAC and sorts the top-level keys of the result.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.sdk.common.services.MacInterceptor;
import com.sdk.common.utils.json.CustomSortSerializer;

import app.cardterminal.data.CommandAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class TerminalMessage {

    @SerializedName("CMD_ID")
    @Expose
    protected String commandId;

    @SerializedName("ERR_CODE")
    @Expose
    protected String errorCode;

    @SerializedName("MAC")
    @Expose
    protected String MAC;

    @SerializedName("SN")
    @Expose
    protected String terminalSN;

    protected Map<String, String> mapSetVars = new HashMap<>();

    // constructors

    public TerminalMessage(TerminalMessage original) {
        if (original == null) {
            return;
        }

        this.commandId = original.commandId;
        this.errorCode = original.errorCode;
        this.MAC = original.MAC;
        this.terminalSN = original.terminalSN;
    }

    public TerminalMessage() {
    }

    // abstract

    public abstract TerminalMessage copy();

    // utils

    public boolean hasError() {
        // A missing error code counts as an error, and only the exact string "0" counts as
        // success.
        return errorCode == null || !errorCode.equals("0");
    }

    // setVars

    public void addSetVar(CommandAction.SetVar setVar) {
        // A repeated variable name overwrites the earlier value. addSetVars applies the same rule
        // in list order.
        mapSetVars.put(setVar.getVar(), setVar.getValue());
    }

    public void addSetVars(List<CommandAction.SetVar> setVars) {
        for (CommandAction.SetVar var : setVars) {
            mapSetVars.put(var.getVar(), var.getValue());
        }
    }

    // serialize

    public String messageToJson() {

        // serialize a copy with a zeroed MAC
        TerminalMessage messageForSerialize = this.copy();
        // The MAC is zeroed on the copy, so the output holds the zero MAC while this instance
        // keeps its own MAC.
        messageForSerialize.setMAC(MacInterceptor.ZERO_MAC);

        Gson gson = new GsonBuilder().registerTypeAdapter(
                LinkedTreeMap.class, new CustomSortSerializer()
        ).excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create();

        // getClass() is passed so that the subclass's exposed fields are written too. Parsing the
        // result into a TreeMap sorts the top-level keys, for example SN, CMD_ID, MAC become
        // CMD_ID, MAC, SN. Gson reads nested objects as LinkedTreeMap, which the registered
        // CustomSortSerializer writes.
        String tree = gson.toJson(messageForSerialize, getClass());

        TreeMap<String, Object> treeMap = gson.fromJson(
                tree,
                new TypeToken<TreeMap<String, Object>>() {}.getType()
        );

        return gson.toJson(treeMap);
    }

    @Override
    public String toString() {
        return "Message(commandId=" + getCommandId() + ", errorCode=" + getErrorCode() + ", MAC=" + getMAC()
                + ", terminalSN=" + getTerminalSN() + ", mapSetVars=" + getMapSetVars() + ")";
    }

}
