package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * An abstract superclass of transformation elements which get the tag from
 * the {@link ResourceNameElementTag} annotation of their class.
 */
public abstract class GenericMethodFilterElement extends ElementWithMethodFilters implements ResourceNameElement {

	/** The tag */
	private final String tag;

	/**
	 * Constructs a generic transformation.
	 * 
	 * @param filters the filters
	 */
	public GenericMethodFilterElement(MethodFilter[] filters) {
		super(filters);

		// Every concrete subclass must carry ResourceNameElementTag. Without it getAnnotation
		// returns null and construction fails with a NullPointerException.
		tag = getClass().getAnnotation(ResourceNameElementTag.class).value();
	}

	/**
	 * Constructs a generic transformation.
	 * 
	 * @param resourceReader the resource
	 * 
	 * @throws IOException if an I/O exception occurs
	 */
	public GenericMethodFilterElement(ResourceReader resourceReader) throws IOException {
		super(resourceReader);

		tag = getClass().getAnnotation(ResourceNameElementTag.class).value();
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		// The exact same runtime class is required, so two different subclasses with equal filters
		// never compare equal.
		return obj != null && getClass() == obj.getClass() && tag.equals(((GenericMethodFilterElement) obj).tag)
			&& super.equals(obj);
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		return tag.hashCode() ^ super.hashCode();
	}

	/** {@inheritDoc} */
	@Override
	public void write(ResourceWriter writer) throws IOException {
		// There is no version header of its own; the layout is exactly what writeFilters emits.
		writeFilters(writer);
	}

	/** {@inheritDoc} */
	@Override
	public String getTag() {
		return tag;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return tag + " containing the following " + getFilters().length + " filters: " + getFiltersAsString(true);
	}
}
