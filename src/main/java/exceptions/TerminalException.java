/*
 * Subclass of CryptoException, separate from BaseTerminalException; it has only the implicit
 * no-argument constructor.
 */
package exceptions;

import app.crypto.errors.CryptoException;

public class TerminalException extends CryptoException {
}
