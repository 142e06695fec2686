/*
 * Subclass of CryptoException that FatalTerminalException extends; it has no-argument and message
 * constructors.
 */
package exceptions;

import app.crypto.errors.CryptoException;

public class BaseTerminalException extends CryptoException {
  public BaseTerminalException() {
  }

  public BaseTerminalException(String message) {
    super(message);
  }
}
