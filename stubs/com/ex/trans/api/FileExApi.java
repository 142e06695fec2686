// Stand-in for the external PIN pad SDK's file calls (see ExComm).
package com.ex.trans.api;

import java.nio.charset.StandardCharsets;

public class FileExApi {

    /**
     * Deletes a file on the PIN pad; deleting a file that is not there succeeds too.
     */
    public static int DelFileEx_Api(String file) {
        return ExComm.status(ExComm.CMD_DEL_FILE, file.getBytes(StandardCharsets.US_ASCII));
    }
}
