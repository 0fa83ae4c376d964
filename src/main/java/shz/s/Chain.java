/*
 * Links Chain steps through one LDNode each, so that a value passes from the first step to the
 * last and each step's execute returns the value for the next. doFilter starts from head()
 * whichever link it is called on and runs every later step. doDuty walks the same way but ends as
 * soon as a step returns null.
 */
package shz.s;

import shz.s.linked.LDNode;

/**
 * <ul>
 *     <li>链</li>
 *     <li>参照链式过滤器形式，过程式责任链</li>
 * </ul>
 * @param <T> 执行类型 一般由子类继承，以实现执行参数类型对使用范围的约束
 */
public class Chain<T> {

    private final LDNode<Chain<T>> node = LDNode.of(this);

    protected Chain() {}

    public static <T> Chain<T> of() {
        return new Chain<>();
    }

    /**
     * Returns next rather than this, so a call like a.append(b).append(c) adds each step after the
     * one before it.
     */
    public final Chain<T> append(final Chain<T> next) {
        node.addNext(next.node);
        return next;
    }

    public final Chain<T> head() {
        // Recurses back through prev() until it is null, so the stack depth grows with the length
        // of the chain.
        return node.prev() == null ? this : node.prev().val.head();
    }

    public final Chain<T> tail() {
        return node.next() == null ? this : node.next().val.tail();
    }

    public T execute(T t) {return t;}

    public final T doFilter(T t) {
        Chain<T> link = head();
        t = link.execute(t);
        while (true) {
            if(link.node.next() == null) break;
            if((link = link.node.next().val) == null) break;
            t = link.execute(t);
        }
        return t;
    }

    public final void doDuty(T t) {
        Chain<T> link = head();
        t = link.execute(t);
        // A null result ends the duty here, and later steps never run.
        if(t == null) return;
        while (true) {
            if(link.node.next() == null) break;
            if((link = link.node.next().val) == null) break;
            t = link.execute(t);
            if(t == null) return;
        }
    }

}
