package com.sap.jvm.tools.dumps.tools;

import com.sap.jvm.tools.dumps.api.Dump;

/**
 * A dump operation called by the AnalyzeDump program, if the parameter matches.
 */
public interface DumpOperation {
	/**
	 * @return The parameter needed to activate this dump operation
	 */
	String getCommandName();
	
	/**
	 * @return A short description of what this dump operation does using 80
	 * characters max.
	 */
	String getShortDescription();
	
	/**
	 * @return A rather detailed decription what this operation does. Should
	 * explain all parameters of this operation (but not as low level as the 
	 * individual source code.)
	 */
	String getLongDescription();
	
	/**
	 * Perform the actual operation.
	 * @param dump The dump to work on.
	 * @param arguments The arguments passed by the command line.
	 */
	void performOperation(Dump dump, String[] arguments);
}
