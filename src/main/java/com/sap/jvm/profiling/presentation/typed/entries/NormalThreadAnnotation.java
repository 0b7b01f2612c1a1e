/*
 * Thread annotation entry holding a value and a context that supplies the text shown when the
 * value is empty. Unique comparison orders raw values case-sensitively, whereas column sorting
 * compares the displayed text ignoring case.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NormalThreadAnnotation implements UniqueEntry {

	private final String value;
	
	private ThreadAnnotationContext context;

	public NormalThreadAnnotation(String value, ThreadAnnotationContext context) {
		this.value = value;
		this.context = context;
	}

	public String getValue() {
		// A null value reads as empty, which sends it to the context's default text in
		// getDisplayAnnotationValue.
		return value == null ? "" : value;
	}
	
	public String getDisplayAnnotationValue() {
		if(getValue().length() == 0) {
			return context.getDefaultNoValueText();
		} else {
			return value;
		}
	}
	
	public ThreadAnnotationContext getContext() {
		return context;
	}

	/** {@inheritDoc} */
	@Override
	public int compareToUnique(UniqueEntry other) {
		NormalThreadAnnotation otherAnnotation = (NormalThreadAnnotation) other;
		return getValue().compareTo(otherAnnotation.getValue());
	}

	/** {@inheritDoc} */
	@Override
	public int compareTo(ProviderEntry other, EntryContext dummyContext) {
		NormalThreadAnnotation otherAnnotation = (NormalThreadAnnotation) other;
		// An empty value sorts by the context's default text, not ahead of all others.
		return getDisplayAnnotationValue().compareToIgnoreCase(otherAnnotation.getDisplayAnnotationValue());
	}

	/** {@inheritDoc} */
	@Override
	public PersistableProviderEntry getPersistable() {
		return new NormalThreadAnnotationPers(value, context);
	}
}
