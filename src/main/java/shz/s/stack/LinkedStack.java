/*
 * Base for singly linked stacks, where head is the top node and subclasses read values through
 * get. Iteration follows next links from head until null, and emptiness is judged by head rather
 * than size.
 */
package shz.s.stack;

import java.util.Iterator;

import shz.s.linked.SNode;

public abstract class LinkedStack<E> implements Iterable<E> {
	
	protected SNode head;
	protected int size;

	protected LinkedStack() {}
	
	protected abstract E get(SNode curr);
	
	public final class LinkedStackIterator implements Iterator<E> {
		
		private SNode current = head;
		@Override
		public boolean hasNext() {
			return current!=null;
		}

		@Override
		public E next() {
			E val = get(current);
			current = current.next();
			return val;
		}
		
	}

	@Override
	public Iterator<E> iterator() {
		return new LinkedStackIterator();
	}
	
	public int size() {
		return size;
	}
	
	public boolean isEmpty() {
		return head==null;
	}
}
