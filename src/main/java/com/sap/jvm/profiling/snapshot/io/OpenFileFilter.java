package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.snapshot.filter.FileFilter;
import com.sap.jvm.profiling.snapshot.resource.FileFilterResource;

/**
 * A filter on <em>open file</em> data.
 * <p>
 * A filter is created via
 * {@link IoQueries#createOpenFileFilter(ProgressReporter, FileFilter)}.
 *
 */
public interface OpenFileFilter extends FileFilterResource {

    /**
     * Restates the inherited accessor so that callers of this type get the FileFilter that selects
     * the open file data.
     */
    @Override
    FileFilter getFilter();
}
