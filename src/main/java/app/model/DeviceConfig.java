/*
 * Settable holder for a title, a width and a height, which start as null, 0 and 0.
 */
package app.model;

/**
 * 终端设备配置
 */
public class DeviceConfig {
    /**
     * KIND_NONE, KIND_ONE and KIND_TWO are the ints 0, 1 and 2 and are separate from the instance
     * fields.
     */
    public static final int KIND_NONE = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    private String title;
    private int width;
    private int height;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
