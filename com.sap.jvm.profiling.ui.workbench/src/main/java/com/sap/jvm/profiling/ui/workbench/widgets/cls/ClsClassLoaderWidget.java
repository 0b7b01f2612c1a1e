package com.sap.jvm.profiling.ui.workbench.widgets.cls;

import com.sap.jvm.profiling.controller.model.cls.ClsClassLoaderController;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import org.eclipse.swt.widgets.Composite;

/**
 * Widget to visualize the called class loaders.
 */
public final class ClsClassLoaderWidget 
	extends TableModelWidgetBase<ClsCalledClassLoaderActionProvider> {
	
	/**
	 * Constructor.
	 * @param parent {@link Composite}, not null
	 * @param controller {@link ResourceController}, not null
	 */
	public ClsClassLoaderWidget(Composite parent, ClsClassLoaderController controller) {
		// The provider casts this widget's controller to CallClassesOfClassLoaderController, so
		// the controller passed here must be of that type.
		super(controller, parent, 2, new ClsCalledClassLoaderActionProvider());
		// Shows the provider's default actions on this widget.
		add(actions.GROUP_DEFAULT);
	}
}
