package com.sap.jvm.profiling.util;

import com.sap.jvm.tracing.Trace;

import java.lang.reflect.Field;

/**
 * The field wrapper provides functionality to access a 
 * string field of a given class
 * 
 */
public final class FieldWrapper {

	private Field field;
	
	/**
	 * Constructs a FieldWrapper around a specific field
	 * of a class.
	 * 
	 * @param clazz the class to hold the field
	 * @param fieldName the name of the field
	 */
	public FieldWrapper(Class<?> clazz, String fieldName) {
		
		try {
			// getDeclaredField only finds fields declared by clazz itself, not inherited ones.
			// Every failure is rethrown unchecked, so no wrapper exists without a field.
			this.field = clazz.getDeclaredField(fieldName);
		} catch (SecurityException e) {
			Trace.error("Could not get the field %s.", e, clazz.toString() + "."
					+ fieldName);
			throw new RuntimeException(e);
		} catch (NoSuchFieldException e) {
			Trace.error("Could not get the field %s,", e, clazz.toString() + "."
					+ fieldName);
			throw new RuntimeException(e);
		}
		
		if (!this.field.isAccessible()) {
			try {
				// Access is granted once here, so getString does not repeat the check on every
				// read.
				this.field.setAccessible(true);
			} catch (SecurityException e) {
				Trace.error("Could not make field %s accessible.", e, clazz.toString() + "."
						+ fieldName);
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Get the field's string value
	 * 
	 * @return the field's string value
	 */
	public String getString() {
		try {
			// A null receiver reads a static field. A value that is not a String raises
			// ClassCastException, which is not caught here.
			return (String)this.field.get(null);
		} catch (IllegalArgumentException e) {
			Trace.error("There is no static field %s.", e, this.field.toString());
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			Trace.error("Could not access the static field %s.", e, this.field.toString());
			throw new RuntimeException(e);
		}
	}
}
