/*
 * Splits a list into Page objects of a fixed size and gives each page a window of up to ten
 * page-number labels. The constructor does all the work. The navigation methods then return
 * neighbouring pages by 1-based number, clamping to the first or last page when the step goes out
 * of range.
 */
package com.torririx.framework.paging;

import java.util.Vector;


public class PageParser {
	private Vector resultList = null;
	private int pageCount = 0;
	private int eleXpage = 0;
	private Vector pageList = null;
	private int primaPagina = 0;
	private int ultimaPagina = 0;
	
	
	public PageParser(Vector theResultList, int theEleXPage) {
		resultList = theResultList;
		eleXpage = theEleXPage;
		
		pageList = new Vector();
		
		// pageCount is the ceiling of size / per-page. With 25 items and 10 per page it is 3.
		// theEleXPage must be positive, or the modulo throws ArithmeticException.
		if(resultList.size()%theEleXPage == 0){
		 	pageCount = (resultList.size()/theEleXPage);
		} else {
			pageCount = (resultList.size()/theEleXPage)+1;
		}		

		Page thePage = null;
		int pagerCount = 0;
		for(int i=0; i<resultList.size(); i++){
			// A new page starts at every multiple of the page size and is added to pageList at
			// once. Later items go into that same object. With 25 items at 10 per page, pages
			// start at 0, 10 and 20, and the last page holds 5 items. An empty list yields no
			// pages.
			if(i==0 || i%theEleXPage == 0){
				thePage = new Page();
				pagerCount++;
				thePage.setNumPage(pagerCount);
				
			}	
			thePage.addElement(resultList.elementAt(i));
			if(i%theEleXPage == 0) pageList.addElement(thePage);
		}
		
		int appo = 0;
		int gap = 10;
		// The label window is ten wide, or the total page count when there are fewer than ten
		// pages. With 4 pages, every page shows labels 1 to 4.
		if(pageList.size() < 10 ) gap = pageList.size();
		for (int i = 0;i<pageList.size();i++){
			int numPage = ((Page)pageList.elementAt(i)).getNumPage();
			int totPage = pageList.size();
			Vector pageNum = new Vector();
			for(int x=appo;x<appo+gap;x++){
				String pToShow = Integer.toString(x+1);
				pageNum.addElement(pToShow);
				// Labels stop once they reach the total. With 25 pages, pages 21 to 25 show labels
				// 21 through 25 instead of 21 through 30.
				if ((x+1)<totPage){
					continue;
				} else {
					if (numPage==totPage){
						if (!((String)pageNum.lastElement()).equals(Integer.toString(numPage))) 
							pageNum.addElement(Integer.toString(numPage));
					}	
					break;
				}	
			}
			// The window moves forward only after its last page is labelled. So page 10 still
			// shows 1 to 10, and page 11 shows 11 to 20.
			if(numPage%gap==0) appo += gap;
			((Page)pageList.elementAt(i)).setPageToShow(pageNum);
		}
		

	}
	
	
	
	/**
	 * nPage is 1-based. A number outside 1 to the page count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Page getPage(int nPage){
		return (Page)pageList.elementAt(nPage-1);
	}
	
	
	

	/**
	 * Returns the page ten after thisPage, or the last page when that runs past the end. Here and
	 * in the other clamping methods, an empty page list makes the fallback throw
	 * NoSuchElementException.
	 */
	public Page getNext10Page(int thisPage){
		try{
			return (Page)pageList.elementAt((thisPage-1)+10);
		}catch(ArrayIndexOutOfBoundsException ex){
			return (Page)pageList.lastElement();
		}
	}
	
	public Page getNextPage(int thisPage){
		try{
			return (Page)pageList.elementAt((thisPage-1)+1);
		}catch(ArrayIndexOutOfBoundsException ex){
			return (Page)pageList.lastElement();
		}
	}

	/**
	 * A negative index also throws ArrayIndexOutOfBoundsException, so stepping back past page 1
	 * returns the first page.
	 */
	public Page getBefore10Page(int thisPage){
		try{
			return (Page)pageList.elementAt((thisPage-1)-10);
		}catch(ArrayIndexOutOfBoundsException ex){
			return (Page)pageList.firstElement();
		}
	}

	
	public Page getBeforePage(int thisPage){
		try{
			return (Page)pageList.elementAt((thisPage-1)-1);
		}catch(ArrayIndexOutOfBoundsException ex){
			return (Page)pageList.firstElement();
		}
	}

	public Page getLastPage(){
		return (Page)pageList.lastElement();
	}	

	public Page getFirsPage(){
		return (Page)pageList.firstElement();
	}	

	
	private void getPageToShow(int nPage) {
	}
	
	
	
}
