/*
 * Keeps one shared record of which card slots are switched on and whether each was switched on in
 * exclusive mode. It is reached through getInstance, and every read or write locks on the map so
 * callers on different threads see consistent state. Disabling a slot removes its entry, so
 * unknown and disabled slots both read as false.
 */
package com.dorvovan.oaf.apiv3.card.cpu;

import com.dorvovan.oaf.apiv3.device.reader.SlotType;

import java.util.HashMap;

public class CpuCardRegistry {
    /**
     * Holds entries only for enabled slots, since an entry is only ever added with enabled set to
     * true.
     */
    private final HashMap<SlotType, SlotState> slots = new HashMap<>();

    /**
     * The holder class is loaded on the first call, which creates the single instance lazily.
     */
    public static CpuCardRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setEnabled(SlotType type, boolean enable) {
        setEnabled(type, enable, false);
    }

    /**
     * Enabling a slot again replaces its entry, so the exclusive flag always reflects the latest
     * call.
     */
    public void setEnabled(SlotType type, boolean enable, boolean exclusive) {
        synchronized (slots) {
            if (enable) {
                slots.put(type, new SlotState(true, exclusive));
            } else {
                slots.remove(type);
            }
        }
    }

    public boolean isEnabled(SlotType type) {
        synchronized (slots) {
            if (slots.containsKey(type)) {
                return slots.get(type).enabled;
            }
            return false;
        }
    }

    public boolean isExclusive(SlotType type) {
        synchronized (slots) {
            if (slots.containsKey(type)) {
                return slots.get(type).exclusive;
            }
            return false;
        }
    }

    /**
     * Clears only RF and ICC1; any other slot type keeps its state.
     */
    public void resetDefaults() {
        synchronized (slots) {
            if (slots.containsKey(SlotType.RF)) {
                slots.remove(SlotType.RF);
            }
            if (slots.containsKey(SlotType.ICC1)) {
                slots.remove(SlotType.ICC1);
            }
        }
    }

    class SlotState {
        public SlotState(boolean enabled, boolean exclusive) {
            this.enabled = enabled;
            this.exclusive = exclusive;
        }

        boolean enabled;
        boolean exclusive;
    }

    private static class InstanceHolder {
        static final CpuCardRegistry INSTANCE = new CpuCardRegistry();
    }

}
