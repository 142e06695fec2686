package exceptions;

import com.torrovik.common.CommonException;
import com.sdk.common.keystore.RklError;

/**
 * The device (KDM) certificate is missing or cannot be read.
 */
public class CertLoadException extends CommonException {

  public CertLoadException() {
    super(RklError.ERROR_READ_CERT);
  }
}
