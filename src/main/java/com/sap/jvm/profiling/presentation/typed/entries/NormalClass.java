/*
 * View entry over a class object that sorts by name ignoring case and falls back to the object's
 * index, so distinct classes with equal names still get a fixed order.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
 * View-representation of {@link ClassObject}.
 */
public class NormalClass implements UniqueEntry {

	private final ClassObject classObject;

	public NormalClass(ClassObject classObject) {
		this.classObject = classObject;
	}

	public ClassObject getClassObject() {
		return classObject;
	}

	@Override
	public int compareTo(ProviderEntry other, EntryContext ectx) {
		NormalClass otherClass = (NormalClass) other;

		int result = classObject.compareToIgnoreCase(otherClass.classObject);
		if (result != 0) {
			return result;
		}
		// Tie-break for names equal ignoring case.
		return classObject.compareByIndex(otherClass.classObject);
	}

	@Override
	public int compareToUnique(UniqueEntry other) {
		NormalClass otherClass = (NormalClass) other;
		// Unique ordering skips the name and uses the index alone.
		return classObject.compareByIndex(otherClass.classObject);
	}
	
	@Override
	public PersistableProviderEntry getPersistable() {
		// Snapshots the class into a new NormalClassPers on each call.
		return new NormalClassPers(getClassObject());
	}
}
