/*
 * A base for resource name elements that carry no data. The tag comes from the concrete class's
 * ResourceNameElementTag annotation, and equality, hashing and text all derive from the class or
 * its tag. Reading and writing do nothing here, so such an element is stored as its tag alone.
 */
package com.sap.jvm.profiling.resource;

import java.io.IOException;

/**
 * Base of resource name elements whose tag comes from the {@link ResourceNameElementTag} annotation
 * of the concrete class. The element itself carries no data: two elements are equal when they are
 * of the same class. Subclasses with fields extend equals, hashCode and write.
 */
public abstract class GenericResourceNameElement implements ResourceNameElement {

	protected GenericResourceNameElement() {
	}

	/**
	 * The tag has already been read by whoever picked the class, so nothing is left to read here.
	 */
	protected GenericResourceNameElement(ResourceReader reader) throws IOException {
	}

	@Override
	public String getTag() {
		// Every concrete subclass needs the annotation: without it getAnnotation returns null and
		// this throws a NullPointerException.
		return getClass().getAnnotation(ResourceNameElementTag.class).value();
	}

	/**
	 * Writes nothing: the tag is written by the caller before the element's own data.
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		// Compares exact classes, so a subclass never equals its parent. Two classes with the same
		// tag hash alike but stay unequal.
		return obj != null && obj.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getTag().hashCode();
	}

	@Override
	public String toString() {
		return getTag();
	}
}
