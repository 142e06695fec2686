/*
 * The two values a MethodTrace annotation can carry on a method.
 */
package annotations;

public enum TraceEvent {
    START,
    STOP
}
