/*
 * Table widget for called thread-annotation statistics. It adds the called defaults, drops the
 * selected-called-method-tree action, then removes from GROUP_ANNOTATIONS_CALLED the entry for the
 * controller's own slot.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.tbs;

import com.sap.jvm.profiling.controller.model.tbs.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

public final class CalledThreadAnnotationStatisticWidget extends TableModelWidgetBase<CalledActionProvider> {
	
	public CalledThreadAnnotationStatisticWidget(Composite parent, CalledThreadAnnotationStatisticController controller) {
		super(controller, parent, 2, new CalledActionProvider());
	    add(actions.GROUP_DEFAULT_CALLED);
	    remove( actions.GET_SELECTED_CALLED_METHOD_TREE );
	    removeBySlot(controller.getSlot(), actions.GROUP_ANNOTATIONS_CALLED);
	}
}
