/*
 * Holds one page of a paged list: the elements placed on it in order, its 1-based page number, and
 * the page-number labels to show with it. PageParser sets all of these.
 */
package com.torririx.framework.paging;

import java.util.Vector;

public class Page {
	private Vector elements = null;
	private Vector pageToShow = null;
	private int  numPage = 0;

	public Page() {
		elements = new Vector();
	}
	
	public Vector getElements() {
		return elements;
	}
	
	public void addElement(Object theObj) {
		elements.addElement(theObj);
	}

	public void setPageToShow(Vector v) {
		this.pageToShow = v;
	}


	public int getNumPage() {
		return numPage;
	}


	public Vector getPageToShow() {
		return pageToShow;
	}


	
	public void setNumPage(int i) {
		this.numPage = i;
	}
}
