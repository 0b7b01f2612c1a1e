/*
 * Sets up the called network I/O time-series chart: groups, tags, areas and seven lines, then the
 * base class's general series. Lines are indexed 0 to 6, and the value 7 passed with the
 * collection name equals the number of lines added. Index 0 is open sockets, 1 to 3 are the read
 * series and 4 to 6 the matching write series. The collection is found by replacing the last
 * element of the resource name with a CreateCalledTimeSeriesCollection element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTimePerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesPerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocationsPerSecond;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedSockets;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.Elements;

/**
 * A Provider for the network I/O time series of the called elements.
 */
public final class CalledTimeSeriesProvider extends TypedTimeSeriesProvider
{
	public CalledTimeSeriesProvider(final ResourceName name)
	{
		// The last argument lists, separated by |, two areas and two tags that are defined below;
		// the operation-rate and time-rate areas are not among them.
		super(name,
			  I18n._t(I18n.TextType.XTBS, "Network I/O Rates"),
			  "views/graph.gif",
			  "net/open-sockets|net/bytes-rate|ops/read|ops/write");
		
		// The read lines and the open-socket line use the file-I/O color, and the write lines use
		// the network color, so in each area the read and write lines differ in color.
		final String ioColor = ProfilingColors.FILE_IO_COLOR.getString();
		final String netColor = ProfilingColors.NETWORK_IO_COLOR.getString();
		
		//Collection Properties
		setCurrent(getCollectionName(), 7);
				
    	// define available groups
    	addGroup("net", I18n.___2("Network I/O Rates"));

    	//Network I/O read/write
    	addGroup("ops", I18n.___2("Transfer Type (Read/Write)"));
    	// Tags are named group/tag; the line filters below join such a name with an area name
    	// using &, as in ops/read&net/bytes-rate.
    	setCurrentTag("ops/read", I18n._t(I18n.TextType.XTBS, "Read"), I18n.___2("Shows graphs linked to read operations"));
    	setCurrentTag("ops/write", I18n._t(I18n.TextType.XTBS, "Write"), I18n.___2("Shows graphs linked to write operations"));
    	
		// open sockets.
    	addArea(I18n._t(I18n.TextType.XTBS, "Open Sockets"),
    			"net/open-sockets",
    			I18n.___2("Shows the number of open sockets"));
    	// This line gets no filter string, unlike the other six lines.
    	addLine(0, 0, 1, I18n.___2("Open Sockets"), ioColor, NrOfOpenedSockets.class);
		
    	// Bytes sent/received per second
    	addArea(I18n._t(I18n.TextType.XTBS, "Network Transfer Rates"), 
    			"net/bytes-rate", 
    			I18n.___2("Shows the network transfer rates"));
    	// Read bytes take line index 1 and written bytes index 4; adding 3 to each read index
    	// gives its write counterpart, and this holds for all three pairs.
    	addLine(1, 0, 1, I18n.___2("Read Bytes per second"), ioColor, "ops/read&net/bytes-rate", NrOfBytesPerSecond.class);
    	addLine(4, 0, 1, I18n.___2("Written Bytes per second"), netColor, "ops/write&net/bytes-rate", NrOfBytesPerSecond.class);
    	
    	// Invocations per second			
    	addArea(I18n._t(I18n.TextType.XTBS, "Network Transfer Operations"), 
    			"net/operations-rate", 
    			I18n.___2("Shows the network transfer operation rates"));
    	// Operation rates use NrOfInvocationsPerSecond as the entry type and pair indices 2 and 5.
    	addLine(2, 0, 1, I18n.___2("Read Operations per second"), ioColor, "ops/read&net/operations-rate", NrOfInvocationsPerSecond.class);
    	addLine(5, 0, 1, I18n.___2("Write Operations per second"), netColor, "ops/write&net/operations-rate", NrOfInvocationsPerSecond.class);
    	
    	// Elapsed time per second
    	addArea(I18n._t(I18n.TextType.XTBS, "Network Transfer Times"), 
    			"net/time-rate", 
    			I18n.___2("Shows the network transfer times"));
    	// Times use ElapsedTimePerSecond and pair indices 3 and 6, the last of the seven lines.
    	addLine(3, 0, 1, I18n.___2("Read Time per second"), ioColor, "ops/read&net/time-rate", ElapsedTimePerSecond.class);
    	addLine(6, 0, 1, I18n.___2("Write Time per second"), netColor, "ops/write&net/time-rate", ElapsedTimePerSecond.class);
	
		// Called after all seven network lines have been added, so the general series come last.
		addGeneralTimeSeries();
	}
	
	@Override
	protected ResourceName getCollectionName()
	{
		// Keeps every element of this provider's name except the last.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledTimeSeriesCollection());
	}
}
