/*
 * LED control, either by a raw component index and colour code or by typed enums; hasLED lets
 * callers check for LED support. Both enums map names to integer codes 0 to 4.
 */
package com.torrovik.cardterminal.hal;

public interface BaseLED {

    void controlLED(int componentIndex, int color);

    void controlLED(LED_TYPE ledType, LED_COLOR color);

    boolean hasLED();

    enum LED_COLOR {
        LED_OFF(0),
        LED_GREEN(1),
        LED_RED(2),
        LED_YELLOW(3),
        LED_BLUE(4);

        private final int value;

        LED_COLOR(int v) {
            value = v;
        }

        /**
         * Linear scan; an unknown code such as 5 returns null.
         */
        public static LED_COLOR fromIntValue(int v) {
            for (LED_COLOR t : values())
                if (t.getValue() == v)
                    return t;
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    enum LED_TYPE {
        LED_MAIN(0),
        LED_CTLS_1(1),
        LED_CTLS_2(2),
        LED_CTLS_3(3),
        LED_CTLS_4(4);

        private final int value;

        LED_TYPE(int v) {
            value = v;
        }

        /**
         * Same lookup as LED_COLOR; codes outside 0 to 4 return null.
         */
        public static LED_TYPE fromIntValue(int v) {
            for (LED_TYPE t : values())
                if (t.getValue() == v)
                    return t;
            return null;
        }

        public int getValue() {
            return value;
        }
    }
}
