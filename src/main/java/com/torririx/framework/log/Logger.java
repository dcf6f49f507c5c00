/*
 * Writes timestamped lines to one log file and reads them back as HTML rows wrapped in a font tag
 * coloured by logger type: "error" gives red, "warning" blue and any other type green. The
 * constructor opens a single FileWriter, appending or truncating according to pAppend, and log and
 * clearLog share it. Each read opens its own reader, so it sees every line already flushed. log,
 * getLogs, getLogsByDate and clearLog are synchronized on the instance; stopLogger is not.
 */
package com.torririx.framework.log;

import com.torririx.framework.util.DateUtility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class Logger {

  private String aLoggerType = "";
  private String aLogFile = "";
  private boolean aAppend = true;
  private File file = null;

  private FileReader fileReader = null;
  private BufferedReader bufferedReader = null;

  private FileWriter fileWriter = null;
  private BufferedWriter bufferedWriter = null;
  
  private ArrayList aLogsRows = null;
	
  public Logger(String pLogFile, String pLoggerType, boolean pAppend) throws IOException {
	  super();
	  
	  this.aLogFile = pLogFile;
	  this.aLoggerType = pLoggerType;
	  this.aAppend = pAppend;
	  
	  file = new File(aLogFile);  
	  // Opening the writer first creates the file when it is missing, so the FileReader on the
	  // next line does not fail with FileNotFoundException.
	  fileWriter = new FileWriter(aLogFile, aAppend);
	  fileReader = new FileReader(file);	  
  }

  public synchronized void log(String pLogToLog) throws IOException {
	
	  bufferedWriter = new BufferedWriter(fileWriter);
	  
	  // Rows take the form "[ date | time ] -- message", and getLogsByDate relies on that leading
	  // "[ " plus date prefix.
	  bufferedWriter.write("[ " + DateUtility.getSystemDate() 
			               + " | " + DateUtility.getSystemTime()+ " ] -- " 
			               + pLogToLog);
	  
	  bufferedWriter.write("\n"); 
	  // flush only, closing would also close the shared file writer
	  bufferedWriter.flush();
	  
  }
  
  public synchronized ArrayList getLogs() throws IOException {
	  
   // each read gives the file's rows anew
   aLogsRows = new ArrayList();
	  
   bufferedReader = new BufferedReader(new FileReader(file));
	  	  
   while(bufferedReader.ready()) {
   
	if(aLoggerType.equals("error")) {		 
	   aLogsRows.add(getErrorLog(bufferedReader.readLine()));  
   } else if(aLoggerType.equals("warning")) {
	   aLogsRows.add(getWarningLog(bufferedReader.readLine()));  
   } else {
	   aLogsRows.add(getLogLog(bufferedReader.readLine()));  
   }	  
	
  }
   
  bufferedReader.close();
  
  return aLogsRows;
	  
  }
  
  public synchronized ArrayList getLogsByDate(String pDate) throws IOException {
	  
	   // each read gives the file's rows anew
	   aLogsRows = new ArrayList();
		  
	   bufferedReader = new BufferedReader(new FileReader(file));
		  	  
	   while(bufferedReader.ready()) {
		 String toLog = "";  
		 toLog = bufferedReader.readLine();
		 
	     // This is a prefix match on the trimmed row. A row "[ D | T ] -- x" is kept for pDate
	     // "D", and also for any pDate that is a leading part of D, which selects every row whose
	     // date begins with it.
	     if(toLog.trim().startsWith("[ " + pDate)) {
	    	if(aLoggerType.equals("error")) {		 
	  	  	   aLogsRows.add(getErrorLog(toLog));  
	  	     } else if(aLoggerType.equals("warning")) {
	  	  	   aLogsRows.add(getWarningLog(toLog));  
	  	     } else {
	  	  	   aLogsRows.add(getLogLog(toLog));  
	  	     }	  
	     }	 
		 
	     }
	   
	   bufferedReader.close();
	   
	   return aLogsRows;
		  
  }
  
  /**
   * Closes the shared writer and reopens the path without append, which cuts the file to empty,
   * then closes that writer. It then reopens with the configured append flag so that later log
   * calls write into the emptied file.
   */
  public synchronized void clearLog() throws IOException {
	  fileWriter.close();
	  file = new File(aLogFile);
	  fileWriter = new FileWriter(aLogFile, false);
	  fileWriter.close();
	   
	  file = new File(aLogFile);
	  fileWriter = new FileWriter(aLogFile, aAppend);	 	    
  }
  
  public void stopLogger() throws IOException {
	 fileReader.close();
	 fileWriter.close();
	 aLogFile = "";
	 aLoggerType = "";
	 aAppend = true;	 
  }
  
  private String getErrorLog(String pLog) {
	  String toLog = "";  
	  
	  toLog = "<font color=\"red\" face=\"Verdana\" size=\"1\">"
		       +pLog+"</font>";
	  	  
	  return toLog;
  }
  
  private String getWarningLog(String pLog) {
	  String toLog = ""; 
	  
	  toLog = "<font color=\"blue\" face=\"Verdana\" size=\"1\">"+
	           pLog+
	          "</font>";	  
	  
	  return toLog;
  } 
  
  private String getLogLog(String pLog) {
	  String toLog = "";  
	  
	  toLog = "<font color=\"green\" face=\"Verdana\" size=\"1\">"+
	          pLog+
              "</font>";	  
	  
	  return toLog;
  }
  
}
