/*
 * Tests the linked node types. It covers insertion on either side of an LDNode, forward and
 * backward walks, searches and poll. It then checks the concurrent long, singly linked and generic
 * nodes. Finally, four threads fill a self-linked sentinel list and then drain it, and the test
 * checks that every next and prev pair still matches.
 */
package shz.s.linked;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class LinkedNodeTest {

    /**
     * Walks forward from the given node and collects each val. The lambda returns null for every
     * node, and the expected lists show that the walk then reaches the last node.
     */
    @SuppressWarnings("unchecked")
    private static List<String> values(LDNode<String> from) {
        List<String> values = new ArrayList<>();
        from.forEachNext(n -> {
            values.add(((LDNode<String>) n).val);
            return null;
        });
        return values;
    }

    @Test
    void dnodeDefaults() {
        LDNode<String> a = LDNode.of("a");
        LDNode<String> c = LDNode.of("c");
        // c goes after a, then b is put in front of c (between a and c), then "0" in front of a,
        // giving 0, a, b, c.
        a.addNext(c);
        c.addPrev(LDNode.of("b"));
        a.addPrev(LDNode.of("0"));
        LDNode<String> first = a.prev();
        assertEquals(List.of("0", "a", "b", "c"), values(first));
        assertSame(c, a.findNext(n -> "c".equals(((LDNode<?>) n).val)));
        // The walk back from c stops at the head, the only node whose prev is null.
        assertSame(first, c.findPrev(n -> n.prev() == null));
        assertNull(a.findNext(n -> false));

        // Removing a joins its neighbours, so first now leads straight to b, and a keeps no next
        // link.
        a.poll();
        assertEquals(List.of("0", "b", "c"), values(first));
        assertNull(a.next());
        List<String> back = new ArrayList<>();
        // The lambda returns true only at "b", and the walk stops there, so "0" is never
        // collected.
        c.forEachPrev(n -> back.add(((LDNode<?>) n).val.toString()) && "b".equals(((LDNode<?>) n).val));
        assertEquals(List.of("c", "b"), back);
    }

    @Test
    void concurrentLongAndSinglyLinkedNodes() {
        ConcurrentJDNode jd = ConcurrentJDNode.of(1);
        // With several values, addNext and addPrev return the last node they inserted, and the
        // values follow in the order given: 1, 2, 3 forward.
        assertEquals(3, jd.addNext(2, 3).val);
        assertEquals(-1, jd.addPrev(0, -1).val);
        jd.next().poll();
        assertEquals(3, jd.next().val);
        assertSame(jd, jd.next().prev());

        ConcurrentJSNode js = ConcurrentJSNode.of(5);
        js.addNext(6);
        js.addPrev(1, 2);
        List<Long> longs = new ArrayList<>();
        for (ConcurrentJSNode n = js; n != null; n = n.next()) longs.add(n.val);
        // The walk starts at js itself yet begins at 2: js now holds the last value given to
        // addPrev, and its former value 5 follows 1.
        assertEquals(List.of(2L, 1L, 5L, 6L), longs);
        js.poll();
        // Poll on this singly linked node takes over the next node's value, so js now reads 1.
        assertEquals(1, js.val);

        ConcurrentLSNode<String> ls = ConcurrentLSNode.of("x");
        ls.addNext("y", "z");
        ls.addPrev("w");
        List<String> strings = new ArrayList<>();
        for (ConcurrentLSNode<String> n = ls; n != null; n = n.next()) strings.add(n.val);
        assertEquals(List.of("w", "x", "y", "z"), strings);
        ConcurrentLSNode<String> last = ls.next().next().next();
        last.poll();
        // The tail has no following node to copy from, so polling it leaves its val null.
        assertNull(last.val);
    }

    @Test
    void concurrentListStaysConsistent() throws Exception {
        // a sentinel linked to itself, as the caches use it
        ConcurrentLDNode<Integer> head = ConcurrentLDNode.of(null);
        // Linking the sentinel to itself forms an empty circular list, so every walk runs until it
        // meets head again.
        head.next(head);
        head.prev(head);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<?>> futures = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            final int base = t * 1000;
            futures.add(pool.submit(() -> {
                // addPrev on the sentinel appends at the tail. Each thread uses its own range
                // (base + i), so 4000 distinct values prove no insert was lost or duplicated.
                for (int i = 0; i < 1000; i++) head.addPrev(ConcurrentLDNode.of(base + i));
            }));
        }
        for (Future<?> f : futures) f.get();
        Set<Integer> seen = new HashSet<>();
        int count = 0;
        for (ConcurrentLDNode<Integer> n = head.next(); n != head; n = n.next()) {
            assertSame(n, n.next().prev());
            seen.add(n.val);
            count++;
        }
        assertEquals(4000, count);
        assertEquals(4000, seen.size());

        futures.clear();
        for (int t = 0; t < 4; t++)
            futures.add(pool.submit(() -> {
                for (int i = 0; i < 500; i++) {
                    // The polls are serialised on head here. Four threads times 500 removals is
                    // 2000, which leaves 4000 - 2000 = 2000 nodes.
                    synchronized (head) {
                        head.next().poll();
                    }
                }
            }));
        for (Future<?> f : futures) f.get();
        pool.shutdown();
        count = 0;
        for (ConcurrentLDNode<Integer> n = head.next(); n != head; n = n.next()) {
            assertSame(n, n.next().prev());
            count++;
        }
        assertEquals(2000, count);
        // polling the empty sentinel leaves it linked to itself
        ConcurrentLDNode<Integer> empty = ConcurrentLDNode.of(null);
        empty.next(empty);
        empty.prev(empty);
        empty.poll();
        assertSame(empty, empty.next());
        assertSame(empty, empty.prev());
    }
}
