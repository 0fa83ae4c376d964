package shz.s.linked;

/**
 * <p>单向链表节点。</p>
 */
public class LSNode<E> implements SNode {

  /**
   * 节点值。
   */
  public E val;
  /**
   * 后一个节点。
   */
  protected LSNode<E> next;

  protected LSNode(final E val) {
    this.val = val;
  }

  public static <E> LSNode<E> of(final E e) {
    return new LSNode<>(e);
  }

  @Override
  public final LSNode<E> next() {
    return next;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void next(final SNode node) {
    // Unchecked cast: a node of another element type is not caught here.
    next = (LSNode<E>) node;
  }
}
