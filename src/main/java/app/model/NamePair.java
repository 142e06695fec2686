/*
 * Mutable pair of two strings, first and second. Both start null, and each setter replaces its own
 * value independently.
 */
package app.model;

public class NamePair {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
