package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.ModelViewer;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.File;
import java.io.IOException;

/**
 * Model viewer that writes the data to Excel files.
 */
public interface ExcelTypedModelViewer extends ModelViewer {

	/**
	 * Writes the model to an Excel file.
	 */
	public void writeExcel(File file, boolean multiFile, ProgressReporter progress) throws IOException;

}
