/*
 * Runs a manual check of the logging setup. It builds a LoggerFactory from an XML metadata path
 * and calls execute. It then writes one fixed message to each of two named loggers, prints every
 * entry that each logger returns from getLogs, and calls execute once more. Each failure is
 * printed as a stack trace, and the run goes on to the next step.
 */
package com.torririx.framework.log;

import com.torririx.framework.patterns.CommandException;

import java.io.IOException;
import java.util.ArrayList;

import javax.naming.NamingException;

public class TestLogger {
	
	public static void main(String[] args) {
		LoggerFactory loggerFactory = new LoggerFactory("./LoggerMetaData.xml");
		try {
			loggerFactory.execute();
		} catch (CommandException e2) {
			e2.printStackTrace();
		}

		try {
			loggerFactory.getLogger("error/DAMSerrorLog").log("speriamo che funzioni senn\ufffd bo !!!!!");
			loggerFactory.getLogger("log/DAMSLog").log("speriamo che funzioni senn\ufffd bo !!!!!");


			ArrayList<String> al = loggerFactory.getLogger("error/DAMSerrorLog").getLogs();
			for (int i = 0; i < al.size(); i++){
				System.out.println(al.get(i));
			}
			ArrayList<String> al2 = loggerFactory.getLogger("log/DAMSLog").getLogs();
			for (int i = 0; i < al2.size(); i++){
				System.out.println(al2.get(i));
			}
			
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (NamingException e1) {
			e1.printStackTrace();
		}
		
		try {
			loggerFactory.execute();
		} catch (CommandException e) {
			e.printStackTrace();
		}
	}

}
