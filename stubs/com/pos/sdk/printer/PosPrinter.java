// Stand-in for the P2000L vendor SDK's printer: only its print parameters are used.
package com.pos.sdk.printer;

public class PosPrinter {

    public static class Parameters {
        private int lineSpace;

        public int getLineSpace() {
            return lineSpace;
        }

        public void setLineSpace(int lineSpace) {
            this.lineSpace = lineSpace;
        }
    }
}
