package com.dorvovan.oaf.apiv3.device.beeper;

import static org.junit.Assert.assertEquals;

import com.dorvovan.oaf.apiv3.device.led.LedColor;
import com.dorvovan.oaf.apiv3.device.led.LedController;
import com.obmelio.ddiinterface.DdiTerminal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BeepAndLedTest {

    @Before
    public void setUp() {
        DdiTerminal.reset();
    }

    @Test
    public void beepAndSetBeepReachTheBuzzerAndANegativeTimeIsIgnored() {
        Beeper beeper = new BeeperImpl2(RuntimeEnvironment.getApplication());
        beeper.beep(200);
        beeper.beep(-1);
        beeper.setBeep((short) 100, (short) 300);
        assertEquals(Arrays.asList(200, 100 << 16 | 300), DdiTerminal.beeps());
    }

    @Test
    public void ledColoursMapToTheirLamps() throws Exception {
        Class<?> impl = Class.forName("com.dorvovan.oaf.apiv3.device.led.LedControllerImpl");
        Constructor<?> ctor = impl.getDeclaredConstructor(android.content.Context.class);
        ctor.setAccessible(true);
        LedController led = (LedController) ctor.newInstance(RuntimeEnvironment.getApplication());

        led.setState(LedColor.RED, true);
        led.setState(LedColor.GREEN, true);
        led.setState(LedColor.GREEN, false);
        assertEquals(Arrays.asList(1, 0, 0, 0), Arrays.asList(DdiTerminal.ledState(4), DdiTerminal.ledState(3), DdiTerminal.ledState(2), DdiTerminal.ledState(1)));
    }
}
