/*
 * Collects version-name strings as public static final constants, arranged in blocks separated by
 * blank lines. The same text often appears under several names, and a number of constants are
 * empty strings. Because these are compile-time constants, their values are copied into every
 * class that reads them, so changing a value means rebuilding those classes too.
 */
package app.version;

/**
 * 各机型版本名称常量
 */
public class VersionInfo {

    /**
     * n5PcdVersion separates its words with a space, while n3PcdVersion and un20PcdVersion use a
     * hyphen, so an exact-match comparison must use the right constant.
     */
    public static final String n5IfmVersion = "N5-IFM Version V1.0";
    public static final String n5PcdVersion = "N5 PCD Version V1.0";
    /**
     * emvl2Version, emvl2VersionAlt, emvl2VersionB2, emvl2VersionD and emvl2VersionE all hold the
     * same text, so equals cannot tell which constant a string came from.
     */
    public static final String emvl2Version = "ACME-EMVL2 Version V4.3f";
    public static final String mclVersion = "ACME-MCL V3.1";
    /**
     * vcpsVersion, vcpsVersionC and vcpsVersionE match each other. vcpsVersionLong spells out
     * "Version", and vcpsVersionD drops the V before 1.0, so neither of those two equals the
     * others.
     */
    public static final String vcpsVersion = "ACMEVCPS V1.0";
    /**
     * Every expresspay constant holds the same text, as do all the dpas and jSpeedy constants.
     */
    public static final String expresspayVersion = "ACME Expresspay L2 V3.1";
    public static final String dpas = "ACME-DPAS";
    public static final String jSpeedy = "ACME-J/Speedy";
    /**
     * qpbocVersion, qpbocVersionB, qpbocVersionC and qpbocVersionD are identical. qpbocL2 differs
     * in letter case and ending, so a case-sensitive equals treats it as a different string.
     */
    public static final String qpbocVersion = "ACME qPBOC L2 Ver 2018";
    public static final String qsparc = "ACME qSPARC";
    public static final String pureClVersion = "PURE CL v1.0";

    public static final String n5swVersion = "ACMEN5SW V1.0";
    public static final String n3IfmVersion =  "N3-IFM Version V1.0";
    public static final String n3PcdVersion =  "N3-PCD Version V1.0";
    public static final String emvl2VersionAlt = "ACME-EMVL2 Version V4.3f";

    /**
     * mclKernelVersion311 and mclKernelVersion312 differ only in their last digit, and neither
     * equals mclVersion, mclVersionB or mclVersionC, which share one text.
     */
    public static final String mclKernelVersion311 = "MCLKERNEL V3.1.1";
    public static final String vcpsVersionLong = "ACMEVCPS Version 1.0";
    public static final String expresspayVersionAlt = "ACME Expresspay L2 V3.1";
    public static final String dpasAlt= "ACME-DPAS";
    public static final String emptyT = "";
    public static final String qpbocL2 = "ACME qpboc L2";
    public static final String emptyV = "";
    public static final String emptyW = "";


    public static final String n3swVersion = "ACMEN3SW V1.0";
    public static final String n6IfmVersion2 = "N6-IFM Version V1.0";
    public static final String n6Version2 =  "N6 Version V1.0";
    public static final String emvl2VersionB2 = "ACME-EMVL2 Version V4.3f";


    public static final String mclKernelVersion312 = "MCLKERNEL V3.1.2";
    public static final String vcpsVersionC = "ACMEVCPS V1.0";
    public static final String expresspayVersionB = "ACME Expresspay L2 V3.1";
    public static final String dpasB = "ACME-DPAS";
    public static final String jSpeedyB = "ACME-J/Speedy";
    public static final String qpbocVersionB = "ACME qPBOC L2 Ver 2018";
    public static final String emptyH = "";
    public static final String emptyI = "";
    public static final String emptyJ = "";
    /**
     * n86Version ends this block and n86VersionB starts the next one with identical text.
     */
    public static final String n86Version = "N86 V1.0";


    public static final String n86VersionB = "N86 V1.0";
    public static final String emvl2VersionD = "ACME-EMVL2 Version V4.3f";
    public static final String mclVersionB = "ACME-MCL V3.1";
    public static final String vcpsVersionD = "ACMEVCPS 1.0";
    public static final String expresspayVersionC = "ACME Expresspay L2 V3.1";
    /**
     * n86swVersion follows a different pattern from n5swVersion and n3swVersion: its name part
     * runs straight into "V10" before the space.
     */
    public static final String n86swVersion = "ACMEN86SWV10 V1.0";
    public static final String jSpeedyC = "ACME-J/Speedy";
    public static final String qpbocVersionC = "ACME qPBOC L2 Ver 2018";
    public static final String emptyT2 = "";
    public static final String emptyU = "";
    public static final String emptyV2 = "";

    public static final String un20Version = "UN20 V1.0";
    public static final String un20PcdVersion = "UN20-PCD V1.0";
    public static final String emvl2VersionE = "ACME-EMVL2 Version V4.3f";
    public static final String mclVersionC = "ACME-MCL V3.1";
    public static final String vcpsVersionE = "ACMEVCPS V1.0";
    public static final String expresspayVersionD = "ACME Expresspay L2 V3.1";
    public static final String un20swPcdVersion = "ACMEUN20SW-PCD V1.0";
    public static final String jSpeedyD = "ACME-J/Speedy";
    public static final String qpbocVersionD = "ACME qPBOC L2 Ver 2018";
    public static final String emptyF0a = "";
    public static final String emptyG0 = "";
    public static final String emptyH0 = "";
    public static final String emptyI0 = "";
    public static final String emptyJ0 = "";

    /**
     * This final block declares nothing but empty-string constants.
     */
    public static final String emptyK0 = "";
    public static final String emptyL0 = "";
    public static final String emptyM0 = "";
    public static final String emptyN0 = "";
    public static final String emptyO0 = "";
    public static final String emptyP0 = "";
    public static final String emptyQ0 = "";
    public static final String emptyR0 = "";
    public static final String emptyS0 = "";
    public static final String emptyT0 = "";
    public static final String emptyU0 = "";
    public static final String emptyV0 = "";
    public static final String emptyW0 = "";
    public static final String emptyX0 = "";
    public static final String emptyY0 = "";
    public static final String emptyZ0 = "";
    public static final String emptyA0 = "";
    public static final String emptyB0 = "";
    public static final String emptyC0 = "";
    public static final String emptyD0 = "";
    public static final String emptyE0 = "";
    public static final String emptyF0b = "";
}
