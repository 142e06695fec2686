/*
 * Holds a json string and a mac string as a mutable pair; Lombok generates the all-args
 * constructor, accessors and toString.
 */
package com.sdk.common.services;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@ToString
@Getter
@Setter
public class CommandMac {
    private String json;
    private String mac;

}
