/*
 * Singly linked node holding a generic value, updated across threads by compare-and-swap on its
 * val and next fields. It has the same mechanics as the long-valued singly linked node: insertion
 * before a node is an insertion after it followed by a value swap. Removal pulls the successor's
 * value into this node and skips the successor. A tail being removed has its value set to null.
 */
package shz.s.linked;

import shz.UnsafeHelp;

/**
 * <p>基于CAS的多线程非阻塞单向链表节点。</p>
 */
public class ConcurrentLSNode<E> implements SNode {

  /**
   * 节点值。
   */
  public volatile E val;
  /**
   * 后一个节点。
   */
  protected volatile ConcurrentLSNode<E> next;
  /**
   * Offsets for the Unsafe CAS calls, found once at class load; a lookup failure becomes an Error.
   */
  private static final long valOffset;
  private static final long nextOffset;

  static {
    try {
      final Class<?> k = ConcurrentLSNode.class;
      valOffset = UnsafeHelp.getUnsafe().objectFieldOffset(k.getDeclaredField("val"));
      nextOffset = UnsafeHelp.getUnsafe().objectFieldOffset(k.getDeclaredField("next"));
    } catch (final Exception e) {
      throw new Error(e);
    }
  }

  protected ConcurrentLSNode(final E val) {
    this.val = val;
  }

  public static <E> ConcurrentLSNode<E> of(final E e) {
    return new ConcurrentLSNode<>(e);
  }

  public static <E> ConcurrentLSNode<E> of() {
    return of(null);
  }

  /**
   * compareAndSwapObject compares by reference, so an equal but distinct expect value makes the
   * CAS fail.
   */
  public final boolean casVal(final E expect, final E val) {
    return UnsafeHelp.getUnsafe().compareAndSwapObject(this, valOffset, expect, val);
  }

  public final boolean casNext(final ConcurrentLSNode<E> expect, final ConcurrentLSNode<E> next) {
    return UnsafeHelp.getUnsafe().compareAndSwapObject(this, nextOffset, expect, next);
  }

  @Override
  public final ConcurrentLSNode<E> next() {
    return next;
  }

  @Override
  public final void next(final SNode node) {
    // The cast checks only the node class at run time, not the element type E.
    next = (ConcurrentLSNode<E>) node;
  }

  @Override
  public final ConcurrentLSNode<E> addNext(final SNode node) {
    final ConcurrentLSNode<E> clsNode = (ConcurrentLSNode<E>) node;
    ConcurrentLSNode<E> next;
    do {
      next = this.next;// 引用被其他线程修改则CAS失败并重试。
      clsNode.next = next;
    } while (!casNext(next, clsNode));
    return clsNode;
  }

  @Override
  public final ConcurrentLSNode<E> addPrev(final SNode node) {
    // 单向链表无法回指，在当前节点后插入新节点并交换两者的值。
    final ConcurrentLSNode<E> clsNode = addNext(node);
    // The value CAS loops until this node holds the new value, and then the new node receives the
    // value this node held before.
    E val;
    do {
      val = this.val;
    } while (!casVal(val, clsNode.val));
    clsNode.val = val;
    return this;
  }

  @Override
  public final void poll() {
    // next is read once: another thread's poll may unlink it in between.
    final ConcurrentLSNode<E> next = this.next;
    // A tail cannot be unlinked, so its value is cleared to null and the node stays in the list.
    if (next == null) {
      val = null;
    } else {
      // 将下个节点的值移入当前节点并跳过下个节点。
      if (casNext(next, next.next)) {
        val = next.val;
      }
    }
  }

  public final ConcurrentLSNode<E> addNext(final E e) {
    return addNext(of(e));
  }

  @SafeVarargs
  public final ConcurrentLSNode<E> addNext(final E... es) {
    // Each value goes after the node added before it, and the last new node is returned; with no
    // values, this node is returned.
    ConcurrentLSNode<E> next = this;
    for (final E e : es) {
      next = next.addNext(e);
    }
    return next;
  }

  public final ConcurrentLSNode<E> addPrev(final E e) {
    return addPrev(of(e));
  }

  @SafeVarargs
  public final ConcurrentLSNode<E> addPrev(final E... es) {
    // Each value ends up at this node's position: A(x) with p,q gives A(q), p, x.
    for (final E e : es) {
      addPrev(e);
    }
    return this;
  }
}
