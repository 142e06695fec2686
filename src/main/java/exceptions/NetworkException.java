/*
 * Subclass of CryptoException with no added state, offering no-argument and message constructors.
 */
package exceptions;

import app.crypto.errors.CryptoException;

public class NetworkException extends CryptoException {

  public NetworkException() {
  }

  public NetworkException(String message) {
    super(message);
  }
}
