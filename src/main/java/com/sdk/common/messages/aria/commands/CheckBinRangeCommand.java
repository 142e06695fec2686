/*
 * Checks whether the card number in the command details falls inside any of the BIN ranges also
 * held there, and answers with a CheckBinRangeMessage whose error code carries the result. execute
 * calls matchesAnyRange, which walks the ranges in order and stops at the first one isInRange
 * accepts. isInRange compares the values as BigInteger and also requires the number's string
 * length to equal the range's declared length. Any parse failure is logged and counts as no match.
 */
package com.sdk.common.messages.aria.commands;

import static com.torrovik.common.ErrorCode.CommonErrorCode.ERROR_OK;

import android.util.Log;

import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.CheckBinRangeCommandDetails;
import com.sdk.common.messages.terminal.CheckBinRangeMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import java.math.BigInteger;
import java.util.List;

/**
 * Оболочка для команды проверки BIN-диапазона.
 */
public class CheckBinRangeCommand extends AriaCommand<CheckBinRangeCommandDetails> {
    /**
     * 5 * 60 * 1000 = 300000, the value getTimeout returns.
     */
    private static final long TIMEOUT = 5 * 60 * 1000L;


    public CheckBinRangeCommand(AriaCommand command) {
        super(command);
    }

    /**
     * An empty range list yields false, so execute reports CHECK_BIN_IS_NOT_SUCCESS.
     */
    private boolean matchesAnyRange() {
        List<CheckBinRangeCommandDetails.Range> ranges = getDetails().getRanges();

        String pan = getDetails().getPan();

        for (CheckBinRangeCommandDetails.Range range : ranges) {
            if (isInRange(pan, range)) {
                return true;
            }
        }
        return false;
    }

    private boolean isInRange(String pan, CheckBinRangeCommandDetails.Range range) {

        try {
            // All four values are parsed before the length check, so a malformed range is logged
            // even when the lengths differ. BigInteger holds numbers longer than a long can.
            BigInteger panInt = new BigInteger(pan);
            int length = Integer.parseInt(range.getLength());
            BigInteger rangeLow = new BigInteger(range.getRangeLow());
            BigInteger rangeHigh = new BigInteger(range.getRangeHigh());

            // Length is the raw string length, so leading zeros count: "0412" has length 4
            // although its value is 412.
            if (pan.length() != length) {
                return false;
            }
            // Both bounds are inclusive: with low 400000 and high 499999, the six-digit number
            // 499999 matches.
            if (panInt.compareTo(rangeLow) >= 0 && panInt.compareTo(rangeHigh) <= 0) {
                return true;
            }
        } catch (Exception e) {
            Logger.instance().e(className, Log.getStackTraceString(e));
        }
        return false;
    }

    @Override
    public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext context) {
        TerminalMessage message = new CheckBinRangeMessage();

        if (matchesAnyRange()) {
            message.setErrorCode(ERROR_OK.code());
        } else {
            message.setErrorCode(CheckBinErrorCode.CHECK_BIN_IS_NOT_SUCCESS.code());
        }

        return message;
    }

    @Override
    public CheckBinRangeCommand copy() {
        return new CheckBinRangeCommand(this);
    }

    @Override
    public long getTimeout() {
        return TIMEOUT;
    }

    enum CheckBinErrorCode implements ErrorCode {
        CHECK_BIN_IS_NOT_SUCCESS(1);

        private final int code;

        CheckBinErrorCode(int code) {
            this.code = code;
        }

        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_COMMAND_CHECK_BIN_RANGE;
        }

        public int getValue() {
            return this.code;
        }

        public String code() {
            int i = this.getModuleCode().getValue() * 1000 + this.getValue();
            return String.valueOf(i);
        }
    }
}
