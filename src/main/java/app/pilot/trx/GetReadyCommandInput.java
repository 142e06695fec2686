/*
 * Carries four screen-check parameters as an immutable ResolverHolder and turns them into a hex
 * string through HexBytesKt. The getters and componentN methods expose the fields. copy and
 * copy$default build new instances, and equals and hashCode compare all four fields.
 */
package app.pilot.trx;

import garmerix.protocol.ResolverHolder;
import com.sdk.common.cashbox.garmerix.util.HexBytesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GetReadyCommandInput extends ResolverHolder {
    private final int screenNum;
    private final int screenElementNum;
    private final boolean needExtendedData;
    private final int functionIdToCheck;

    public GetReadyCommandInput(int screenNum, int screenElementNum, boolean needExtendedData, int functionIdToCheck) {
        this.screenNum = screenNum;
        this.screenElementNum = screenElementNum;
        this.needExtendedData = needExtendedData;
        this.functionIdToCheck = functionIdToCheck;
    }

    public final int getScreenNum() {
        return this.screenNum;
    }

    public final int getScreenElementNum() {
        return this.screenElementNum;
    }

    public final boolean isNeedExtendedData() {
        return this.needExtendedData;
    }

    public final int getFunctionIdToCheck() {
        return this.functionIdToCheck;
    }

    /**
     * Concatenates the fields in a fixed order: screen number, element number, extended-data flag,
     * function id. HexBytesKt pads each to the width given as its second argument (4, 1, 1, 2), so
     * changing the order or a width changes the string layout.
     */
    @NotNull
    public final String serialize() {
        return HexBytesKt.intToPaddedHex(this.screenNum, 4) + HexBytesKt.intToPaddedHex(this.screenElementNum, 1) + HexBytesKt.flagsToPaddedHex(this.needExtendedData, 1, true) + HexBytesKt.intToPaddedHex(this.functionIdToCheck, 2);
    }

    public final int component1() {
        return this.screenNum;
    }

    public final int component2() {
        return this.screenElementNum;
    }

    public final boolean component3() {
        return this.needExtendedData;
    }

    public final int component4() {
        return this.functionIdToCheck;
    }

    @NotNull
    public final GetReadyCommandInput copy(int screenNum, int screenElementNum, boolean needExtendedData, int functionIdToCheck) {
        return new GetReadyCommandInput(screenNum, screenElementNum, needExtendedData, functionIdToCheck);
    }

    // Takes the current value for each argument whose bit is set in the mask.
    public static GetReadyCommandInput copy$default(GetReadyCommandInput source, int screenNum, int screenElementNum, boolean needExtendedData, int functionIdToCheck, int mask, Object marker) {
        // Each mask bit keeps one source field: 1 screenNum, 2 screenElementNum, 4
        // needExtendedData, 8 functionIdToCheck. Mask 5 keeps screenNum and the flag from source
        // and takes the other two from the arguments.
        if ((mask & 1) != 0) {
            screenNum = source.screenNum;
        }

        if ((mask & 2) != 0) {
            screenElementNum = source.screenElementNum;
        }

        if ((mask & 4) != 0) {
            needExtendedData = source.needExtendedData;
        }

        if ((mask & 8) != 0) {
            functionIdToCheck = source.functionIdToCheck;
        }

        return source.copy(screenNum, screenElementNum, needExtendedData, functionIdToCheck);
    }

    @NotNull
    public String toString() {
        return "GetReadyCommandInput(screenNum=" + this.screenNum + ", screenElementNum=" + this.screenElementNum + ", isNeedExtendedData=" + this.needExtendedData + ", functionIdToCheck=" + this.functionIdToCheck + ")";
    }

    public int hashCode() {
        // Folds the fields with multiplier 31, and the boolean counts as 1 or 0. For screenNum 1,
        // element 0, flag true, function 0 this gives ((1*31+0)*31+1)*31+0 = 29822.
        int result = Integer.hashCode(this.screenNum);
        result = result * 31 + Integer.hashCode(this.screenElementNum);
        int flag = this.needExtendedData ? 1 : 0;
        if (flag != 0) {
            flag = 1;
        }

        result = result * 31 + flag;
        result = result * 31 + Integer.hashCode(this.functionIdToCheck);
        return result;
    }

    public boolean equals(@Nullable Object other) {
        // Fields are compared in declaration order, and the first mismatch returns false. Null or
        // a foreign type also returns false.
        if (this != other) {
            if (other instanceof GetReadyCommandInput) {
                GetReadyCommandInput that = (GetReadyCommandInput)other;
                if (this.screenNum != that.screenNum) {
                    return false;
                } else if (this.screenElementNum != that.screenElementNum) {
                    return false;
                } else if (this.needExtendedData != that.needExtendedData) {
                    return false;
                } else if (this.functionIdToCheck != that.functionIdToCheck) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
}
