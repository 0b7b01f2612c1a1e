/*
 * Turns a saved launch configuration into trace requests for a remote profiling VM, and shows
 * version-mismatch errors. enableTraces reads each trace type's serialized CfgContext from the
 * launch configuration and passes it to the matching create*TraceSpec method. That method checks
 * the VM's ProfilingCapabilities and either drops the trace (returns null) or downgrades options
 * with a warning. The surviving specs become one ActionSet of enable actions followed by a flush.
 * The set is applied through AsyncRunnerWithDisconnectDialog, and then either the caller's post
 * hook or a resume action runs. The public create methods can also be called directly with a
 * CfgContext.
 */
package com.sap.jvm.profiling.ui.workbench.launching;

import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.action.ActionFactory;
import com.sap.jvm.profiling.controller.action.ActionResponse;
import com.sap.jvm.profiling.controller.action.ActionResponseSet;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.trace.AllocationTraceSpec;
import com.sap.jvm.profiling.controller.trace.GcTraceSpec;
import com.sap.jvm.profiling.controller.trace.IOTraceSpec;
import com.sap.jvm.profiling.controller.trace.MethodParameterTraceSpec;
import com.sap.jvm.profiling.controller.trace.MethodTraceSpec;
import com.sap.jvm.profiling.controller.trace.NetworkTraceSpec;
import com.sap.jvm.profiling.controller.trace.PerformanceHotspotTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.SynchronizationTraceSpec;
import com.sap.jvm.profiling.controller.trace.ThreadDumpTraceSpec;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.snapshot.filter.ProfilingMethodParameterGroupStore;
import com.sap.jvm.profiling.thread.command.ThreadDumpConfiguration;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.filter.ProfilingMethodParameterGroupStoreImpl;
import com.sap.jvm.profiling.ui.workbench.util.AsyncRunnerWithDisconnectDialog;
import com.sap.jvm.profiling.ui.workbench.views.management.ViewManagerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.XMLMemento;

/**
 * Holds only static methods and is declared abstract, so it is used through the class and never
 * instantiated.
 */
public abstract class ProfilingLaunchUtils {
	
	/**
	 * Builds the version as major.minor.micro (for example 1.5.2) and shows it in an error dialog.
	 * isLiveAttach only chooses the wording: remote VM when true, file when false. asyncExec
	 * queues the dialog on the UI thread and returns at once, so the caller does not wait for the
	 * user.
	 */
	public static void reportProtocolVersionException(final ProfilingVersion unsupportedVersion, final boolean isLiveAttach) {
   		 
   		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				String versionString = unsupportedVersion.getMajorVersion() + "." + unsupportedVersion.getMinorVersion() + "." + unsupportedVersion.getMicroVersion();
		   		
				// The supported version shown in the message is a fixed string; it is not compared
				// with unsupportedVersion here.
				final String uiVersion = "1.6.0";
				
		        final String versionErrorMsg = isLiveAttach ? 
		        	I18n._s("The profiling protocol version {0} of the remote VM is not supported. \n\nThis tool supports only version {1}.", new Object[]{versionString, uiVersion}) : 
					I18n._s("The profiling protocol version {0} of the file is not supported.\n\nThis tool supports only version {1}.", new Object[]{versionString, uiVersion});
		        MessageDialog.openError(ProfilingWorkbenchPlugin.getShell(),I18n._s("Error"), versionErrorMsg);        
			}
   		 });
	}
	
	/**
	 * Same pattern as the protocol report: the dialog is queued on the UI thread, and the method
	 * returns before the user sees it.
	 */
	public static void reportSnapshotFileVersionException(final ProfilingVersion unsupportedVersion) {

		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				String versionString = unsupportedVersion.getMajorVersion() + "." + unsupportedVersion.getMinorVersion() + "." + unsupportedVersion.getMicroVersion();
				final String versionErrorMsg = I18n._s("The version {0} of the snapshot file is not longer supported. Please use an older profiler version.", new Object[]{versionString});
		        MessageDialog.openError(ProfilingWorkbenchPlugin.getShell(),I18n._s("Error"), versionErrorMsg);        
			}
   		 });
	}
	
	/**
	 * Capabilities must describe the connected VM, because each builder uses them to decide which
	 * traces and options survive. The controller behind the target's configuration must be a
	 * RemoteController, or the cast fails with ClassCastException before any action is sent.
	 */
	public static void enableTraces(Configuration prfConfig, ProfilingLaunchConfiguration launchConfig, final Runnable postHook, ProfilingCapabilities capabilities) throws IOException {
        
		final ArrayList<ProfilingTraceSpec> traceSpecs = new ArrayList<ProfilingTraceSpec>();

		final ProfilingTarget target = prfConfig.getProfilingTarget();
        final RemoteController controller = (RemoteController) target.getConfiguration().getController();

        // The order of these calls fixes the order of the enable actions in the ActionSet. Each
        // call adds at most one spec.
        enableAllocationTrace(capabilities, launchConfig, traceSpecs);
        enablePerformanceHotspotTrace(capabilities, launchConfig, traceSpecs);
        enableMethodParameterTrace(capabilities, launchConfig, traceSpecs);
        enableIOTrace(capabilities, launchConfig, traceSpecs);
        enableSynchronizationTrace(capabilities, launchConfig, traceSpecs);
        enableMethodTrace(capabilities, launchConfig, traceSpecs);
        enableNetworkTrace(capabilities, launchConfig, traceSpecs);
        enableGcTrace(capabilities, launchConfig, traceSpecs);
        enableThreadDumpTrace(capabilities, launchConfig, traceSpecs);
        
        // Even with no enabled traces, the set still holds the flush action, so applyActions below
        // is always called with at least one action.
        final ActionSet actions = createStartActions(traceSpecs, controller);
        
        // syncExec blocks the calling thread until the runnable has handed the work to
        // AsyncRunnerWithDisconnectDialog on the UI thread. The controller calls then happen
        // inside the AsyncRunnable's run method.
        Display.getDefault().syncExec(new Runnable() {

			public void run() {
		        Shell shell = ProfilingWorkbenchPlugin.getShell();
		        AsyncRunnerWithDisconnectDialog.runAsync(shell, target, new AsyncRunnerWithDisconnectDialog.AsyncRunnable() {
		      
					// Nothing extra is done when the connection closes while the actions are in
					// flight.
					protected void connectionClosed() { }
	
					protected void run() {
						try {
							ActionResponseSet responses = controller.applyActions(actions);
					        // A one-element array lets the inner Runnable read the message set in
					        // the loop, since captured locals must not be reassigned. Each failed
					        // response opens its own warning, so two failures give two dialogs.
					        // The loop and the post-hook or resume step still run after a failure.
					        final String[] error = new String[1];
					        for(int i=0; i < responses.size(); i++) {
					        	ActionResponse response = responses.get(i);
					        	if (!response.success()) {
					        		error[0] = response.getErrorMessage();					        	
									Display.getDefault().syncExec(new Runnable() {
										public void run() {
								        	// Stops the dialog task and closes the disconnect
								        	// dialog before the warning is opened.
								        	stopDialogTask();
								        	closeDisconnectDialog();
								            MessageDialog.openWarning(null, "Invalid Configuration", "The determined analysis could not be enabled. Description: ("+error[0]+')');
										}
								    });
					        	}
					        }
					        
					        // A non-null postHook replaces the default resume: the hook runs and
					        // no resume action is sent by this code.
					        if (postHook != null) {
								postHook.run();
							}
							else {
								// the resume action is issued by default after the traces are enabled, unless a
								// post hook is defined explicitly
								ActionSet resume = new ActionSet();
						        resume.add(controller.getActionFactory().getResumeAction());
						        controller.applyActions(resume);
							}
						}
						finally {
							// Runs even if applyActions throws, so the status view is refreshed
							// after both success and failure.
							ViewManagerFactory.get().getViewManager(prfConfig).refreshStatusView(true, false);
						}
					}
		        	});
			}
        });
    }

	/**
	 * A missing configuration (deserialization gives null) or a false KEY_ENABLEMENT adds nothing.
	 * A null spec, meaning the VM can't run the trace as configured, is also skipped. The other
	 * enable* methods follow the same pattern.
	 */
	private static void enableAllocationTrace(ProfilingCapabilities capabilities, ProfilingLaunchConfiguration launchConfig, List<ProfilingTraceSpec> specs) {
		CfgContext allocationCfg = CfgContext.deserializeFromString(launchConfig.getStringValue(ProfilingTraceType.ALLOCATION_TRACE.asKey()));
        if (allocationCfg != null && allocationCfg.getBooleanValue("KEY_ENABLEMENT")) {	
        	AllocationTraceSpec spec = createAllocationTraceSpec(capabilities, allocationCfg);
        	if (spec != null) {
        		specs.add(spec);
        	}
        }
	}

	/**
	 * Reads go through cfgContext, which is built on allocationCfg's data map. Options the VM
	 * can't honour are written back to allocationCfg itself, so the caller's configuration records
	 * the downgrade. Returns null only when method parameters were requested but the VM can't
	 * combine them with this trace.
	 */
	public static AllocationTraceSpec createAllocationTraceSpec(ProfilingCapabilities capabilities, CfgContext allocationCfg) {
		boolean adaptive = false;
		
		CfgContext cfgContext = new CfgContext();
		cfgContext.setDataMap( allocationCfg.getDataMap() );

		boolean includeIds = cfgContext.getBooleanValue("KEY_ID");

		// Adaptive mode holds only when it is requested and IDs are not included. For example,
		// KEY_ADAPTIVE=true with KEY_ID=true gives adaptive=false, and no warning is shown.
		adaptive = (cfgContext.getBooleanValue("KEY_ADAPTIVE") && ! includeIds);
		// A warning appears only if adaptive survived the check above, but the flag is reset
		// whenever the VM lacks the capability.
		if (!capabilities.hasAdaptiveAllocationTrace()) {
			if (adaptive) {
				// show warning msg only, if adaptive is enabled but not possible
				reportWarning(I18n._s("The adaptive allocation hotspot analysis is not supported by the remote VM. We will do a non-adaptive analysis."));
			}
			adaptive = false; // reset adaptive option
			allocationCfg.setValue("KEY_ADAPTIVE", false);
		}

		boolean supportsJRuby = cfgContext.getBooleanValue("KEY_JRUBY_SUPPORT");
		// Same downgrade rule as adaptive: warn only if JRuby support was requested, and always
		// clear it when the VM can't provide it.
		if (!capabilities.getSystemInfo().supportsJRubyInAllocTrace()) {
			if (supportsJRuby) {
				reportWarning(I18n._s("JRuby support is not supported by the remote VM."));
			}
			supportsJRuby = false;
			allocationCfg.setValue("KEY_JRUBY_SUPPORT", supportsJRuby);
		}
		
		AllocationTraceSpec spec = new AllocationTraceSpec();
		boolean includeLineNrs = cfgContext.getBooleanValue("KEY_INC_LINE_NRS");
		spec.setIncludeIds(includeIds);
		spec.setIsAdaptive(adaptive);
		spec.setIncludeLineNrs(includeLineNrs);
		spec.setSupportsJRuby(supportsJRuby);
		
		String classFilter = cfgContext.getStringValue("CLASS_FILTER");
		// VMs with class filter V2 get the pattern unchanged. Otherwise no filter is set, and a
		// warning appears only for a real pattern. For example, "com.foo.*" warns, while "" or "*"
		// pass silently because all classes are traced anyway.
		if (capabilities.getSystemInfo().supportsClassFilterV2()) {
			spec.setClassFilter(classFilter);
		}
		else {
		    if (classFilter.length() != 0 && !"*".equals(classFilter)) {
		        reportWarning(I18n._s("Class filters are not supported by the remote VM. We will trace all allocations."));
		    }
		}

        // Blank or null XML explicitly clears the requested parameters. Non-blank XML is loaded
        // into a store and resolved through lookUpInGlobalStore. A result that is null or empty
        // leaves the spec unchanged.
        String mptData = cfgContext.getStringValue("KEY_METHOD_PARAMETERS");
        if (mptData != null && mptData.trim().length() > 0) {
        	ProfilingMethodParameterGroupStore<?> store = new ProfilingMethodParameterGroupStoreImpl();
        	
			store.loadFromXMLSerializedRepresentation(mptData);
        	List<RequestedMethodParameter> params = store.lookUpInGlobalStore();
        	
        	if (params != null && params.size() > 0) {
        		if (capabilities.getSystemInfo().canCombinedAllocationMptTrace()) {
                	spec.setRequestedMethodParameters(params);
        		}
        		else {
        			// syncExec waits for the runnable, and openWarning blocks until the dialog is
        			// closed. So the caller waits for the user here, unlike with reportWarning.
        			// The null return then drops the whole allocation trace, not just its
        			// parameters.
        			Display.getDefault().syncExec(new Runnable() {
        				public void run() {
        		             MessageDialog.openWarning(null, null, I18n._s("The specified Method Parameter Analysis is not supported by the profiling backend! Supposedly the profiling VM version is not up to date."));
        				}
        			});
        			return null;
        		}
        	}
        }
        else {
        	spec.setRequestedMethodParameters(null);
        }
        
        // Annotation filters are applied last, once all capability checks have passed.
        checkAnnotationFilterSettings(cfgContext, spec);
        
		return spec;
	}
	
	private static void enableMethodParameterTrace(ProfilingCapabilities capabilities, ProfilingLaunchConfiguration launchConfig, ArrayList<ProfilingTraceSpec> specs) {
		CfgContext methodCfg = CfgContext.deserializeFromString(launchConfig.getStringValue(ProfilingTraceType.METHOD_PARAMETER_TRACE.asKey()));
		if (methodCfg != null && methodCfg.getBooleanValue("KEY_ENABLEMENT")) { 
			MethodParameterTraceSpec spec = createMethodParameterTraceSpec(capabilities, methodCfg);
			if (spec != null) {
				specs.add(spec);
			}
		}		
	}
	
	/**
	 * The parameter list comes from the XML stored under KEY_METHOD_PARAMETERS, resolved through
	 * the global store. The three boolean constructor flags are always true here. Returns null
	 * after a warning if the VM has no method parameter trace.
	 */
	public static MethodParameterTraceSpec createMethodParameterTraceSpec(ProfilingCapabilities capabilities, CfgContext methodCfg) {
		if (capabilities.hasMethodParameterTrace()) {
			String xmlSpec = methodCfg.getStringValue("KEY_METHOD_PARAMETERS");	
			ProfilingMethodParameterGroupStore<XMLMemento> store = new ProfilingMethodParameterGroupStoreImpl();
			store.loadFromXMLSerializedRepresentation(xmlSpec);
			return new MethodParameterTraceSpec(store.lookUpInGlobalStore(), true, true, true);		
		}
		else {
			String traceNotSupportedWarningMsg = I18n._s("The {0} is not supported by the remote VM. The analysis is not started.",
		 	 		   new Object[]{"Method Parameter Trace"});
             reportWarning(traceNotSupportedWarningMsg);
             return null;
		}
	}
	
	private static void enableIOTrace(ProfilingCapabilities capabilities, ProfilingLaunchConfiguration launchConfig, ArrayList<ProfilingTraceSpec> specs) {
		CfgContext ioCfg = CfgContext.deserializeFromString(launchConfig.getStringValue(ProfilingTraceType.IO_TRACE.asKey()));
		if (ioCfg != null && ioCfg.getBooleanValue("KEY_ENABLEMENT")) {
			IOTraceSpec spec = createIOTraceSpec(capabilities, ioCfg);
        	if (spec != null) {
        		specs.add(spec);
        	}
		}
	}
	
	/**
	 * Only the capability gate and the annotation filters shape this spec; no other configuration
	 * keys are read.
	 */
	public static IOTraceSpec createIOTraceSpec(ProfilingCapabilities capabilities, CfgContext ioCfg) {
		if (!capabilities.getSystemInfo().hasIOTrace()) {
			String traceNotSupportedWarningMsg = I18n._s("The {0} is not supported by the remote VM. The Analysis is ignored.",
	 				   new Object[]{"File I/O Trace"});
			reportWarning(traceNotSupportedWarningMsg);
			return null;
		}
		
		IOTraceSpec spec = new IOTraceSpec();
		
		CfgContext cfgContext = new CfgContext();
		cfgContext.setDataMap(ioCfg.getDataMap());
		checkAnnotationFilterSettings(cfgContext, spec);
		
		return spec;
	}

	private static void enableGcTrace(ProfilingCapabilities capabilities, ProfilingLaunchConfiguration launchConfig, ArrayList<ProfilingTraceSpec> specs) {
		CfgContext gcCfg = CfgContext.deserializeFromString(launchConfig.getStringValue(ProfilingTraceType.GC_TRACE.asKey()));
		if (gcCfg != null && gcCfg.getBooleanValue("KEY_ENABLEMENT")) {
			GcTraceSpec spec = createGcTraceSpec(capabilities, gcCfg);
        	if (spec != null) {
        		specs.add(spec);
        	}
		}
	}
	
	/**
	 * Same shape as the I/O builder: gate on the VM's GC trace capability, then apply annotation
	 * filters.
	 */
	public static GcTraceSpec createGcTraceSpec(ProfilingCapabilities capabilities, CfgContext gcCfg) {
		if (!capabilities.getSystemInfo().hasGcTrace()) {
			String traceNotSupportedWarningMsg = I18n._s("The {0} is not supported by the remote VM. The Analysis is ignored.",
	 				   new Object[]{"GC Trace"});
			reportWarning(traceNotSupportedWarningMsg);
			return null;
		}
		
		GcTraceSpec spec = new GcTraceSpec();
		
		CfgContext cfgContext = new CfgContext();
		cfgContext.setDataMap(gcCfg.getDataMap());
		checkAnnotationFilterSettings(cfgContext, spec);
		
		return spec;
	}
	
	private static void enableSynchronizationTrace(ProfilingCapabilities capabilities,  ProfilingLaunchConfiguration launchConfig, ArrayList<ProfilingTraceSpec> specs) {
		CfgContext syncCfg = CfgContext.deserializeFromString(launchConfig.getStringValue(ProfilingTraceType.SYNCHRONIZATION_TRACE.asKey()));
		if (syncCfg != null && syncCfg.getBooleanValue("KEY_ENABLEMENT")) { 
			SynchronizationTraceSpec spec = createSynchronizationTraceSpec(capabilities, syncCfg);
        	if (spec != null) {
        		specs.add(spec);
        	}
		}
	}

	/**
	 * Gated on the synchronization trace capability; when it is present, only annotation filters
	 * are taken from the configuration.
	 */
	public static SynchronizationTraceSpec createSynchronizationTraceSpec(ProfilingCapabilities capabilities, CfgContext syncCfg) {
		if (!capabilities.getSystemInfo().hasSynchronizationTrace()) {
			String traceNotSupportedWarningMsg = I18n._s("The {0} is not supported by the remote VM. The analysis is not started.",
		 	 		   new Object[]{"Synchronization Trace"});
            reportWarning(traceNotSupportedWarningMsg);
            return null;
		}
		
		SynchronizationTraceSpec spec = new SynchronizationTraceSpec();
		
		CfgContext cfgContext = new CfgContext();
		cfgContext.setDataMap(syncCfg.getDataMap());
		checkAnnotationFilterSettings(cfgContext, spec);
		
		return spec;
	}

	
	private static void enableNetworkTrace(ProfilingCapabilities capabilities, ProfilingLaunchConfiguration launchConfig, ArrayList<ProfilingTraceSpec> specs) {
		CfgContext netCfg = CfgContext.deserializeFromString(launchConfig.getStringValue(ProfilingTraceType.NETWORK_TRACE.asKey()));
		if (netCfg != null && netCfg.getBooleanValue("KEY_ENABLEMENT")) {
			NetworkTraceSpec spec = createNetworkTraceSpec(capabilities, netCfg);
        	if (spec != null) {
        		specs.add(spec);
        	}	
		}
	}
	
	/**
	 * Besides the capability gate and annotation filters, only KEY_RESOLVE_ALL_HOSTS is copied
	 * onto the spec.
	 */
	public static NetworkTraceSpec createNetworkTraceSpec(ProfilingCapabilities capabilities, CfgContext netCfg) {
		if (!capabilities.getSystemInfo().hasNetworkTrace()) {
			String traceNotSupportedWarningMsg = I18n._s("The {0} is not supported by the remote VM. The Analysis is ignored.",
		 	 				new Object[]{"Network I/O Trace"});
			reportWarning(traceNotSupportedWarningMsg);
			return null;
		}
		
		NetworkTraceSpec spec = new NetworkTraceSpec();
		
		CfgContext cfgContext = new CfgContext();
		cfgContext.setDataMap( netCfg.getDataMap() );
		spec.setResolveAllHosts(cfgContext.getBooleanValue("KEY_RESOLVE_ALL_HOSTS"));
		checkAnnotationFilterSettings(cfgContext, spec);

		return spec;
	}

	private static void enablePerformanceHotspotTrace(ProfilingCapabilities capabilities, ProfilingLaunchConfiguration launchConfig, ArrayList<ProfilingTraceSpec> specs) {
		CfgContext perfHotspotCfg = CfgContext.deserializeFromString(launchConfig.getStringValue(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE.asKey()));
		if (perfHotspotCfg != null && perfHotspotCfg.getBooleanValue("KEY_ENABLEMENT")) { 
			PerformanceHotspotTraceSpec spec = createPerfTraceSpec(capabilities, perfHotspotCfg);
        	if (spec != null) {
        		specs.add(spec);
        	}
		}
	}

	/**
	 * Unlike the other builders, this trace has no capability gate of its own, so it returns a
	 * spec unless method parameters can't be combined. The defaults (ignore sleeping threads, user
	 * filter "**") are set first, so later steps start from them.
	 */
	public static PerformanceHotspotTraceSpec createPerfTraceSpec(ProfilingCapabilities capabilities, CfgContext perfHotspotCfg) {
		PerformanceHotspotTraceSpec spec = new PerformanceHotspotTraceSpec();
		
		spec.ignoreSleepingThreads();
		spec.setUserFilter("**");
		
		CfgContext cfgContext = new CfgContext();
		cfgContext.setDataMap(perfHotspotCfg.getDataMap());
		checkAnnotationFilterSettings(cfgContext, spec);

		// Placed after the annotation filters so it sees the thread filter they leave behind. If
		// the VM can't filter threads in time-based sampling, an active filter is replaced by a
		// fresh ThreadFilter and a warning is shown.
		if (!capabilities.hasThreadFilterInTimeBasedSampling() && spec.getThreadFilter().isFiltering()) {
			spec.setThreadFilter(new ThreadFilter());
			reportWarning(I18n._s("The performance hotspot analysis user filter is not supported by the remote VM. The filter is ignored."));
		}
		
		// Ignoring sleeping threads is the default. When the configuration turns it off, reporting
		// is switched on only if the VM supports it; otherwise a warning is shown and sleeping
		// threads stay ignored.
		boolean ignoreSleepingThreads = cfgContext.getBooleanValue("KEY_IGNORE_SLEEPING_THREADS");
		if (!ignoreSleepingThreads) {
			if (!capabilities.hasSleepingThreadSupportInTimeBasedSampling()) {
				reportWarning(I18n._s("The performance hotspot analysis ignore sleeping thread filter is not supported by the remote VM. The filter is ignored."));
			} 
			else {
				spec.reportSleepingThreads();
			}
		}
		
		spec.setSmooth(cfgContext.getBooleanValue("KEY_SMOOTH_TRANSITIONS"));
		
        // Same method-parameter handling as the allocation builder, including the
        // canCombinedAllocationMptTrace check, the blocking warning, and the null return that
        // drops the whole trace.
        String mptData = cfgContext.getStringValue("KEY_METHOD_PARAMETERS");
        if (mptData != null && mptData.trim().length() > 0) {
        	ProfilingMethodParameterGroupStore<?> store = new ProfilingMethodParameterGroupStoreImpl();
        	
			store.loadFromXMLSerializedRepresentation(mptData);
        	List<RequestedMethodParameter> params = store.lookUpInGlobalStore();
        	
        	if (params != null && params.size() > 0) {
        		if (capabilities.getSystemInfo().canCombinedAllocationMptTrace()) {
                	spec.setRequestedMethodParameters(params);
        		}
        		else {
        			Display.getDefault().syncExec(new Runnable() {
        				public void run() {
        		             MessageDialog.openWarning(null, null, I18n._s("The specified Method Parameter Analysis is not supported by the profiling backend! Supposedly the profiling VM version is not up to date."));
        				}
        			});
        			return null;
        		}
        	}
        }
        else {
        	spec.setRequestedMethodParameters(null);
        }
        
		return spec;
	}


    private static void enableMethodTrace(ProfilingCapabilities capabilities, ProfilingLaunchConfiguration launchConfig, ArrayList<ProfilingTraceSpec> specs) {
        
        CfgContext methodTraceCfg = CfgContext.deserializeFromString(launchConfig.getStringValue(ProfilingTraceType.METHOD_TRACE.asKey()));
        if (methodTraceCfg != null && methodTraceCfg.getBooleanValue("KEY_ENABLEMENT")) {
			MethodTraceSpec spec = createMethodTraceSpec(capabilities, methodTraceCfg);
        	if (spec != null) {
        		specs.add(spec);
        	}	
        }
    }
    

	/**
	 * Gated on the VM's method trace capability; when it is present, the spec carries only the
	 * annotation filters.
	 */
	public static MethodTraceSpec createMethodTraceSpec(ProfilingCapabilities capabilities, CfgContext methodTraceCfg) {
	    if (!capabilities.getSystemInfo().hasMethodTrace()) {
			String traceNotSupportedWarningMsg = I18n._s("The {0} is not supported by the remote VM. The analysis is not started.",
		 	 		   new Object[]{"Method Trace"});
            reportWarning(traceNotSupportedWarningMsg);
            return null;
	    }
	    
	    MethodTraceSpec spec = new MethodTraceSpec();
		
	    CfgContext cfgContext = new CfgContext();
		cfgContext.setDataMap(methodTraceCfg.getDataMap());
		checkAnnotationFilterSettings(cfgContext, spec);
		
		return spec;
	}
	
	private static void enableThreadDumpTrace(ProfilingCapabilities capabilities, ProfilingLaunchConfiguration launchConfig, ArrayList<ProfilingTraceSpec> specs) {
		CfgContext netCfg = CfgContext.deserializeFromString(launchConfig.getStringValue(ProfilingTraceType.THREAD_DUMP_TRACE.asKey()));
		if (netCfg != null && netCfg.getBooleanValue("KEY_ENABLEMENT")) {
			ThreadDumpTraceSpec spec = createThreadDumpTraceSpec(capabilities, netCfg);
        	if (spec != null) {
        		specs.add(spec);
        	}	
		}
	}
	
	/**
	 * The three integers are passed by position to ThreadDumpConfiguration: count, period, then
	 * delay. No annotation filters are applied to thread dump traces.
	 */
	public static ThreadDumpTraceSpec createThreadDumpTraceSpec(ProfilingCapabilities capabilities, CfgContext netCfg) {
		if (!capabilities.getSystemInfo().supportsThreadDump()) {
			String traceNotSupportedWarningMsg = I18n._s("The {0} is not supported by the remote VM. The Analysis is ignored.",
		 	 				new Object[]{"Thread Dump Trace"});
			reportWarning(traceNotSupportedWarningMsg);
			return null;
		}
		
		CfgContext cfgContext = new CfgContext();
		cfgContext.setDataMap( netCfg.getDataMap() );
        final ThreadDumpConfiguration config = new ThreadDumpConfiguration(
                cfgContext.getIntValue("KEY_NUMBER_THREAD_DUMPS"),
                cfgContext.getIntValue("KEY_THREAD_DUMPS_PERIOD"),
                cfgContext.getIntValue("KEY_THREAD_DUMPS_DELAY")
                );
        
		ThreadDumpTraceSpec spec = new ThreadDumpTraceSpec(config);

		return spec;
	}
    
	/**
	 * Maps each of the five configuration keys to its annotation name, for example
	 * KEY_TENANT_FILTER to "tenant", and applies each one independently.
	 */
	public static void checkAnnotationFilterSettings(CfgContext cfgContext, ProfilingTraceSpec spec) {
		checkAnnotationFilterSetting("KEY_USER_FILTER", cfgContext, spec, "user");
		checkAnnotationFilterSetting("KEY_APPLICATION_FILTER", cfgContext, spec, "application");
		checkAnnotationFilterSetting("KEY_SESSION_FILTER", cfgContext, spec, "session");
		checkAnnotationFilterSetting("KEY_REQUEST_FILTER", cfgContext, spec, "request");
		checkAnnotationFilterSetting("KEY_TENANT_FILTER", cfgContext, spec, "tenant");
	}
	
	private static void checkAnnotationFilterSetting(String cfgkey,  CfgContext cfgContext, ProfilingTraceSpec spec, String annotationKey) {
		String filterPattern = cfgContext.getStringValue(cfgkey);
		// Only patterns that ProfilingTraceSpec.isFiltering accepts are applied; any other value
		// leaves that annotation unfiltered on the spec.
		if (ProfilingTraceSpec.isFiltering(filterPattern)) {
			spec.filterAnnotation(annotationKey, filterPattern);
		}
	}

	/**
	 * Creates one enable action per spec, in list order, named by the spec's trace name. The flush
	 * action is always appended last, after every enable action.
	 */
	private static ActionSet createStartActions(List<ProfilingTraceSpec> specs, RemoteController controller) {
		ActionSet actions = new ActionSet();
		ActionFactory actionFactory = controller.getActionFactory();
		for(Iterator<ProfilingTraceSpec> it = specs.iterator(); it.hasNext();) {
			ProfilingTraceSpec spec = it.next();
			actions.add(actionFactory.getEnableAction(spec.getTraceName(), spec));
		}
		actions.add(actionFactory.getFlushAction());
		return actions;
	}

	/**
	 * asyncExec returns at once and shows the dialog later on the UI thread. This lets a builder
	 * warn about a downgrade and keep building without waiting for the user.
	 */
	private static void reportWarning(final String warnMessage) {
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
	             MessageDialog.openWarning(ProfilingWorkbenchPlugin.getShell(), I18n._s("Warning"), warnMessage);
			}
   		 });
	}

}
