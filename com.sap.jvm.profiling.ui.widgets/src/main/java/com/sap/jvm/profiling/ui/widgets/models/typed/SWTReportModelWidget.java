/*
 * Hosts a report viewer that fills the widget, binds a typed report model to it, and turns the
 * model's completion callback into either a cancel notification or shown content plus a context
 * menu. Control starts in init, which registers the widget as the model's listener and hands the
 * viewer to the model; dataCreated then runs when the model has produced its data. The context
 * menu is rebuilt on each opening from subclass items plus an HTML export submenu. Links with the
 * profiler scheme are resolved through the model and either handled there or passed to the
 * subclass's show method. Disposal of the widget and of the viewer are tied together, and disposal
 * detaches the menu and the model.
 */
package com.sap.jvm.profiling.ui.widgets.models.typed;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.report.ReportUtils;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedReportModel;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.ui.viewer.models.SWTReportModelViewer;
import com.sap.jvm.profiling.viewer.report.ReportLinkHandler;
import com.sap.jvm.profiling.viewer.report.ReportModel;
import com.sap.jvm.profiling.viewer.report.ReportModelListener;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

public abstract class SWTReportModelWidget 
extends SWTModelWidgetBase
implements ReportModelListener, SWTReportModelViewer.NavigationHandler {

	protected final SWTReportModelViewer viewer;
	private final RendererThemeSpec themeSpec;
	private final String title;
	private TypedReportModel model;
	private MenuManager menuManager;
	private IMenuListener menuListener;
	private Action exportToHtml;
	
	public SWTReportModelWidget(Composite parent, int style, RendererThemeSpec themeSpec, String title) {
		super(parent, style);
		this.themeSpec = themeSpec;
		this.title = title;
		
		// The viewer's dispose listener disposes this widget as well; the isDisposed guard stops
		// the call from re-entering dispose when the viewer is being disposed as a child of this
		// widget.
		viewer = new SWTReportModelViewer(this, SWT.NONE);
		viewer.setLayoutData(new GridData(GridData.FILL_BOTH));
		viewer.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (!isDisposed()) {
					dispose();
				}
			}
		});
	}
	
	/**
	 * Must run before dataCreated, handleLink or the export action, since all of these dereference
	 * model.
	 */
	public void init(TypedReportModel initModel, RendererThemeSpec spec, CancelListener cancelListener) {
		setCancelListener(cancelListener);
		model = initModel;
		model.addListener(this);
		initModel.setViewer(viewer, spec);
		viewer.init(model, this);
	}
	
	@Override
	public void dispose() {
		removeContextMenu();
		// model is still null if init was never called, so disposal works on an uninitialised
		// widget.
		if (model != null) {
			model.removeListener(this);
			model.removeViewer();
		}
		super.dispose();
	}
	
	/**
	 * Disposes the already created context menu, if any. This method does nothing,
	 * if the menu has not been created yet.
	 */
	private void removeContextMenu() {
		if (menuManager != null) {
			menuManager.removeMenuListener(menuListener);
			menuManager.removeAll();
			menuManager.dispose();
			menuManager = null;
		}
	}
	
	/**
	 * Creates or recreates the context menu with common actions 
	 */
	private void createContextMenu() {
		// Called from each successful dataCreated; with assertions off, a repeated call reuses the
		// existing manager and only creates and attaches a new Menu.
		assert menuManager == null;
		if (menuManager == null) {
			menuManager = new MenuManager("#PopupMenu");
			// The manager empties itself before every showing, so the listener below refills it
			// each time through fillInContextMenu.
			menuManager.setRemoveAllWhenShown(true);
			// fill in the menu dynamically
			menuListener = new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					fillInContextMenu(manager);
				}
			};
			menuManager.addMenuListener(menuListener);
		}
		Menu menu = menuManager.createContextMenu(viewer);
		viewer.setMenu(menu);
	}
	
	@Override
	protected final void createActions() {
		// The exporter is built when the action runs, from the model and theme current at that
		// moment.
		exportToHtml = new Action(I18n._s("HTML")) {
			@Override
			public void run() {
				HTMLExportDialog dialog = new HTMLExportDialog(SWTReportModelWidget.this.getShell(), ReportUtils.getHTMLExporter(model, themeSpec), 
						title, false, false, "REPORT");
				dialog.open();
			}
		};
	}
	
	/**
	 * Adds common actions to the given context menu
	 *
	 * @param manager  the menu, to add actions to
	 */
	private void fillInContextMenu(IMenuManager manager) {
		// add the own, specific actions to the menu
		addToContextMenu(manager);

		// Subclass items come first, then a separator and the export group into which the submenu
		// is appended.
		manager.add(new Separator());
		manager.add(new GroupMarker("group.export"));
		{
			// add "export to"-submenu and actions to the menu
			MenuManager exportMenu = new MenuManager(I18n._ts(I18n.TextType.XMEN, "Export To"));
			manager.appendToGroup("group.export", exportMenu);
			exportToHtml.setEnabled(true);
			exportMenu.add(exportToHtml);
		}
	}
	
	@Override
	protected void addToToolBarStart(ToolBarManager toolBarMgr) {
	}
	
	/**
	 * The context menu exists only after data was created without error; on failure only the
	 * cancel listener is notified.
	 */
	public void dataCreated(ReportModel dummyModel, Exception exception) {
		if (exception != null) {
			notifyCancel();
		} else {
			contentCreated(viewer);
			createContextMenu();
		}
	}

	public final String getTitle() {
		return title;
	}

	/**
	 * The target must be a profiler URI; for example "profiler:a%23b" has no fragment but a
	 * decoded scheme-specific part "a#b", so location becomes "a" and options "b".
	 */
	public boolean handleLink(String target) {
		URI targetUri = null;
		try {
			targetUri = new URI(target);
		} catch (URISyntaxException e) {
			return false;
		}
		if (!"profiler".equals(targetUri.getScheme())) { //$NON-NLS-1$
			return false;
		}
		String location = targetUri.getSchemeSpecificPart();
		String options = targetUri.getFragment();
		int index = location.indexOf('#');
		if (options == null && index >= 0) {
			options = location.substring(index + 1);
			location = location.substring(0, index);
		}

		// The model gets the first chance to act on the link; otherwise it is mapped to a resource
		// name, and a null name means the link is refused.
		if (model.handleLink(getLinkVisualizer(), location, options)) {
			return true;
		}

		ResourceName name = model.getResourceNameForLink(location, options);
		if (name == null) {
			return false;
		}

		show(name);
		return true;
	}

	public abstract void show(ResourceName target);

	protected abstract ReportLinkHandler.LinkVisualizer getLinkVisualizer();
}
