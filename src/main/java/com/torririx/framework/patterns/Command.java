/*
 * Contract for a runnable operation: execute, a readiness check for execute, and reset.
 */
package com.torririx.framework.patterns;

public interface Command {
	public void execute() throws CommandException;
	
	public boolean isReadyToCallExecute();
	
	public void reset();
}
