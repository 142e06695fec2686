/*
 * Holds integer status codes as compile-time constants: zero and small positive values alongside
 * negative codes grouped by thousands or hundreds, many groups closed by a value ending in 999.
 * Because public static final int fields with constant initializers are inlined into the classes
 * that use them, changing a value here takes effect elsewhere only after those classes are
 * recompiled. Several names share a value with another constant, so an == comparison cannot tell
 * them apart and a switch cannot list both names as case labels, since Java rejects duplicate case
 * values at compile time. Declaration order is not always numeric order, so do not assume
 * neighbours in the list are adjacent numbers.
 */
package app.config;

public class ErrorCodes {

    /**
     * The first group runs from 0 down to -4; CODE_0 is one of three constants in this class whose
     * value is 0.
     */
    public static final int CODE_0 = 0;
    public static final int CODE_NEG_1 = -1;
    public static final int CODE_NEG_2 = -2;
    public static final int CODE_NEG_3 = -3;
    public static final int CODE_NEG_4 = -4;
    /**
     * CODE_0_2 has the same value as CODE_0, so a status of 0 matches both names, and this group
     * then counts upward to 1 and 2 instead of downward.
     */
    public static final int CODE_0_2 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    /**
     * CODE_0_3 is the third constant equal to 0; a switch over these codes can carry only one of
     * CODE_0, CODE_0_2 and CODE_0_3 as a case label.
     */
    public static final int CODE_0_3 = 0;
    /**
     * The hundreds group runs -100 to -108 and jumps to -199; no value between -109 and -198 is
     * defined, so a range check such as code <= -100 && code >= -199 covers every constant in this
     * group.
     */
    public static final int CODE_NEG_100 = -100;
    public static final int CODE_NEG_101 = -101;
    public static final int CODE_NEG_102 = -102;
    public static final int CODE_NEG_103 = -103;
    public static final int CODE_NEG_104 = -104;
    public static final int CODE_NEG_105 = -105;
    public static final int CODE_NEG_106 = -106;
    public static final int CODE_NEG_107 = -107;
    public static final int CODE_NEG_108 = -108;
    public static final int CODE_NEG_199 = -199;
    /**
     * The -1000 group is contiguous from -1000 to -1014, then skips to -1999.
     */
    public static final int CODE_NEG_1000 = -1000;
    public static final int CODE_NEG_1001 = -1001;
    public static final int CODE_NEG_1002 = -1002;
    public static final int CODE_NEG_1003 = -1003;
    public static final int CODE_NEG_1004 = -1004;
    public static final int CODE_NEG_1005 = -1005;
    public static final int CODE_NEG_1006 = -1006;
    public static final int CODE_NEG_1007 = -1007;
    public static final int CODE_NEG_1008 = -1008;
    public static final int CODE_NEG_1009 = -1009;
    public static final int CODE_NEG_1010 = -1010;
    public static final int CODE_NEG_1011 = -1011;
    public static final int CODE_NEG_1012 = -1012;
    public static final int CODE_NEG_1013 = -1013;
    public static final int CODE_NEG_1014 = -1014;
    public static final int CODE_NEG_1999 = -1999;
    /**
     * In the -2000 group, -2999 is declared before -2003 and no constant holds -2002, so the list
     * here reads -2000, -2001, -2999, -2003 to -2006.
     */
    public static final int CODE_NEG_2000 = -2000;
    public static final int CODE_NEG_2001 = -2001;
    public static final int CODE_NEG_2999 = -2999;
    public static final int CODE_NEG_2003 = -2003;
    public static final int CODE_NEG_2004 = -2004;
    public static final int CODE_NEG_2005 = -2005;
    public static final int CODE_NEG_2006 = -2006;
    /**
     * Contiguous from -3000 to -3019, closed by -3999.
     */
    public static final int CODE_NEG_3000 = -3000;
    public static final int CODE_NEG_3001 = -3001;
    public static final int CODE_NEG_3002 = -3002;
    public static final int CODE_NEG_3003 = -3003;
    public static final int CODE_NEG_3004 = -3004;
    public static final int CODE_NEG_3005 = -3005;
    public static final int CODE_NEG_3006 = -3006;
    public static final int CODE_NEG_3007 = -3007;
    public static final int CODE_NEG_3008 = -3008;
    public static final int CODE_NEG_3009 = -3009;
    public static final int CODE_NEG_3010 = -3010;
    public static final int CODE_NEG_3011 = -3011;
    public static final int CODE_NEG_3012 = -3012;
    public static final int CODE_NEG_3013 = -3013;
    public static final int CODE_NEG_3014 = -3014;
    public static final int CODE_NEG_3015 = -3015;
    public static final int CODE_NEG_3016 = -3016;
    public static final int CODE_NEG_3017 = -3017;
    public static final int CODE_NEG_3018 = -3018;
    public static final int CODE_NEG_3019 = -3019;
    public static final int CODE_NEG_3999 = -3999;
    /**
     * Contiguous from -4000 to -4020, closed by -4999.
     */
    public static final int CODE_NEG_4000 = -4000;
    public static final int CODE_NEG_4001 = -4001;
    public static final int CODE_NEG_4002 = -4002;
    public static final int CODE_NEG_4003 = -4003;
    public static final int CODE_NEG_4004 = -4004;
    public static final int CODE_NEG_4005 = -4005;
    public static final int CODE_NEG_4006 = -4006;
    public static final int CODE_NEG_4007 = -4007;
    public static final int CODE_NEG_4008 = -4008;
    public static final int CODE_NEG_4009 = -4009;
    public static final int CODE_NEG_4010 = -4010;
    public static final int CODE_NEG_4011 = -4011;
    public static final int CODE_NEG_4012 = -4012;
    public static final int CODE_NEG_4013 = -4013;
    public static final int CODE_NEG_4014 = -4014;
    public static final int CODE_NEG_4015 = -4015;
    public static final int CODE_NEG_4016 = -4016;
    public static final int CODE_NEG_4017 = -4017;
    public static final int CODE_NEG_4018 = -4018;
    public static final int CODE_NEG_4019 = -4019;
    public static final int CODE_NEG_4020 = -4020;
    public static final int CODE_NEG_4999 = -4999;
    /**
     * As in the -2000 group, -5999 is declared between -5001 and -5002, so the numeric order of
     * -5000 to -5003 is broken by that line.
     */
    public static final int CODE_NEG_5000 = -5000;
    public static final int CODE_NEG_5001 = -5001;
    public static final int CODE_NEG_5999 = -5999;
    public static final int CODE_NEG_5002 = -5002;
    public static final int CODE_NEG_5003 = -5003;
    /**
     * Only -6000 to -6002 are defined before -6999.
     */
    public static final int CODE_NEG_6000 = -6000;
    public static final int CODE_NEG_6001 = -6001;
    public static final int CODE_NEG_6002 = -6002;
    public static final int CODE_NEG_6999 = -6999;
    /**
     * The -7000 group is declared out of order: -7047 and -7048 sit between -7004 and -7005, and
     * no constant holds -7023.
     */
    public static final int CODE_NEG_7000 = -7000;
    public static final int CODE_NEG_7001 = -7001;
    public static final int CODE_NEG_7002 = -7002;
    public static final int CODE_NEG_7003 = -7003;
    public static final int CODE_NEG_7004 = -7004;
    public static final int CODE_NEG_7047 = -7047;
    public static final int CODE_NEG_7048 = -7048;
    public static final int CODE_NEG_7005 = -7005;
    public static final int CODE_NEG_7006 = -7006;
    public static final int CODE_NEG_7007 = -7007;
    public static final int CODE_NEG_7008 = -7008;
    public static final int CODE_NEG_7009 = -7009;
    public static final int CODE_NEG_7010 = -7010;
    public static final int CODE_NEG_7011 = -7011;
    public static final int CODE_NEG_7012 = -7012;
    public static final int CODE_NEG_7013 = -7013;
    public static final int CODE_NEG_7014 = -7014;
    public static final int CODE_NEG_7015 = -7015;
    public static final int CODE_NEG_7016 = -7016;
    public static final int CODE_NEG_7017 = -7017;
    public static final int CODE_NEG_7018 = -7018;
    public static final int CODE_NEG_7019 = -7019;
    public static final int CODE_NEG_7020 = -7020;
    public static final int CODE_NEG_7021 = -7021;
    public static final int CODE_NEG_7022 = -7022;
    /**
     * CODE_NEG_7000_2 equals CODE_NEG_7000, so for a status of -7000 both code == CODE_NEG_7000
     * and code == CODE_NEG_7000_2 are true, and a switch with both as case labels fails to
     * compile.
     */
    public static final int CODE_NEG_7000_2 = -7000;
    public static final int CODE_NEG_7024 = -7024;
    public static final int CODE_NEG_7025 = -7025;
    public static final int CODE_NEG_7026 = -7026;
    public static final int CODE_NEG_7027 = -7027;
    public static final int CODE_NEG_7028 = -7028;
    public static final int CODE_NEG_7029 = -7029;
    public static final int CODE_NEG_7030 = -7030;
    public static final int CODE_NEG_7031 = -7031;
    public static final int CODE_NEG_7032 = -7032;
    public static final int CODE_NEG_7033 = -7033;
    public static final int CODE_NEG_7034 = -7034;
    public static final int CODE_NEG_7035 = -7035;
    public static final int CODE_NEG_7036 = -7036;
    public static final int CODE_NEG_7037 = -7037;
    public static final int CODE_NEG_7038 = -7038;
    public static final int CODE_NEG_7039 = -7039;
    public static final int CODE_NEG_7040 = -7040;
    public static final int CODE_NEG_7041 = -7041;
    public static final int CODE_NEG_7042 = -7042;
    public static final int CODE_NEG_7043 = -7043;
    public static final int CODE_NEG_7044 = -7044;
    public static final int CODE_NEG_7045 = -7045;
    public static final int CODE_NEG_7046 = -7046;
    /**
     * -7999 follows -7046, leaving -7049 to -7998 undefined.
     */
    public static final int CODE_NEG_7999 = -7999;
    /**
     * The -8000 group is sparse: -8000, -8003, -8011, -8014, then -8019 to -8024 and -8033 to
     * -8039, so arithmetic on neighbouring codes cannot assume a next value exists.
     */
    public static final int CODE_NEG_8000 = -8000;
    public static final int CODE_NEG_8003 = -8003;
    public static final int CODE_NEG_8011 = -8011;
    public static final int CODE_NEG_8014 = -8014;
    public static final int CODE_NEG_8019 = -8019;
    public static final int CODE_NEG_8020 = -8020;
    public static final int CODE_NEG_8021 = -8021;
    public static final int CODE_NEG_8022 = -8022;
    public static final int CODE_NEG_8023 = -8023;
    public static final int CODE_NEG_8024 = -8024;
    public static final int CODE_NEG_8033 = -8033;
    public static final int CODE_NEG_8034 = -8034;
    public static final int CODE_NEG_8035 = -8035;
    public static final int CODE_NEG_8036 = -8036;
    public static final int CODE_NEG_8037 = -8037;
    public static final int CODE_NEG_8038 = -8038;
    public static final int CODE_NEG_8039 = -8039;
    /**
     * CODE_NEG_8039_2 repeats -8039, so it and CODE_NEG_8039 are indistinguishable at run time.
     */
    public static final int CODE_NEG_8039_2 = -8039;
    public static final int CODE_NEG_8999 = -8999;
    /**
     * Contiguous from -9000 to -9007, closed by -9999.
     */
    public static final int CODE_NEG_9000 = -9000;
    public static final int CODE_NEG_9001 = -9001;
    public static final int CODE_NEG_9002 = -9002;
    public static final int CODE_NEG_9003 = -9003;
    public static final int CODE_NEG_9004 = -9004;
    public static final int CODE_NEG_9005 = -9005;
    public static final int CODE_NEG_9006 = -9006;
    public static final int CODE_NEG_9007 = -9007;
    public static final int CODE_NEG_9999 = -9999;
    /**
     * From -10000 the codes split into hundreds: -10100 to -10108 with -10199, -10200 to -10211
     * with -10299, -10300 to -10306 with -10399, and a lone -10400.
     */
    public static final int CODE_NEG_10000 = -10000;
    public static final int CODE_NEG_10100 = -10100;
    public static final int CODE_NEG_10101 = -10101;
    public static final int CODE_NEG_10102 = -10102;
    public static final int CODE_NEG_10103 = -10103;
    public static final int CODE_NEG_10104 = -10104;
    public static final int CODE_NEG_10105 = -10105;
    public static final int CODE_NEG_10106 = -10106;
    public static final int CODE_NEG_10107 = -10107;
    public static final int CODE_NEG_10108 = -10108;
    public static final int CODE_NEG_10199 = -10199;
    public static final int CODE_NEG_10200 = -10200;
    public static final int CODE_NEG_10201 = -10201;
    public static final int CODE_NEG_10202 = -10202;
    public static final int CODE_NEG_10203 = -10203;
    public static final int CODE_NEG_10204 = -10204;
    public static final int CODE_NEG_10205 = -10205;
    public static final int CODE_NEG_10206 = -10206;
    public static final int CODE_NEG_10207 = -10207;
    public static final int CODE_NEG_10208 = -10208;
    public static final int CODE_NEG_10209 = -10209;
    public static final int CODE_NEG_10210 = -10210;
    public static final int CODE_NEG_10211 = -10211;
    public static final int CODE_NEG_10299 = -10299;
    public static final int CODE_NEG_10300 = -10300;
    public static final int CODE_NEG_10301 = -10301;
    public static final int CODE_NEG_10302 = -10302;
    public static final int CODE_NEG_10303 = -10303;
    public static final int CODE_NEG_10304 = -10304;
    public static final int CODE_NEG_10305 = -10305;
    public static final int CODE_NEG_10306 = -10306;
    public static final int CODE_NEG_10399 = -10399;
    public static final int CODE_NEG_10400 = -10400;
    /**
     * The _2 constants from here through CODE_NEG_10199_2 each equal the unsuffixed constant of
     * the same number; for example CODE_NEG_10105_2 == CODE_NEG_10105 is true. -10100 and -10108
     * have no second name.
     */
    public static final int CODE_NEG_10101_2 = -10101;
    public static final int CODE_NEG_10102_2 = -10102;
    public static final int CODE_NEG_10103_2 = -10103;
    public static final int CODE_NEG_10104_2 = -10104;
    public static final int CODE_NEG_10105_2 = -10105;
    public static final int CODE_NEG_10106_2 = -10106;
    public static final int CODE_NEG_10107_2 = -10107;
    public static final int CODE_NEG_10199_2 = -10199;
    /**
     * Only -20000 to -20002 are defined before -20999.
     */
    public static final int CODE_NEG_20000 = -20000;
    public static final int CODE_NEG_20001 = -20001;
    public static final int CODE_NEG_20002 = -20002;
    public static final int CODE_NEG_20999 = -20999;
    /**
     * -21000 to -21006 have no closing -21999 value, unlike most earlier groups.
     */
    public static final int CODE_NEG_21000 = -21000;
    public static final int CODE_NEG_21001 = -21001;
    public static final int CODE_NEG_21002 = -21002;
    public static final int CODE_NEG_21003 = -21003;
    public static final int CODE_NEG_21004 = -21004;
    public static final int CODE_NEG_21005 = -21005;
    public static final int CODE_NEG_21006 = -21006;
    /**
     * Contiguous from -22000 to -22004, closed by -22999.
     */
    public static final int CODE_NEG_22000 = -22000;
    public static final int CODE_NEG_22001 = -22001;
    public static final int CODE_NEG_22002 = -22002;
    public static final int CODE_NEG_22003 = -22003;
    public static final int CODE_NEG_22004 = -22004;
    public static final int CODE_NEG_22999 = -22999;
    /**
     * -23000 to -23005 have no closing -23999 value.
     */
    public static final int CODE_NEG_23000 = -23000;
    public static final int CODE_NEG_23001 = -23001;
    public static final int CODE_NEG_23002 = -23002;
    public static final int CODE_NEG_23003 = -23003;
    public static final int CODE_NEG_23004 = -23004;
    /**
     * CODE_NEG_23004_2 repeats -23004, so it cannot share a switch with CODE_NEG_23004.
     */
    public static final int CODE_NEG_23004_2 = -23004;
    public static final int CODE_NEG_23005 = -23005;
    /**
     * -24001 is the most negative value defined in this class.
     */
    public static final int CODE_NEG_24000 = -24000;
    public static final int CODE_NEG_24001 = -24001;
}
