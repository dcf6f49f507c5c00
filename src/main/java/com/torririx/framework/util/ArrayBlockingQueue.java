package com.torririx.framework.util;

/**
 * A full queue makes add drop elements from the head until the offer succeeds, so add returns
 * true.
 */
public class ArrayBlockingQueue<E> extends java.util.concurrent.ArrayBlockingQueue<E> {

	private static final long serialVersionUID = -6133058768322289579L;

	private int capacity;

	public ArrayBlockingQueue(int capacity) {
		super(capacity);
		this.capacity = capacity;
	}

	@Override
	public boolean add(E e) {
		// the oldest element makes room, one atomic offer at a time
		while(!offer(e))
		poll();
		return true;
	}
}
