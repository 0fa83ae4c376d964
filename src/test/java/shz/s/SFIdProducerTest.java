/*
 * Tests SFIdProducer. Ids from one producer must rise strictly, and analyze must recover the
 * worker and datacenter ids from an id. A worker id of 32, a negative datacenter id and a last
 * timestamp ahead of the clock are refused.
 */
package shz.s;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SFIdProducerTest {

    /**
     * Builds the IdInfo from its two parts.
     */
    private static SFIdProducer.IdInfo info(long worker, long datacenter) {
        SFIdProducer.IdInfo info = new SFIdProducer.IdInfo();
        info.setWorkerId(worker);
        info.setDatacenterId(datacenter);
        return info;
    }

    @Test
    void idsRiseAndAnalyseBack() {
        SFIdProducer producer = new SFIdProducer(info(3, 17));
        long last = producer.next();
        // 20,000 calls in a tight loop fall many times within one millisecond, so ids must also
        // rise within a millisecond.
        for (int i = 0; i < 20000; i++) {
            long id = producer.next();
            assertTrue(id > last);
            last = id;
        }
        SFIdProducer.IdInfo back = producer.analyze(last);
        assertEquals(3, back.getWorkerId());
        assertEquals(17, back.getDatacenterId());
        assertEquals(31, new SFIdProducer(info(31, 0)).analyze(new SFIdProducer(info(31, 0)).next()).getWorkerId());
    }

    @Test
    void refusals() {
        assertThrows(IllegalArgumentException.class, () -> new SFIdProducer(info(32, 0)));
        assertThrows(IllegalArgumentException.class, () -> new SFIdProducer(info(0, -1)));
        SFIdProducer producer = new SFIdProducer(info(1, 1));
        // A last timestamp a minute ahead makes the clock look as if it went back, so next
        // refuses.
        producer.setLastTimestamp(System.currentTimeMillis() + 60_000);
        assertThrows(RuntimeException.class, producer::next);
        // analyze takes a boxed Long, and null throws NullPointerException.
        assertThrows(NullPointerException.class, () -> producer.analyze(null));
    }
}
