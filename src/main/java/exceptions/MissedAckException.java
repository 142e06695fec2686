package exceptions;

import com.torrovik.common.CommonException;
import com.sdk.common.keystore.CadClient;

/**
 * The CAD did not acknowledge a frame.
 */
public class MissedAckException extends CommonException {

  public MissedAckException() {
    super(CadClient.CadErrorCode.CAD_MISSED_ACK);
  }
}
