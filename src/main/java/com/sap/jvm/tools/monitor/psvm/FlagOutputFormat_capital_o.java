/*
 * Option flag 'O', described in help as -o preloaded with default columns.
 */
package com.sap.jvm.tools.monitor.psvm;

public class FlagOutputFormat_capital_o extends FlagOutputFormat {
	
	public FlagOutputFormat_capital_o() {
		super('O');
	}
	
	
	@Override
	public String getDescription()
	{
		return
				"Like -o, but preloaded with some default columns. ";
	}
}
