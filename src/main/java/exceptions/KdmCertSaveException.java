package exceptions;

import com.torrovik.common.CommonException;
import com.sdk.common.keystore.RklError;

/**
 * The device (KDM) certificate cannot be saved.
 */
public class KdmCertSaveException extends CommonException {

  public KdmCertSaveException() {
    super(RklError.ERROR_SAVE_CERT);
  }
}
