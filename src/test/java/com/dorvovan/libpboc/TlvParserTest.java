package com.dorvovan.libpboc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class TlvParserTest {

    @Test
    public void aTwoByteTagWhoseSecondByteEndsInFiveSetBitsStaysTwoBytes() {
        Map<String, String> expected = new HashMap<>();
        expected.put("9F1F", "31");
        expected.put("5A", "1234");
        expected.put("BF0C", "AA");
        assertEquals(expected, TlvParser.parseTlvMap("9F1F01315A021234BF0C01AA"));
    }
}
