/*
 * Holds one mutable label string, which is null until setLabel is called.
 */
package app.model;

public class Label {
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
