package exceptions;

import com.torrovik.common.CommonException;
import com.sdk.common.keystore.RklError;

/**
 * The Root certificate cannot be saved.
 */
public class RootCertException extends CommonException {

  public RootCertException() {
    super(RklError.ERROR_SAVE_CERT);
  }
}
