/*
 * Keeps one lazily created controller that listens to workbench part events on the active page and
 * links the debug model to the Eclipse debug, variables and expressions views. Its fire methods
 * post tree refreshes onto the SWT display thread. The variables and debug updates check a shared
 * refresh block twice: once when they are scheduled and again when the runnable runs. Part events
 * become opened and closed callbacks on three per-view listener lists. A system property decides
 * whether activate/deactivate or open/close events drive them. Registering a listener also queues
 * an opened callback for a view that is already present.
 */
package com.sap.jvm.debugging.ui.views;

import com.sap.jvm.debugging.ui.launching.AbstractSapJvmDebugTarget;
import com.sap.jvm.debugging.ui.model.IVariableImpl;
import com.sap.jvm.debugging.ui.model.LoadingVariableNode;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.eclipse.debug.internal.ui.views.variables.VariablesView;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DebuggingViewsController implements IPartListener {

	static final String DEBUG_VIEW_ID = "org.eclipse.debug.ui.DebugView";
	private static final String VARIABLE_VIEW_ID = "org.eclipse.debug.ui.VariableView";
	private static final String EXPRESSION_VIEW_ID = "org.eclipse.debug.ui.ExpressionView";

	/**
	 * Volatile so that the double-checked locking in getInstance never hands another thread a
	 * reference to a partly built controller.
	 */
	private static volatile DebuggingViewsController instance = null;

	private static final Tracer tracer = Trace.get(DebuggingViewsController.class);
	
	// When set, listeners are notified on part open/close instead of activate/deactivate
	private static final boolean USE_OPEN_CLOSE = "true".equals(System.getProperty("com.sap.jvm.debugging.useOpenCloseForPartTracing"));
	
	/**
	 * The first call builds the controller while holding the class lock. The constructor uses
	 * syncExec, so a caller off the UI thread waits until the display thread has added the part
	 * listener. An active workbench window with an active page must exist at that point.
	 */
	public static DebuggingViewsController getInstance() {
		if (instance == null) {
			synchronized (DebuggingViewsController.class) {
				if (instance == null) {
					instance = new DebuggingViewsController();
					tracer.debug("Created the views controller");
				}
			}
		}
		return instance;
	}

	/**
	 * Calling getInstance first makes sure the constructor has created the timer before it is
	 * returned.
	 */
	static Timer getSelectionTimer() {
		return getInstance().selectionTimer;
	}

	/**
	 * True only while fireVariablesViewRfrSelUpdate is setting the tree selection itself.
	 * isSelectionListenerBlocked exposes it so selection listeners can tell that change apart from
	 * a user's.
	 */
	private boolean blockedSelectionListener = false;

	private DebuggingViewsController() {
		// The timer is created before the part listener is registered, so it already exists once
		// getInstance returns.
		selectionTimer = new Timer();
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().addPartListener(
						DebuggingViewsController.this);
				tracer.debug("Added as part listener");
			}
		});
	}

	/**
	 * Guards blockRefreshing, because setters and the display-thread runnables can run on
	 * different threads.
	 */
	private Object rfrLock = new Object();

	private boolean blockRefreshing = false;

	/**
	 * While blocked, variables-view and debug-view updates are dropped both when scheduled and
	 * when run. So a runnable that was queued before blocking does nothing if it runs afterwards.
	 * Expression-view updates ignore this flag.
	 */
	public void setRefreshingBlocked(boolean blocked) {
		synchronized (rfrLock) {
			blockRefreshing = blocked;
			tracer.debug(() -> String.format("Set refreshing block to %s", blocked));
		}
	}

	public boolean isRefreshingBlocked() {
		synchronized (rfrLock) {
			return blockRefreshing;
		}
	}

	/**
	 * Always asynchronous and never checks the refresh block. refresh(true) also updates the
	 * labels of elements that stay in the tree.
	 */
	public void fireExpressionViewUpdate() {
		tracer.debug("Fire expression view update scheduled");
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				TreeViewer tree = getExpressionViewer();
				if (tree != null) {
					tree.refresh(true);
				}
				tracer.debug(() -> "Expression view updated for tree " + tree);
			}
		});
	}

	/**
	 * With async=false the caller blocks until the display thread has run the refresh. With
	 * async=true the method returns at once.
	 */
	public void fireVariablesViewUpdate(final boolean async) {
		if (isRefreshingBlocked()) {
			tracer.debug("Variable view update not scheduled because refresh was blocked");
			return;
		}
		tracer.debug(() -> "Variable view update scheduled with async=" + async);
		Runnable action = new Runnable() {
			@Override
			public void run() {
				// Checked again because the block may have been set between scheduling and
				// execution.
				if (isRefreshingBlocked()) {
					tracer.debug("Variable view not updated because refresh was blocked");
					return;
				}
				TreeViewer tree = getVariableViewer();
				if (tree != null) {
					tree.refresh(true);
				}
				tracer.debug(() -> "Variable view updated for tree " + tree);
			}
		};
		if (async) {
			Display.getDefault().asyncExec(action);
		} else {
			Display.getDefault().syncExec(action);
		}
	}

	/**
	 * If the first selected element is a LoadingVariableNode placeholder, its parent is
	 * remembered. The tree is refreshed only when refresh is true, the detail pane is refreshed,
	 * and then the parent is selected again, which moves the selection off the placeholder.
	 */
	public void fireVariablesViewRfrSelUpdate(final List<IVariableImpl> selection, final boolean refresh) {
		if (isRefreshingBlocked()) {
			tracer.debug("Variable view selection update not scheduled because refresh was blocked");
			return;
		}
		tracer.debug("Variable view selection update scheduled");
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (isRefreshingBlocked()) {
					tracer.debug("Variable view selection not updated because refresh was blocked");
					return;
				}
				VariablesView view = getVariablesView();
				if (view != null) {
					TreeViewer tree = getVariablesTreeViewer(view);
					// Stays null unless the first selected element is a LoadingVariableNode, and
					// in that case no reselection happens.
					Object parenSelection = null;
					ISelection treeSelection = tree.getSelection();
					if (treeSelection != null && !treeSelection.isEmpty()) {
						// Assumes the viewer's selection is a StructuredSelection; any other
						// ISelection type would fail this cast.
						StructuredSelection sel = (StructuredSelection) treeSelection;
						if (sel.getFirstElement() instanceof LoadingVariableNode) {
							parenSelection = ((LoadingVariableNode) sel.getFirstElement()).getParent();
						}
					}

					if (refresh) {
						tracer.debug("Variable view selection refreshed");
						// Unlike the other fire methods, this refresh does not force label updates
						// of existing elements.
						tree.refresh();
					}

					view.refreshDetailPaneContents();
					if (parenSelection != null) {
						// The flag is raised around the programmatic selection so that listeners
						// checking isSelectionListenerBlocked can skip it. The finally block
						// lowers it even if setSelection or the pane refresh throws.
						blockedSelectionListener = true;
						try {
							tree.setSelection(new StructuredSelection(parenSelection));
							view.refreshDetailPaneContents();
						} finally {
							blockedSelectionListener = false;
						}
					}
					// Effectively final copy needed because parenSelection is reassigned and
					// cannot be captured by the lambda.
					Object fParenSelection = parenSelection;
					tracer.debug(() -> "Variable view selection refreshed with parenSelection " + fParenSelection);
				} else {
					tracer.debug("Variable view selection not refreshed because missing view");
				}
			}
		});
	}

	public boolean isSelectionListenerBlocked() {
		return blockedSelectionListener;
	}

	/**
	 * Only re-labels the single target element via update, without a structural refresh. Null
	 * properties tells JFace that which properties changed is unknown, so the element is fully
	 * updated.
	 */
	public void fireDebugViewUpdate(final boolean async, final AbstractSapJvmDebugTarget target) {
		if (isRefreshingBlocked()) {
			tracer.debug("Debug view update not scheduled because refresh was blocked");
			return;
		}
		Runnable action = new Runnable() {
			@Override
			public void run() {
				if (isRefreshingBlocked()) {
					tracer.debug("Debug view not updated because refresh was blocked");
					return;
				}
				TreeViewer tree = getDebugViewer();
				if (tree != null) {
					tree.update(target, null);
				}

				tracer.debug(() -> "Debug view updated for tree " + tree);
			}
		};
		tracer.debug(() -> "Debug view update scheduled with async=" + async);
		if (async) {
			Display.getDefault().asyncExec(action);
		} else {
			Display.getDefault().syncExec(action);
		}
	}

	/**
	 * Returns null when there is no active window or the variables view is not open on the active
	 * page. The asserts act only with -ea; without it, a wrong type shows up as a
	 * ClassCastException at the casts.
	 */
	public static TreeViewer getVariableViewer() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			tracer.debug("Could not get variable viewer because windows is missing");
			return null;
		}
		IViewPart part = window.getActivePage().findView(VARIABLE_VIEW_ID);

		if (part != null) {
			assert part instanceof AbstractDebugView;
			AbstractDebugView view = (AbstractDebugView) part;

			assert view.getViewer() instanceof TreeViewer;
			TreeViewer result = (TreeViewer) view.getViewer();
			tracer.debug(() -> "Got variable viewer " + result);
			return result;
		} else {
			tracer.debug("Could not get variable viewer because view is missing");
			return null;
		}
	}

	/**
	 * A null view yields null. Otherwise the view's viewer is cast to TreeViewer.
	 */
	private static TreeViewer getVariablesTreeViewer(VariablesView view) {
		if (view != null) {
			assert view.getViewer() instanceof TreeViewer;
			TreeViewer result = (TreeViewer) view.getViewer();
			tracer.debug(() -> "Got variables tree viewer " + result);
			return result;
		} else {
			tracer.debug("Could not get variables tree viewer because view is null");
			return null;
		}
	}

	/**
	 * Same lookup as getVariableViewer, but returns the view itself so callers can also reach its
	 * detail pane.
	 */
	public static VariablesView getVariablesView() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			tracer.debug("Could not get variables view because windows is missing");
			return null;
		}
		IViewPart part = window.getActivePage().findView(VARIABLE_VIEW_ID);

		if (part != null) {
			assert part instanceof AbstractDebugView;
			assert part instanceof VariablesView;
			VariablesView result = (VariablesView) part;
			tracer.debug(() -> "Got variables view " + result);
			return result;
		} else {
			tracer.debug("Could not get variables view because view could not be found");
			return null;
		}
	}

	public static TreeViewer getExpressionViewer() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			tracer.debug("Could not get expressions viewer because windows is missing");
			return null;
		}
		IViewPart part = window.getActivePage().findView(EXPRESSION_VIEW_ID);
		// Uses instanceof rather than a null check, so a found part that is not an
		// AbstractDebugView also yields null instead of a failed cast.
		if (part instanceof AbstractDebugView) {
			AbstractDebugView view = (AbstractDebugView) part;

			assert view.getViewer() instanceof TreeViewer;
			TreeViewer result = (TreeViewer) view.getViewer();
			tracer.debug(() -> "Got expressions viewer " + result);
			return result;
		} else {
			tracer.debug("Could not get expressions viewer because view could not be found");
			return null;
		}
	}

	public static TreeViewer getDebugViewer() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			tracer.debug("Could not get debug viewer because windows is missing");
			return null;
		}
		IViewPart part = window.getActivePage().findView(DEBUG_VIEW_ID);
		if (part != null) {

			assert part instanceof AbstractDebugView;
			AbstractDebugView view = (AbstractDebugView) part;

			assert view.getViewer() instanceof TreeViewer;
			TreeViewer result = (TreeViewer) view.getViewer();
			tracer.debug(() -> "Got debug viewer " + result);
			return result;
		} else {
			tracer.debug("Could not get debug viewer because view could not be found");
			return null;
		}
	}
	
	private Timer selectionTimer;

	/**
	 * Only AbstractDebugView parts are handled, and their viewer is assumed to be a TreeViewer.
	 * The site id picks the listener list; views with other ids are only traced.
	 */
	private void callForOpen(IWorkbenchPart part) {
		if (part instanceof AbstractDebugView) {
			TreeViewer viewer = (TreeViewer) ((AbstractDebugView) part).getViewer();
			String id = part.getSite().getId();
			if (id.equals(DEBUG_VIEW_ID)) {
				notifyOpened(viewer, debugViewListeners);
				tracer.debug("Debug view opened");
			} else if (id.equals(EXPRESSION_VIEW_ID)) {
				notifyOpened(viewer, expressionViewListeners);
				tracer.debug("Expression view opened");
			} else if (id.equals(VARIABLE_VIEW_ID)) {
				notifyOpened(viewer, variableViewListeners);
				tracer.debug("Variable view opened");
			} else {
				tracer.debug(() -> String.format("View with id %s opened", id));
			}
		}
	}
	
	/**
	 * Mirrors callForOpen with the same id routing but calls viewClosed.
	 */
	private void callForClose(IWorkbenchPart part) {
		if (part instanceof AbstractDebugView) {
			TreeViewer viewer = (TreeViewer) ((AbstractDebugView) part).getViewer();
			String id = part.getSite().getId();
			if (id.equals(DEBUG_VIEW_ID)) {
				notifyClosed(viewer, debugViewListeners);
				tracer.debug("Debug view closed");
			} else if (id.equals(EXPRESSION_VIEW_ID)) {
				notifyClosed(viewer, expressionViewListeners);
				tracer.debug("Expressions view closed");
			} else if (id.equals(VARIABLE_VIEW_ID)) {
				notifyClosed(viewer, variableViewListeners);
				tracer.debug("Variable view closed");
			} else {
				tracer.debug(() -> String.format("View with id %s closed", id));
			}
		}		
	}

	/**
	 * The open/close pair and the activate/deactivate pair are mutually exclusive, chosen by
	 * USE_OPEN_CLOSE. This means each view event reaches listeners through only one path.
	 */
	@Override
	public void partClosed(IWorkbenchPart part) {
		if (USE_OPEN_CLOSE) {
			callForClose(part);
		}
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
		if (USE_OPEN_CLOSE) {
			callForOpen(part);
		}
	}

	/**
	 * In the default mode, activation counts as opening. A listener can therefore get viewOpened
	 * every time a view gains focus and viewClosed every time it loses it.
	 */
	@Override
	public void partActivated(IWorkbenchPart part) {
		if (!USE_OPEN_CLOSE) {
			callForOpen(part);
		}
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
		// do nothing here
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
		if (!USE_OPEN_CLOSE) {
			callForClose(part);
		}
	}
		
	/**
	 * One plain list per view id. The same listener may sit in several lists and then receives
	 * events for each of those views.
	 */
	private List<ViewCycleListener> debugViewListeners = new ArrayList<ViewCycleListener>();
	private List<ViewCycleListener> variableViewListeners = new ArrayList<ViewCycleListener>();
	private List<ViewCycleListener> expressionViewListeners = new ArrayList<ViewCycleListener>();

	/**
	 * Listeners are called in registration order on the thread that delivered the part event.
	 */
	private void notifyOpened(TreeViewer viewer, List<ViewCycleListener> list) {
		for (ViewCycleListener l : list) {
			l.viewOpened(viewer);
		}
	}

	private void notifyClosed(TreeViewer viewer, List<ViewCycleListener> list) {
		for (ViewCycleListener l : list) {
			l.viewClosed(viewer);
		}
	}

	/**
	 * The contains check (which uses equals) prevents duplicates. Even so, each call queues
	 * another viewOpened replay for an already open debug view, including for a listener that was
	 * already registered.
	 */
	public void registerDebugViewCycleListener(final ViewCycleListener listener) {
		if (!debugViewListeners.contains(listener)) {
			debugViewListeners.add(listener);
		}
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				TreeViewer viewer = getDebugViewer();
				if (viewer != null) {
					listener.viewOpened(viewer);
				}
			}
		});
	}

	public void registerVariableViewCycleListener(final ViewCycleListener listener) {
		if (!variableViewListeners.contains(listener)) {
			variableViewListeners.add(listener);
		}
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				TreeViewer viewer = getVariableViewer();
				if (viewer != null) {
					listener.viewOpened(viewer);
				}				
			}
		});
	}

	public void registerExpressionViewCycleListener(final ViewCycleListener listener) {
		if (!expressionViewListeners.contains(listener)) {
			expressionViewListeners.add(listener);
		}
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				TreeViewer viewer = getExpressionViewer();
				if (viewer != null) {
					listener.viewOpened(viewer);
				}
			}
		});
	}

	/**
	 * Removes the listener from all three lists, and removal from a list that lacks it does
	 * nothing. A replay queued by a register call that has not yet run can still call viewOpened
	 * after removal.
	 */
	public void removeCycleListener(ViewCycleListener listener) {
		debugViewListeners.remove(listener);
		variableViewListeners.remove(listener);
		expressionViewListeners.remove(listener);
	}	

	/**
	 * Callers receive the view's TreeViewer on open and close, and this is the same viewer object
	 * the fire methods refresh.
	 */
	public interface ViewCycleListener {

		void viewOpened(TreeViewer viewer);

		void viewClosed(TreeViewer viewer);
	}

}
