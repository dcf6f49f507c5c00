/*
 * Stand-in for the eXtraWay client's it.highwaytech.db.QueryResult (eXtraWay can't be had here):
 * the hits of a query on a folder database, as document numbers.
 */
package it.highwaytech.db;

public class QueryResult {

	// the number of hits
	public int elements = 0;

	private int[] aDocs = null;

	public QueryResult(int[] pDocs) {
		aDocs = pDocs;
		elements = pDocs.length;
	}

	public int getDoc(int pPos) {
		return aDocs[pPos];
	}
}
