/*
 * Subclass of CryptoException with no added state, offering no-argument and message constructors.
 */
package exceptions;

import app.crypto.errors.CryptoException;

public class AuthException extends CryptoException {
  public AuthException() {
  }

  public AuthException(String message) {
    super(message);
  }
}
