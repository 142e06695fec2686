package exceptions;

import com.torrovik.common.CommonException;
import com.sdk.common.keystore.RklError;

/**
 * The Terminal certificate cannot be saved.
 */
public class TermCertSaveException extends CommonException {

  public TermCertSaveException() {
    super(RklError.ERROR_SAVE_CERT);
  }
}
