/*
 * Measures wall-clock elapsed time in milliseconds. start sets the start time once, stop sets the
 * end time once, and addElapset records intermediate marks, with each call appending its timestamp
 * to one shared list. The end time and the delta are available only after stop, while the
 * formatted time uses the current time until then. toString shows the total and each gap between
 * consecutive timestamps, and reset brings back the -1 "unset" state.
 */
package com.torririx.framework.util;

import com.torririx.framework.exception.InvalidOperationException;

import java.util.ArrayList;

public class Chronograph {
	private long startTime;

	private long endTime;
	
	/**
	 * Timestamps in call order from start, addElapset and stop; toString subtracts each entry from
	 * the next.
	 */
	private ArrayList intervals;

	public Chronograph() {
		super();
		this.startTime = -1;
		this.endTime = -1;
		this.intervals = new ArrayList();
	}

	public void addElapset() {
		// Marks are accepted while the end time is unset, so calls made before start are recorded
		// too and calls after stop are ignored.
		if (this.endTime < 0 ) {
			intervals.add(new Long(System.currentTimeMillis()));
		}
	}

	public boolean equals(Chronograph pObj) {
		boolean result = false;
		if (pObj.startTime == this.startTime && pObj.endTime == this.endTime) {
			result = true;
		}
		return result;
	}

	public long getDeltaTime() throws InvalidOperationException {
		if (this.endTime < 0 ) {
			throw new InvalidOperationException("The Chronograph running.");
		} else {
			return this.endTime - this.startTime;
		}
	}
	
	public long getEndTime() throws InvalidOperationException {
		if (this.endTime < 0 ) {
			throw new InvalidOperationException("The Chronograph running.");
		} else {
			return this.endTime;
		}
	}
	public String getStandardFormatTime() {
		long result = -1;
		// While running, this is the time elapsed up to now; after stop it is the fixed
		// start-to-end span.
		if (this.endTime < 0) {
			result = System.currentTimeMillis() - this.startTime;
		} else {
			try {
				result = getDeltaTime();
			} catch (InvalidOperationException e) {				
			}
		}
		return  getStandardFormatTime(result) ;
	}

	/**
	 * Splits a millisecond span into hh:mm:ss:mmmm, taking each field from the previous remainder:
	 * 3723045 gives 1 hour, then 123045 gives 2 minutes, then 3045 gives 3 seconds, leaving 45
	 * padded to "0045", so "01:02:03:0045".
	 */
	public static String getStandardFormatTime(long pDelta) {
		String result = "";
		long msecond = 1;
		long second = (msecond * 1000) ;
		long minute = (second * 60) ;
		long hour = (minute * 60);
		long delta = pDelta;
		int calc = -1;
		calc =  (int)(delta / hour);
		String tmp = Integer.toString(calc);
		if (tmp.length() == 1) {
			result = result.concat("0"+tmp);			
		} else {
			result = result.concat(tmp);
		}
		result = result.concat(":");
		delta = delta - (hour *  calc);
		calc =  (int)(delta / minute);
		tmp = Integer.toString(calc);
		if (tmp.length() == 1) {
			result = result.concat("0"+tmp);			
		} else {
			result = result.concat(tmp);
		}
		result = result.concat(":");
		delta = delta - (minute *  calc);
		calc =  (int)(delta / second);
		tmp = Integer.toString(calc);
		if (tmp.length() == 1) {
			result = result.concat("0"+tmp);			
		} else {
			result = result.concat(tmp);
		}
		result = result.concat(":");
		delta = delta - (second *  calc);
		
		
		tmp = Integer.toString((int) delta);
		for (int i = 4; i > tmp.length(); i--) {
			result = result.concat("0");
		}
		result = result.concat(tmp);
		
		return result;
	}

	
	
	public long getStartTime() {
		return startTime;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	public void reset() {
		this.startTime = -1;
		this.endTime = -1;
		this.intervals.clear();
	}

	public void start() {
		if (this.startTime < 0) {
			this.startTime = System.currentTimeMillis();
			intervals.add(new Long(this.startTime));
		}
	}

	public void stop() {
		if (this.endTime < 0) {
			this.endTime = System.currentTimeMillis();
			intervals.add(new Long(this.endTime));
		}
	}

	@Override
	public String toString() {
		String result = "{" + this.getStandardFormatTime(); 
		
		// The closing "]}" is added only when there are two or more timestamps, so with zero or
		// one the result is "{" followed by the time alone.
		if (this.intervals.size() > 1) {
			result = result + " - [" + this.getStandardFormatTime(((Long)this.intervals.get(1)).longValue() - ((Long)this.intervals.get(0)).longValue());
		}
		for (int i=2; i<this.intervals.size(); i++) {
			result = result + "," + this.getStandardFormatTime(((Long)this.intervals.get(i)).longValue() - ((Long)this.intervals.get(i-1)).longValue());
		}
		
		if (this.intervals.size() > 1) {
			result = result  + "]}";
		}
		return result;
	}
}
