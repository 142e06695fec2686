// Stand-in for the P2000L vendor SDK's print line: its kind (0 text, 1 bitmap) and position.
package com.basewin.models;

public abstract class PrintLine {
    private int type;
    private int position;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
