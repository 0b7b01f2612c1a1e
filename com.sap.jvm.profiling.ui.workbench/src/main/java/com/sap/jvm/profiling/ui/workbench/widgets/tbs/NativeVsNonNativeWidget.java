/*
 * Shows native versus non-native values through the value set widget base with a
 * CalledActionProvider; unlike the compiled versus interpreted widgets it adds no action groups.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.NativeVsNonNativeController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ValueSetModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public class NativeVsNonNativeWidget extends ValueSetModelWidgetBase<CalledActionProvider> {

	public NativeVsNonNativeWidget(Composite parent, NativeVsNonNativeController controller) {
		super(controller, parent, 0, new CalledActionProvider());
	}
}
