/*
 * Field marker with runtime retention, so unlike the other annotations here it can be found on
 * fields by reflection.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME )
public @interface SensitiveField {

}
