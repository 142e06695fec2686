/*
 * Subclass of CryptoException that declares no constructors, so only the implicit no-argument one
 * exists.
 */
package exceptions;

import app.crypto.errors.CryptoException;

public class ReaderException extends CryptoException {
}
