/*
 * Gets and sets the selected value of a combo editor as a string.
 */
package com.sap.jvm.util.jface;

public interface ComboFieldEditor {

	public void setSelectedValue(String value);

	public String getSelectedValue();
	
}
