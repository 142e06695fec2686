package exceptions;

import com.torrovik.common.CommonException;
import com.sdk.common.keystore.CadClient;

/**
 * The CAD reply did not start with STX.
 */
public class MissedStxException extends CommonException {

  public MissedStxException() {
    super(CadClient.CadErrorCode.CAD_MISSED_STX);
  }
}
