/*
 * Converts date strings between three layouts: compact yyyymmdd, user dd/mm/yyyy, and database
 * yyyy-mm-dd, with or without a time part. It also formats the current date and time. Each
 * converter returns the input unchanged when it is blank or already in the target form, and it
 * picks substrings by fixed position. A null or too-short input raises an exception that is
 * caught, so the method returns "".
 */
package com.torririx.framework.util;

public class DateUtility {

public static String NormalDateToUserSate(String dateNormal) {
	String result = "";
	try {
	    // Only 8-character input is rearranged: "20111004" becomes "04/10/2011".
	    if (dateNormal.length() == 8 && !dateNormal.trim().equals("")) {
		String year = dateNormal.substring(0, 4);
		String month = dateNormal.substring(4, 6);
		String day = dateNormal.substring(6, 8);
		result = day + "/" + month + "/" + year;
	    } else {
		result = dateNormal;
	    }
	} catch (NullPointerException npe) {
	} catch (StringIndexOutOfBoundsException sb) {
	}
	return result;

}

public static String SQLServerDateTranslate(String dbDate) {
	String result = "";
	try {
	    // Expects "yyyy-mm-dd" at fixed offsets: "2011-10-04 00:00:00" becomes "04/10/2011", and
	    // any time part is dropped.
	    if (dbDate.indexOf("/") != -1 || dbDate.trim().equals("")) {
		result = dbDate;
	    } else {
		String year = dbDate.substring(0, 4);
		String month = dbDate.substring(5, 7);
		String day = dbDate.substring(8, 10);
		result = day + "/" + month + "/" + year;
	    }	   
	} catch (NullPointerException npe) {
	} catch (StringIndexOutOfBoundsException sb) {
	}
	return result;
}

public static String UserToXwDateTranslate(String userDate) {
	String result = "";
	try {
	    // Expects "dd/mm/yyyy" at fixed offsets: "04/10/2011" becomes "20111004".
	    if (userDate.indexOf("/") == -1 || userDate.trim().equals("")) {
		result = userDate;
	    } else {
		String day = userDate.substring(0, 2);
		String month = userDate.substring(3, 5);
		String year = userDate.substring(6, 10);
		result = year + month + day;
	    }
	} catch (NullPointerException npe) {
	} catch (StringIndexOutOfBoundsException sb) {
	}
	return result;
}

public static String XWtoSQLServerDateTranslate(String xwDate) {
	String result = "";
	try {
	    // The input is checked in three steps: a dash or blank passes through, no slash means
	    // compact, and otherwise it is read as dd/mm/yyyy. "20111004" and "04/10/2011" both become
	    // "2011-10-04 00:00:00".
	    if (xwDate.indexOf("-") != -1 || xwDate.trim().equals("")) {
		result = xwDate;
	    } else if (xwDate.indexOf("/") == -1) {
		// eXtraWay date yyyymmdd
		result = xwDate.substring(0, 4) + "-" + xwDate.substring(4, 6) + "-" + xwDate.substring(6, 8) + " 00:00:00";
	    } else {
		String year = xwDate.substring(6, 10);
		String month = xwDate.substring(3, 5);
		String day = xwDate.substring(0, 2);
		result = year + "-" + month + "-" + day + " 00:00:00";
	    }
	} catch (NullPointerException npe) {
	} catch (StringIndexOutOfBoundsException sb) {
	}
	return result;
}

public static String userDateTransalate(String xwDate) {
	String result = "";
	try {
	    // Input without a dash is read as dd/mm/yyyy, so "04/10/2011" becomes "2011-10-04"; the
	    // compact "20111004" is too short for substring(6, 10), so it returns "".
	    if (xwDate.indexOf("-") != -1 || xwDate.trim().equals("")) {
		result = xwDate;
	    } else {
		String year = xwDate.substring(6, 10);
		String month = xwDate.substring(3, 5);
		String day = xwDate.substring(0, 2);
		result = year + "-" + month + "-" + day;
	    }
	} catch (NullPointerException npe) {
	} catch (StringIndexOutOfBoundsException sb) {
	}
	return result;
}

public static String getSystemDate() {
	return getSystemDate("/");
}

public static String getSystemDate(String separator) {
	String result = "";
	try {
	    java.util.Calendar cal = java.util.Calendar.getInstance();
	    String day = java.lang.Integer.toString(cal.get(java.util.Calendar.DATE));
	    // Calendar.MONTH counts from zero, hence the +1. Day and month are padded to two digits,
	    // so 4 October 2011 gives "04/10/2011" with the default separator.
	    String month = java.lang.Integer.toString(cal.get(java.util.Calendar.MONTH) + 1);
	    String year = java.lang.Integer.toString(cal.get(java.util.Calendar.YEAR));

	    if (day.length() < 2)
		day = "0" + day;
	    if (month.length() < 2)
		month = "0" + month;

	    result = day + separator + month + separator + year;

	} catch (Exception e) {
	}
	return result;
}

public static String getSystemTime() {
	String result = "";
	try {
	    java.util.Calendar cal = java.util.Calendar.getInstance();
	    String AM_PM = "AM";
	    int AM_PM_test = cal.get(java.util.Calendar.AM_PM);
	    // Builds 12-hour time with an AM/PM suffix, with each field zero-padded.
	    if (AM_PM_test != java.util.Calendar.AM)
		AM_PM = "PM";

	    // the noon and midnight hour is 12
	    String hour = java.lang.Integer.toString(cal.get(java.util.Calendar.HOUR) == 0 ? 12 : cal.get(java.util.Calendar.HOUR));
	    String minutes = java.lang.Integer.toString(cal.get(java.util.Calendar.MINUTE));
	    String seconds = java.lang.Integer.toString(cal.get(java.util.Calendar.SECOND));

	    if (hour.length() < 2)
		hour = "0" + hour;
	    if (minutes.length() < 2)
		minutes = "0" + minutes;
	    if (seconds.length() < 2)
		seconds = "0" + seconds;

	    result = hour + ":" + minutes + ":" + seconds + " " + AM_PM;

	} catch (Exception e) {
	    e.printStackTrace();
	}
	return result;
}

public static String getMySQLSystemDate() {
	String result = "";
	try {
	    java.util.Calendar cal = java.util.Calendar.getInstance();
	    String day = java.lang.Integer.toString(cal.get(java.util.Calendar.DATE));
	    String month = java.lang.Integer.toString(cal.get(java.util.Calendar.MONTH) + 1);
	    String year = java.lang.Integer.toString(cal.get(java.util.Calendar.YEAR));

	    if (day.length() < 2)
		day = "0" + day;
	    if (month.length() < 2)
		month = "0" + month;

	    result = year + "-" + month + "-" + day;

	} catch (Exception e) {
	}
	return result;
}

public static String getMySQLTime() {
	String result = "";
	try {
	    java.util.Calendar cal = java.util.Calendar.getInstance();
	    String AM_PM = "AM";
	    int gap = 0;
	    int AM_PM_test = cal.get(java.util.Calendar.AM_PM);
	    if (AM_PM_test != java.util.Calendar.AM) {
		AM_PM = "PM";
		gap = 12;
	    }

	    // HOUR runs 0 to 11, and adding 12 in the afternoon gives 24-hour form: 3 PM gives "15",
	    // 12:30 PM gives "12", and midnight gives "00".
	    String hour = java.lang.Integer.toString(cal.get(java.util.Calendar.HOUR) + gap);
	    String minutes = java.lang.Integer.toString(cal.get(java.util.Calendar.MINUTE));
	    String seconds = java.lang.Integer.toString(cal.get(java.util.Calendar.SECOND));

	    if (hour.length() < 2)
		hour = "0" + hour;
	    if (minutes.length() < 2)
		minutes = "0" + minutes;
	    if (seconds.length() < 2)
		seconds = "0" + seconds;

	    result = hour + ":" + minutes + ":" + seconds;

	} catch (Exception e) {
	    e.printStackTrace();
	}
	return result;
}
public static String JavaUtilDateTranslate(java.util.Date date) {
	String result = "";
	try {
	    if (date==null) {
		result = "";
	    } else {
		// Formats to yyyy-MM-dd first, then rearranges to dd/mm/yyyy; a null date gives "".
		String dbDate = new java.text.SimpleDateFormat("yyyy-MM-dd").format(date);
		String year = dbDate.substring(0, 4);
		String month = dbDate.substring(5, 7);
		String day = dbDate.substring(8, 10);
		result = day + "/" + month + "/" + year;
	    }
	} catch (NullPointerException npe) {
	} catch (StringIndexOutOfBoundsException sb) {
	}
	return result;
}


public static void main(String[] args) {
	System.out.println(DateUtility.NormalDateToUserSate("20111004"));
	
}

}
