/*
 * Stores a class's package, simple name and two flags as UTF-8 strings, so a class can be written,
 * read back and compared without its live object. Ordering ignores case, comparing package then
 * name, or whole names when either class sits in the default package; equals follows compareTo,
 * and hashCode folds each character's case the same way String.compareToIgnoreCase does.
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
 * Persistent representation of {@link NormalClass}.
 */
public class NormalClassPers implements PersistableProviderEntry, UniqueEntry {

	/**
	 * Prototype used only to call read, as NormalClassLoaderPers does for its nested class record.
	 */
	final static NormalClassPers readerInstance = new NormalClassPers();
	
	private boolean isNoStack;
	private boolean isInlinedAway;
	private UTF8String packageName;
	private UTF8String name;

	/**
	 * Empty instance filled in by read.
	 */
	private NormalClassPers() {
		this.isNoStack = false;
		this.isInlinedAway = false;
		this.packageName = null;
		this.name = null;
	}
	
	public NormalClassPers(ClassObject classObject) {
		this.isNoStack = classObject.isNoStack();
		this.isInlinedAway = classObject.isInlinedAway();
		this.packageName = UTF8Creator.create(classObject.getPackageName());
		this.name = UTF8Creator.create(classObject.getName());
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
		// e.g. "java.lang" and "String" give "java.lang.String"; an empty package gives just the
		// name, with no leading dot.
		StringBuffer result = new StringBuffer(getPackageName());
		if (result.length() > 0) {
			result.append('.');
		}
		result.append(getName());
		return result.toString();
	}

	@Override
	public NormalClassPers read(ResourceReader resourceReader) throws IOException {
		NormalClassPers instance = new NormalClassPers();
		instance.isNoStack = resourceReader.readBoolean();
		instance.isInlinedAway = resourceReader.readBoolean();
		instance.packageName = resourceReader.readInternedUTF();
		instance.name = resourceReader.readInternedUTF();
		return instance;
	}

	@Override
	public void write(ResourceWriter resourceWriter) throws IOException {
		resourceWriter.writeBoolean(isNoStack);
		resourceWriter.writeBoolean(isInlinedAway);
		resourceWriter.writeUTF(packageName);
		resourceWriter.writeUTF(name);
	}

	@Override
	public int compareTo(ProviderEntry other, EntryContext ectx) {
		if (this == other) {
			return 0;
		}
		
		NormalClassPers otherClass = (NormalClassPers) other;
		
		// e.g. "Foo" against "a.Bar" compares those whole strings, and since 'f' follows 'a' the
		// default-package class sorts after.
		if(packageName.length() == 0 || otherClass.packageName.length() == 0) {
			// compare the complete names when either class is in the default package
			return getFullName().compareToIgnoreCase(otherClass.getFullName());
		}
		
		// Otherwise package order comes first and names only break ties.
		int result = packageName.compareToIgnoreCase(otherClass.packageName);
		if (result != 0) {
			return result;
		}
		return name.compareToIgnoreCase(otherClass.name);
	}
	
	@Override
	public int compareToUnique(UniqueEntry other) {
		return compareTo(other, null);
	}

	@Override
	public PersistableProviderEntry getPersistable() {
		return this;
	}

	@Override
	public boolean equals(Object obj) {
		return compareTo((ProviderEntry)obj, null) == 0;
	}
	
	@Override
	public int hashCode() {
		// e.g. full name "A" gives 17 * 59 + 'a' (97) = 1100.
		int hc = 17;
		// The full name is hashed ignoring case, as compareTo, and so equals, ignores it.
		String fullName = getFullName();
		for (int i = 0; i < fullName.length(); i++) {
			hc = hc * 59 + Character.toLowerCase(Character.toUpperCase(fullName.charAt(i)));
		}
		
		return hc;
	}
	
}
