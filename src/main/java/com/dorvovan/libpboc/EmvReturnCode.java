/*
 * Gathers integer return codes as named constants and wraps a byte-array result with a boolean
 * flag. The constants carry no behaviour, and the instance part is a plain mutable holder.
 */
package com.dorvovan.libpboc;

/**
 * emv接口的返回值
 */
public class EmvReturnCode {
    /**
     * Each constant name mirrors its value, with N marking a minus sign, so CODE_N109 is -109.
     * Because these are static final ints with constant initializers, they are inlined into
     * callers at compile time, so changing a value means rebuilding those callers.
     */
    public static final int CODE_N109 = -109;
    /**
     * Negative codes from -242 up to -201 follow in order, one constant per value with none
     * skipped.
     */
    public static final int CODE_N242 = -242;
    public static final int CODE_N241 = -241;
    public static final int CODE_N240 = -240;
    public static final int CODE_N239 = -239;
    public static final int CODE_N238 = -238;
    public static final int CODE_N237 = -237;
    public static final int CODE_N236 = -236;
    public static final int CODE_N235 = -235;
    public static final int CODE_N234 = -234;
    public static final int CODE_N233 = -233;
    public static final int CODE_N232 = -232;
    public static final int CODE_N231 = -231;
    public static final int CODE_N230 = -230;
    public static final int CODE_N229 = -229;
    public static final int CODE_N228 = -228;
    public static final int CODE_N227 = -227;
    public static final int CODE_N226 = -226;
    public static final int CODE_N225 = -225;
    public static final int CODE_N224 = -224;
    public static final int CODE_N223 = -223;
    public static final int CODE_N222 = -222;
    public static final int CODE_N221 = -221;
    public static final int CODE_N220 = -220;
    public static final int CODE_N219 = -219;
    public static final int CODE_N218 = -218;
    public static final int CODE_N217 = -217;
    public static final int CODE_N216 = -216;
    public static final int CODE_N215 = -215;
    public static final int CODE_N214 = -214;
    public static final int CODE_N213 = -213;
    public static final int CODE_N212 = -212;
    public static final int CODE_N211 = -211;
    public static final int CODE_N210 = -210;
    public static final int CODE_N209 = -209;
    public static final int CODE_N208 = -208;
    public static final int CODE_N207 = -207;
    public static final int CODE_N206 = -206;
    public static final int CODE_N205 = -205;
    public static final int CODE_N204 = -204;
    public static final int CODE_N203 = -203;
    public static final int CODE_N202 = -202;
    public static final int CODE_N201 = -201;
    /**
     * Positive codes 201 through 215 follow, each matching in magnitude a negative code listed
     * above.
     */
    public static final int CODE_201 = 201;
    public static final int CODE_202 = 202;
    public static final int CODE_203 = 203;
    public static final int CODE_204 = 204;
    public static final int CODE_205 = 205;
    public static final int CODE_206 = 206;
    public static final int CODE_207 = 207;
    public static final int CODE_208 = 208;
    public static final int CODE_209 = 209;
    public static final int CODE_210 = 210;
    public static final int CODE_211 = 211;
    public static final int CODE_212 = 212;
    public static final int CODE_213 = 213;
    public static final int CODE_214 = 214;
    public static final int CODE_215 = 215;
    /**
     * -401 stands alone; -331 through -301 follow without gaps.
     */
    public static final int CODE_N401 = -401;
    public static final int CODE_N331 = -331;
    public static final int CODE_N330 = -330;
    public static final int CODE_N329 = -329;
    public static final int CODE_N328 = -328;
    public static final int CODE_N327 = -327;
    public static final int CODE_N326 = -326;
    public static final int CODE_N325 = -325;
    public static final int CODE_N324 = -324;
    public static final int CODE_N323 = -323;
    public static final int CODE_N322 = -322;
    public static final int CODE_N321 = -321;
    public static final int CODE_N320 = -320;
    public static final int CODE_N319 = -319;
    public static final int CODE_N318 = -318;
    public static final int CODE_N317 = -317;
    public static final int CODE_N316 = -316;
    public static final int CODE_N315 = -315;
    public static final int CODE_N314 = -314;
    public static final int CODE_N313 = -313;
    public static final int CODE_N312 = -312;
    public static final int CODE_N311 = -311;
    public static final int CODE_N310 = -310;
    public static final int CODE_N309 = -309;
    public static final int CODE_N308 = -308;
    public static final int CODE_N307 = -307;
    public static final int CODE_N306 = -306;
    public static final int CODE_N305 = -305;
    public static final int CODE_N304 = -304;
    public static final int CODE_N303 = -303;
    public static final int CODE_N302 = -302;
    public static final int CODE_N301 = -301;
    /**
     * Positive 301 to 307 match the negatives -301 to -307 in magnitude.
     */
    public static final int CODE_301 = 301;
    public static final int CODE_302 = 302;
    public static final int CODE_303 = 303;
    public static final int CODE_304 = 304;
    /**
     * Written in hex, 0x130 is 256 + 48 = 304, so it equals CODE_304, and a switch using both as
     * case labels would not compile.
     */
    public static final int CODE_304_ALT = 0x130;
    public static final int CODE_305 = 305;
    public static final int CODE_306 = 306;
    public static final int CODE_307 = 307;
    /**
     * 1 and -1 complete the set; 1 is the only positive code below 201.
     */
    public static final int CODE_1 = 1;
    public static final int CODE_N1 = -1;
    /**
     * The constructor stores the caller's array reference rather than a copy, so changes made
     * through the original array show through getData.
     */
    private byte[] data;
    /**
     * Not set by the constructor, so it stays false until setFlag is called.
     */
    private boolean flag;

    public EmvReturnCode(byte[] result) {
        this.data = result;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
