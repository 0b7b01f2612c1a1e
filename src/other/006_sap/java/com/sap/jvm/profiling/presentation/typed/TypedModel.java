/*
 * A small contract with a settable title and a read-only icon key.
 */
package com.sap.jvm.profiling.presentation.typed;

public interface TypedModel {
    public String getTitle();
    public void setTitle(String title);
    public String getIconKey();
}
