/*
 * Describes a loaded JDI type as a class handle. The handle is built on the type's class object,
 * so the type is also an ObjectHandle. The constructor splits the type's name into a simple name
 * and a package, and stores the type's fields sorted by name once. The hierarchy methods build
 * fresh handles each time they are called, by walking the superclasses and interfaces of a class
 * or the superinterfaces of an interface.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.ClassHandle;
import com.sap.jvm.debugging.types.FieldHandle;
import com.sap.jvm.debugging.types.ObjectHandle;
import com.sap.jvm.jdi.ClassType;
import com.sap.jvm.jdi.Field;
import com.sap.jvm.jdi.InterfaceType;
import com.sap.jvm.jdi.ReferenceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClassHandleImpl extends ObjectHandleImpl implements ClassHandle {

	private final String name, packageName;
	private final FieldHandle[] fields;
	private final ReferenceType type;

	public ClassHandleImpl(ReferenceType type) {
		super(type.classObject());
		// Example: "java.util.Map" has its last dot at index 9, giving name "Map" and package
		// "java.util". A name without a dot, or with its only dot at index 0, gets an empty
		// package.
		int lastDotIndex = type.name().lastIndexOf('.');
		if (lastDotIndex > 0) {
			name = type.name().substring(lastDotIndex + 1, type.name().length());
			// The package length is the full length minus the simple name and the dot before it:
			// 13 - 3 - 1 = 9.
			packageName = type.name().substring(0, type.name().length() - name.length() - 1);
		} else {
			name = type.name();
			packageName = "";
		}
		List<Field> allFields = type.allFields();
		// Sorting by name fixes the index order used by getField; fields with equal names keep
		// their relative order, because Collections.sort is stable.
		Collections.sort(allFields, new FieldComparator());
		this.fields = new FieldHandle[allFields.size()];
		for (int i=0; i<fields.length; i++) {
			fields[i] = new FieldHandleImpl(allFields.get(i));
		}
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getPackage() {
		return packageName;
	}

	public String getDisplayName() {
		if (packageName.length() > 0)
			return packageName + "." + name;
		else
			return name;
	}

	/**
	 * A class returns its direct superclass, or null when it has none. An interface returns its
	 * single superinterface, null when it has none, and throws when it has more than one.
	 */
	public ClassHandle getSuperClassHandle() {
		if (type instanceof ClassType) {
			ClassType clazz = (ClassType)type;
			ClassType superclass = clazz.superclass();
			if (superclass == null)
				return null;
			else
				return new ClassHandleImpl(superclass);
		} else if (type instanceof InterfaceType) {
			InterfaceType clazz = (InterfaceType) type;
			List<InterfaceType> superclasses = clazz.superinterfaces();
			if (superclasses.size() == 0)
				return null;
			else if (superclasses.size() > 1)
				throw new UnsupportedOperationException("More than one super class: " + superclasses);
			else
				return new ClassHandleImpl(superclasses.get(0));
		} else
			return null;
	}

	public ClassHandle[] getAllSuperClassHandles() {
		ArrayList<ClassHandle> result = new ArrayList<ClassHandle>();
		if (type instanceof ClassType) {
			ClassType clazz = (ClassType)type;
			// Superclasses are listed nearest first, up to the root, and then every interface of
			// the class.
			for (ClassType superclass = clazz.superclass(); superclass != null; superclass = superclass.superclass()) {
				result.add(new ClassHandleImpl(superclass));
			}
			for (InterfaceType interf : clazz.allInterfaces()) {
				result.add(new ClassHandleImpl(interf));
			}
		} 
		if (type instanceof InterfaceType) {
			InterfaceType clazz = (InterfaceType)type;
			Set<InterfaceType> allInterfaces = new HashSet<InterfaceType>();
			Set<InterfaceType> superInterfaces = new HashSet<InterfaceType>();
			Set<InterfaceType> tmpInterfaces = new HashSet<InterfaceType>(clazz.superinterfaces());
			// Breadth-first walk over the superinterfaces: each round handles one level. The
			// allInterfaces set skips interfaces already reached through another path, so each
			// interface is added once.
			while (!tmpInterfaces.isEmpty()) {
				for (InterfaceType interf : tmpInterfaces) {
					if (allInterfaces.contains(interf)) {
						continue;
					}
					result.add(new ClassHandleImpl(interf));
					allInterfaces.add(interf);
					superInterfaces.addAll(interf.superinterfaces());
				}
				// The emptied current set and the collected next level swap roles, so the same two
				// sets are reused for every level until no new level remains.
				tmpInterfaces.clear();
				Set<InterfaceType> tmp = tmpInterfaces;
				tmpInterfaces = superInterfaces;
				superInterfaces = tmp;
			}
		}
		return result.toArray(new ClassHandle[result.size()]);
	}

	public boolean isInterface() {
		return type instanceof InterfaceType;
	}

	public boolean isEnum() {
		return type instanceof ClassType && ((ClassType)type).isEnum();
	}

	public boolean isAnnotation() {
		return false;
	}

	public ObjectHandle getClassLoaderHandle() {
		return type.classLoader() == null ? null : new ObjectHandleImpl(type.classLoader());
	}

	public int getFieldCount() {
		return fields.length;
	}

	/**
	 * The index must lie between 0 and getFieldCount() - 1, with fields in name order.
	 */
	public FieldHandle getField(int index) {
		return fields[index];
	}
	
	@Override
	public String toString() {
		return getDisplayName();
	}
	
	public ReferenceType getReferenceType() {
		return this.type;
	}
	
	private static class FieldComparator implements Comparator<Field> {

		@Override
		public int compare(Field f1, Field f2) {
			// Orders fields by String.compareTo on their names, so uppercase letters sort before
			// lowercase.
			return f1.name().compareTo(f2.name());
		}
	}
}
