/*
 * Extends a generic resource name element with a snapshot element class. It reads that class from
 * the SnapshotElementTag annotation on the concrete subclass and adds it to equality and hashing.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;

import java.io.IOException;

public abstract class GenericSnapshotControllerResourceNameElement extends
		GenericResourceNameElement{
	
	private final Class<? extends GenericSnapshotElement> snapshotClazz;
	
	public GenericSnapshotControllerResourceNameElement() {
		// A subclass without the annotation makes getAnnotation return null, so construction
		// throws NullPointerException here before the assert is reached.
		snapshotClazz = getClass().getAnnotation(SnapshotElementTag.class).value();
		assert (snapshotClazz != null);
	}
	
	public GenericSnapshotControllerResourceNameElement(ResourceReader reader) throws IOException {
		snapshotClazz = getClass().getAnnotation(SnapshotElementTag.class).value();
		assert (snapshotClazz != null);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// The cast runs only when super.equals returned true, because && stops at the first false.
		return super.equals(obj) && snapshotClazz.equals(((GenericSnapshotControllerResourceNameElement)obj).snapshotClazz);
	}
	
	@Override
	public int hashCode()
	{
		return super.hashCode() ^ snapshotClazz.hashCode();
	}

	public Class<? extends GenericSnapshotElement> getSnapshotClass() {
		return snapshotClazz;
	}

}
