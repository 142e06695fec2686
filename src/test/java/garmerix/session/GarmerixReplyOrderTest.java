package garmerix.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/**
 * A GARMERIX reply is the result line followed by the slip commands; the USB transport writes the
 * queued parts in the order it drains them.
 */
public class GarmerixReplyOrderTest {

    @Test
    public void replyPartsLeaveTheQueueInTheOrderTheHandlerGaveThem() {
        MessageQueue.INSTANCE.enqueueAll(Arrays.asList("result", "slip-open", "slip-line", "slip-close"));
        MessageQueue.INSTANCE.enqueue("next-reply");

        assertEquals("result", MessageQueue.INSTANCE.dequeue());
        assertEquals("slip-open", MessageQueue.INSTANCE.dequeue());
        assertEquals("slip-line", MessageQueue.INSTANCE.dequeue());
        assertEquals("slip-close", MessageQueue.INSTANCE.dequeue());
        assertEquals("next-reply", MessageQueue.INSTANCE.dequeue());
        assertNull(MessageQueue.INSTANCE.dequeue());
    }
}
