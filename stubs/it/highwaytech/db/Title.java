/*
 * Stand-in for the eXtraWay client's it.highwaytech.db.Title (eXtraWay can't be had here):
 * the title of one document.
 */
package it.highwaytech.db;

public class Title {

	private String aTitle = null;

	public Title(String pTitle) {
		aTitle = pTitle;
	}

	public String getTitle() {
		return aTitle;
	}
}
