/*
 * Tests PageParser splitting the integers 1 to n into numbered pages. getPage counts from 1 and
 * throws ArrayIndexOutOfBoundsException past the last page or on an empty list. getPageToShow
 * gives the block of up to ten page numbers containing the current page, and the next, before and
 * ten-step moves clamp at the first and last page.
 */
package com.torririx.framework.paging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class PageParserTest {

	/**
	 * Fills the list with 1 to items, so page contents can be compared with plain integer lists.
	 */
	static PageParser parser(int items, int perPage) {
		Vector<Integer> list = new Vector<Integer>();
		for (int i = 1; i <= items; i++) {
			list.add(Integer.valueOf(i));
		}
		return new PageParser(list, perPage);
	}

	@Test
	void splitsIntoPages() {
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> parser(0, 10).getPage(1));
		PageParser parser = parser(25, 10);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), parser.getPage(1).getElements());
		assertEquals(10, parser.getPage(2).getElements().size());
		// 25 items at 10 per page give pages of 10, 10 and 5, so the last page is number 3.
		assertEquals(Arrays.asList(21, 22, 23, 24, 25), parser.getLastPage().getElements());
		assertEquals(3, parser.getLastPage().getNumPage());
		assertEquals(Arrays.asList("1", "2", "3"), parser.getPage(2).getPageToShow());
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> parser.getPage(4));
	}

	@Test
	void windowOfPageNumbers() {
		PageParser parser = parser(25, 1);
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"),
				parser.getFirsPage().getPageToShow());
		assertEquals(Arrays.asList("11", "12", "13", "14", "15", "16", "17", "18", "19", "20"),
				parser.getPage(20).getPageToShow());
		assertEquals(Arrays.asList("21", "22", "23", "24", "25"), parser.getPage(21).getPageToShow());
	}

	@Test
	void navigationStaysWithinTheFirstAndLastPage() {
		PageParser parser = parser(25, 1);
		assertEquals(2, parser.getNextPage(1).getNumPage());
		assertEquals(25, parser.getNextPage(25).getNumPage());
		assertEquals(24, parser.getBeforePage(25).getNumPage());
		assertEquals(1, parser.getBeforePage(1).getNumPage());
		assertEquals(15, parser.getNext10Page(5).getNumPage());
		// 20 plus 10 is 30, past 25, so it clamps to 25; likewise 5 minus 10 clamps to 1.
		assertEquals(25, parser.getNext10Page(20).getNumPage());
		assertEquals(5, parser.getBefore10Page(15).getNumPage());
		assertEquals(1, parser.getBefore10Page(5).getNumPage());
	}
}
