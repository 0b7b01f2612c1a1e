/*
 * Represents a class as a persistable, comparable aggregation key holding two flags plus the
 * package and simple names as UTF8 strings. Entries come either from a ClassObject or from read on
 * readerInstance, which reads the fields in the order write emits them: the two booleans, then
 * package, then name. compareTo orders by package and name ignoring case, and equals and hashCode
 * both follow that ordering.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Persistent aggregation entry for classes.
 */
public class NormalClassPers implements PersistableProviderEntry, UniqueEntry {
	
	/**
	 * Empty instance on which read is called to build populated entries.
	 */
	final static NormalClassPers readerInstance = new NormalClassPers();

	private boolean isNoStack;
	private boolean isInlinedAway;
	private UTF8String packageName;
	private UTF8String name;
	
	/**
	 * Used by readerInstance and by read, which fills every field right after construction.
	 */
	private NormalClassPers() {
		isNoStack = false;
		isInlinedAway = false;
		packageName = null;
		name = null;
	}
	
	public NormalClassPers(ClassObject classObject) {
		isNoStack = classObject.isNoStack();
		isInlinedAway = classObject.isInlinedAway();
		packageName = UTF8Creator.create(classObject.getPackageName());
		name = UTF8Creator.create(classObject.getName());
	}
	
	public boolean isNoStack() {
		return isNoStack;
	}
	
	public boolean isInlinedAway() {
		return isInlinedAway;
	}
	
	public String getPackageName() {
		return packageName.toString();
	}
	
	public String getName() {
		return name.toString();
	}
	
	public String getFullName() {
		// An empty package gives just the name with no leading dot: package "" and name "Foo" give
		// "Foo", while "java.lang" and "String" give "java.lang.String".
		StringBuffer result = new StringBuffer(getPackageName());
		if (result.length() > 0) {
			result.append('.');
		}
		result.append(getName());
		return result.toString();
	}

	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		NormalClassPers instance = new NormalClassPers();
		instance.isNoStack = reader.readBoolean();
		instance.isInlinedAway = reader.readBoolean();
		instance.packageName = reader.readInternedUTF();
		instance.name = reader.readInternedUTF();
		return instance;
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeBoolean(isNoStack);
		writer.writeBoolean(isInlinedAway);
		writer.writeUTF(packageName);
		writer.writeUTF(name);
	}

	public int compareTo(ProviderEntry other, EntryContext context) {
		if (this == other) {
			return 0;
		}
		NormalClassPers otherClass = (NormalClassPers)other;
		// When either side has no package, the joined full names are compared instead. For example
		// "" with "Zeta" against "a.b" with "C" compares "Zeta" with "a.b.C", so a.b.C sorts
		// first, whereas a package-first compare would put the empty package first. Otherwise the
		// package decides and the name breaks ties.
		if (packageName.length() == 0 || otherClass.packageName.length() == 0) {
			return getFullName().compareToIgnoreCase(otherClass.getFullName());
		} else {
			int result = packageName.compareToIgnoreCase(otherClass.packageName);
			if (result != 0) {
				return result;
			}
			return name.compareToIgnoreCase(otherClass.name);
		}
	}
	
	public int compareToUnique(UniqueEntry other) {
		return compareTo(other, null);
	}

	public PersistableProviderEntry getPersistable() {
		return this;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality is defined through compareTo, so names differing only in case are equal; obj is
		// cast without a type check.
		return compareTo((ProviderEntry)obj, null) == 0;
	}
	
	@Override
	public int hashCode() {
		int hc = 17;
		int hashMultiplier = 59;
		// Hashes the full name ignoring case, matching compareTo: entries it calls equal have
		// full names that are equal apart from case.
		String fullName = getFullName();
		for (int i = 0; i < fullName.length(); i++) {
			// Upper- then lower-casing each char mirrors how compareToIgnoreCase folds case.
			hc = hc * hashMultiplier + Character.toLowerCase(Character.toUpperCase(fullName.charAt(i)));
		}
		return hc;
	}
}
