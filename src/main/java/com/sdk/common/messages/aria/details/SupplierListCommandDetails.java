/*
 * Names a supplier and holds a list of UpdateRecord entries, both of which can be replaced through
 * setters.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.cardterminal.data.UpdateRecord;

import java.util.List;

public class SupplierListCommandDetails extends BaseCommandDetails {
    @Expose
    @SerializedName("SUPPLIER")
    private String                  supplier;
    @Expose
    @SerializedName("LISTS")
    private List<UpdateRecord> lists;

    public SupplierListCommandDetails() {
    }

    /**
     * The list is shared with the source, not copied, so changes to it show in both instances. A
     * null source throws.
     */
    public SupplierListCommandDetails(final SupplierListCommandDetails commandDetails) {
        super(commandDetails);
        this.supplier = commandDetails.supplier;
        this.lists = commandDetails.lists;
    }

    @Override
    public BaseCommandDetails copy() {
        return new SupplierListCommandDetails(this);
    }

    public String getSupplier() {
        return this.supplier;
    }

    /**
     * Returns the list itself, so callers that modify it change this instance.
     */
    public List<UpdateRecord> getLists() {
        return this.lists;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public void setLists(List<UpdateRecord> list) {
        this.lists = list;
    }
}
