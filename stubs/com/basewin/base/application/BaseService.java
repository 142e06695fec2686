// Stand-in for the P2000L vendor SDK's base of its service wrappers: the argument checks its
// subclasses run before touching a device.
package com.basewin.base.application;

public abstract class BaseService {

    protected void validateMinNumber(int value, String name, int min) {
        if (value < min) {
            throw new IllegalArgumentException(name + " must be at least " + min + ", was " + value);
        }
    }

    protected void validateNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
