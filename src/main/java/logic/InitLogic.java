package logic;

import com.sdk.common.logics.common.init.BaseInitLogic;
import com.sdk.common.logics.common.staterouter.ActionResult;
import com.sdk.common.logics.standard.TerminalInitLogic;

public class InitLogic extends TerminalInitLogic {
    private static final String tag = "a";

    /**
     * Lazy singleton held in BaseInitLogic.ourInstance. The first caller's actionResult is kept,
     * and later arguments are ignored.
     */
    public static InitLogic getInstance(ActionResult actionResult) {
        if (BaseInitLogic.ourInstance == null) {
            synchronized (BaseInitLogic.instanceLock) {
                if (BaseInitLogic.ourInstance == null) {
                    BaseInitLogic.ourInstance = new InitLogic(actionResult);
                }
            }
        }
        // Throws ClassCastException if another BaseInitLogic subclass, such as cynotor.InitLogic,
        // filled the slot first.
        return (InitLogic) BaseInitLogic.ourInstance;
    }

    public InitLogic(ActionResult actionResult) {
        super(actionResult);
    }
}
