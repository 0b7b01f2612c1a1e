package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.ModelViewer;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Model viewer that writes the data as CSV lines.
 */
public interface CSVTypedModelViewer extends ModelViewer {

	/**
	 * Writes the model to CSV output.
	 */
	public void writeCSV(PrintStream out, ProgressReporter progress) throws IOException;

}
