/*
 * A singly linked node holding a primitive double; next(SNode) casts, so linking a node of another
 * SNode class throws ClassCastException.
 */
package shz.s.linked;

/**
 * <p>单向链表节点，值为double。</p>
 */
public class DSNode implements SNode {

  /**
   * 节点值。
   */
  public double val;
  /**
   * 后一个节点。
   */
  protected DSNode next;

  protected DSNode(final double val) {
    this.val = val;
  }

  public static DSNode of(final double e) {
    return new DSNode(e);
  }

  @Override
  public final DSNode next() {
    return next;
  }

  @Override
  public final void next(final SNode node) {
    next = (DSNode) node;
  }
}
