package com.selderix.i9000s.api.emv;

public class CAPK {
    public String location;
    public String rid;  //not null
    public String index;//not null
    public String exponent;//not null
    public String modulus;//not null
    public String checksum; //not null
    public String size;


    /**
     * Every field starts non-null, as the field comments require; location and size start empty.
     */
    public CAPK() {
        location = "";
        rid = "";  //not null
        index = "";//not null
        exponent = "";//not null
        modulus = "";//not null
        checksum = "00000000000000000000000000000000000000"; //not null
        size = "";

    }

}
