/*
 * Checked exception thrown by Command.execute, with or without a message.
 */
package com.torririx.framework.patterns;

public class CommandException extends java.lang.Exception {

		public CommandException(){
			super();
		}
	
		public CommandException(String s){
			super(s);
		}
		
}
