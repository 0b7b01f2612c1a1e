/*
 * Option flag 'o' whose help text lists every output column with its option name, header and
 * description, then each column group that has a -o option name together with the columns it
 * switches on.
 */
package com.sap.jvm.tools.monitor.psvm;

public class FlagOutputFormat_o extends FlagOutputFormat {
	
	protected FlagOutputFormat_o() {
		super('o');
	}
	
	
	@Override
	public String getDescription()
	{
		StringBuilder bld = new StringBuilder();
		bld.append("User-defined format\n");
		bld.append("<" + getOptionName()	+ "> is a comma separated list of values which specify individual output columns. Valid values are:\n");

		for(OutputColumn oc : OutputColumn.values())
		{
			bld.append("\"");
			bld.append(oc.optionName);
			bld.append("\" : ");
			bld.append( " " + oc.getHeader() + " : ");
			bld.append(oc.description);
			bld.append("\n");
		}
		
		bld.append("\n");
		
		bld.append("In addition to single columns, the following options switch on whole groups of columns:\n");
		for(OutputColumnGroup ocg : OutputColumnGroup.values())
		{
			String s = ocg.getDash_o_option();
			// Groups without a -o option name are left out of the help text.
			if(s==null) { continue; }
			
			bld.append("\"");
			bld.append(s);
			bld.append("\" : ");
			
			bld.append("switches on: ");
			
			// first suppresses the comma before the first column name, so names come out as a,b,c.
			boolean first = true;
			for(OutputColumn oc : ocg.getColumns())
			{
				if(!first) {
					bld.append(",");
				} else {
					first = false;
				}
				bld.append(oc.optionName);				
			}
						
			bld.append("\n");
		}
		
		bld.append("Example: psvm -o pid,uid,cmd\n");
		
		return bld.toString();
	}
}
