/*
 * Shows detailed compiled versus interpreted values through the value set widget base, using a
 * fresh CalledActionProvider, the default called actions and 0 where the table widgets pass 2.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.DetailedCompiledVsInterpretedController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ValueSetModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public class DetailedCompiledVsInterpretedWidget extends ValueSetModelWidgetBase<CalledActionProvider> {

	public DetailedCompiledVsInterpretedWidget(Composite parent, DetailedCompiledVsInterpretedController controller) {
		super(controller, parent, 0, new CalledActionProvider());
		
		add(actions.GROUP_DEFAULT_CALLED);
	}
}
