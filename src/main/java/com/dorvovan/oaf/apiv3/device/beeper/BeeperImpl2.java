/*
 * Routes beep requests either to a SoundPool player or to the native Ddi beep call, chosen on each
 * call by DeviceSupport.useSoundBeeper(). Negative durations are dropped, and any exception,
 * missing native method or unloadable native library is printed and swallowed, so callers get no
 * failure signal.
 */
package com.dorvovan.oaf.apiv3.device.beeper;

import android.content.Context;

import com.dorvovan.common.Logger2;
import com.dorvovan.oaf.apiv3.DeviceSupport;
import com.obmelio.ddiinterface.Ddi;

class BeeperImpl2 implements Beeper {
    private Context context;

    // 蜂鸣器 - 软接口（SoundPool 播放）
    private final SoundPoolBeeper soundPlayer;

    BeeperImpl2(Context context) {
        this.context = context;
        this.soundPlayer = new SoundPoolBeeper();
    }


    @Override
    public void beep(int msec) {
        // Zero is let through: on the sound path it stops any running beep.
        if (msec < 0) return;
        try {
            if (DeviceSupport.useSoundBeeper()) {
                Logger2.print("mSoundManager beep");
                this.soundPlayer.play(msec);
            } else {
                Logger2.print("");
                Ddi.ddi_sys_set_beep(msec);
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置蜂鸣器蜂鸣响时间
     */
    @Override
    public void setBeep(final short timeOn, final short timeOff) {
        if (timeOff < 0) return;

        try {
            if (DeviceSupport.useSoundBeeper()) {
                // On the sound path only timeOff is used, as the play length in milliseconds.
                this.soundPlayer.play(timeOff);
            } else {
                // Packs timeOn into the high 16 bits and timeOff into the low 16 bits; e.g. on
                // 100, off 50 gives 0x00640032 (6553650).
                int parameter = 0;
                parameter |= timeOn << 16;
                parameter &= 0xFFFF0000; // 清低16位
                parameter |= timeOff;
                Ddi.ddi_sys_set_beep(parameter);
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
}
