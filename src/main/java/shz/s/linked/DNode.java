/*
 * Interface for doubly linked nodes. Implementers supply the four link accessors, and the default
 * methods build insertion, removal, search and traversal on top of them without any locking.
 * Searches and walks start at the node itself and follow next or prev links until they reach null.
 */
package shz.s.linked;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * <p>双向链表节点。</p>
 */
public interface DNode {

  DNode next();

  void next(final DNode node);

  DNode prev();

  void prev(final DNode node);

  /**
   * 在当前节点A之后插入B：
   * A.next=B
   * B.next=next
   * B.prev=A
   */
  default DNode addNext(final DNode node) {
    // The new node's links are set before next(node) overwrites this node's link, because next()
    // must still return the old successor until then.
    node.prev(this);
    node.next(next());
    // At a tail there is no successor whose back link needs fixing.
    if (next() != null) {
      next().prev(node);
    }
    next(node);
    return node;
  }

  /**
   * 在当前节点A之前插入B：
   * B.next=A
   * B.prev=prev
   * A.prev=B
   */
  default DNode addPrev(final DNode node) {
    // Same order as addNext, but for the prev side.
    node.prev(prev());
    node.next(this);
    if (prev() != null) {
      prev().next(node);
    }
    prev(node);
    return node;
  }

  /**
   * 将当前节点A从B-A-C中移除。
   */
  default void poll() {
    // For B-A-C, B.next becomes C and C.prev becomes B; at a head or tail only the neighbour that
    // exists is updated.
    if (prev() != null) {
      prev().next(next());// B.next=C
    }
    if (next() != null) {
      next().prev(prev());
    }
    // 断开当前节点的链接。
    prev(null);
    next(null);
  }

  default DNode findNext(final Predicate<DNode> predicate) {
    // A null predicate fails at once instead of at the first test.
    if (predicate == null) {
      throw new NullPointerException();
    }
    // The start node itself is tested first; null is returned if no node matches before the chain
    // ends.
    DNode next = this;
    while (next != null) {
      if (predicate.test(next)) {
        return next;
      }
      next = next.next();
    }
    return null;
  }

  default DNode findPrev(final Predicate<DNode> predicate) {
    if (predicate == null) {
      throw new NullPointerException();
    }
    DNode prev = this;
    while (prev != null) {
      if (predicate.test(prev)) {
        return prev;
      }
      prev = prev.prev();
    }
    return null;
  }

  default void forEachNext(final Function<DNode, Boolean> func) {
    if (func == null) {
      throw new NullPointerException();
    }
    DNode next = this;
    while (next != null) {
      // True stops the walk; false or null moves on to the next node.
      final Boolean stop = func.apply(next);
      if (stop != null && stop) {
        return;
      }
      next = next.next();
    }
  }

  /**
   * Works like forEachNext but follows prev links.
   */
  default void forEachPrev(final Function<DNode, Boolean> func) {
    if (func == null) {
      throw new NullPointerException();
    }
    DNode prev = this;
    while (prev != null) {
      final Boolean stop = func.apply(prev);
      if (stop != null && stop) {
        return;
      }
      prev = prev.prev();
    }
  }
}
