package com.sap.jvm.profiling.viewer.report;

import com.sap.jvm.profiling.resource.BasicResourceReader;
import com.sap.jvm.profiling.resource.BasicResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.ScreenViewState;

import java.io.IOException;

/**
 * The report view state
 *
 */
public class ReportViewState implements ScreenViewState {

	/**
	 * Format version written by write and checked by the reading constructor; both must change
	 * together if this state ever stores data.
	 */
	private static final int VERSION = 0;
	
	/**
	 * Creates an empty state
	 */
	public ReportViewState() {		
	}
	
	/**
	 * Creates the state
	 * @param reader the reader
	 * @throws IOException
	 */
	public ReportViewState(BasicResourceReader reader, ProgressReporter reporter) throws IOException {
		// The same version is given as both bounds. No other data follows the version header.
		reader.readVersion(VERSION, VERSION);
	}
	
	@Override
	public void write(BasicResourceWriter writer, ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);
	}
}
