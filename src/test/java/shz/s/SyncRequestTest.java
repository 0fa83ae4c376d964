/*
 * Tests a one-shot reply slot. A background task calls reach("pong") after 50 ms while the test
 * thread blocks in waitFor, which returns that value. Once a value has been taken, or a wait has
 * timed out, a later reach returns false.
 */
package shz.s;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class SyncRequestTest {

    @Test
    void answeredAndTimedOut() throws Exception {
        SyncRequest<String> answered = SyncRequest.of();
        CompletableFuture.runAsync(() -> {
            try {
                TimeUnit.MILLISECONDS.sleep(50);
            } catch (InterruptedException ignored) {
            }
            answered.reach("pong");
        });
        assertEquals("pong", answered.waitFor(5, TimeUnit.SECONDS));
        assertFalse(answered.reach("late"));

        SyncRequest<String> early = SyncRequest.of();
        // A value delivered before anyone waits is kept, so even a zero timeout returns it at
        // once.
        assertTrue(early.reach("first"));
        assertEquals("first", early.waitFor(0, TimeUnit.SECONDS));

        SyncRequest<String> silent = SyncRequest.of();
        assertThrows(TimeoutException.class, () -> silent.waitFor(20, TimeUnit.MILLISECONDS));
        // After the timeout has fired, a late reply is refused rather than stored.
        assertFalse(silent.reach("too late"));
    }
}
