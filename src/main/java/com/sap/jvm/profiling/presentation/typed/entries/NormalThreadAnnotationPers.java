/*
 * Persistable thread annotation that writes the value and then the context key as two strings. On
 * read, contexts are rebuilt from their key through a static map, so entries read with the same
 * key share one context object. Equality and hashing use the value and the context key only.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.HashMap;

public class NormalThreadAnnotationPers extends NormalThreadAnnotation implements PersistableProviderEntry {

	/**
	 * Instance used to read persisted entries.
	 */
	static final NormalThreadAnnotationPers readerInstance = new NormalThreadAnnotationPers("", null);

	/**
	 * Keyed by context key; an entry is added on the first lookup of a key and is not removed by
	 * this class.
	 */
	private static HashMap<String, ThreadAnnotationContext> annotationContextMap = new HashMap<String, ThreadAnnotationContext>();
	
	public NormalThreadAnnotationPers(String value, ThreadAnnotationContext context) {
		super(value, context);
	}

	/** {@inheritDoc} */
	@Override
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		// The value is read before the key, mirroring write; a null value is written as empty and
		// comes back as an empty string.
		return new NormalThreadAnnotationPers(reader.readString(), getContext(reader.readString()));
	}

	/** {@inheritDoc} */
	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeString(getValue());
		// Requires a non-null context, so the reader instance, built with null, cannot be written.
		writer.writeString(getContext().getKey());
	}
	
	private static ThreadAnnotationContext getContext(String key) {
		ThreadAnnotationContext result = annotationContextMap.get(key);
		if( result != null ) {
			return result;
		} else {
			result = new ThreadAnnotationContext(key, key);
			annotationContextMap.put(key, result);
			return result;
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (obj instanceof NormalThreadAnnotationPers) {
			NormalThreadAnnotationPers other = (NormalThreadAnnotationPers) obj;
			if(!getValue().equals(other.getValue())) {
				return false;
			}
			if(getContext().getKey().equals(other.getContext().getKey())) {
				return true;
			}
		}

		return false;
	}
	
	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		int hc = 17;
		int hashMultiplier = 59;
		hc = ((hc * hashMultiplier) + getValue().hashCode());
		hc = ((hc * hashMultiplier) + getContext().getKey().hashCode());
		return hc;
	}
}
