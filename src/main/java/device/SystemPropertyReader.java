/*
 * Reads an Android system property by loading android.os.SystemProperties through the context's
 * class loader and invoking its static get(String) reflectively.
 */
package device;

import android.content.Context;

import java.lang.reflect.Method;

public class SystemPropertyReader {

  private static final String SYSTEM_PROPERTIES_CLASS = "android.os.SystemProperties";
  private static final String GET_METHOD_NAME = "get";

  public static String getSystemProperty(Context context, String propertyName) {
    try {
      Class<?> systemProperties = context.getClassLoader().loadClass(SYSTEM_PROPERTIES_CLASS);
      Method getMethod = systemProperties.getMethod(GET_METHOD_NAME, String.class);
      return (String) getMethod.invoke(systemProperties, new String(propertyName));
    } catch (IllegalArgumentException ex) {
      throw ex;
    } catch (Exception ex) {
      // Any other failure, such as a missing class or method or an invocation error, reaches the
      // caller as a NullPointerException with no message or cause.
      throw new NullPointerException();
    }
  }
}
