package commands;

import com.sdk.common.messages.aria.commands.ReadCardCommand;
import com.torrovik.secured.camera.CameraReadCardHandler;

/**
 * Read-card command as the secured (de)serializer maps it: Gson builds it through the no-argument
 * constructor and fills the read-card fields from the JSON; executing it runs the camera, root,
 * protector and receiver checks before the read itself.
 */
public class ReadCardJsonCommand extends CameraReadCardHandler {

    public ReadCardJsonCommand() {
        super(new ReadCardCommand());
    }
}
