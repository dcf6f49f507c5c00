/*
 * Holds one page of query results as Integer row indexes into a QueryResult instead of loaded
 * rows. loadElements turns those indexes, in order, into display strings by asking the
 * XWConnection for each row's document number and title. getElements returns null until
 * loadElements has run.
 */
package com.torririx.framework.paging;

import com.torririx.framework.xw.XWConnection;

import it.highwaytech.db.QueryResult;
import it.highwaytech.db.Title;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Vector;

public class QRPage implements Serializable {
	private Vector elements = null;
	private Vector indexes = null;
	private Vector pageToShow = null;
	private int  numPage = 0;

	public QRPage() {
		indexes= new Vector();
	}
	
	public Vector loadElements(QueryResult qr, XWConnection xwc) throws SQLException{
		elements = new Vector();
		for (int i=0;i<indexes.size();i++){
			// Every object passed to addElement must be an Integer. Anything else fails this cast
			// with ClassCastException.
			int num = ((Integer)indexes.elementAt(i)).intValue();
			Title titArch = xwc.getTitle(xwc.connection, xwc.getTheDb(), qr, num);
			int numDoc = xwc.getNumDoc(xwc.connection, "", qr, num);
			// Each entry is the document number and the title joined by a fixed separator
			// character. Any SQLException from the connection stops the loop and leaves elements
			// partly filled.
			elements.addElement(String.valueOf(numDoc)+"\ufffd"+titArch.getTitle());
		}
		return elements;
	}


	public void addElement(Object theObj) {
		indexes.addElement(theObj);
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

	public Vector getElements() {
		return elements;
	}


}
