package exceptions;

import com.torrovik.common.CommonException;
import com.sdk.common.keystore.RklError;

/**
 * The Root certificate is missing or cannot be read.
 */
public class TermCertException extends CommonException {

  public TermCertException() {
    super(RklError.ERROR_READ_CERT);
  }
}
