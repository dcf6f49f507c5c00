/*
 * Formats the current local time as a zero-padded 12-hour string with an AM/PM suffix, and the
 * current date in the default locale's date style; main prints both.
 */
package com.torririx.framework.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class Watch
{
  public static void main(String []args)
  {
    Date d=new Date(System.currentTimeMillis());
    DateFormat i=DateFormat.getDateInstance();
    System.out.println(i.format(d));
    System.out.println(getTime());
  }
  public static String getTime()
  {
    Calendar cal=Calendar.getInstance();
    // the noon and midnight hour is 12
    String hour=Integer.toString(cal.get(Calendar.HOUR)==0 ? 12 : cal.get(Calendar.HOUR));
    String minutes=Integer.toString(cal.get(Calendar.MINUTE));
    String seconds=Integer.toString(cal.get(Calendar.SECOND));
    String AM_PM="AM";
    // Single-digit fields get a leading zero, so 9:05:03 in the evening becomes "09:05:03 PM".
    if (hour.length()==1)
      hour="0"+hour;
    if (minutes.length()==1)
      minutes="0"+minutes;
    if (seconds.length()==1)
      seconds="0"+seconds;
    if (cal.get(Calendar.AM_PM)!=Calendar.AM)
      AM_PM="PM";
    return hour+":"+minutes+":"+seconds+" "+AM_PM;
  }
  
  public static String getDate()
  {
    Date d=new Date(System.currentTimeMillis());
    DateFormat i=DateFormat.getDateInstance();
    return i.format(d);
  }
}
