/*
 * Creates a ComboFieldEditor from two strings, a string map of items and an Object default.
 */
package com.sap.jvm.util.jface;

import java.util.Map;

public interface ComboFieldEditorFactory {

	ComboFieldEditor create(String text, String string,
			Map<String, String> items, Object defaultValue);
	
}
