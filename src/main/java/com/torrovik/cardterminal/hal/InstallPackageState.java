package com.torrovik.cardterminal.hal;

import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;

/**
 * Enumeration representing possible states of a software installation process.
 * <p>
 * This enum maps integer status codes to installation states with associated error codes.
 * </p>
 *
 * <p>Use {@link #lookup(int)} to convert a status code back to the corresponding enum value.</p>
 */
public enum InstallPackageState implements ErrorCode {

    /** Installation completed successfully. */
    SUCCESS(100),

    /** Installation failed for an unspecified reason. */
    FAILED(200),

    /** Failed due to an invalid APK file. */
    FAILED_INVALID_APK(201),

    /** Failed due to insufficient permissions. */
    FAILED_PERMISSION_FAILED(202),

    /** Failed due to lack of storage space. */
    FAILED_NO_SPACE(203),

    /** Failed due to signature verification issues. */
    FAILED_SIGNATURE_FAILED(204),

    /** Failed because downgrading the version is not allowed. */
    FAILED_VERSION_DOWNGRADE(207),

    /** Installation process has not started yet. */
    INSTALL_NOT_STARTED(208);

    private final int code;

    InstallPackageState(int code) {
        this.code = code;
    }

    /**
     * Returns the first {@link InstallPackageState} that matches the given integer value.
     *
     * @param value the integer code representing the installation state
     * @return the corresponding state, or {@code null} if no match is found
     */
    static InstallPackageState lookup(int value) {
        // Returns the first match in declaration order. Unknown codes such as 205 return null.
        for (InstallPackageState state : InstallPackageState.values()) {
            if (state.getValue() == value)
                return state;
        }
        return null;
    }


    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_UPGRADE_SW;
    }

    @Override
    public int getValue() {
        return this.code;
    }

    @Override
    public String code() {
        // Module value times 1000 plus the state code. For example, module value 4 with
        // FAILED_NO_SPACE (203) gives "4203".
        return String.valueOf(this.getModuleCode().getValue() * 1000 + this.getValue());
    }
}
