/*
 * A model viewer that can also write what it shows to an XML file, reporting progress and passing
 * I/O failures on as IOException.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.ModelViewer;

import java.io.File;
import java.io.IOException;

public interface XmlTypedModelViewer extends ModelViewer {
	void writeXml(File file, ProgressReporter reporter) throws IOException;
}
