package shz.s.linked;

import shz.UnsafeHelp;

/**
 * <p>基于CAS的多线程非阻塞双向链表节点。</p>
 */
public class ConcurrentLDNode<E> implements DNode {

  /**
   * 节点值。
   */
  public volatile E val;
  /**
   * 后一个节点。
   */
  protected volatile ConcurrentLDNode<E> next;
  /**
   * 前一个节点。
   */
  protected volatile ConcurrentLDNode<E> prev;
  /**
   * Field offsets for the Unsafe CAS calls. The strings below must match the field names.
   */
  private static final long nextOffset;
  private static final long prevOffset;

  static {
    try {
      final Class<?> k = ConcurrentLDNode.class;
      nextOffset = UnsafeHelp.getUnsafe().objectFieldOffset(k.getDeclaredField("next"));
      prevOffset = UnsafeHelp.getUnsafe().objectFieldOffset(k.getDeclaredField("prev"));
    } catch (final Exception e) {
      throw new Error(e);
    }
  }

  protected ConcurrentLDNode(final E val) {
    this.val = val;
  }

  public static <E> ConcurrentLDNode<E> of(final E e) {
    return new ConcurrentLDNode<>(e);
  }

  public boolean casNext(final ConcurrentLDNode<E> expect, final ConcurrentLDNode<E> next) {
    return UnsafeHelp.getUnsafe().compareAndSwapObject(this, nextOffset, expect, next);
  }

  public boolean casPrev(final ConcurrentLDNode<E> expect, final ConcurrentLDNode<E> prev) {
    return UnsafeHelp.getUnsafe().compareAndSwapObject(this, prevOffset, expect, prev);
  }

  @Override
  public final ConcurrentLDNode<E> next() {
    return next;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void next(final DNode node) {
    next = (ConcurrentLDNode<E>) node;
  }

  @Override
  public final ConcurrentLDNode<E> prev() {
    return prev;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void prev(final DNode node) {
    prev = (ConcurrentLDNode<E>) node;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final ConcurrentLDNode<E> addNext(final DNode node) {
    // The new node's links are rewritten on each retry, so they match the next value that the CAS
    // finally commits.
    final ConcurrentLDNode<E> cldNode = (ConcurrentLDNode<E>) node;
    ConcurrentLDNode<E> next;
    do {
      next = this.next;// 引用被其他线程修改则CAS失败并重试。
      cldNode.prev = this;
      cldNode.next = next;
    } while (!casNext(next, cldNode));
    // A null next means this node was the tail.
    if (next != null) {
      next.prev = cldNode;
    }
    return cldNode;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final ConcurrentLDNode<E> addPrev(final DNode node) {
    // Mirror of addNext: the CAS claims this.prev, and the old prev's forward link is set
    // afterwards.
    final ConcurrentLDNode<E> cldNode = (ConcurrentLDNode<E>) node;
    ConcurrentLDNode<E> prev;
    do {
      prev = this.prev;// 引用被其他线程修改则CAS失败并重试。
      cldNode.prev = prev;
      cldNode.next = this;
    } while (!casPrev(prev, cldNode));
    if (prev != null) {
      prev.next = cldNode;
    }
    return cldNode;
  }

  @Override
  public final void poll() {
    final ConcurrentLDNode<E> prev = this.prev;
    final ConcurrentLDNode<E> next = this.next;
    if (prev != null) {
      // prev的next指向当前节点的下个节点
      if (prev.casNext(this, next)) {
        if (next != null) {
          next.prev = prev;
        }
      }
    } else if (next != null) {
      next.casPrev(this, null);// 清理指向
    }
  }
}
