/*
 * An object column whose entries are ClsValue instances.
 */
package com.sap.jvm.profiling.snapshot.cls;

import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface ClsValuesColumn extends ObjectColumn<ClsValue>{

}
