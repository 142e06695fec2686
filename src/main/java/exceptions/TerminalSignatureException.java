package exceptions;

import com.torrovik.common.CommonException;
import com.sdk.common.keystore.RklError;

/**
 * The Terminal certificate is not signed by the CAD.
 */
public class TerminalSignatureException extends CommonException {

  public TerminalSignatureException() {
    super(RklError.ERROR_VERIFY_CERT);
  }
}
