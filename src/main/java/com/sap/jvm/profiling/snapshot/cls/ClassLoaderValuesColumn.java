/*
 * An object column whose entries are ClassLoaderValue instances.
 */
package com.sap.jvm.profiling.snapshot.cls;

import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface ClassLoaderValuesColumn extends ObjectColumn<ClassLoaderValue>{

}
