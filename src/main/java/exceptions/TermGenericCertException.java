package exceptions;

import com.torrovik.common.CommonException;
import com.sdk.common.keystore.RklError;

/**
 * The Terminal certificate is missing or cannot be read.
 */
public class TermGenericCertException extends CommonException {

  public TermGenericCertException() {
    super(RklError.ERROR_READ_CERT);
  }
}
