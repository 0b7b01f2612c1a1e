package com.sap.jvm.profiling.controller;

import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;

/**
 * Controller of the currently opened profiling/analyse workspace. The controller starts the analysing of the workspace and provides general information
 * about resource file. Use {@link #process} to process all workspace data to resources.
 */
public interface FileController extends Controller {

	/**
	 * Execute processing of resources from workspace. A Resource is available via use of getResource() or getResources(). Additional, filtered or combined
	 * resources (MethodCoverage) will not be processed.
	 * 
	 * @param progressBar
	 *            Progress monitor to report progress of the active processing operation
	 * @throws IOException
	 */
	public abstract void process(ProgressReporter progressBar) throws IOException;

}
