package com.dorvovan.oaf.apiv3.device.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.obmelio.ddiinterface.DdiTerminal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MagstripeReadTest {
    private final CardReaderApi reader = new DdiCardReader(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        DdiTerminal.reset();
    }

    @After
    public void tearDown() {
        reader.release();
    }

    @Test
    public void swipeGivesPanAndExpiryOfTrack2() throws Exception {
        final CountDownLatch found = new CountDownLatch(1);
        final AtomicInteger status = new AtomicInteger(-99);
        final AtomicReference<CardInfo2> card = new AtomicReference<>();
        int ret = reader.findCards(new HashSet<>(Collections.singleton(SlotType.SWIPE)), 5, new SlotListener() {
            @Override
            public void onCardPending() {
            }

            @Override
            public void onResult(int code, CardInfo2 info) {
                status.set(code);
                card.set(info);
                found.countDown();
            }

            @Override
            public void onCancel() {
            }
        });
        assertEquals(0, ret);

        DdiTerminal.swipeCard("B4761739001010010^VISA TEST^2512201", "4761739001010010=25122011143804489", "");

        assertTrue(found.await(5, TimeUnit.SECONDS));
        assertEquals(0, status.get());
        assertEquals(SlotType.SWIPE, card.get().getSlotType());
        assertEquals("4761739001010010", card.get().getUid());
        assertEquals("4761739001010010=25122011143804489", card.get().getCardNo());
    }

    @Test
    public void searchWithoutSlotsIsRefused() {
        assertEquals(-2, reader.findCards(new HashSet<SlotType>(), 5, null));
        assertEquals(-2, reader.findCards(new HashSet<>(Collections.singleton(SlotType.PSAM1)), 5, new SlotListener() {
            @Override
            public void onCardPending() {
            }

            @Override
            public void onResult(int code, CardInfo2 info) {
            }

            @Override
            public void onCancel() {
            }
        }));
    }
}
