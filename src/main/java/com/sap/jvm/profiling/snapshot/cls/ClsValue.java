/*
 * Statistic value for one class that wraps its ClassObject and gives object counts and sizes,
 * overall or per ClassGeneration, plus a generation.
 */
package com.sap.jvm.profiling.snapshot.cls;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.snapshot.util.Value;

public interface ClsValue  extends Value<ClsValue>{

    public ClassObject getDelegate();

    public long getNrOfObjetcs(ClassGeneration generation);

    public long getSizeOfObjects(ClassGeneration generation);

    public long getNrOfObjetcs();

    public long getSizeOfObjects();

	public ClassGeneration getGeneration();
}
