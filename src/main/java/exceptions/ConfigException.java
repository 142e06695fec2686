/*
 * Subclass of CryptoException with no added state, offering no-argument and message constructors.
 */
package exceptions;

import app.crypto.errors.CryptoException;

public class ConfigException extends CryptoException {

  public ConfigException() {
  }

  public ConfigException(String message) {
    super(message);
  }
}
