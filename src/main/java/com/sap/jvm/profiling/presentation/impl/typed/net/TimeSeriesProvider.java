/*
 * Builds a network I/O time-series graph definition entirely in its constructor. It registers two
 * tag groups and four charted areas with their lines, then appends the general series through
 * addGeneralTimeSeries. Each addLine call binds a series index to a label, a color, an optional
 * combined tag expression and an entry type used to render the values. getCollectionName tells the
 * superclass which collection resource to read, and derives it from this provider's own resource
 * name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedSockets;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.Elements;

public final class TimeSeriesProvider extends TypedTimeSeriesProvider {

	public TimeSeriesProvider(ResourceName resource) {
		// The tag string names open sockets, the bytes rate and both ops tags. The operations-rate
		// and time-rate areas added below are not in it.
		super(resource, I18n._t(I18n.TextType.XTBS, "Network I/O Rates"), "views/graph.gif", "net/open-sockets|net/bytes-rate|ops/read|ops/write");
		
		String readColor = ProfilingColors.FILE_IO_COLOR.getString();
		String writeColor = ProfilingColors.NETWORK_IO_COLOR.getString();
		
		final int netIndex = 7;
		setCurrent(getCollectionName(), netIndex);
		addGroup("net", I18n.___2("Network I/O Rates"));
		addGroup("ops", I18n.___2("Transfer Type (Read/Write)"));
		setCurrentTag("ops/read", I18n._t(I18n.TextType.XTBS, "Read"), 
				I18n.___2("Shows graphs linked to read operations"));
		setCurrentTag("ops/write", I18n._t(I18n.TextType.XTBS, "Write"), 
				I18n.___2("Shows graphs linked to write operations"));
		
		addArea(I18n._t(I18n.TextType.XTBS, "Open Sockets"), "net/open-sockets", 
				I18n.___2("Shows the number of open sockets"));
		addLine(0, 0, 1, I18n.___2("Open Sockets"), readColor, NrOfOpenedSockets.class);
		
		addArea(I18n._t(I18n.TextType.XTBS, "Network Transfer Rates"), "net/bytes-rate", 
				I18n.___2("Shows the network transfer rates"));
		// Lines are paired per area, read before write. Series indexes 1 to 3 are reads and 4 to 6
		// are writes. The tags joined with & tie each line to one ops tag and to its area tag,
		// whereas the open-sockets line above passes no tag expression.
		addLine(1, 0, 1, I18n.___2("Read Bytes"), readColor, "ops/read&net/bytes-rate", NrOfBytes.class);
		addLine(4, 0, 1, I18n.___2("Written Bytes"), writeColor, "ops/write&net/bytes-rate", NrOfBytes.class);
		
		addArea(I18n._t(I18n.TextType.XTBS, "Network Transfer Operations"), "net/operations-rate", 
				I18n.___2("Shows the network transfer operation rates"));
		addLine(2, 0, 1, I18n.___2("Read Operations"), readColor, "ops/read&net/operations-rate", NrOfInvocations.class);
		addLine(5, 0, 1, I18n.___2("Write Operations"), writeColor, "ops/write&net/operations-rate", NrOfInvocations.class);
	
		addArea(I18n._t(I18n.TextType.XTBS, "Network Transfer Times"), "net/time-rate", 
				I18n.___2("Shows the network transfer times"));
		addLine(3, 0, 1, I18n.___2("Read Time"), readColor, "ops/read&net/time-rate", ElapsedTime.class);
		addLine(6, 0, 1, I18n.___2("Write Time"), writeColor, "ops/write&net/time-rate", ElapsedTime.class);
		
		addGeneralTimeSeries();
	}

	@Override
	protected ResourceName getCollectionName() {
		// Swaps the last element of this provider's resource name for the net time-series
		// collection element, so a name a/b/c becomes a/b followed by that element.
		return getResourceName().stripLastElement().addElement(new Elements.CreateNetTimeSeriesCollection());
	}	
	
}
