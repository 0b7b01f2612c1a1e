/*
 * Writes an error trace for a failed statistic, listing each resource name element on its own line
 * after its 1-based index.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.tracing.Trace;

public class CreatorUtils 
{
	public static void traceCreationError(ResourceName name , Throwable e)
	{
		final StringBuilder sb = new StringBuilder();
		for(int i = 0; i < name.getNrOfElements(); i++)
		{
			// Pads to five characters and keeps the last five, so index 1 becomes four spaces
			// followed by 1.
			String nr = ("     "+ (i+1));
			nr = nr.substring(nr.length()-5);
			sb.append(nr);
			sb.append(" : ");
			sb.append(name.getElements()[i].toString());
			sb.append("\n");
		}
		Trace.error(e, ()-> "Getting the statistic failed for resource\n"+ sb);
	}
}
