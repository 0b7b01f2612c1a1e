/*
 * Shows compiled versus interpreted values through the value set widget base with a
 * CalledActionProvider and the default called actions; it passes 0 to the base where the table
 * widgets pass 2.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CompiledVsInterpretedController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ValueSetModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public class CompiledVsInterpretedWidget extends ValueSetModelWidgetBase<CalledActionProvider> {

	public CompiledVsInterpretedWidget(Composite parent, CompiledVsInterpretedController controller) {
		super(controller, parent, 0, new CalledActionProvider());
		
		add(actions.GROUP_DEFAULT_CALLED);
	}
}
