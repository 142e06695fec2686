package com.selderix.sdk.install.utils;

/**
 * Text for the package manager's install result codes.
 */
public class InstallAppCodeConstant {

    public static String returnRspMsg(int code) {
        switch (code) {
            case 1:
                return "Install successfully";
            case -1:
                return "Install failed: package already exists";
            case -2:
                return "Install failed: invalid apk";
            case -3:
                return "Install failed: invalid uri";
            case -4:
                return "Install failed: insufficient storage";
            case -5:
                return "Install failed: duplicate package";
            case -7:
                return "Install failed: update incompatible";
            case -12:
                return "Install failed: older sdk";
            case -16:
                return "Install failed: cpu abi incompatible";
            case -22:
                return "Install failed: verification failure";
            case -25:
                return "Install failed: version downgrade";
            case -103:
                return "Install failed: no certificates";
            case -104:
                return "Install failed: inconsistent certificates";
            case -110:
                return "Install failed: internal error";
            default:
                return "Install failed:" + code;
        }
    }
}
