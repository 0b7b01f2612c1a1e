/*
 * Builds the network I/O rate chart for a profiling resource: the constructor registers two tag
 * groups, four areas and seven lines, and the data comes from the collection that
 * getCollectionName names. Each group of addLine calls follows the addArea whose tag those lines
 * carry. addGeneralTimeSeries is called only after every network area and line is in place.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedSockets;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.Elements;

public final class CalledTimeSeriesProvider extends TypedTimeSeriesProvider {

	public CalledTimeSeriesProvider(ResourceName resourceName) {
		// The last argument is a '|'-separated list of tags from the groups added below. It names
		// the open-sockets and bytes-rate areas and both transfer types, but not the
		// operations-rate or time-rate areas.
		super(resourceName, I18n._t(TextType.XTBS, "Network I/O Rates"), "views/graph.gif", "net/open-sockets|net/bytes-rate|ops/read|ops/write");
		
		// Open Sockets and every read line use the file I/O colour, and only the write lines use
		// the network colour.
		final String FILE = ProfilingColors.FILE_IO_COLOR.getString();
        final String NETWORK = ProfilingColors.NETWORK_IO_COLOR.getString();
        
		// The 7 equals the number of addLine calls below, whose first arguments run from 0 through
		// 6.
		setCurrent(getCollectionName(), 7);
		
        addGroup("net", I18n.___2("Network I/O Rates"));
		addGroup("ops",I18n.___2("Transfer Type (Read/Write)"));
        
        // Tag ids take the form group/name. In the line definitions an ops tag is joined to an
        // area tag with '&'.
        setCurrentTag("ops/read",         I18n._t(TextType.XTBS, "Read"),  I18n.___2("Shows graphs linked to read operations"));
        setCurrentTag("ops/write",        I18n._t(TextType.XTBS, "Write"), I18n.___2("Shows graphs linked to write operations"));
        
        addArea(I18n._t(TextType.XTBS, "Open Sockets"), "net/open-sockets", I18n.___2("Shows the number of open sockets"));
        // This line has no tag string, unlike the six read and write lines.
        addLine(0, 0, 1, I18n.___2("Open Sockets"),                    FILE, NrOfOpenedSockets.class);
        
        addArea(I18n._t(TextType.XTBS, "Network Transfer Rates"), "net/bytes-rate", I18n.___2("Shows the network transfer rates"));
        // Within one area, the read line and the write line share the area tag. They differ only
        // in the ops tag, the colour and the first argument.
        addLine(1, 0, 1, I18n.___2("Read Bytes"),                      FILE,    "ops/read&net/bytes-rate", NrOfBytes.class);
        addLine(4, 0, 1, I18n.___2("Written Bytes"),                   NETWORK, "ops/write&net/bytes-rate", NrOfBytes.class);
        
        addArea(I18n._t(TextType.XTBS, "Network Transfer Operations"), "net/operations-rate", I18n.___2("Shows the network transfer operation rates"));
        addLine(2, 0, 1, I18n.___2("Read Operations"),                 FILE,    "ops/read&net/operations-rate", NrOfInvocations.class);
        addLine(5, 0, 1, I18n.___2("Write Operations"),                NETWORK, "ops/write&net/operations-rate", NrOfInvocations.class);
        
        addArea(I18n._t(TextType.XTBS, "Network Transfer Times"), "net/time-rate", I18n.___2("Shows the network transfer times"));
        addLine(3, 0, 1, I18n.___2("Read Time"),                       FILE,    "ops/read&net/time-rate", ElapsedTime.class);
        addLine(6, 0, 1, I18n.___2("Write Time"),                      NETWORK, "ops/write&net/time-rate", ElapsedTime.class);
        
        addGeneralTimeSeries();
	}

	@Override
	protected ResourceName getCollectionName() {
		// The provider's own last name element is swapped for the time-series collection element,
		// so the data resource sits beside this provider under the same parent.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledTimeSeriesCollection());
	}
}
