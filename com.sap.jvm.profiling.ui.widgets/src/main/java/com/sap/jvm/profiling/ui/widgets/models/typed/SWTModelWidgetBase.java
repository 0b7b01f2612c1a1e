package com.sap.jvm.profiling.ui.widgets.models.typed;

import com.sap.jvm.profiling.ui.breadcrumbs.BreadCrumbEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Base class for model widgets with a bread crumb editor and a toolbar.
 */
public abstract class SWTModelWidgetBase extends Composite implements SWTBreadCrumbsProvider {
	
	/** The contained view. */
	private Control viewer;
	
	/** The main tool manager. */
	protected final ToolBarManager mainToolMgr = new ToolBarManager(SWT.FLAT);
	
	/** The main tool bar. */
	private final ToolBar mainToolBar;
	
	/**
	 * The border form for the toolbar,
	 */
	private ViewForm toolbarBorderForm;
	
	/**
	 * The bread crumb editor.
	 */
	private BreadCrumbEditor breadCrumbEditor;
	
	/**
	 * The listener that is informed when a cancel is notified.
	 */
	private CancelListener cancelListener;
	
	/**
	 * Constructor of {@link SWTModelWidgetBase}.
	 * @param parent The parent composite.
	 * @param style The style flags.
	 */
	public SWTModelWidgetBase(Composite parent, int style) {
		// createActions() runs at the end of this constructor, before any subclass constructor
		// body or subclass field initializer.
		super(parent, style);
		/*
		 * Create the basic layout without margins and with a
		 * vertical spacing of 1.
		 */
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginBottom = 0;
		layout.verticalSpacing = 1;
		setLayout(layout);
		createBreadCrumbsEditor();
		/*
		 * The toolbar is placed in a ViewForm, which draws the
		 * border around it.
		 */
		toolbarBorderForm = new ViewForm(this, SWT.BORDER | SWT.FLAT);
		GridData layoutData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		toolbarBorderForm.setLayoutData(layoutData);
		// A one-pixel margin keeps the toolbar off the border.
		toolbarBorderForm.marginWidth = toolbarBorderForm.marginHeight = 1;
		mainToolBar = mainToolMgr.createControl(toolbarBorderForm);
		// The toolbar stays hidden until contentCreated(), where its visibility marks the content
		// as created.
		mainToolBar.setVisible(false);
		toolbarBorderForm.setContent(mainToolBar);
		
		createActions();
	}
	
	/**
	 * Creates the bread crumbs editor.
	 */
	private void createBreadCrumbsEditor() {
		breadCrumbEditor = new BreadCrumbEditor(this);
		breadCrumbEditor.setLayoutData(
			new GridData(GridData.FILL, GridData.FILL, true, false)
		);
	}
	
	/**
	 * Returns the control that should be displayed. If called before the content is created
	 * this method may return <code>null</code>.
	 * @return The control to display or <code>null</code>.
	 */
	protected final Control getControl() {
		return viewer;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean setFocus() {
		// Focus goes to the content control first, then falls back to this composite.
		if (viewer != null && viewer.setFocus()) {
			return true;
		} else {
			return super.setFocus();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final BreadCrumbEditor getBreadCrumbEditor() {
		return breadCrumbEditor;
	}

	/**
	 * Should be called after the content control has been created.
	 * @param newViewer The created content control.
	 */
	protected final void contentCreated(Control newViewer) {
		// Check if contend was already created
		if (mainToolBar.isVisible()) {
			return;
		}
		this.viewer = newViewer;
		addToToolBarStart(mainToolMgr);
		addToToolBarEnd(mainToolMgr);
		// An empty toolbar is hidden and excluded from the grid, so it takes no space.
		if (!mainToolMgr.isEmpty()) {
			mainToolBar.setVisible(true);
			mainToolMgr.update(true);
		} else {
			toolbarBorderForm.setVisible(false);
			((GridData)toolbarBorderForm.getLayoutData()).exclude = true;
		}
		// Recomputes the layout after the toolbar's visibility or exclusion changed.
		layout();
	}
	
	/**
	 * Creates all actions of this view.
	 */
	protected abstract void createActions();
	
	/**
	 * This method can be overwritten to add some items at the toolbar start. 
	 * The default implementation does nothing.
	 * @param toolBarMgr The tool bar manager.
	 */
	protected void addToToolBarStart(ToolBarManager toolBarMgr) {
	}
	
	/**
	 * This method can be overwritten to add some items to the context menu. 
	 * The default implementation does nothing.
	 * @param manager The menu manager.
	 */
	protected void addToContextMenu(IMenuManager manager) {
	}
	
	/**
	 * This method can be overwritten to add some items at the toolbar end. 
	 * The default implementation does nothing.
	 * @param toolBarMgr The tool bar manager.
	 */
	protected void addToToolBarEnd(ToolBarManager toolBarMgr) {
	}

	/**
	 * Sets the cancel listener that is informed by {@link #notifyCancel()}.
	 * @param listener The listener.
	 */
	protected final void setCancelListener(CancelListener listener) {
		this.cancelListener = listener;
	}
	
	/**
	 * Sends the cancel notification to the cancel listener. If no listener was
	 * set, nothing happens.
	 */
	protected final void notifyCancel() {
		if (cancelListener != null) {
			// Display.getCurrent() works only on the UI thread; the listener is called later, not
			// within this call.
			Display.getCurrent().asyncExec(new Runnable() {
				public void run() {
					// Checked again because the listener may have been changed by the time the
					// runnable runs.
					if (cancelListener != null) {
						cancelListener.canceled();
					}
					
				}
			});
		}
	}
	
	/**
	 * Registers a handler for the given action at the handler service
	 * of the active workbench part.
	 * @param action The action to register.
	 */
	protected void registerAction(final IAction action) {
		// Uses the part that is active at the time of the call; an active window, page and part
		// must exist.
		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
		IWorkbenchPage page = win.getActivePage();
		IWorkbenchPart part = page.getActivePart();
		IHandlerService handlerService = 
			part.getSite().getService(IHandlerService.class);
		handlerService.activateHandler(
			action.getActionDefinitionId(), 
			new AbstractHandler() {
				public Object execute(ExecutionEvent event) throws ExecutionException {
					// The handler ignores the event and only runs the action.
					action.run();
					return null;		
				}
			}
		);
	}
}
