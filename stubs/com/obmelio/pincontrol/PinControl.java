/*
 * Stand-in for com.obmelio.pincontrol.PinControl, the native secure PIN overlay of the terminal:
 * it shows the PIN keypad and hands key events to the app while the digits stay in the key area.
 * Events come from the keys pressed on the simulated PIN pad (DdiTerminal.pressKeys):
 * type 4 digit, 5 clear, 1 cancel, 2 enter.
 */
package com.obmelio.pincontrol;

import com.obmelio.ddiinterface.Ddi;

public class PinControl {
    private boolean shown;

    public int open_pincontrol() {
        return 0;
    }

    public int close_pincontrol() {
        shown = false;
        return 0;
    }

    public int show_new_pad() {
        shown = true;
        return 0;
    }

    public int hide_surface() {
        shown = false;
        return 0;
    }

    public int exit_check() {
        return 0;
    }

    public int set_asterisk_count(int min, int max) {
        return 0;
    }

    public int set_pinmode(int mode) {
        return 0;
    }

    public int display_asterisk(int count) {
        return 0;
    }

    /** @return 1 with an event in type[0] and code[0], 0 when nothing happened */
    public int get_next_event(int[] type, int[] code, byte[] data) {
        if (!shown) {
            return 0;
        }
        byte[] key = new byte[2];
        if (Ddi.ddi_pin_input_press(key) != 0) {
            return 0;
        }
        code[0] = key[0];
        if (key[0] == '*') {
            type[0] = 4;
        } else if (key[0] == -2) {
            type[0] = 5;
        } else if (key[0] == 0x18) {
            type[0] = 1;
        } else if (key[0] == 0x0D) {
            type[0] = 2;
        } else {
            return 0;
        }
        return 1;
    }
}
