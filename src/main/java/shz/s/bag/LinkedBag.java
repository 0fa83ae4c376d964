/*
 * Base of the singly linked bags: subclasses link new nodes in at head and supply get to read one
 * node's value. The iterator starts at head and follows next until it reaches null.
 */
package shz.s.bag;

import java.util.Iterator;

import shz.s.linked.SNode;

/**
 * @template LinkedBag 连接包
 **/
public abstract class LinkedBag<E> implements Iterable<E> {

    protected SNode head;

    protected LinkedBag() {
    }

    /**
     * Subclasses cast the node to their own node type here, so every node reached from head must
     * be of that type.
     */
    protected abstract E get(SNode node);

    public final class LinkedBagIterator implements Iterator<E> {

        private SNode current;

        {
            // The initializer captures head when the iterator is made, so values added at the
            // front afterwards are not seen by it.
            current = head;
        }

        @Override public boolean hasNext() {
            return current != null;
        }

        @Override public E next() {
            E val = get(current);
            current = current.next();
            return val;
        }
    }

    @Override public Iterator<E> iterator() {
        return new LinkedBagIterator();
    }
}
