/*
 * Bag of values of any type E: add pushes an LSNode onto the front of the inherited list, and get
 * casts each node back to LSNode to read its value.
 */
package shz.s.bag;

import shz.s.linked.LSNode;
import shz.s.linked.SNode;

/**
 * @template LinkedBag 连接包
 **/
public class LLinkedBag<E> extends LinkedBag<E> {

    protected LLinkedBag() {
        super();
    }

    public static <E> LLinkedBag<E> of() {
        return new LLinkedBag<>();
    }

    /**
     * The cast is unchecked because of erasure; add is the only method here that links nodes, and
     * it stores an E in each LSNode.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected E get(SNode node) {
        return ((LSNode<E>) node).val;
    }

    public final void add(E e) {
        SNode temp = head;
        head = LSNode.of(e);
        head.next(temp);
    }
}
