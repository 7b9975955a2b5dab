package com.fentafen.gua.commands;

/**
 * A call to a server: execute() runs it through doWork(), and the result reaches the command's
 * delegate.
 */
public interface ServerCommand {

	public void execute();

	public void doWork();
}
