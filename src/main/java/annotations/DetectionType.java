/*
 * Constants naming the detection categories that DetectionChecks lists on a type.
 */
package annotations;

public enum DetectionType {
    ROOT,
    CAMERA,
    EMULATOR,
    DEBUGGER,
    PROB,
    RECEIVERS
}
