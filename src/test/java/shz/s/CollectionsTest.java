/*
 * Tests three linked bags, Graph, SymbolGraph and two caller-written stacks. ArrayStack leaves
 * storage to its subclass, which calls beforePush and afterPop around its own array work and
 * updates capacity in resize. LinkedStack gives a subclass head and size, and the subclass reads
 * values from its nodes in get. The list helper turns any Iterable into a list so iteration order
 * can be compared.
 */
package shz.s;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import shz.s.bag.DLinkedBag;
import shz.s.bag.JLinkedBag;
import shz.s.bag.LLinkedBag;
import shz.s.graph.Graph;
import shz.s.graph.SymbolGraph;
import shz.s.linked.LSNode;
import shz.s.linked.SNode;
import shz.s.stack.ArrayStack;
import shz.s.stack.LinkedStack;

/**
 * Bags, graphs and stacks
 */
class CollectionsTest {

    private static <E> List<E> list(Iterable<E> it) {
        List<E> list = new ArrayList<>();
        it.forEach(list::add);
        return list;
    }

    @Test
    void bagsIterateNewestFirst() {
        // DLinkedBag stores doubles; JLinkedBag stores ints as longs, hence 3L; LLinkedBag accepts
        // null.
        DLinkedBag d = DLinkedBag.of();
        d.add(1.5);
        d.add(2.5);
        assertEquals(Arrays.asList(2.5, 1.5), list(d));
        JLinkedBag j = JLinkedBag.of();
        assertFalse(j.iterator().hasNext());
        j.add(1);
        j.add(2);
        j.add(3);
        assertEquals(Arrays.asList(3L, 2L, 1L), list(j));
        LLinkedBag<String> l = LLinkedBag.of();
        l.add("a");
        l.add(null);
        l.add("c");
        assertEquals(Arrays.asList("c", null, "a"), list(l));
    }

    @Test
    void graphs() {
        Graph g = Graph.of(4);
        g.addEdge(0, 1);
        g.addEdge(0, 2);
        // A self-loop adds 2 to its vertex's degree: vertex 2 has 1 from the edge 0-2 plus 2,
        // giving 3.
        g.addEdge(2, 2);
        assertEquals(3, g.e());
        assertEquals(2, g.degree(0));
        assertEquals(3, g.degree(2));
        assertEquals(0, g.degree(3));
        assertEquals(3, g.maxDegree());
        // The degrees sum to 2 + 1 + 3 + 0 = 6, and 6 / 4 vertices = 1.5.
        assertEquals(1.5, g.avgDegree());
        assertEquals(1, g.numberOfSelfLoops());
        // Adjacency lists the newest neighbour first, as longs.
        assertEquals(Arrays.asList(2L, 1L), list(g.adj(0)));
        assertTrue(g.toString().startsWith("4 vertices, 3 edges\n0: 2 1 \n"));

        // Names are indexed by first appearance: JFK 0, MCO 1, ATL 2, LAX 3. Three edges in total
        // means the first name of each row connects to the rest: JFK-MCO, JFK-ATL and ATL-MCO. LAX
        // alone gives a vertex with no edges.
        SymbolGraph sg = SymbolGraph.of(Arrays.asList(new String[]{"JFK", "MCO", "ATL"}, new String[]{"ATL", "MCO"}, new String[]{"LAX"}));
        assertTrue(sg.contains("LAX"));
        assertFalse(sg.contains("ORD"));
        assertEquals(0, sg.index("JFK"));
        assertEquals("ATL", sg.name(2));
        assertEquals(2, sg.g().degree(sg.index("MCO")));
        assertEquals(0, sg.g().degree(sg.index("LAX")));
        assertEquals(3, sg.g().e());
    }

    /**
     * A caller's array stack
     */
    static final class IntStack extends ArrayStack<Integer> {
        Integer[] values = new Integer[2];

        IntStack() {
            super(2);
        }

        void push(int v) {
            // beforePush runs before the write so the array can grow first.
            beforePush();
            values[size++] = v;
        }

        int pop() {
            // The value is read before afterPop, which may shrink the array.
            int v = values[--size];
            afterPop();
            return v;
        }

        @Override
        protected Integer get(int index) {
            return values[index];
        }

        @Override
        protected void resize(int newCapacity) {
            values = Arrays.copyOf(values, newCapacity);
            // The subclass must update capacity itself, since the base class reads it.
            capacity = newCapacity;
        }

        @Override
        protected void setNull(int index) {
            values[index] = null;
        }
    }

    /**
     * A caller's linked stack
     */
    static final class StrStack extends LinkedStack<String> {
        void push(String s) {
            // The new node links to the old head before replacing it, so the stack reads newest
            // first.
            SNode node = LSNode.of(s);
            node.next(head);
            head = node;
            size++;
        }

        String pop() {
            // The value is read before head moves on.
            String s = get(head);
            head = head.next();
            size--;
            return s;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected String get(SNode curr) {
            // The cast holds because push makes every node with LSNode.of.
            return ((LSNode<String>) curr).val;
        }
    }

    @Test
    void stacks() {
        IntStack ints = new IntStack();
        for (int i = 0; i < 100; i++) ints.push(i);
        assertEquals(100, ints.size());
        // 100 pushes from a capacity of 2 must end at exactly 144, which pins down the growth
        // rule.
        assertEquals(144, ints.values.length);
        // Iteration starts at the top of the stack.
        assertEquals(99, (int) ints.iterator().next());
        for (int i = 99; i >= 10; i--) assertEquals(i, ints.pop());
        // Popping down to 10 values must shrink the array below 64.
        assertTrue(ints.values.length < 64, "capacity " + ints.values.length);
        assertEquals(Arrays.asList(9, 8, 7, 6, 5, 4, 3, 2, 1, 0), list(ints));
        while (!ints.isEmpty()) ints.pop();
        // Emptying the stack shrinks it back to the initial 2 and no lower.
        assertEquals(2, ints.values.length);
        // A capacity of 0 is refused.
        assertThrows(IllegalArgumentException.class, () -> new ArrayStack<Integer>(0) {
            protected Integer get(int index) {
                return null;
            }

            protected void resize(int newCapacity) {
            }

            protected void setNull(int index) {
            }
        });

        StrStack strs = new StrStack();
        assertTrue(strs.isEmpty());
        strs.push("a");
        strs.push("b");
        strs.push("c");
        assertEquals(Arrays.asList("c", "b", "a"), list(strs));
        assertEquals("c", strs.pop());
        assertEquals(2, strs.size());
        assertEquals(Arrays.asList("b", "a"), list(strs));
    }
}
