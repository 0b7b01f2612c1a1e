/*
 * Checked exception that ArgumentParser throws when a command line cannot be parsed.
 */
package com.sap.jvm.internal.util.cmdline;

public final class ArgumentException extends Exception
{
	private static final long serialVersionUID = 7059642260038271937L;

	public ArgumentException(String message)
	{
		super(message);
	}
}
