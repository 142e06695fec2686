/*
 * Has no annotated members, so serializing it gives an empty field list.
 */
package com.torrovik.asap.protocol;

public class GetDataExchangeRequest {

    public GetDataExchangeRequest() {}

}
