package cynotor;

import com.sdk.common.logics.common.init.BaseInitLogic;
import com.sdk.common.logics.common.staterouter.ActionResult;
import com.sdk.common.logics.standard.TerminalInitLogic;

public class InitLogic extends TerminalInitLogic {
    private static final String tag = "a";

    public static InitLogic getInstance(ActionResult actionResult) {
        if (BaseInitLogic.ourInstance == null) {
            synchronized (BaseInitLogic.instanceLock) {
                if (BaseInitLogic.ourInstance == null) {
                    BaseInitLogic.ourInstance = new InitLogic(actionResult);
                }
            }
        }
        return (InitLogic) BaseInitLogic.ourInstance;
    }

    public InitLogic(ActionResult actionResult) {
        super(actionResult);
    }
}
