/*
 * Tags a method with a required TraceEvent value; it has source retention, so it is not readable
 * at runtime.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface MethodTrace {
  TraceEvent value();
}
