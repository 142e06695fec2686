package commands;

import com.sdk.common.messages.aria.commands.EndTrxCommand;
import com.torrovik.secured.camera.CameraEndTrxHandler;

/**
 * End-transaction command as the secured (de)serializer maps it: Gson builds it through the
 * no-argument constructor and fills the end-transaction fields from the JSON; executing it runs
 * the camera release and the root check before the end of the transaction.
 */
public class EndTrxJsonCommand extends CameraEndTrxHandler {

    public EndTrxJsonCommand() {
        super(new EndTrxCommand());
    }
}
