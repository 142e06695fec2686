package errors;

/**
 * A step of an onboarding callback could not be carried out.
 */
public class CallbackException extends Exception {

  public CallbackException() {
  }

  public CallbackException(String message) {
    super(message);
  }
}
