/*
 * Bag of double values: add pushes a new DSNode onto the front of the inherited list, and get
 * casts each node back to DSNode to read its value.
 */
package shz.s.bag;

import shz.s.linked.DSNode;
import shz.s.linked.SNode;

/**
 * @template DLinkedBag 连接包
 **/
public class DLinkedBag extends LinkedBag<Double> {

    protected DLinkedBag() {
        super();
    }

    public static DLinkedBag of() {
        return new DLinkedBag();
    }

    @Override protected Double get(SNode node) {
        return ((DSNode) node).val;
    }

    /**
     * The new node becomes head and links to the old one, so the iterator yields the most recently
     * added value first.
     */
    public final void add(double e) {
        SNode temp = head;
        head = DSNode.of(e);
        head.next(temp);
    }
}
