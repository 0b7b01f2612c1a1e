package com.sap.jvm.profiling.ui.workbench.widgets.cls;

import com.sap.jvm.profiling.controller.model.cls.ClsByClassLoaderInYoungController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Widget to visualize the class statistic of a class loader in young gen.
 */
public final class ClsByClassLoaderInYoungWidget extends TableModelWidgetBase<ClsCalledClassLoaderActionProvider> {
	
	/**
	 * Constructor.
	 * @param parent {@link Composite}, not null
	 * @param controller {@link ResourceController}, not null
	 */
	public ClsByClassLoaderInYoungWidget(Composite parent, ClsByClassLoaderInYoungController controller) {
		// The provider casts this widget's controller to CallClassesOfClassLoaderController, so
		// the controller passed here must be of that type.
		super(controller, parent, 2, new ClsCalledClassLoaderActionProvider());
		// Shows the provider's default actions on this widget.
		add(actions.GROUP_DEFAULT);
	}

}
