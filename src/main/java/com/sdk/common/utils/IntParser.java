package com.sdk.common.utils;

public class IntParser {
    /**
     *
     * @return 0 If error on parsing or result
     */
    public static int parseIntOrZero(String intString){
        int result;
        try{
            // Null, padded text or values beyond int range, such as "2147483648", all become 0.
            result = Integer.parseInt(intString);
        }catch(Exception ignored){
            result = 0;
        }
        return result;
    }
}
