/*
 * Wraps a SupplierListCommandDetails object, written by Gson under STOPLISTS, as a terminal
 * message about stop lists. Copies made through copy() refer to the same details object.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.messages.aria.details.SupplierListCommandDetails;

public class UpdateStopListsMessage extends TerminalMessage {

    @Expose
    @SerializedName("STOPLISTS")
    private SupplierListCommandDetails stopLists;

    public UpdateStopListsMessage(UpdateStopListsMessage previous) {
        super(previous);
        if (previous == null) {
            return;
        }

        // Copies only the reference, so changes made inside the shared details object show through
        // both messages.
        this.stopLists = previous.stopLists;
    }

    public UpdateStopListsMessage() { }

    @Override
    public TerminalMessage copy() {
        return new UpdateStopListsMessage(this);
    }


    public SupplierListCommandDetails getStopLists() {
        return stopLists;
    }

    public void setStopLists(final SupplierListCommandDetails stopListsCommandDetails) {
        this.stopLists = stopListsCommandDetails;
    }

    /**
     * The label stopListsCommandDetails is the setter's parameter name; the value printed is the
     * STOPLISTS field.
     */
    @Override
    public String toString() {
        return "UpdateStopListsMessage(stopListsCommandDetails=" + this.getStopLists() + ")";
    }
}
