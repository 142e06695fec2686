/*
 * Subclass of CryptoException with no added state, offering no-argument and message constructors.
 */
package exceptions;

import app.crypto.errors.CryptoException;

public class ProtocolException extends CryptoException {

  public ProtocolException() {
  }

  public ProtocolException(String message) {
    super(message);
  }
}
