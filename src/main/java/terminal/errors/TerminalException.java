/*
 * Declares a checked exception whose only constructor sets no message or cause.
 */
package terminal.errors;

public class TerminalException extends Exception {
    public TerminalException() {

    }
}
