package app.model;

/**
 * 占位属性，空对象
 */
public class Placeholder {
}
