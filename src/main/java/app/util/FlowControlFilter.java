package app.util;

/**
 * Filters flow control bytes (XON/XOFF) out of a byte stream.
 */
public class FlowControlFilter {

    /**
     * Stays enabled until an XOFF byte is seen.
     */
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Strips the flow control bytes out of the input and updates the enabled
     * state of the filter from them.
     * @param input The byte stream to filter
     * @return A new byte array with the flow control stripped out.
     * If no flow control bytes were found, the same input array is returned.
     */
    public byte[] stripFlowControl(byte[] input) {
        // Check if any flow control bytes are present.
        int flowControlCount = 0;
        for (int i = 0; i < input.length; i++) {
            byte ch = input[i];
            // 17 and 19 are the XON (DC1) and XOFF (DC3) control bytes.
            if (ch == 17 || ch == 19) {
                flowControlCount++;
            }
        }

        // With no control bytes the enabled state is left unchanged and the caller gets back its
        // own array.
        if (flowControlCount == 0) {
            // No flow control bytes to remove.
            return input;
        }

        // Strip the flow control.
        byte[] newInput = new byte[input.length - flowControlCount];
        int newInputIndex = 0;
        // When several control bytes arrive in one call, the last one decides the enabled state.
        // The output array is exactly the size counted above.
        for (int i = 0; i < input.length; i++) {
            byte ch = input[i];
            if (ch == 17) {
                // Flow resumed
                enabled = true;
            } else if (ch == 19) {
                // Flow paused.
                enabled = false;
            } else {
                newInput[newInputIndex++] = ch;
            }
        }

        return newInput;
    }
}
