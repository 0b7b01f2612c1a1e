package com.sap.vmc.core.sharing;

import java.io.Serializable;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * <p>
 * Allows examination whether classes are shareable or not.
 * Shareability analysis is customizable by specifying so-called
 * <i>defined shareability</i>.
 * </p>
 * <p>
 * This class generates <code>ShareabilityProperties</code> objects which can be
 * queried to get information on shareability of a class or an object.
 * </p><p>
 * <code>examineClass</code> allows to request shareability information for a class.
 * Select this method if you need to query the complete reason bitset to find
 * out more about the details of the shareability.
 * If you are only interested to know whether the class is shareable or not,
 * consider to call the <code>isShareable</code> method.
 * isShareable is implemented by using <code>examineClass</code>, so there is
 * no performance advantage in using this method.
 * </p><p>
 * Use <code>examineObject</code> when you want to check shareability for a whole
 * object graph.
 * </p>
 */
@Deprecated
public abstract class ShareabilityAnalyzer {

	/**
	 * Get a <code>ShareabilityAnalyzer</code> instance.
	 * @return A <code>ShareabilityAnalyzer</code> instance.
	 */
	public static ShareabilityAnalyzer getInstance() {
		// The concrete subclass comes from SharingDomain.Factory.
		return SharingDomain.Factory.getShareabilityAnalyzer();
	}

	/**
	 * Returns true if a class is shareable, false otherwise.
	 * @param clazz Class to be shareability tested.
	 * @return true if <code>clazz</code> is shareable.
	 */
	public boolean isShareable(Class<?> clazz) {
		return this.examineClass(clazz).isShareable();
	}
	
	
	/**
	 * Requests the <code>ShareabilityProperties</code> object for the given class.
	 * @param clazz Class to be examined
	 * @return The <code>ShareabilityProperties</code> object for clazz.
	 */
	public ShareabilityProperties examineClass(Class<?> clazz) {
		// A new properties object is built on every call; nothing is cached.
		return new ShareabilityProperties(clazz, getShareabilityFlags(clazz));
	}
	
	
	/**
	 * Requests the <code>ShareabilityProperties</code> for a whole object graph.
	 * The result contains one entry per class found in the graph.
	 * @param object Root of the object graph to be examined.
	 * @return An array of ShareabilityProperties objects.
	 * @throws IllegalAccessException Can only occur if a field is unexpectedly
	 * inaccessible.
	 */
	public ShareabilityProperties[] examineObject(Object object)
	throws IllegalAccessException {
		// Entries are IdentityWrappers, so objects that override equals or hashCode are still told
		// apart by identity, and cycles in the graph end the recursion.
		HashSet<Object> seenObjects = new HashSet<Object>();
		HashSet<Class<?>> seenClasses = new HashSet<Class<?>>();
		collectClassesAndObjects(object, seenObjects, seenClasses);

		ShareabilityProperties[] results =
			new ShareabilityProperties[seenClasses.size()];
		Iterator<Class<?>> iter = seenClasses.iterator();
		
		// The result order follows HashSet iteration, not the order in which classes were found.
		for(int i = 0; iter.hasNext(); i++) {
			Class<?> clazz = iter.next();
			results[i] = this.examineClass(clazz);
		}
		
		return results;
	}

	// To be implemented by subclass
	protected abstract int getShareabilityFlags(Class<?> clazz);
	
	
	/**
	 * Recursively collects classes and objects when traversing an object.
	 * @param object Object to be traversed
	 * @param seenObjects All different objects that are part of the object graph.
	 * @param seenClasses All classes that are represented in the object graph.
	 * @throws IllegalAccessException Can only occur if a field is unexpectedly
	 * inaccessible.
	 */
	private void collectClassesAndObjects(
			Object object, HashSet<Object> seenObjects, HashSet<Class<?>> seenClasses)
	throws IllegalAccessException {
		 // Nested nulls are skipped by the callers, but a null root passed to examineObject throws
		 // NullPointerException at getClass.
		 IdentityWrapper wrapper = new IdentityWrapper(object);
		
		if (seenObjects.contains(wrapper)) {
			return;
		}
		
		seenObjects.add(wrapper);
		
		Class<?> clazz = object.getClass();
		if (!seenClasses.contains(clazz)) {
			seenClasses.add(clazz);
		}

		// Do recursion
		if (clazz.isArray()) {
			if (object instanceof Object[]) {
				Object[] objectArray = (Object[])object;
				for (int i = 0; i < objectArray.length; i++) {
					if (objectArray[i] != null) {
						collectClassesAndObjects(
								objectArray[i], seenObjects, seenClasses);
					}
				}
			}
			// Note: a primitive array cannot contain references.
		}
		else {
			boolean isDefinedShareable =
				examineClass(clazz).isDefinedShareable();
			Field[] fields = getAllFields(clazz);

			// Access checks are switched off for all fields in one call, including private fields
			// of superclasses.
			AccessibleObject.setAccessible(fields, true);
			for (int i = 0; i < fields.length; i++) {
				int modifiers = fields[i].getModifiers();
				// Static and primitive fields cannot lead to further objects of the instance
				// graph.
				if (Modifier.isStatic(modifiers)
						|| fields[i].getType().isPrimitive()
						|| (Modifier.isTransient(modifiers)
						    && !isDefinedShareable)) {
					continue;
				}
				// Otherwise only fields declared in Serializable classes are followed, matching
				// what default serialization writes.
				if (Serializable.class.isAssignableFrom(
						fields[i].getDeclaringClass())
						|| isDefinedShareable) {
						
					// Get the object value and do the recursion.
					// Access checks were switched off by setAccessible above.
					Object value = fields[i].get(object);
					if (value != null) {
						collectClassesAndObjects(
								value, seenObjects, seenClasses);
					}
				}
			}
		}
	}
	
	
	/**
	 * Get fields, over class hierarchy, of given class.
	 * @param clazz Class which fields are to be returned.
	 * @return <code>Field</code>s of <code>clazz</code>.
	 */
	private static Field[] getAllFields(Class<?> clazz) {
		ArrayList<Field> allFields = new ArrayList<Field>();
		
		// The walk goes up to Object, subclass fields first. It includes static and private
		// fields, which the caller filters.
		for (Class<?> currentClass = clazz; currentClass != null; currentClass = currentClass.getSuperclass()) {
			Field[] fields = currentClass.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				allFields.add(fields[i]);
			}
		}
		
		return allFields.toArray(new Field[allFields.size()]);
	}
	
	
	/**
	 * Simple wrapper class that compares the objects it wraps by identity.
	 */
	private static class IdentityWrapper {
		private Object wrapped; 
		
		/**
		 * Create <code>IdentityWrapper</code> object.
		 * @param o Object to be wrapped.
		 */
		public IdentityWrapper(Object o) { 
			this.wrapped = o; 
		}
		
		/**
		 * Return whether object is equal (identical) to other object.
		 * @param other Other object
		 * @return  <code>true</code> if other object is equal, <code>false</code> otherwise.
		 */
		@Override
		public boolean equals(Object other) {
			if (!(other instanceof IdentityWrapper))
				return false;
			// Reference comparison, not equals, so distinct but equal objects count separately.
			return ((IdentityWrapper)other).wrapped == wrapped; 
		}
		
		/**
		 * Return hash code for object.
		 * @return Hash code.
		 */
		@Override
		public int hashCode() { 
			// identityHashCode is consistent with the == test in equals.
			return System.identityHashCode(wrapped); 
		}
	}
}
