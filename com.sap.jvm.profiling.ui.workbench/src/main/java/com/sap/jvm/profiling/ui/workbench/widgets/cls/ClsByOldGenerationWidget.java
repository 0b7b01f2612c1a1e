package com.sap.jvm.profiling.ui.workbench.widgets.cls;

import com.sap.jvm.profiling.controller.model.cls.ClsByOldGenerationController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Widget to visualize the class statistic which was fetched from the old gen.
 */
public final class ClsByOldGenerationWidget extends TableModelWidgetBase<ClsCallClassLoaderActionProvider> {
	
	/**
	 * Constructor.
	 * @param parent {@link Composite}, not null
	 * @param controller {@link ResourceController}, not null
	 */
	public ClsByOldGenerationWidget(Composite parent,
			ClsByOldGenerationController controller) {
		// The provider casts this widget's controller to CallClsByClassLoaderController, so the
		// controller passed here must be of that type.
		super(controller, parent, 2, new ClsCallClassLoaderActionProvider());
		// Shows the provider's default actions on this widget.
		add(actions.GROUP_DEFAULT);
	}

}
