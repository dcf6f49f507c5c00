/*
 * Tests HashVector, which keeps the first value added under a key, and ArrayBlockingQueue, which
 * with capacity two evicts its oldest entry on a third add.
 */
package com.torririx.framework.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CollectionsTest {

	@Test
	void hashVectorKeepsTheFirstValueOfAKey() {
		HashVector vector = new HashVector();
		vector.addElement("k", "first");
		// Ignored, because the key k already holds first.
		vector.addElement("k", "second");
		vector.addElement("j", "third");
		assertEquals(Arrays.asList("first", "third"), vector.getVector());
	}

	@Test
	void arrayBlockingQueueDropsItsOldestWhenFull() {
		ArrayBlockingQueue<Integer> queue = new ArrayBlockingQueue<Integer>(2);
		queue.add(1);
		queue.add(2);
		queue.add(3);
		assertEquals(List.of(2, 3), Arrays.asList(queue.toArray()));
	}
}
