/*
 * Extends BaseTerminalException, so handlers for that type also catch it; only a message
 * constructor exists.
 */
package exceptions;

public class FatalTerminalException extends BaseTerminalException {
  public FatalTerminalException(String message) {
    super(message);
  }
}
