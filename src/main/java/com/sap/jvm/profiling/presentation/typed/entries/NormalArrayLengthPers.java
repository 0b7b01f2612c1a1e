/*
 * Storable form of an array length, written and read as one 32-bit integer; the static instance
 * only serves to call read.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Serialization of {@link NormalArrayLength}. 
 */
public class NormalArrayLengthPers extends NormalArrayLength implements PersistableProviderEntry {

	/**
	 * The int 0 is boxed to fit the Integer constructor; read does not use this value.
	 */
	final static NormalArrayLengthPers readerInstance = new NormalArrayLengthPers(0); 
	
	NormalArrayLengthPers(Integer arrayLength) {
		super(arrayLength);
	}
	
	@Override
	public PersistableProviderEntry read(ResourceReader resourceReader) throws IOException {
		return new NormalArrayLengthPers(resourceReader.readInt32());
	}

	@Override
	public void write(ResourceWriter resourceWriter) throws IOException {
		resourceWriter.writeInt32(getLength());
	}
	
}
