/*
 * Turns an object into a list of body fields by reading its @ASAPField members and those of its
 * direct superclass. Each annotation's format is checked against ASAPFieldConstants. Each non-null
 * value becomes a Field or Field_V2, depending on Wrapper.getFieldClass().
 */
package com.torrovik.asap.protocol;

import app.crypto.errors.CryptoException;
import app.crypto.errors.WrappedCryptoException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FieldsSerializer {

    private void validateValue(int fieldCode, Format format, Object value)
            throws CryptoException {
    }

    private void validateFormat(int fieldCode, Format format)
            throws CryptoException {
        // Annotating CONTROL_DATA_CODE with STR gives "Incorrect format (STR) for field 1001",
        // since the map lists BIN for it.
        if (format != ASAPFieldConstants.getFormat(fieldCode)) {
            throw new WrappedCryptoException(String.format("Incorrect format (%s) for field %d", format.toString(), fieldCode));
        }
    }

    public <T extends IField> List<T> serialize(Object object)
            throws CryptoException {

        // A null object yields an empty list, as does one with no annotated members, such as
        // GetDataExchangeRequest.
        if (object == null) {
            return new ArrayList<>();
        }

        Class<?> objectClass = object.getClass();
        List<T> result = new ArrayList<>();
        try {
            ArrayList<Field> fields = new ArrayList<>(Arrays.asList(objectClass.getDeclaredFields()));
            if (objectClass.getSuperclass() != null && objectClass.getSuperclass().getDeclaredFields() != null) {
                fields.addAll(Arrays.asList(objectClass.getSuperclass().getDeclaredFields()));
            }
            for (Field field : fields) {
                field.setAccessible(true);
                if (field.isAnnotationPresent(ASAPField.class)) {
                    int code = field.getAnnotation(ASAPField.class).fieldCode();
                    Format format = field.getAnnotation(ASAPField.class).format();
                    boolean validate = field.getAnnotation(ASAPField.class).isMandatory();
                    // The format is checked before the value is read, so a wrong annotation fails
                    // even when the value is null.
                    validateFormat(code, format);
                    Object value = field.get(object);
                    if (value != null) {
                        if (validate) {
                            validateValue(code, format, value);
                        }
                        // Values are converted with String.valueOf and not encoded for BIN or B64,
                        // so an Integer 5 becomes "5".
                        String data = String.valueOf(value);
                        // The name attribute is the Java member name and desc is left null. If the
                        // field class is neither of these two, the value is left out.
                        if (Body.Field.class.equals(Wrapper.getFieldClass())) {
                            result.add((T) new Body.Field(code, format, field.getName(), null, data));
                        } else if (Body.Field_V2.class.equals(Wrapper.getFieldClass())) {
                            result.add((T) new Body.Field_V2(code, format, field.getName(), null, data));
                        }
                    }
                }
            }
            return result;
        } catch (IllegalAccessException e) {
            throw new WrappedCryptoException("Cannot access to field");
        }
    }

}
