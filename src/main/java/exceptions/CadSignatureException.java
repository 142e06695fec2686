package exceptions;

import com.torrovik.common.CommonException;
import com.sdk.common.keystore.RklError;

/**
 * The CAD certificate is not signed by the Root.
 */
public class CadSignatureException extends CommonException {

  public CadSignatureException() {
    super(RklError.ERROR_VERIFY_CERT);
  }
}
