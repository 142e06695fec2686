/*
 * Builds an object of a given class from a wrapper's body fields by reflection. deserialize
 * creates the instance through its no-arg constructor. fillFields matches each incoming field code
 * to an @ASAPField member of the class or its direct superclass. validateAndSet converts the
 * string data to that member's type. Failures are reported as CryptoException.
 */
package com.torrovik.asap.protocol;

import androidx.annotation.NonNull;

import app.crypto.errors.CryptoException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class FieldsDeserializer {

    private <F extends IField, T> void fillFields(List<F> fields, T result) throws IllegalAccessException {
        for (F field : fields) {
            // Members are collected again for every incoming field, and only one superclass level
            // is included.
            ArrayList<Field> classFields = new ArrayList<>(Arrays.asList(result.getClass().getDeclaredFields()));
            if (result.getClass().getSuperclass() != null) {
                classFields.addAll(Arrays.asList(result.getClass().getSuperclass().getDeclaredFields()));
            }
            for (Field classField : classFields) {
                // Access is opened before the annotation check so that private members can be
                // written.
                classField.setAccessible(true);
                if (classField.isAnnotationPresent(ASAPField.class)) {
                    int fieldCode;
                    int code;
                    try {
                        fieldCode = Objects.requireNonNull(classField.getAnnotation(ASAPField.class)).fieldCode();
                        code = field.getCode();
                    } catch (NullPointerException e) {
                        throw new IllegalAccessException("Get NullPointerException while classField.getAnnotation(ASAPField.class)");
                    }
                    // The first member with the same code gets the value and the search stops. An
                    // incoming code with no member is ignored, and a repeated incoming code
                    // overwrites the earlier value.
                    if (fieldCode == code) {
                        validateAndSet(field, classField, result);
                        break;
                    }
                }
            }
        }
    }

    private <F extends IField, T> void validateAndSet(F field, Field classField, T result) throws IllegalAccessException {

        // String members take the data as is, including null. Numeric members skip null or empty
        // data and swallow parse errors, so "12a" leaves an int at 0. Members of any other type
        // are left unset.
        if (classField.getType() == String.class) {
            classField.set(result, field.getData());
        } else if (classField.getType() == double.class) {
           try {
               if (field.getData() != null && !field.getData().isEmpty()) {
                   classField.set(result, Double.parseDouble(field.getData()));
               }
           } catch (Exception e) {
           }
        } else if (classField.getType() == int.class || classField.getType() == Integer.class) {
           try {
               if (field.getData() != null && !field.getData().isEmpty()) {
                   // "1000" sets 1000, but "3000000000" exceeds the int range, so parseInt throws,
                   // the exception is swallowed, and the member keeps its prior value.
                   classField.set(result, Integer.parseInt(field.getData()));
               }
           } catch (Exception e) { }
        } else if (classField.getType() == long.class || classField.getType() == Long.class) {
               try {
               if (field.getData() != null && !field.getData().isEmpty()) {
                   classField.set(result, Long.parseLong(field.getData()));
               }
           } catch (Exception e) { }
        }
    }

    @NonNull
    public <F extends IField, T> T deserialize(Wrapper<F> respWrapper, Class<T> classType) throws CryptoException {
        // A null wrapper or body is rejected before any object is created.
        if (respWrapper == null || respWrapper.getBody() == null) {
            throw new CryptoException("Wrapper is null or body is null");
        }

        T result;
        try {
            // The class must declare a no-arg constructor, which may be private because of
            // setAccessible.
            Constructor<T> constructor = classType.getDeclaredConstructor();
            constructor.setAccessible(true);
            result = constructor.newInstance();
        } catch (Exception e) {
            throw new CryptoException("Cannot create object " + classType.getCanonicalName());
        }

        List<F> fields = respWrapper.getBody().getFields();
        // A null list is an error, while an empty list returns the new object with default values.
        if (fields == null) {
            throw new CryptoException("Wrapper body fields empty");
        }

        try {
            fillFields(fields, result);
        } catch (IllegalAccessException e) {
            throw new CryptoException("Cannot set value to field");
        }

        return result;
    }

}
