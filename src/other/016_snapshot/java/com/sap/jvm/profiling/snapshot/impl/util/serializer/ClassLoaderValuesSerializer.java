/*
 * Adapts class loader values to the Serializer interface without a format of its own. The
 * implementation class reads itself from the stream in its constructor and writes itself through
 * its own write method.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.cls.ClassLoaderValue;
import com.sap.jvm.profiling.snapshot.impl.cls.ClassLoaderValueImpl;

import java.io.IOException;

public final class ClassLoaderValuesSerializer implements Serializer<ClassLoaderValue> {

	@Override
	public ClassLoaderValue read(ResourceReader in) throws IOException {
		return new ClassLoaderValueImpl(in);
	}

	/**
	 * Only ClassLoaderValueImpl instances can be written; any other ClassLoaderValue makes the
	 * cast throw ClassCastException.
	 */
	@Override
	public void write(ClassLoaderValue toWrite, ResourceWriter out) throws IOException {
		((ClassLoaderValueImpl)toWrite).write(out);
	}

}
