/*
 * Identifier with exactly two values, COMPONENT_2 and COMPONENT_3.
 */
package app.input;

public enum ComponentId {

    COMPONENT_2,

    COMPONENT_3
}
