/*
 * A doubly linked node with a generic value and plain, unsynchronized links. Each setter changes
 * only this node's own field, and its casts are unchecked over E, so a node of another element
 * type is not caught.
 */
package shz.s.linked;

/**
 * <p>双向链表节点。</p>
 */
public class LDNode<E> implements DNode {

  /**
   * 节点值。
   */
  public E val;
  /**
   * 后一个节点。
   */
  protected LDNode<E> next;
  /**
   * 前一个节点。
   */
  protected LDNode<E> prev;

  protected LDNode(final E val) {
    this.val = val;
  }

  public static <E> LDNode<E> of(final E e) {
    return new LDNode<>(e);
  }

  @Override
  public final LDNode<E> next() {
    return next;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void next(final DNode node) {
    next = (LDNode<E>) node;
  }

  @Override
  public final LDNode<E> prev() {
    return prev;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void prev(final DNode node) {
    prev = (LDNode<E>) node;
  }
}
