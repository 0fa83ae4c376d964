/*
 * The long-valued counterpart of DSNode: one primitive value and a next link, whose setter throws
 * ClassCastException for another node class.
 */
package shz.s.linked;

/**
 * <p>单向链表节点，值为long。</p>
 */
public class JSNode implements SNode {

  /**
   * 节点值。
   */
  public long val;
  /**
   * 后一个节点。
   */
  protected JSNode next;

  protected JSNode(final long val) {
    this.val = val;
  }

  public static JSNode of(final long e) {
    return new JSNode(e);
  }

  @Override
  public final JSNode next() {
    return next;
  }

  @Override
  public final void next(final SNode node) {
    next = (JSNode) node;
  }
}
