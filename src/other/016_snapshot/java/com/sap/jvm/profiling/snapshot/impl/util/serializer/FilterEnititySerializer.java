/*
 * Hands FilterEntity serialization to the entity itself. Read builds one from the stream and write
 * calls its write, so no version marker or layout is added here.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;

import java.io.IOException;

public class FilterEnititySerializer implements Serializer<FilterEntity>{

	@Override
	public FilterEntity read(ResourceReader in) throws IOException {
		return new FilterEntity(in);
	}

	@Override
	public void write(FilterEntity toWrite, ResourceWriter out) throws IOException {
		toWrite.write(out);
	}

}
