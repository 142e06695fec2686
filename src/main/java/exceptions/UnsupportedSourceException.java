package exceptions;

import errors.CallbackException;

/**
 * No certificate chain downloader exists for the requested source.
 */
public class UnsupportedSourceException extends CallbackException {

  public UnsupportedSourceException() {
  }
}
