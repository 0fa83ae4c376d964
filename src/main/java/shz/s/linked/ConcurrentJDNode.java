/*
 * Doubly linked node holding a long, whose links several threads can change through
 * compare-and-swap on field offsets found once at class load. Insertions retry a CAS on this
 * node's own link until it wins, then set the neighbour's back link with a plain volatile write.
 * Removal unlinks through a CAS on the predecessor and leaves this node's own links in place. The
 * varargs helpers chain single insertions to build runs of nodes.
 */
package shz.s.linked;

import shz.UnsafeHelp;

/**
 * <p>基于CAS的多线程非阻塞双向链表节点。</p>
 */
public class ConcurrentJDNode implements DNode {

  /**
   * 节点值。
   */
  public volatile long val;
  /**
   * 后一个节点。
   */
  protected volatile ConcurrentJDNode next;
  /**
   * 前一个节点。
   */
  protected volatile ConcurrentJDNode prev;
  /**
   * Offsets used by the Unsafe CAS calls; a failed field lookup during class initialisation is
   * rethrown as Error.
   */
  private static final long valOffset;
  private static final long nextOffset;
  private static final long prevOffset;

  static {
    try {
      final Class<?> k = ConcurrentJDNode.class;
      valOffset = UnsafeHelp.getUnsafe().objectFieldOffset(k.getDeclaredField("val"));
      nextOffset = UnsafeHelp.getUnsafe().objectFieldOffset(k.getDeclaredField("next"));
      prevOffset = UnsafeHelp.getUnsafe().objectFieldOffset(k.getDeclaredField("prev"));
    } catch (final Exception e) {
      throw new Error(e);
    }
  }

  protected ConcurrentJDNode(final long val) {
    this.val = val;
  }

  public static ConcurrentJDNode of(final long e) {
    return new ConcurrentJDNode(e);
  }

  public static ConcurrentJDNode of() {
    return of(0);
  }

  public boolean casVal(final long expect, final long val) {
    return UnsafeHelp.getUnsafe().compareAndSwapLong(this, valOffset, expect, val);
  }

  public boolean casNext(final ConcurrentJDNode expect, final ConcurrentJDNode next) {
    return UnsafeHelp.getUnsafe().compareAndSwapObject(this, nextOffset, expect, next);
  }

  public boolean casPrev(final ConcurrentJDNode expect, final ConcurrentJDNode prev) {
    return UnsafeHelp.getUnsafe().compareAndSwapObject(this, prevOffset, expect, prev);
  }

  @Override
  public final ConcurrentJDNode next() {
    return next;
  }

  @Override
  public final void next(final DNode node) {
    next = (ConcurrentJDNode) node;
  }

  @Override
  public final ConcurrentJDNode prev() {
    return prev;
  }

  @Override
  public final void prev(final DNode node) {
    prev = (ConcurrentJDNode) node;
  }

  @Override
  public final ConcurrentJDNode addNext(final DNode node) {
    final ConcurrentJDNode cjdNode = (ConcurrentJDNode) node;
    ConcurrentJDNode next;
    // The new node's links are rewritten on every attempt, so they match whichever successor the
    // winning CAS saw.
    do {
      next = this.next;// 引用被其他线程修改则CAS失败并重试。
      cjdNode.prev = this;
      cjdNode.next = next;
    } while (!casNext(next, cjdNode));
    // Until this write, the old successor's prev still points at this node, not at the new one.
    if (next != null) {
      next.prev = cjdNode;
    }
    return cjdNode;
  }

  @Override
  public final ConcurrentJDNode addPrev(final DNode node) {
    final ConcurrentJDNode cjdNode = (ConcurrentJDNode) node;
    ConcurrentJDNode prev;
    // Mirrors addNext: CAS on this node's prev, then the old predecessor's next is patched
    // afterwards.
    do {
      prev = this.prev;// 引用被其他线程修改则CAS失败并重试。
      cjdNode.prev = prev;
      cjdNode.next = this;
    } while (!casPrev(prev, cjdNode));
    if (prev != null) {
      prev.next = cjdNode;
    }
    return cjdNode;
  }

  @Override
  public final void poll() {
    // Both links are read once; the unlink only takes effect if the predecessor still points at
    // this node.
    final ConcurrentJDNode prev = this.prev;
    final ConcurrentJDNode next = this.next;
    if (prev != null) {
      // prev的next指向当前节点的下个节点
      if (prev.casNext(this, next)) {
        if (next != null) {
          next.prev = prev;
        }
      }
    } else if (next != null) {
      // With no predecessor this node is a head, so the only step is to clear the successor's back
      // link, and only if it still points here.
      next.casPrev(this, null);// 清理指向
    }
  }

  public final ConcurrentJDNode addNext(final long e) {
    return addNext(of(e));
  }

  /**
   * Each value goes after the node added before it: 1,2,3 after A gives A-1-2-3, and the node
   * holding 3 is returned; with no values, this node is returned.
   */
  public final ConcurrentJDNode addNext(final long... es) {
    ConcurrentJDNode next = this;
    for (final long e : es) {
      next = next.addNext(e);
    }
    return next;
  }

  public final ConcurrentJDNode addPrev(final long e) {
    return addPrev(of(e));
  }

  /**
   * Each value goes before the node added before it: 1,2,3 before A gives 3-2-1-A, and the node
   * holding 3 is returned.
   */
  public final ConcurrentJDNode addPrev(final long... es) {
    ConcurrentJDNode prev = this;
    for (final long e : es) {
      prev = prev.addPrev(e);
    }
    return prev;
  }
}
