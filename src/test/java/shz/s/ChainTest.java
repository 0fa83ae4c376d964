/*
 * Tests Chain. append links a new link and returns the new tail, and head() and tail() reach the
 * ends of the chain from any link. doFilter runs every link from the head, passing each result on;
 * doDuty stops after the first link that returns null. Every link records its name in ran, so the
 * order of calls can be asserted.
 */
package shz.s;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;

class ChainTest {

    private final List<String> ran = new ArrayList<>();

    private Chain<Integer> link(String name, UnaryOperator<Integer> f) {
        return new Chain<Integer>() {
            @Override
            public Integer execute(Integer t) {
                ran.add(name);
                // A null input skips f but still records the name, which is why double appears
                // after drop returns null.
                return t == null ? null : f.apply(t);
            }
        };
    }

    @Test
    void filterAndDuty() {
        Chain<Integer> head = link("add", t -> t + 1);
        Chain<Integer> middle = link("drop", t -> t > 5 ? null : t);
        Chain<Integer> tail = head.append(middle).append(link("double", t -> t * 2));
        assertSame(head, tail.head());
        assertSame(tail, head.tail());
        assertSame(tail, middle.tail());

        // from any link the whole chain runs from the head
        assertEquals(6, tail.doFilter(2));
        // 9 + 1 = 10 is over 5, so drop returns null, and double passes that null through.
        assertNull(middle.doFilter(9));
        assertEquals(List.of("add", "drop", "double", "add", "drop", "double"), ran);

        ran.clear();
        // doDuty stops once drop returns null, so double never runs.
        middle.doDuty(9);
        assertEquals(List.of("add", "drop"), ran);
        ran.clear();
        head.doDuty(1);
        assertEquals(List.of("add", "drop", "double"), ran);
        // An empty chain returns its input unchanged.
        assertEquals(3, Chain.<Integer>of().doFilter(3));
    }
}
