/*
 * Runs package, type, method and class loader searches as a background system job over a names
 * provider built from the given sessions or else from the configured ones. Each search call stores
 * its request under a lock, cancels any running search and schedules the job again. run then takes
 * the latest request, dispatches it to the provider, and brackets it with started and then
 * canceled or finished on the listener.
 */
package com.sap.jvm.profiling.ui.search;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.text.ProfilingProposalsSearchListener;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ProfilingTypeSearchJob extends Job {

	private ProfilingTypesProvider namesProvider;
	
	private String searchPrefix;
	private ProfilingTypeSearchListener searchListener;
	private boolean hasFound;
	private SearchType searchType;
	
	// Latest request; copied into the fields above when a run starts.
	private final Object requestLock = new Object();
	private String pendingPrefix;
	private ProfilingTypeSearchListener pendingListener;
	private SearchType pendingType;
	
	private static enum SearchType {
		PACKAGES,
		TYPE,
		TYPES,
		METHODS, 
		CLASS_LOADERS
	}
	
	public ProfilingTypeSearchJob(ProfilingSession session) {
		// A null session becomes a null array, which the private constructor treats as a request
		// for the configured sessions.
		this(session == null ? (ProfilingSession[])null : new ProfilingSession[] {session});
	}
	
	public ProfilingTypeSearchJob() {
		this((ProfilingSession[])null);
	}
	
	private ProfilingTypeSearchJob(ProfilingSession[] sessions) {
		super(I18n._s("Profiling type search... "));
		setSystem(true);
		// If no configurations exist, getCurrentSessions returns null too, and that null goes to
		// the runtime as is.
		namesProvider = ProfilingRuntime.getRuntime().getTypeNamesProvider(sessions == null ? getCurrentSessions() : sessions);
	}
	
	@Override
	public ProfilingTypeSearchJob clone() {
		return new ProfilingTypeSearchJob(namesProvider.getProfilingSessions());
	}
	
	private ProfilingSession[] getCurrentSessions() {
		ConfigurationManager mgr = ProfilingRuntime.getRuntime().getProfilingConfigurationManager();
		if (mgr.configurationsAvailable()) {
			Configuration[] cfgs = mgr.getConfigurations();
			ProfilingSession[] sessions = new ProfilingSession[cfgs.length];
			for (int i = 0; i < cfgs.length; i++) {
				sessions[i] = cfgs[i].getProfilingSession();
			}
			return sessions;
		}
		return null;
	}
	
	/**
	 * Search for packages
	 * 
	 * @param prefix
	 */
	public void searchForPackages(String prefix, ProfilingTypeSearchListener listener) {
		search(SearchType.PACKAGES, prefix, listener);
	}
	
	/**
	 * Search for types
	 * 
	 * @param prefix
	 */
	public void searchForTypes(String prefix, ProfilingTypeSearchListener listener) {
		search(SearchType.TYPES, prefix, listener);
	}
	
	/**
	 * Search for type
	 * 
	 * @param pattern
	 */
	public void searchForType(String pattern, ProfilingTypeSearchListener listener) {
		search(SearchType.TYPE, pattern, listener);
	}
	
	/**
	 * Search for methods
	 * 
	 * @param prefix
	 */
	public void searchForMethods(String prefix, ProfilingTypeSearchListener listener) {
		search(SearchType.METHODS, prefix, listener);
	}
	
	/**
	 * Search for class-loaders
	 * 
	 * @param prefix
	 */
	public void searchForClassLoaders(String prefix, ProfilingProposalsSearchListener listener) {
		search(SearchType.CLASS_LOADERS, prefix, listener);
	}
	
	private void search(SearchType type, String prefix, ProfilingTypeSearchListener listener) {
		// A null listener is dropped without recording a request or touching a running search.
		if (listener == null) return;
		synchronized (requestLock) {
			pendingListener = listener;
			pendingPrefix = prefix;
			pendingType = type;
		}
		// Cancelling and rescheduling lets a newer request replace the one in flight. If several
		// calls arrive before run starts, only the last stored request is searched: typing a, ab,
		// abc quickly may search only abc.
		cancel();
		schedule();
	}
	
	private void smartMethodSearch(IProgressMonitor monitor) {
		// Methods are searched first, and types only when no method matched. Packages are added
		// whenever the monitor is not canceled, so a prefix matching no methods yields types and
		// packages.
		hasFound = namesProvider.searchForMethods(searchPrefix, searchListener, monitor);
	    if (!monitor.isCanceled() && !hasFound) {
	    	hasFound = namesProvider.searchForTypes(searchPrefix, searchListener, monitor);
	    }	    
	    if (!monitor.isCanceled()) {
	    	namesProvider.searchForPackages(searchPrefix, searchListener, monitor);
	    }
	}
	
	private void smartTypeSearch(IProgressMonitor monitor) {
		// Packages come before types here, and hasFound reflects only the type search.
		namesProvider.searchForPackages(searchPrefix, searchListener, monitor);
		if (!monitor.isCanceled()) {
			hasFound = namesProvider.searchForTypes(searchPrefix, searchListener, monitor);
		}
	}
	
	private void fullMatchTypeSearch(IProgressMonitor monitor) {
		namesProvider.searchForType(searchPrefix, searchListener, monitor);
	}
	
	protected IStatus run(final IProgressMonitor monitor) {
		// Copying all three fields under the lock that search uses keeps one request's prefix from
		// pairing with another's type or listener.
		synchronized (requestLock) {
			searchListener = pendingListener;
			searchPrefix = pendingPrefix;
			searchType = pendingType;
		}
		ProgressMonitor progressMonitor = new ProgressMonitor(monitor);
		searchListener.started();
		boolean canceled = false;
		try {
			switch (searchType) {
			case METHODS:
				smartMethodSearch(progressMonitor);
				break;
			case TYPE:
				fullMatchTypeSearch(progressMonitor);
				break;
			case TYPES:
				smartTypeSearch(progressMonitor);
				break;
			case PACKAGES:
				// Package and class loader searches get the plain monitor, so they report no
				// progress steps to the listener.
				namesProvider.searchForPackages(searchPrefix, searchListener, monitor);
				break;
			case CLASS_LOADERS:
				namesProvider.searchForClassLoaders(searchPrefix, searchListener, monitor);
				break;
			}
		} catch (OperationCanceledException exp) {
			progressMonitor.setCanceled(true);
			canceled = true;
		} catch (Exception exp) {
			progressMonitor.setCanceled(true);
			canceled = true;
		} finally {
			// Exactly one of canceled or finished reaches the listener per run; finished also
			// flushes the last queued results.
			if (canceled || progressMonitor.isCanceled()) {
				searchListener.canceled();
			} else {
				searchListener.finished();
			}
		}
		return Status.OK_STATUS;
	}
	
	class ProgressMonitor implements IProgressMonitor {
		
		private IProgressMonitor parent;
		private String task;
		private int total;
		private double worked;
		
		ProgressMonitor(IProgressMonitor monitor) {
			parent = monitor;
		}
		
		public void beginTask(String name, int totalWork) {
			parent.beginTask(name, totalWork);
			task = name;
			total = totalWork;
			worked = 0;
		}

		public void done() {
			parent.done();
		}

		public void internalWorked(double work) {
			parent.internalWorked(work);
			// Work is summed since the last beginTask. For example, beginTask with 100 and two
			// internalWorked calls of 25 report 25 of 100, then 50 of 100.
			worked += work;
			searchListener.searchingTaskStepped(task, worked, total);
		}

		public boolean isCanceled() {
			return parent.isCanceled();
		}

		public void setCanceled(boolean value) {
			parent.setCanceled(value);
		}

		public void setTaskName(String name) {
			parent.setTaskName(name);
		}

		public void subTask(String name) {
			parent.subTask(name);
		}

		public void worked(int work) {
			// Forwarded only: integer work neither adds to the tally nor notifies the listener.
			parent.worked(work);
		}
	}

	
}
