/*
 * Carries a lastUpdate number and lists of added and removed strings under JSON keys of the same
 * names; Lombok's constructor takes all three in declaration order.
 */
package com.sdk.common.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class ListUpdate {
    @Expose
    @SerializedName("lastUpdate")
    private Long lastUpdate;
    @Expose
    @SerializedName("added")
    private List<String> added;
    @Expose
    @SerializedName("removed")
    private List<String> removed;
}
