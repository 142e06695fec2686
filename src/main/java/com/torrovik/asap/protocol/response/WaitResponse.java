/*
 * Carries no fields of its own; operation code 21 makes isWait return true.
 */
package com.torrovik.asap.protocol.response;

import lombok.ToString;

@ToString
public class WaitResponse extends Response {
    public WaitResponse() {
        super(21);
    }
}
