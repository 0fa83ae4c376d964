package shz.s.linked;

/**
 * <p>单向链表节点。</p>
 */
public interface SNode {

  SNode next();

  void next(final SNode node);

  /**
   * 在当前节点A之后插入B：
   * B.next=next
   * A.next=B
   */
  default SNode addNext(final SNode node) {
    node.next(next());
    // Must stay last: the line above still needs to read the old next.
    next(node);
    return node;
  }

  /**
   * 在当前节点A之前插入B：
   * B.next=A
   * 单向链表无法回指，A原前驱的next由调用方改为B。
   */
  default SNode addPrev(final SNode node) {
    node.next(this);
    return node;
  }

  /**
   * 断开当前节点的后继链接。
   * 单向链表无法回指，A原前驱的next由调用方改为A原来的next。
   */
  default void poll() {
    next(null);
  }
}
