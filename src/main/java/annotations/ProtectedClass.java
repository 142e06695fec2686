/*
 * Source-only type annotation carrying a required name and pkg string plus an optional
 * constantsVariable.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface ProtectedClass {
  /**
   * The only element that may be omitted; it then defaults to an empty string.
   */
  String constantsVariable() default "";
  String name();
  String pkg();
}
