package exceptions;

import com.torrovik.common.CommonException;
import com.sdk.common.keystore.CadClient;

/**
 * The CAD reply frame is malformed.
 */
public class FrameErrorException extends CommonException {

  public FrameErrorException() {
    super(CadClient.CadErrorCode.CAD_FRAME_ERROR);
  }
}
