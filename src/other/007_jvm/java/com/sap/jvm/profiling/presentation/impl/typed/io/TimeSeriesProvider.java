/*
 * Sets up a file I/O time-series view in one constructor, registering groups, tags, areas and
 * lines, each line bound to a series index. The lines cover open files, plus read and write bytes,
 * operations and times. Every addLine after an addArea belongs to that area, so the order of calls
 * decides which chart each line appears in. getCollectionName names the time-series collection the
 * series are read from, and the constructor uses it when calling setCurrent.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import static com.sap.jvm.profiling.i18n.I18n.___2;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedFiles;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.Elements;

/**
 * This class represents a IO time series provider at snapshot level
 */
public final class TimeSeriesProvider extends TypedTimeSeriesProvider {

	public TimeSeriesProvider(final ResourceName resourceName) {
		// The pipe-separated string lists four tags: the open-files and bytes-rate areas, plus
		// both the read and write tags; the operations-rate and time-rate areas are not in it.
		super(
			resourceName, I18n._t(TextType.XTBS, "File I/O Rates"),
			"views/graph.gif", "io/open-files|io/bytes-rate|ops/read|ops/write"
		);

		// Read and write lines get different colours, and the open-files line reuses the read
		// colour.
		String readColor = ProfilingColors.FILE_IO_COLOR.getString();
		String writeColor = ProfilingColors.NETWORK_IO_COLOR.getString();
		
		// The addLine calls below use series indices 0 to 6, which are seven series and match this
		// 7.
		setCurrent(getCollectionName(), 7);
		
		addGroup("io", ___2("File I/O Rates"));
		addGroup("ops", ___2("Transfer Type (Read/Write)"));
		
		setCurrentTag("ops/read", I18n._t(TextType.XTBS, "Read"), ___2("Shows graphs linked to read operations"));
		setCurrentTag("ops/write", I18n._t(TextType.XTBS, "Write"), ___2("Shows graphs linked to write operations"));
		
		addArea(I18n._t(TextType.XTBS, "Open Files"), "io/open-files",
				___2("Shows the number of open files"));
		// This is series 0; it has no tag string, unlike the read and write lines that follow.
		addLine(0, 0, 1, ___2("Open Files"), readColor,
				NrOfOpenedFiles.class);

		addArea(I18n._t(TextType.XTBS, "File Transfer Rates"), "io/bytes-rate",
				___2("Shows the file transfer rates"));
		// Read series are indices 1 to 3 and write series are 4 to 6, and each line's tag joins
		// its ops tag and its area tag with &.
		addLine(1, 0, 1, ___2("Read Bytes"), readColor,
				"ops/read&io/bytes-rate", NrOfBytes.class);
		addLine(4, 0, 1, ___2("Written Bytes"), writeColor,
				"ops/write&io/bytes-rate", NrOfBytes.class);

		// The tag io/operations-rate is not listed in the tag string passed to super, unlike
		// io/bytes-rate.
		addArea(I18n._t(TextType.XTBS, "File Transfer Operations"), "io/operations-rate",
				___2("Shows the file transfer operation rates"));
		addLine(2, 0, 1, ___2("Read Operations"), readColor,
				"ops/read&io/operations-rate", NrOfInvocations.class);
		addLine(5, 0, 1, ___2("Write Operations"), writeColor,
				"ops/write&io/operations-rate", NrOfInvocations.class);

		addArea(I18n._t(TextType.XTBS, "File Transfer Times"), "io/time-rate",
				___2("Shows the file transfer times"));
		addLine(3, 0, 1, ___2("Read Time"), readColor,
				"ops/read&io/time-rate", ElapsedTime.class);
		addLine(6, 0, 1, ___2("Write Time"), writeColor,
				"ops/write&io/time-rate", ElapsedTime.class);

		// This is called after all the I/O areas have been added, so the general series come after
		// them.
		addGeneralTimeSeries();
		
	}

	@Override
	protected ResourceName getCollectionName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateIOTimeSeriesCollection());
	}

}
