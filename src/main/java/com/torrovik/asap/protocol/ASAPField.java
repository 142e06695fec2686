/*
 * A runtime field annotation that ties a class member to a protocol field code and Format, read by
 * FieldsSerializer and FieldsDeserializer.
 */
package com.torrovik.asap.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ASAPField {
    int fieldCode();
    Format format();
    boolean isMandatory() default true;
}
