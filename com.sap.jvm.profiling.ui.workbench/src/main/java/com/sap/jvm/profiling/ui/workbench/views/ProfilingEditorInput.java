/*
 * Marker interface grouping profiling editor inputs; adds nothing to IEditorInput.
 */
package com.sap.jvm.profiling.ui.workbench.views;

import org.eclipse.ui.IEditorInput;

public interface ProfilingEditorInput extends IEditorInput {
}
