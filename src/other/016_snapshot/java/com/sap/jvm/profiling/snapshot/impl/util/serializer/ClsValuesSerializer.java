/*
 * Bridges class values to the Serializer interface. ClsValueImpl reads itself from the stream in
 * its constructor and writes itself with write, so its own layout defines the format.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.cls.ClsValue;
import com.sap.jvm.profiling.snapshot.impl.cls.ClsValueImpl;

import java.io.IOException;

public final class ClsValuesSerializer implements Serializer<ClsValue> {

	@Override
	public ClsValue read(ResourceReader in) throws IOException {
		return new ClsValueImpl(in);
	}

	/**
	 * The cast makes ClsValueImpl a precondition; other ClsValue implementations fail with
	 * ClassCastException.
	 */
	@Override
	public void write(ClsValue toWrite, ResourceWriter out) throws IOException {
		((ClsValueImpl)toWrite).write(out);
	}

}
