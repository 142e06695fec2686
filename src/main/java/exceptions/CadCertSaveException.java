package exceptions;

import com.torrovik.common.CommonException;
import com.sdk.common.keystore.RklError;

/**
 * The CAD certificate cannot be saved.
 */
public class CadCertSaveException extends CommonException {

  public CadCertSaveException() {
    super(RklError.ERROR_SAVE_CERT);
  }
}
