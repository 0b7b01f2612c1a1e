package com.sap.jvm.profiling.ui.workbench.widgets.typed;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.ReportResourceController;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedReportModel;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.ui.widgets.models.typed.CancelListener;
import com.sap.jvm.profiling.ui.widgets.models.typed.SWTReportModelWidget;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.util.ActionRecorder;
import com.sap.jvm.profiling.viewer.report.ReportLinkHandler;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Composite;

/**
 * Base class for all {@link ReportModel} widgets.
 * 
 * @param <T>
 * 					the type of the widgets action provider.
 */
public abstract class ReportModelWidgetBase<T extends ActionProvider> extends SWTReportModelWidget 
	implements ResourceControllerViewWidget {

	private final ReportResourceController controller;
	/**
	 * Kept in registration order; duplicates are allowed, and each removal takes out only the
	 * first match.
	 */
	private final ArrayList<ShowControllerListener> listeners;

	/** The actions of this widget. */
	protected final T actions;

	/**
	 * Creates a widget that has the report view icon.
	 * 
	 * @param controller
	 *          the controller providing the report model.
	 * @param parent
	 *             the parent of this composite.
	 * @param style
	 * 					not used; the underlying composite always gets style 2.
	 * @param actionProvider
	 *          the action provider for this widget.
	 */
	protected ReportModelWidgetBase(
			final ReportResourceController controller, final Composite parent, 
			final int style, final T actionProvider) {
		
		// The style argument is ignored and 2 is passed. The controller's model must be a
		// TypedReportModel, or this cast throws; the title is read once here.
		super(parent, 2, ProfilingWorkbenchPlugin.getDefault().getThemeSpec(), 
				((TypedReportModel) controller.getModel()).getTitle());
		
		this.controller = controller;
		this.actions = actionProvider;
		// actions is still null while the super constructor runs; it is linked to this widget
		// before any add or remove.
		actions.setWidget(this);
		
		listeners = new ArrayList<ShowControllerListener>();
	}

	/**
	 * Adds an {@link ActionSet} or {@link Action} to this widget.
	 * 
	 * @param action
	 *          the {@link ActionSet} or {@link Action} to add.
	 */
	protected void add(final ActionProvider.ActionSetOrAction action) {
		actions.add(action);
	}
	
	/**
	 * Adds specific text to an action.
	 * 
	 * @param action
	 *          the {@link ActionSet} or {@link Action} to add.
	 * @param newText
	 *          the new text of the action.
	 */
	protected final void add(final ActionProvider.MenuAction action, final String newText) {
		// Only changes the text of an action already known to the provider; nothing is added.
		actions.change(action, newText);
	}

	/**
	 * Adds specific tool tip text to an action.
	 * 
	 * @param action
	 *          the {@link ActionSet} or {@link Action} to add.
	 * @param newTooltip
	 *          the new tool tip text of the action.
	 */
	protected final void add(final ActionProvider.ToolBarAction action, final String newTooltip) {
		actions.change(action, newTooltip);
	}

	/**
	 * Removes an {@link ActionSet} or {@link Action} from this widget.
	 * 
	 * @param action
	 *          the {@link ActionSet} or {@link Action} to remove.
	 */
	public final void remove(final ActionProvider.ActionSetOrAction action) {
		actions.remove(action);
	}

	/**
	 * Removes the passed {@link ActionSet}s or {@link Action}s at the given position from this widget.
	 * 
	 * @param slot
	 *          the position of the {@link ActionSetOrAction}.
	 * @param actionsToRemove
	 *          the {@link ActionSetOrAction}s to remove.
	 */
	public final void removeBySlot(final int slot, final ActionProvider.ActionSetOrAction... actionsToRemove) {
		actions.removeBySlot(slot, actionsToRemove);
	}

	@Override
	protected void addToContextMenu(final IMenuManager manager) {
		// Base entries come first, then the provider's entries.
		super.addToContextMenu(manager);
		actions.fillInContextMenu(manager);
	}
	
	@Override
	protected void addToToolBarEnd(final ToolBarManager toolBarMgr) {
		super.addToToolBarEnd(toolBarMgr);
		actions.fillInToolBar(toolBarMgr);
	}

	@Override
	public void addShowControllerListener(ShowControllerListener listener) {
		listeners.add(listener);
	}

	@Override
	public boolean removeShowControllerListener(ShowControllerListener listener) {
		return listeners.remove(listener);
	}

	@Override
	public Composite getComposite() {
	  return this;
	}

	@Override
	public String getViewTitle() {
		return getTitle();
	}
	
	@Override
	public String getIconKey() {
		return "views/report_view.gif"; //$NON-NLS-1$
	}

	@Override
	public ResourceName getResourceName() {
		    return controller.getModel().getResourceName();
	}

	/**
	 * Report widgets have no status line, so both status methods do nothing.
	 */
	@Override
	public void setStatusLineManager(final IStatusLineManager statusLineManager) {
	  // do nothing.
	}

	@Override
	public void updateStatusBar() {
	  // do nothing.
	}

	@Override
	public ResourceController getController() {
	  // Relies on the report controller also being a ResourceController at runtime, or this cast
	  // throws.
	  return (ResourceController) controller;
	}

	@Override
	public void show(final ResourceController toShow) {
	  // The view is recorded before listeners run; they are called in registration order, and a
	  // listener that adds or removes listeners during this loop makes it throw.
	  ActionRecorder.viewOpened(toShow);
	  
	  for (ShowControllerListener listener : listeners) {
	    listener.show(toShow);
	  }
	}

	public void show(final ResourceName name) {
		try {
			// An IOException is only traced; no view is shown and the caller is not told.
			final ResourceController toShow = controller.getResourceController(name);
			show(toShow);
		} catch (IOException e) {
			Trace.error("Could not show the resource.", e); //$NON-NLS-1$
		}
	}

	@Override
	public void updateTheme(final RendererThemeSpec spec) {
		final TypedReportModel model = controller.getModel();
		// With no model, the theme change is skipped and nothing is redrawn.
		if (model != null) {
			model.changeTheme(spec);
		
			// force redraw without destroying the widget hierarchy
			setRedraw(false); 
			setRedraw(true); 
		}
	}

	@Override
	public IAction getSelectAllAction() {
	  // These actions are not offered for reports; null stands for "not available".
	  return null;
	}

	@Override
	public IAction getCopyAction() {
		return null;
	}

	@Override
	public IAction getGotoSourceAction() {
	  return null;
	}

	@Override
	public void init(final CancelListener cancelListener) {
		// Initializes only once; when the model already has a viewer, later calls do nothing.
		if (controller.getModel().getViewer() == null) {
			init(controller.getModel(), ProfilingWorkbenchPlugin.getDefault().getThemeSpec(), cancelListener);
		}
	}
	
	@Override
	public void updateForTimeZoneChange() {
		// Marks the whole area, children included, for repaint and paints it at once; the viewer
		// refresh then redraws its content, such as time values.
		redraw(0,0,getSize().x,getSize().y,true);
		update();
		viewer.refresh();
	}
	
	/**
	 * @return the {@link ReportLinkHandler.LinkVisualizer} that shows sources via {@link WidgetUtils}.
	 */
	protected ReportLinkHandler.LinkVisualizer getLinkVisualizer() {
		return visualizer;
	}
	
	/**
	 * Created once per widget; source display is handed to WidgetUtils for the selected raw object
	 * and session.
	 */
	private final ReportLinkHandler.LinkVisualizer visualizer = new ReportLinkHandler.LinkVisualizer() {
		@Override
		public boolean showSource(Object rawTypeSelection, ProfilingSession requestedSession) {
			return WidgetUtils.showSources(rawTypeSelection, requestedSession);
		}};
}
