/*
 * Names three component input modes, A, B and C, with no data attached.
 */
package app.input;

/**
 * 分量输入模式
 */
public enum InputComponent {

    MODE_INPUT_COMPONENT_A,

    MODE_INPUT_COMPONENT_B,

    MODE_INPUT_COMPONENT_C
}
