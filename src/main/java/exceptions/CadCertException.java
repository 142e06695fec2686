package exceptions;

import com.torrovik.common.CommonException;
import com.sdk.common.keystore.RklError;

/**
 * The CAD certificate is missing or cannot be read.
 */
public class CadCertException extends CommonException {

  public CadCertException() {
    super(RklError.ERROR_READ_CA_CERT);
  }
}
