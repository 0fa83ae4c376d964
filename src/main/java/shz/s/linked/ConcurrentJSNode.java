/*
 * Singly linked node holding a long, updated across threads by compare-and-swap on its val and
 * next fields. Insertion after a node retries a CAS on next. Insertion before it has no back link
 * to use, so it inserts after and then swaps the two values. Removal likewise copies the
 * successor's value into this node and skips the successor, while a tail node just has its value
 * reset to 0.
 */
package shz.s.linked;

import shz.UnsafeHelp;

/**
 * <p>基于CAS的多线程非阻塞单向链表节点。</p>
 */
public class ConcurrentJSNode implements SNode {

  /**
   * 节点值。
   */
  public volatile long val;
  /**
   * 后一个节点。
   */
  protected volatile ConcurrentJSNode next;
  /**
   * Offsets for the Unsafe CAS calls, found once at class load; a lookup failure becomes an Error.
   */
  private static final long valOffset;
  private static final long nextOffset;

  static {
    try {
      final Class<?> k = ConcurrentJSNode.class;
      valOffset = UnsafeHelp.getUnsafe().objectFieldOffset(k.getDeclaredField("val"));
      nextOffset = UnsafeHelp.getUnsafe().objectFieldOffset(k.getDeclaredField("next"));
    } catch (final Exception e) {
      throw new Error(e);
    }
  }

  protected ConcurrentJSNode(final long val) {
    this.val = val;
  }

  public static ConcurrentJSNode of(final long e) {
    return new ConcurrentJSNode(e);
  }

  public static ConcurrentJSNode of() {
    return of(0);
  }

  public final boolean casVal(final long expect, final long val) {
    return UnsafeHelp.getUnsafe().compareAndSwapLong(this, valOffset, expect, val);
  }

  public final boolean casNext(final ConcurrentJSNode expect, final ConcurrentJSNode next) {
    return UnsafeHelp.getUnsafe().compareAndSwapObject(this, nextOffset, expect, next);
  }

  @Override
  public final ConcurrentJSNode next() {
    return next;
  }

  @Override
  public final void next(final SNode node) {
    next = (ConcurrentJSNode) node;
  }

  @Override
  public final ConcurrentJSNode addNext(final SNode node) {
    final ConcurrentJSNode cjsNode = (ConcurrentJSNode) node;
    ConcurrentJSNode next;
    // The new node's next is reset on each try so it matches the successor that the winning CAS
    // replaced.
    do {
      next = this.next;// 引用被其他线程修改则CAS失败并重试。
      cjsNode.next = next;
    } while (!casNext(next, cjsNode));
    return cjsNode;
  }

  @Override
  public final ConcurrentJSNode addPrev(final SNode node) {
    // 单向链表无法回指，在当前节点后插入新节点并交换两者的值。
    final ConcurrentJSNode cjsNode = addNext(node);
    long val;
    // This node takes the new value and the new node takes the old one, so A(5).addPrev(7) leaves
    // A(7) followed by a node holding 5, and A is returned.
    do {
      val = this.val;
    } while (!casVal(val, cjsNode.val));
    cjsNode.val = val;
    return this;
  }

  @Override
  public final void poll() {
    // next is read once: another thread's poll may unlink it in between.
    final ConcurrentJSNode next = this.next;
    // A tail has no successor to absorb, so its value is cleared to 0 and the node stays in the
    // list.
    if (next == null) {
      val = 0;
    } else {
      // 将下个节点的值移入当前节点并跳过下个节点。
      if (casNext(next, next.next)) {
        val = next.val;
      }
    }
  }

  public final ConcurrentJSNode addNext(final long e) {
    return addNext(of(e));
  }

  /**
   * Chains each value after the node added before it and returns the last one: A with 1,2,3 gives
   * A-1-2-3.
   */
  public final ConcurrentJSNode addNext(final long... es) {
    ConcurrentJSNode next = this;
    for (final long e : es) {
      next = next.addNext(e);
    }
    return next;
  }

  public final ConcurrentJSNode addPrev(final long e) {
    return addPrev(of(e));
  }

  /**
   * Each value ends up at this node's position: A(9) with 1,2,3 becomes 3,2,1,9 with A holding 3.
   */
  public final ConcurrentJSNode addPrev(final long... es) {
    for (final long e : es) {
      addPrev(e);
    }
    return this;
  }
}
