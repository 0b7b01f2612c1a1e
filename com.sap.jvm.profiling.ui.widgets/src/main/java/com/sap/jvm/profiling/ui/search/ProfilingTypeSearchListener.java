/*
 * Collects search hits per listener, drops repeated labels, and hands queued batches to a
 * proposals dialog on the SWT display thread. One shared watcher thread, started when the class
 * loads, polls the registered listeners about every half second. started registers a listener,
 * finished flushes it once more and removes it, and canceled removes it without flushing.
 * Subclasses supply the dialog and may veto a batch through foundResults.
 */
package com.sap.jvm.profiling.ui.search;

import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider.Method;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider.Package;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider.Type;
import com.sap.jvm.profiling.ui.text.ContentProposalsController;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public abstract class ProfilingTypeSearchListener {
		
	public static class SearchResult {

		String label;
		Image image;
		Object data;
		
		public SearchResult(String label, Image image, Object data) {
			this.label = label;
			this.image = image;
			this.data = data;
		}
		
		public String getLabel() {
			return label;
		}
		
		public Image getImage() {
			return image;
		}
		
		public Object getData() {
			return data;
		}
		
	}

	private static WatcherTask queueWatcher;
	
	static {
		(new Thread(queueWatcher = new WatcherTask(), "Results Queue Watcher")).start();
	}
	
	/**
	 * Orders methods, then types, then packages, each by name. Because Method extends Type and
	 * Type extends Package, the Method test must come first, or a method would also match the Type
	 * branch.
	 */
	private Comparator<Object> sortingCmp = new Comparator<Object>() {
		public int compare(Object o1, Object o2) {
			if (o1 instanceof Method) {
				if (!(o2 instanceof Method)) return -1;
				else return ((Method)o1).getFullQualifiedName().compareTo(((Method)o2).getFullQualifiedName());
			} else if (o1 instanceof Type) {
				if (o2 instanceof Method) return 1;
				else if (!(o2 instanceof Type)) return -1;
				else return ((Type)o1).getFullQualifiedName().compareTo(((Type)o2).getFullQualifiedName());
			} else if (o1 instanceof Package) {
				if (o2 instanceof Method || o2 instanceof Type) return 1;
				else return ((Package)o1).getPackageName().compareTo(((Package)o2).getPackageName());
			}
			return 0;
		}
	};
	
	/**
	 * Guards resultsQueue, which provideResults swaps for a fresh list rather than clearing.
	 */
	private final Object queueLock = new Object();
	private List<SearchResult> resultsQueue = new ArrayList<SearchResult>();
	/**
	 * Labels seen over this listener's whole life; nothing clears it, so a label reported by an
	 * earlier search on the same listener is skipped later.
	 */
	private Set<String> checkBuffer = new HashSet<String>();
	
	protected void addResult(SearchResult result) {
		synchronized (queueLock) {
			resultsQueue.add(result);
		}
	}
	
	protected boolean isLabelIn(String label) {
		// Returns true for a repeat and records the label on first sight, e.g. java.lang gives
		// false, then true.
		if (checkBuffer.contains(label)) return true;
		else checkBuffer.add(label);
		return false;
	}
	
	protected abstract ContentProposalsController getPropsDialog();
	
	/**
	 * Returning false drops the batch without showing it, though provideResults still reports it
	 * as found to the watcher.
	 */
	protected boolean foundResults(List<SearchResult> results) {
		return true;
	}
	
	public void started() {
		queueWatcher.notifySearching(this);
	}
	
	public void canceled() {
		queueWatcher.notifyCanceled(this);
	}
	
	public void finished() {
		queueWatcher.notifyFinished(this);
	}
	
	public void encounteredMethod(Method method) {
		String label = method.getFullNameWithSimpleTypes();
		if (!isLabelIn(label)) {
			// A constructor gets the constructor decorator even when static; otherwise static
			// methods get the static one.
			Image img = method.isConstructor() ? ProfilingIconsPlugin.getComposedImage(
							"types/method_body.gif", "decorators/dec_constructor.gif") : method.isStatic() ? 
							ProfilingIconsPlugin.getComposedImage("types/method_body.gif", "decorators/dec_static.gif") : 
							ProfilingIconsPlugin.getImage("types/method_body.gif");
			addResult(new SearchResult(label, img, method));
		}
	}

	public void encounteredPackage(Package p) {
		String label = p.getPackageName();
		if (!isLabelIn(label)) {
			addResult(new SearchResult(label, ProfilingIconsPlugin.getImage("types/package.gif"), p));
		}
	}
	
	public void encounteredType(Type type) {
		String label = type.getFullQualifiedName();
		if (!isLabelIn(label)) {
			addResult(new SearchResult(label, ProfilingIconsPlugin.getImage("types/class.gif"), type));
		}
	}
	
	public void encounteredClassLoaderName(String classLoaderName) {
		if (!isLabelIn(classLoaderName)) {
			addResult(new SearchResult(classLoaderName, ProfilingIconsPlugin.getImage("profiling/classloader_label.png"), classLoaderName));
		}
	}
	
	public void searchingTaskStepped(String name, double worked, int total) {
		
	}

	private boolean provideResults() {
		final List<SearchResult> foundResults;
		// Taking the whole list under the lock lets the search keep adding to a new list while
		// this batch is delivered.
		synchronized (queueLock) {
			if (!resultsQueue.isEmpty()) {
				foundResults = resultsQueue;
				resultsQueue = new ArrayList<SearchResult>();
			} else foundResults = null;
		}
		if (foundResults != null) {
			if (foundResults(foundResults)) {
				// Runs later on the UI thread; the dialog opens with the first batch, and every
				// batch is re-sorted after its items are added.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (getPropsDialog() == null) return;
						if (!getPropsDialog().isDialogOpened()) getPropsDialog().openDialog();
						for (SearchResult r : foundResults) {
							getPropsDialog().addItem(r.getLabel(), r.getImage(),r.getData());
						}
						getPropsDialog().sortItems(sortingCmp);
					}
				});
			}
			return true;
		}
		return false;
	}
	
	private static class WatcherTask implements Runnable {
		
		/**
		 * Milliseconds without any result since the last registration or hit, after which the
		 * watcher drops every registered listener.
		 */
		private static int TIMEOUT = 10000;
		private Set<ProfilingTypeSearchListener> listeners = new HashSet<ProfilingTypeSearchListener>();
		private long lastTs = System.currentTimeMillis();
		
		public void notifyFinished(ProfilingTypeSearchListener profilingTypeSearchListener) {
			synchronized (listeners) {
				// The final flush runs under the listeners lock, so it cannot interleave with a
				// watcher pass over the same listener.
				profilingTypeSearchListener.provideResults();
				listeners.remove(profilingTypeSearchListener);
			}
			
		}
		
		public void notifyCanceled(ProfilingTypeSearchListener profilingTypeSearchListener) {
			synchronized (listeners) {
				listeners.remove(profilingTypeSearchListener);
			}
		}
		
		public void notifySearching(ProfilingTypeSearchListener profilingTypeSearchListener) {
			synchronized (listeners) {
				listeners.add(profilingTypeSearchListener);
				lastTs = System.currentTimeMillis();
				// Wakes the watcher if it is waiting on an empty set.
				listeners.notifyAll();
			}
		}

		public void run() {
			while (true) {
				try {
					synchronized (listeners) {				
						if (listeners.isEmpty()) listeners.wait();
						boolean found = false;
						for (ProfilingTypeSearchListener l : listeners) {
							if (l.provideResults()) found = true;
						}
						if (found) lastTs = System.currentTimeMillis();
						else if (System.currentTimeMillis() - lastTs > TIMEOUT) listeners.clear();
					}
					// Sleeping outside the lock lets notify calls register or remove listeners
					// between passes.
					Thread.sleep(500);
				} catch (Throwable e) {continue;}
			}
		}
	}
	
}
