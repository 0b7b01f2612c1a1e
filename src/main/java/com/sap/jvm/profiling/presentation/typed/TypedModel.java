/*
 * Exposes a model's editable title, its icon key, and the registration of listeners that are told
 * about followed links.
 */
package com.sap.jvm.profiling.presentation.typed;

public interface TypedModel {
	public String getTitle();
	public void setTitle(String title);
	public String getIconKey();
	public void addListener(TypedModelListener listener);
	public boolean removeListener(TypedModelListener listener);
}
