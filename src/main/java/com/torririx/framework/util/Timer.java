package com.torririx.framework.util;

import java.util.Calendar;
import java.util.StringTokenizer;

public class Timer {
	/**
	 * 24 * 3,600,000 ms.
	 */
	private static final int dayMillis = 86400000;

	private int timeMillis = 0;

	private int hours = 0;

	private int minutes = 0;

	private int seconds = 0;

	private String startTime = "";

	private int startT = 0;

	public static void main(String[] args) {
		Timer t = new Timer();
		t.setStartTime("14:05:00");
		t.getSleepTime();

	}

	public Timer() {
		super();
	}

	/**
	 * Milliseconds from now until the start time; if that time has passed today, until it comes
	 * round tomorrow.
	 */
	public int getSleepTime() {
		Calendar cal = Calendar.getInstance();
		int AM_PM = cal.get(Calendar.AM_PM);
		int HOUR = cal.get(Calendar.HOUR);
		int MINUTE = cal.get(Calendar.MINUTE);
		int SECOND = cal.get(Calendar.SECOND);
		// Calendar.HOUR is 0–11, so PM adds 12 to get 0–23.
		if (AM_PM != Calendar.AM)
			HOUR = HOUR + 12;
		int now = calculate(HOUR, MINUTE, SECOND);
		int diff = startT - now;
		// Equal times fall through and return a full day. Start 14:05:00 (50,700,000) at 15:00:00
		// (54,000,000) gives 86,400,000 - 3,300,000 = 83,100,000.
		if (diff > 0)
			return diff;
		
		// start time already passed today: wait until the same time tomorrow
		diff = Math.abs(diff);
		return dayMillis-diff;
	}

	/**
	 * @return Returns the hours.
	 */
	public int getHours() {
		return hours;
	}

	/**
	 * @return Returns the minutes.
	 */
	public int getMinutes() {
		return minutes;
	}

	/**
	 * @return Returns the seconds.
	 */
	public int getSeconds() {
		return seconds;
	}

	/**
	 * @return Returns the timeMillis.
	 */
	public int getTimeMillis() {
		return timeMillis;
	}

	/**
	 * @param i
	 *            The hours to set.
	 */
	public void setHours(int i) {
		this.hours = i;
	}

	/**
	 * @param i
	 *            The minutes to set.
	 */
	public void setMinutes(int i) {
		this.minutes = i;
	}

	/**
	 * @param i
	 *            The seconds to set.
	 */
	public void setSeconds(int i) {
		this.seconds = i;
	}

	/**
	 * Only setStartTime recomputes startT; setHours, setMinutes and setSeconds alone do not.
	 * "14:05:00" gives 50,400,000 + 300,000 = 50,700,000.
	 */
	private void calculate() {
		int m_seconds = 0;
		int m_minutes = 0;
		int m_hours = 0;
		m_seconds = 1000 * getSeconds();
		m_minutes = 60000 * getMinutes();
		m_hours = 3600000 * getHours();
		timeMillis = m_hours + m_minutes + m_seconds;
		startT = timeMillis;
	}

	private int calculate(int h, int m, int s) {
		int m_seconds = 0;
		int m_minutes = 0;
		int m_hours = 0;
		m_seconds = 1000 * s;
		m_minutes = 60000 * m;
		m_hours = 3600000 * h;
		return m_hours + m_minutes + m_seconds;
	}

	/**
	 * @return Returns the startTime.
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * @param string
	 *            The startTime to set.
	 */
	public void setStartTime(String string) {
		startTime = string;
		parseTime();
		calculate();

	}

	/**
	 * Needs three colon-separated integers; fewer tokens throw NoSuchElementException, non-numbers
	 * NumberFormatException.
	 */
	private void parseTime() {
		StringTokenizer stringTokenizer = new StringTokenizer(startTime, ":");
		setHours(Integer.parseInt(stringTokenizer.nextToken()));
		setMinutes(Integer.parseInt(stringTokenizer.nextToken()));
		setSeconds(Integer.parseInt(stringTokenizer.nextToken()));
	}

}
