/*
 * A fixed-capacity FIFO ring of ints: head indexes the oldest value and size counts stored ones,
 * so the next free slot is (head + size) mod capacity.
 */
package shz.s.queue;

import java.util.NoSuchElementException;

/**
 * 定长int环形队列，先进先出
 */
public final class IArrayQueue {

    private final int[] values;
    private int head, size;

    private IArrayQueue(int capacity) {
        values = new int[capacity];
    }

    public static IArrayQueue of(int capacity) {
        return new IArrayQueue(capacity);
    }

    /**
     * @throws IllegalStateException 队列已满
     */
    public void offer(int value) {
        if (size == values.length) throw new IllegalStateException();
        // With capacity 4, head 3 and size 2, the value goes to (3 + 2) % 4 = 1, wrapping past the
        // end.
        values[(head + size++) % values.length] = value;
    }

    /**
     * @throws NoSuchElementException 队列为空
     */
    public int poll() {
        // head() throws on an empty queue before head or size change, so a failed poll leaves the
        // queue as it was.
        int value = head();
        head = (head + 1) % values.length;
        size--;
        return value;
    }

    /**
     * 队首元素，不出队
     *
     * @throws NoSuchElementException 队列为空
     */
    public int head() {
        if (size == 0) throw new NoSuchElementException();
        return values[head];
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
