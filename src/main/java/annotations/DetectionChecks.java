/*
 * Annotates a type with a required array of DetectionType values; it has source retention, so it
 * is absent from class files.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface DetectionChecks {
  DetectionType[] value();
}
