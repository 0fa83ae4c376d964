/*
 * Base for array-backed stacks. Subclasses own the storage and implement get, resize and setNull,
 * while this class tracks size against capacity, grows before a push, may shrink after a pop, and
 * iterates from top to bottom.
 */
package shz.s.stack;

import java.util.Iterator;

public abstract class ArrayStack<E> implements Iterable<E> {
	
	protected static final int DEFAULT_CAPACITY = 8;
	
	protected int capacity, size;
	
	protected ArrayStack(int capacity) {
		if(capacity<1) throw new IllegalArgumentException();
		this.capacity = capacity;
	}
	
	protected abstract E get(int index);
	
	public final class ArrayStackIterator implements Iterator<E> {
		
		private int current = size;

		@Override
		public boolean hasNext() {
			return current>0;
		}

		@Override
		public E next() {
			return get(--current);
		}
	}
	
	@Override
	public Iterator<E> iterator() {
		return new ArrayStackIterator();
	}
	
	public final int size() {
		return size;
	}
	
	public final boolean isEmpty() {
		return size==0;
	}
	
	protected final void beforePush() {
		if(size==capacity) {
			if(size==Integer.MAX_VALUE) throw new OutOfMemoryError();
			// Below 64 the capacity doubles, and from 64 it grows by half: 8 becomes 16 and 64
			// becomes 96. A result that overflows to negative is capped at Integer.MAX_VALUE.
			int newCap = capacity>=64 ? capacity+(capacity>>1) : capacity<<1;
			resize(newCap<0 ? Integer.MAX_VALUE : newCap);
		}
	}
	
	/**
	 * 调整尺寸
	 * @param newCapacity 新尺寸
	 */
	protected abstract void resize(int newCapacity);
	
	protected final void afterPop() {
		setNull(size);
		reduce();
	}
	
	/**
	 * With capacity 96 and size 20, the new capacity is 31 and 46 <= 96, so it shrinks to 31. With
	 * capacity 16 and size 3, 4 <= 4, so it halves to 8.
	 */
	private void reduce() {
		if(capacity>64) {
			int newCap = size+1+((size+1)>>1);
			if((newCap+(newCap>>1))<=capacity) resize(newCap);
		}
		else if(size+1<=(capacity>>>2)) resize(capacity>>1);
	}
	
	/**
	 * 将已pop的index位置的值设为null以便垃圾回收
	 * @param index
	 */
	protected abstract void setNull(int index);
}
