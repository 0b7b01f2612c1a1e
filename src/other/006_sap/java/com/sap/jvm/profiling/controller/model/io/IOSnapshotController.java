/*
 * Declares the per-snapshot entry point for I/O data, from which a caller opens views of one
 * IOSnapshot. Each getter returns one view controller: file, open-file, called-method, thread or
 * time series, or a filtered statistic or tree. Every getter may throw IOException, so callers
 * must handle failure when opening any view.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;

import java.io.IOException;

public interface IOSnapshotController extends SnapshotController<IOSnapshot> {
	
	public FileStatisticController getFileStatisticController() throws IOException;
	
	public OpenFileStatisticController getOpenFileStatisticController() throws IOException;
	
	public CalledMethodStatisticController getCalledMethodStatisticController() throws IOException;
	
	public CalledMethodTreeController getCalledMethodTreeController() throws IOException;
	
	public ThreadIdStatisticController getThreadIdStatisticController() throws IOException;
	
	public ThreadNameStatisticController getThreadNameStatisticController() throws IOException;
	
	/**
	 * Takes the annotation slot as an int, and the returned controller exposes its own slot, key
	 * and description.
	 */
	public ThreadAnnotationStatisticController getThreadAnnotationStatisticController(int slot) throws IOException;
	
	/**
	 * Takes an array of MethodFilter, and getCalledFilterTreeController below accepts the same
	 * array type.
	 */
	public CalledFilterStatisticController getCalledFilterStatisticController(MethodFilter[] filters) throws IOException;
	
	public CalledFilterTreeController getCalledFilterTreeController(MethodFilter[] filters) throws IOException;
	
	public TimeSeriesController getTimeSeriesController() throws IOException;
}
