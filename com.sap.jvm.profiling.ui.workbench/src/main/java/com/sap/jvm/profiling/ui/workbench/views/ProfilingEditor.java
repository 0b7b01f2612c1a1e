/*
 * Base editor part that can build its real content late, on the first paint of the parent
 * composite, when supportsLazyOpen() and SWTCapabilitiesAndBugs.isSWT35 are both true.
 * createPartControl stores the parent and registers the editor as paint listener;
 * ensurePartControlCreated then calls the subclass's createPartControlImpl at most once, and
 * setFocus forwards to setFocusImpl only after that. The editor is never dirty and saving does
 * nothing. Helpers run background UI updates as progress-reporting jobs, drop this editor's input
 * from the workbench editor history on dispose, and detect calls coming through the history
 * mechanisms by scanning the stack.
 */
package com.sap.jvm.profiling.ui.workbench.views;

import com.sap.jvm.profiling.ui.viewer.models.impl.SWTCapabilitiesAndBugs;
import com.sap.jvm.profiling.ui.workbench.views.management.ProfilingViewUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.internal.EditorHistory;
import org.eclipse.ui.internal.EditorHistoryItem;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

public abstract class ProfilingEditor extends EditorPart implements PaintListener {
	protected Composite parentComposite;
	private boolean partControlShown;

	public final void init(IEditorSite site, IEditorInput input)
	throws PartInitException {
		setSite(site);
		setInput(input);
	}
	
	public void setShellTitle() {
	}

	public final void createPartControl(Composite parent) {
		IContextService contextService = getSite().getService(IContextService.class);
		contextService.activateContext("com.sap.jvm.profiling.editorContext");

		this.parentComposite = parent;
		parent.addPaintListener(this);
		// Content is built at once unless lazy opening is supported and isSWT35 holds; in that
		// case the first paintControl call builds it.
		if (!supportsLazyOpen() || !SWTCapabilitiesAndBugs.isSWT35) {
			ensurePartControlCreated();
		}
	}

	public void paintControl(PaintEvent e) {
		ensurePartControlCreated();
	}
	
	/**
	 * Synchronized and guarded by partControlShown, which is set before createPartControlImpl so a
	 * paint during creation cannot build the content twice; nothing happens while the parent is
	 * null or disposed.
	 */
	private synchronized void ensurePartControlCreated() {
		if (parentComposite != null && !parentComposite.isDisposed()) {
			if (!partControlShown) {
				partControlShown = true;
				createPartControlImpl();
				// Disposal is checked again after creation, before laying out, because laying out
				// a disposed composite throws an SWT exception.
				if(!parentComposite.isDisposed())
					parentComposite.layout(true, true);
			}
		}
	}
	
	protected boolean supportsLazyOpen() {
		return true;
	}

	protected abstract void createPartControlImpl();

	public final void setFocus() {
		if (parentComposite != null && !parentComposite.isDisposed()) {
		    // Before the content exists there is nothing to focus, so the call is dropped.
		    if (partControlShown) {
				setFocusImpl();
		    }
		}
	}
	
	protected abstract void setFocusImpl();
	
	@Override
	public void dispose() {
		ProfilingViewUtils.refreshViewPage();
		removeFromEditorHistory();
		super.dispose();
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public abstract void updateForTimeZoneChange();
	
	protected void updateUIAsync(final String jobName, final ProgressRunnable job) {
        IWorkbenchSiteProgressService siteService = getSite().getAdapter(IWorkbenchSiteProgressService.class);
        siteService.schedule(new Job(jobName) {
			protected IStatus run(IProgressMonitor monitor) {
                try {
                    monitor.beginTask("Waiting for content...", 100);
                    job.run(monitor);
                    monitor.done();
                    return Status.OK_STATUS;
                } catch (Throwable th) {
                	// Any Throwable from the runnable becomes an ERROR status for the job instead
                	// of propagating out of run.
                	return new Status(IStatus.ERROR, "com.sap.jvm.profiling.ui.workbench", "Async editor update failed!!!", th);
                }
			}
        });
    }
	
	protected interface ProgressRunnable { void run(IProgressMonitor monitor); }

	public void removeFromEditorHistory() {
		EditorHistory editorHistory = ((Workbench)PlatformUI.getWorkbench()).getEditorHistory();
		editorHistory.refresh();
		EditorHistoryItem[] items = editorHistory.getItems();
		for (EditorHistoryItem it : items) {
			// Entries are matched by equals on the editor input, so every entry equal to this
			// editor's input is removed, not just the first.
			if (it.getInput() != null && it.getInput().equals(getEditorInput())) {
				editorHistory.remove(it);
			}
		}
	}
	
	public static boolean isCalledFromFileHistory() {
		StackTraceElement[] stack = new Exception().getStackTrace();
		for (StackTraceElement e : stack) {
			// Prefix match, so frames from EditorHistoryItem also count, as would any class whose
			// name starts with EditorHistory.
			if (e.getClassName().startsWith("org.eclipse.ui.internal.EditorHistory"))
				return true;
		}
		return false;
	}	
	
	public static boolean isCalledFromNavigationHistory() {
		StackTraceElement[] stack = new Exception().getStackTrace();
		for (StackTraceElement e : stack) {
			if (e.getClassName().startsWith("org.eclipse.ui.internal.NavigationHistory"))
				return true;
		}
		return false;
	}
	
	public void minimalSetup() {
		ImageDescriptor desc = getEditorInput().getImageDescriptor();
		// The title image is skipped when the input has no descriptor; name and tooltip are set in
		// every case.
		if (desc != null) {
			setTitleImage(desc.createImage());
		}
		setPartName(getEditorInput().getName());
		setTitleToolTip(getEditorInput().getToolTipText());
	}
}
