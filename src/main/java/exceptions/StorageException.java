/*
 * Subclass of CryptoException with no added state, offering no-argument and message constructors.
 */
package exceptions;

import app.crypto.errors.CryptoException;

public class StorageException extends CryptoException {

  public StorageException() {
  }

  public StorageException(String message) {
    super(message);
  }
}
