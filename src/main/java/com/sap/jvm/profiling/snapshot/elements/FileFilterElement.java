package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.filter.FileFilter;

/**
 * An element which contains a file filter.
 */
public interface FileFilterElement extends ResourceNameElement {

    /**
     * Returns the file filter represented by this element.
     * 
     * @return The file filter represented by this element.
     */
    public FileFilter getFilter();
}
