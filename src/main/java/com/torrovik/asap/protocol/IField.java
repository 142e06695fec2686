/*
 * An integer code plus a string value; this is the type bound for wrapper body elements.
 */
package com.torrovik.asap.protocol;

public interface IField {
    public int getCode();

    public String getData();
}
