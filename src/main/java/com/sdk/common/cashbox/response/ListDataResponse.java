/*
 * Wraps an IdValuePair list that Gson names LIST_DATA; only this field has @Expose, so a Gson that
 * requires that annotation skips the inherited status fields.
 */
package com.sdk.common.cashbox.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.entities.IdValuePair;

import java.util.List;

public class ListDataResponse extends Response {
    
    @Expose
    @SerializedName("LIST_DATA")
    private List<IdValuePair> data;

    public List<IdValuePair> getData() {
        return data;
    }

    public void setData(List<IdValuePair> data) {
        this.data = data;
    }
    
}
