package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.snapshot.filter.FileFilter;
import com.sap.jvm.profiling.snapshot.resource.FileFilterResource;

/**
 * A filter for I/O resources.
 *
 */
public interface OpenFileFilter extends FileFilterResource {

	/**
	 * Retrieves the file filter
	 * @return the file filter
	 */
	FileFilter getFilter();

}
