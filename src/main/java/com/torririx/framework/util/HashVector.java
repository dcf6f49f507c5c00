/*
 * Collects values in insertion order while dropping any value whose key was already added. The
 * Hashtable only records seen keys, mapping each key to itself, and the Vector holds the values.
 * setVector swaps the value list without clearing the seen keys.
 */
package com.torririx.framework.util;

import java.util.Hashtable;
import java.util.Vector;


public class HashVector {

	Vector vector = null;
	
	Hashtable hash = null;
	
	public HashVector() {
		vector = new Vector();
		hash = new Hashtable();
	}
	
	public int size() {
		if (vector != null) {
			return vector.size();
		}
		return 0;
	}
	
	public void addElement(Object key, Object value) {
		// Hashtable rejects a null key with NullPointerException.
		if (hash.get(key) == null) {
			hash.put(key, key);
			vector.addElement(value);
		}
	}
	
	public Object elementAt(int index) {
		return vector.elementAt(index);
	}
	
	public  Vector getVector() {
		return vector;
	}
	
	public void setVector(Vector v) {
		vector = v;
	}

	
    public static void main(String[] args) {
    	
  
    	// After these calls the vector holds three values, one for each of the keys "22", "222"
    	// and "223".
    	HashVector v = new HashVector();
    	
    	v.addElement("22", "a");
    	v.addElement("22", "a");
    	v.addElement("22", "a");
    	v.addElement("222", "a");
    	v.addElement("223", "a");
    	v.addElement("223", "a");
    	
    	
	}
    
}
