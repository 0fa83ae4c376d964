/*
 * Bag of long values: add pushes a new JSNode onto the front of the inherited list, and get casts
 * each node back to JSNode to read its value.
 */
package shz.s.bag;

import shz.s.linked.JSNode;
import shz.s.linked.SNode;

/**
 * @template LinkedBag 连接包
 **/
public class JLinkedBag extends LinkedBag<Long> {

    protected JLinkedBag() {
        super();
    }

    public static JLinkedBag of() {
        return new JLinkedBag();
    }

    @Override
    protected Long get(SNode node) {
        return ((JSNode) node).val;
    }

    /**
     * Adding 1 then 2 makes head 2 with next 1, so iteration gives 2, then 1.
     */
    public final void add(long e) {
        SNode temp = head;
        head = JSNode.of(e);
        head.next(temp);
    }
}
