package exceptions;

import com.torrovik.common.CommonException;
import com.sdk.common.keystore.RklError;

/**
 * The Root certificate does not have the expected fingerprint.
 */
public class RootKeyException extends CommonException {

  public RootKeyException() {
    super(RklError.ERROR_ROOT_BLACKLIST);
  }
}
