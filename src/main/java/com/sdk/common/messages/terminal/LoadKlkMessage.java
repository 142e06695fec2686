/*
 * Terminal message that carries one check-value string, sent in JSON under the key KCV_KLK. copy()
 * goes through the copy constructor, so the new instance holds the four base fields and klkKCV.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LoadKlkMessage extends TerminalMessage {

    @SerializedName("KCV_KLK")
    @Expose
    private String klkKCV;

    // constructors

    public LoadKlkMessage(LoadKlkMessage original) {
        super(original);

        // A null original leaves klkKCV null, just as the base constructor leaves its own fields
        // unset.
        if (original == null) {
            return;
        }

        this.klkKCV = original.klkKCV;
    }

    public LoadKlkMessage() {
    }

    // overrides

    @Override
    public TerminalMessage copy() {
        return new LoadKlkMessage(this);
    }

    @Override
    public String toString() {
        return "LoadKLKMessage(klkKCV=" + getKlkKCV() + ")";
    }

}
