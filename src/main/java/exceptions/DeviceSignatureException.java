package exceptions;

import com.torrovik.common.CommonException;
import com.sdk.common.keystore.RklError;

/**
 * The device (KDM) certificate is not signed by the Root.
 */
public class DeviceSignatureException extends CommonException {

  public DeviceSignatureException() {
    super(RklError.ERROR_VERIFY_CERT);
  }
}
