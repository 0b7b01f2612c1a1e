package com.sap.jvm.profiling.ui.workbench;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.action.ActionFactory;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.viewer.models.impl.SWTCapabilitiesAndBugs;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationManager;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.profiling.ui.workbench.filter.DefaultProfilingFilterAdder;
import com.sap.jvm.profiling.ui.workbench.filter.ProfilingFilterStoreHistoryImpl;
import com.sap.jvm.profiling.ui.workbench.filter.ProfilingFilterStoreImpl;
import com.sap.jvm.profiling.ui.workbench.outline.contexts.ViewCreationContextFactory;
import com.sap.jvm.profiling.ui.workbench.preferences.DisplayPreferencesPage;
import com.sap.jvm.profiling.ui.workbench.util.ActionRecorder;
import com.sap.jvm.profiling.ui.workbench.util.LogDataCollector;
import com.sap.jvm.profiling.ui.workbench.util.SystemInfoTableData;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.views.management.ViewManager;
import com.sap.jvm.profiling.ui.workbench.views.management.ViewManagerFactory;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.TraceListener;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.http.HttpPollerFactory;
import com.sap.jvm.util.http.ProxyProvider;
import com.sap.jvm.util.jface.ComboFieldEditorFactory;
import com.sap.jvm.util.log.LogProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.core.runtime.IBundleGroupProvider;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * This is the central activator of the profiling workbench plugin.
 */
public class ProfilingWorkbenchPlugin extends AbstractUIPlugin implements TraceListener {

    /**
     * The update interval in milliseconds.
     */
    public static final int UPDATE_INTERVAL = 3000;

    /**
     * The plug-in ID.
     */
    public static final String PLUGIN_ID = "com.sap.jvm.profiling.ui.workbench"; //$NON-NLS-1$

    /**
     * Status code representing an informational message
     */
    public static final int INTERNAL_INFO = 130;
    
    /**
     * Status code representing a warning
     */
    public static final int INTERNAL_WARNING = 131;

    /**
     * Status code representing an error
     */
    public static final int INTERNAL_ERROR = 132;
    
    /**
     * Maximum number of debug messages to remember
     */
    public static final int MAX_DEBUG_MESSAGES = 1000;
    
    private static ProfilingWorkbenchPlugin plugin;
    
    private Timer workbenchTimer;
    private ProfilingSessionManager sessionManager;
    private HashMap<ProfilingRuntime.ProfilingFilterStoreType, ProfilingFilterStoreImpl> filterStores;
    private HashMap<ProfilingRuntime.ProfilingFilterStoreType, ProfilingFilterStoreHistoryImpl> filterHistories;
    private OSThemeSpec osThemeSpec;
    private int nrOfThreads;
    private BundleContext context;
    // the update task that periodically flushes remote controllers
    private UpdateTask updateTask;
    private Boolean useSimpleText;
    private LinkedList<DebugMessage> debugMessages;
    private String debugMessageFileName = System.getProperty("com.sap.jvm.profiling.debugMessageFileName");
    private PrintStream debugMessagePrintStream;

    private static class DebugMessage {
        private final String message;
        private final Throwable error;
        private final long timestamp;
        
        public DebugMessage(String message, Throwable error) {
            this.message = message;
            this.error = error;
            this.timestamp = System.currentTimeMillis();
        }

        public void add(List<String> toAdd) {
            toAdd.add(new Date(timestamp) + ": " + message);
            if (error != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                error.printStackTrace(pw);
                pw.close();
                // printStackTrace writes lines ended with the platform separator, so each frame
                // becomes its own entry in toAdd.
                for (String line : sw.toString().split(lsSplit)) {
                   toAdd.add(line);
                }
            }
        }
    }

    /**
     * This method creates a new instance of this class.
     */
    public ProfilingWorkbenchPlugin() {
        super();
        // The static instance is set in the constructor, so getDefault works before start runs. It
        // returns null again once stop has run.
        ProfilingWorkbenchPlugin.plugin = this;
        // One named timer serves the whole plug-in. java.util.Timer runs its tasks one at a time
        // on a single non-daemon thread.
        this.workbenchTimer = new Timer("ProfilingTimer");
        this.debugMessages = new LinkedList<DebugMessage>();
    }

    /**
     * This method is called upon plug-in activation.
     *
     * @param       ctx the context of this bundle
     * @exception   Exception
     */
    @Override
    public void start(BundleContext ctx) throws Exception {
        super.start(ctx);
        // The preference store is registered before anything else in start, so later steps that
        // read ProfilingRuntime preferences find it.
        ScopedPreferenceStore store = new ScopedPreferenceStore(new InstanceScope(), PLUGIN_ID);
        ProfilingRuntime.setPreferenceStore(store);
        // Tracing defaults to ERROR, so DEBUG messages reach this listener only where a lower
        // level has been set elsewhere.
        Trace.setDefaultTraceLevel(Tracer.TraceLevel.ERROR);        
        Trace.addListener(this);
        getSessionManager().addProfilingSessionListener(ViewManagerFactory.get());
        this.updateTask = new UpdateTask();
        // The first flush runs after 3000 ms and then every 3000 ms, on the timer thread, not the
        // UI thread.
        getWorkbenchTimer().schedule(this.updateTask, UPDATE_INTERVAL, UPDATE_INTERVAL);
        // The context is needed by writeBundleBasics and writeBundleDetails. It is null before
        // start and after stop.
        this.context = ctx;
    }
            
    /**
     * This method is called when the plug-in is stopping.
     *
     * @param   ctx the context of this bundle
     * @exception   Exception
     */
    @Override
    public void stop(BundleContext ctx) throws Exception {
        // Preferences and any filter stores already created are saved before the instance is
        // cleared, while getDefault still returns this plug-in.
        ProfilingRuntime.getPreferenceStore().save();
        if (filterStores != null) {
           for(ProfilingFilterStoreImpl store : filterStores.values()) {
              store.save();
           }
        }
        ProfilingWorkbenchPlugin.plugin = null;
        this.context = null;
        super.stop(ctx);
        // Stop update task
        updateTask.cancel();
        Trace.removeListener(this);
    }
    
    /**
     * @return the single timer for the workbench plugin
     */
    public Timer getWorkbenchTimer() {
        return workbenchTimer;
    }
    
    /**    
     * @return number of threads to use
     */
    public int getNrOfThreads() {
        // number of CPU cores, max 4
        if (this.nrOfThreads == 0) {
            // Computed once and cached, with 0 meaning not yet computed. availableProcessors is at
            // least 1, so the result lies between 1 and 4: 8 cores give 4, 2 cores give 2.
            this.nrOfThreads = Math.min(4, Runtime.getRuntime().availableProcessors());
        }
        return this.nrOfThreads;
    }
    
    /**
     * @param configuration the configuration to lookup
     * @return the view manager for the given configuration
     */
    public ViewManager getViewManager(Configuration configuration) {
        return ViewManagerFactory.get().getViewManager(configuration);
    }
    
    /**
     * @param viewPart the view part to lookup view manager
     * @return the view manager for the given view part
     */
    public ViewManager getViewManager(IViewPart viewPart) {
        return ViewManagerFactory.get().getViewManager(viewPart);
    }
    
    /**
     * @param type the filter store type
     * @return the profiling filter store
     */
    public ProfilingFilterStoreImpl getFilterStore(ProfilingRuntime.ProfilingFilterStoreType type) {
        if (filterStores == null) {
            filterStores = new HashMap<ProfilingRuntime.ProfilingFilterStoreType, ProfilingFilterStoreImpl>();
        }
        ProfilingFilterStoreImpl filterStore = filterStores.get(type);
        // Each type gets one store, created on first request and then reused.
        if (filterStore == null) {
            filterStore = new ProfilingFilterStoreImpl(type);
            try {
               // A missing filters file means nothing has been saved yet and is ignored. Other
               // read or parse errors are logged. In both cases the defaults are still added.
               XMLMemento exportContext = XMLMemento.createReadRoot(new FileReader(filterStore.getFiltersFile(type)));
               filterStore.importEntries(exportContext, filterStore.getRoot(), ProfilingFilterStoreEntry.EntryType.ALL);
            } catch (FileNotFoundException fnfe) {
                // ignore
            } catch(Exception e) {
               getDefault().logError(e.getMessage(), e);
            }
            DefaultProfilingFilterAdder.addDefaults(filterStore, type);
            // The store is cached only after defaults are added, so callers never see a store
            // without them.
            filterStores.put(type, filterStore);
        }
        return filterStore;
    }
    
    /**
     * @param type the filter store type
     * @return the filter history for the given filter store type
     */
    public ProfilingFilterStoreHistoryImpl getFilterHistory(ProfilingRuntime.ProfilingFilterStoreType type) {
        if (filterHistories == null) {
            filterHistories = new HashMap<ProfilingRuntime.ProfilingFilterStoreType, ProfilingFilterStoreHistoryImpl>();
        }
        ProfilingFilterStoreHistoryImpl filterHistory = filterHistories.get(type);
        if (filterHistory == null) {
            filterHistory = new ProfilingFilterStoreHistoryImpl(10);
            // A new history starts with the current store for that type as its first entry.
            filterHistory.add(getFilterStore(type));
            filterHistories.put(type, filterHistory);
        }
        return filterHistory;
    }
    
    /**
     * @return the preview directory in the plug-in state location
     */
    public File getTempDirectory() {
        // The directory is created on demand, one level below the plug-in state location.
        File file = getStateLocation().addTrailingSeparator().append("preview").toFile(); //$NON-NLS-1$
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }
    
    /**
     * @return the workspace directory in the plug-in state location
     */
    public File getWorkspaceDirectory() {
        File file = getStateLocation().addTrailingSeparator().append("workspace").toFile(); //$NON-NLS-1$
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * @return the current theme spec for rendering
     */
    public RendererThemeSpec getThemeSpec() {
        return DisplayPreferencesPage.getSpec();
    }
    
    
    /*
     * Change theme spec and update all editors
     */
    public void changeTheme(RendererThemeSpec spec) {
        for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
            for (IWorkbenchPage page : window.getPages()) {
                IEditorReference[] references = page.getEditorReferences();
                for (IEditorReference reference : references) {
                    // Passing false does not restore editors that have not been instantiated yet,
                    // so only open ones are updated here.
                    IEditorPart view = reference.getEditor(false);
                    if (view instanceof ResourceControllerEditor) {
                        ResourceControllerEditor resourceView = (ResourceControllerEditor)view;
                        resourceView.updateTheme(spec);
                    }
                }
            }
        }
        // Views created later take the new theme from the factory.
        ViewCreationContextFactory.setTheme(spec);
    }

    /**
     * @return the single instance of this class
     */
    public static ProfilingWorkbenchPlugin getDefault() {
        return plugin;
    }

    /**
     * @return an image descriptor of a given path of the plug-in id
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }
    
    /**
     * @return the active workbench window
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        return getDefault().getWorkbench().getActiveWorkbenchWindow();
    }
    
    /**
     * @return the active workbench page
     */
    public static IWorkbenchPage getActiveWorkbenchPage() {
        // Returns null when there is no workbench, no active window, or no active page.
        if (getDefault().getWorkbench() == null
            || getDefault().getWorkbench().getActiveWorkbenchWindow() == null
            || getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage() == null) {
            return null;
        }
        return getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }
    
    /**
     * @return the shell of the active workbench window
     */
    public static org.eclipse.swt.widgets.Shell getShell() {
        IWorkbenchWindow window = getActiveWorkbenchWindow();
        // Returns null when there is no active window or its shell is already disposed.
        if (window != null && !window.getShell().isDisposed()) {
            return window.getShell();
        } else {
            return null;
        }
    }
    
    /**
     * @return the session manager.
     */
    public synchronized ProfilingSessionManager getSessionManager() {
        if (sessionManager == null) {
            sessionManager = ProfilingSessionManager.get();
        }
        return sessionManager;
    }
    
    /**
     * @return true if the Eclipse Memory Analyzer is installed, false otherwise.
     */
    public boolean isMememoryAnalyzerInstalled() {
        // In the runtime with id "RCP_RUNTIME_ID" this always reports true without looking at
        // installed features.
        if (ProfilingRuntime.getRuntime().getRuntimeId().equals("RCP_RUNTIME_ID")) {
            return true;
        }
        for (IBundleGroupProvider bundleGroupProvider : Platform.getBundleGroupProviders()) {
            for (IBundleGroup bundleGroup : bundleGroupProvider.getBundleGroups()) {
                if ("org.eclipse.mat.feature".equals(bundleGroup.getIdentifier())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Logs the given status to the plug-in log.
     */
    public void log(IStatus status) {
        getDefault().getLog().log(status);
    }

    /**
     * Keeps only the newest MAX_DEBUG_MESSAGES entries in memory, dropping the oldest first. When
     * the debugMessageFileName system property is set, each message is also written out. "stdout"
     * and "stderr" select the console streams; any other value is a file path.
     */
    private void logDebug(DebugMessage message) {
       synchronized (debugMessages) {
          debugMessages.add(message);
          // A loop rather than a single removal, so the list ends at no more than 1000 entries
          // whatever its size before.
          while (debugMessages.size() > MAX_DEBUG_MESSAGES) {
              debugMessages.removeFirst();
          }
       }
       if (debugMessageFileName != null) {
          // The lock covers only the one-time opening of the stream, so the file is deleted and
          // reopened once, on the first debug message after startup.
          synchronized (debugMessageFileName) {
             if (debugMessagePrintStream == null) {
                if ("stdout".equals(debugMessageFileName)) {
                   debugMessagePrintStream = System.out;
                } else if ("stderr".equals(debugMessageFileName)) {
                   debugMessagePrintStream = System.err;
                } else {
                   try {
                      new File(debugMessageFileName).delete();
                      // The file is recreated empty and auto-flushed, so lines are written even if
                      // the process ends abruptly. If the file cannot be opened, output falls back
                      // to System.err.
                      debugMessagePrintStream = new PrintStream(new FileOutputStream(debugMessageFileName), true);
                   } catch (FileNotFoundException fnfe) {
                      debugMessagePrintStream = System.err;
                   }
                }
             }
          }
          List<String> lines = new ArrayList<String>();
          message.add(lines);
          for (String str : lines) {
             debugMessagePrintStream.println(str);
          }
       }
    }
    
    /**
     * Logs a warning.
     * 
     * @param logMsg the log message
     */
    public void logWarning(String logMsg) {
        IStatus status = new Status(
            IStatus.WARNING, PLUGIN_ID, INTERNAL_WARNING, logMsg, null);
        log(status);
    }
    
    /**
     * Logs a warning.
     * 
     * @param logMsg the log message
     * @param th the error to log additionally
     */
    public void logWarning(String logMsg, Throwable th) {
        IStatus status = new Status(
            IStatus.WARNING, PLUGIN_ID, INTERNAL_WARNING, logMsg, th);
        log(status);
    }

    /**
     * Logs an error.
     * 
     * @param logMsg the log message
     */
    public void logError(String logMsg) {
        IStatus status = new Status(
            IStatus.ERROR, PLUGIN_ID, INTERNAL_ERROR, logMsg, null);
        log(status);
    }
    
    /**
     * Logs an error.
     * 
     * @param logMsg the log message
     * @param th the error to log additionally
     */
    public void logError(String logMsg, Throwable th) {
        IStatus status = new Status(
            IStatus.ERROR, PLUGIN_ID, INTERNAL_ERROR, logMsg, th);
        log(status);
    }
    
    /*
     * @see com.sap.jvm.tracing.TraceListener#toTrace
     */
    public void toTrace(Tracer.TraceLevel level, String component, Object ctx, String message) {
        // Only trace calls without a context object reach the plug-in log. Calls that carry a
        // context are dropped here.
        if (ctx != null) {
            return;
        }
        // Messages take the form "[component] message".
        String msg = '[' + component + "] " + message; //$NON-NLS-1$
        // Levels other than DEBUG, WARN and ERROR fall through the switch and are not recorded.
        switch (level) {
        case DEBUG:
           logDebug(new DebugMessage(msg, null));
           break;
        case WARN:
            logWarning(msg);
            break;
        case ERROR:
            logError(msg);
            break;
        }
    }

    /*
     * @see com.sap.jvm.tracing.TraceListener#toTrace
     */
    public void toTrace(Tracer.TraceLevel level, String component, Object ctx, Throwable throwable, String message) {
        // As in the other overload, trace calls with a context are dropped. Here the throwable is
        // kept with the message.
        if (ctx != null) {
            return;
        }
        String msg = '[' + component + "] " + message; //$NON-NLS-1$
        switch (level) {
        case DEBUG:
            logDebug(new DebugMessage(msg, throwable));
            break;
        case WARN:
            logWarning(msg, throwable);
            break;
        case ERROR:
            logError(msg, throwable);
            break;
        }
    }

    /**
     * The controller must be a RemoteController; UpdateTask checks this before calling. Each call
     * sends a set holding only the flush action.
     */
    private void flush(ProfilingTarget target) {
        ActionSet actionSet = new ActionSet();
        RemoteController controller = (RemoteController)target.getConfiguration().getController();
        ActionFactory actionFactory = controller.getActionFactory();
        actionSet.add(actionFactory.getFlushAction());
        controller.applyActions(actionSet);
    }
    
    private class UpdateTask extends TimerTask {
    
        @Override
        public void run() {
            ConfigurationManager mgr;
            // Skips the whole run while the runtime or its configuration manager is not yet
            // available.
            if (ProfilingRuntime.getRuntime() != null
               && (mgr = ProfilingRuntime.getRuntime().getProfilingConfigurationManager()) != null) {
                for (Configuration cfg : mgr.getConfigurations()) {
                    // Only configurations with a profiling target and a remote controller are
                    // flushed.
                    if (cfg.getProfilingTarget() != null && cfg.getController() instanceof RemoteController) {
                        flush(cfg.getProfilingTarget());
                    }
                }
            }
        }
    }
    
    /**
     * Handles the given I/O exception by creating a message log entry and popping up
     * an error dialog.
     * 
     * @param exception the {@link IOException}
     */
    public void handleIOException(IOException exception) {
        // The cast to Object lets this check compile whatever OperationCanceledException's
        // relation to IOException is. A cancellation produces neither a log entry nor a dialog.
        if ((Object) exception instanceof OperationCanceledException) {
            // This isn't really an error, so ignore it.
            return;
        }
        String msg = I18n._s("An I/O error occurred");
        logError(msg, exception);
        ErrorDialog.openError(getShell(), I18n._s("I/O Error"), msg, new Status(IStatus.ERROR,
                PLUGIN_ID, msg, exception));
    }

    /**
     * Get the color spec for the operating system.
     * @return the color spec
     */
    public OSThemeSpec getOsThemeSpec() {
        if (osThemeSpec == null) {
            // Display.getCurrent is only non-null on the UI thread, so the first call must come
            // from there. The result is cached, so later changes to the system colors are not
            // picked up.
            Display display = Display.getCurrent();
            final int COLOR_LIST_FOREGROUND = getSystemColorRGB(display, SWT.COLOR_LIST_FOREGROUND);
            int COLOR_LIST_SELECTION_TEXT = getSystemColorRGB(display, SWT.COLOR_LIST_SELECTION_TEXT);
            final int COLOR_WIDGET_FOREGROUND   = getSystemColorRGB(display, SWT.COLOR_WIDGET_FOREGROUND);
            final int COLOR_LIST_BACKGROUND     = getSystemColorRGB(display, SWT.COLOR_LIST_BACKGROUND);
            final int COLOR_LIST_SELECTION      = getSystemColorRGB(display, SWT.COLOR_LIST_SELECTION);
            final int COLOR_WIDGET_BACKGROUND   = getSystemColorRGB(display, SWT.COLOR_WIDGET_BACKGROUND);

            // Only on Windows, and only when the selection is exactly 0x3399FF with white text, is
            // the selection text switched to black.
            if (SWTCapabilitiesAndBugs.isWindows && COLOR_LIST_SELECTION== 0x3399FF &&
                COLOR_LIST_SELECTION_TEXT == 0xFFFFFF) {
                // use black selection text on the Windows selection color 0x3399FF
                COLOR_LIST_SELECTION_TEXT = 0x000000;
            }
            
            // The list foreground and list background are each passed twice, filling two slots of
            // the spec apiece.
            osThemeSpec = new OSThemeSpec(
                COLOR_LIST_FOREGROUND,
                COLOR_LIST_SELECTION_TEXT,
                COLOR_LIST_FOREGROUND,
                COLOR_WIDGET_FOREGROUND,
                COLOR_LIST_BACKGROUND,
                COLOR_LIST_SELECTION,
                COLOR_LIST_BACKGROUND,
                COLOR_WIDGET_BACKGROUND
            );
        }

        return osThemeSpec;
    }
    
    /**
     * @return whether or not simple text should be used for e.g. images
     */
    public boolean useSimpleText() {
        // Read once and cached. Later preference changes do not affect this value while the
        // plug-in runs.
        if (useSimpleText == null) {
            useSimpleText = DisplayPreferencesPage.useSimpleText();
        }
        return useSimpleText;
    }

	/**
     * Determines and returns the color associated with the given color
     * ID, for the given display. Returns it in the compact form
     * RRGGBB.
     * 
     * @param display the current display
     * @param c the SWT color identifier
     * @return the color, packed RRGGBB
     */
    private static final int getSystemColorRGB(final Display display,
                                               final int c) {
		final Color color = display.getSystemColor(c);
		final RGB rgb = color.getRGB();
		// Packs the channels as RRGGBB, e.g. red 51, green 153, blue 255 gives 0x3399FF. System
		// colors belong to the display and are not disposed here.
		return (rgb.red << 16) | (rgb.green << 8) | rgb.blue;
    }

	/**
	 * Creates a {@link HttpPollerFactory} based on the corresponding extension
	 * point. If there are several implementations only the first one will be
	 * taken. If there are none, null will be returned.
	 * 
	 * @return an {@link HttpPollerFactory} implementation, possibly null.
	 */
	public HttpPollerFactory createHttpPollerFactory() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] configurationElements = registry
				.getConfigurationElementsFor("com.sap.jvm.profiling.ui.workbench.httptunnel");
		// Elements are tried in registry order. One that fails to instantiate is logged and
		// skipped, one of another type is skipped, and the first match wins.
		for(IConfigurationElement element : configurationElements) {
			try {
				Object object = element.createExecutableExtension("class");
				if (!(object instanceof HttpPollerFactory)) {
					continue;
				}
				return (HttpPollerFactory)object;
			} catch(CoreException e) {
				Trace.warn("Exception while creating http tunnel", e);
			}
		}
		return null;
	}

    /**
     * Creates a {@link ProxyProvider}. If there are several implementations
     * only the first one will be taken. If there are none, null will be
     * returned.
     * 
     * @return a {@link ProxyProvider} implementation, possibly null.
     */
    public ProxyProvider createProxyProvider() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] configurationElements = registry
                .getConfigurationElementsFor("com.sap.jvm.profiling.ui.workbench.proxyprovider");
        // Same rule as for the poller factory: the first element that instantiates as a
        // ProxyProvider wins, otherwise null.
        for (IConfigurationElement element : configurationElements) {
            try {
                Object object = element.createExecutableExtension("class");
                if (!(object instanceof ProxyProvider)) {
                    continue;
                }
                return (ProxyProvider) object;
            } catch (CoreException e) {
                Trace.warn("Exception while creating http connection provider", e);
            }
        }
        return null;
    }

    /**
     * Creates a {@link ComboFieldEditorFactory} based on the corresponding extension
     * point. If there are several implementations only the first one will be
     * taken. If there are none, null will be returned.
     * 
     * @return an {@link ComboFieldEditorFactory} implementation, possibly null.
     */
    public ComboFieldEditorFactory createComboFieldEditorFactory() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] configurationElements = registry
                .getConfigurationElementsFor("com.sap.jvm.profiling.ui.workbench.comboeditor");
        // Same rule: the first element that instantiates as a ComboFieldEditorFactory wins,
        // otherwise null.
        for(IConfigurationElement element : configurationElements) {
            try {
                Object object = element.createExecutableExtension("class");
                if (!(object instanceof ComboFieldEditorFactory)) {
                    continue;
                }
                return (ComboFieldEditorFactory)object;
            } catch(CoreException e) {
                Trace.warn("Exception while creating combo field editor factory", e);
            }
        }
        return null;
    }

    /**
     * Writes log data into the given file.
     * 
     * @param file target file for collected log data, must not be null
     * @throws IOException
     *             thrown in case log file creation fails
     */
    public void writeLogData(File file) throws IOException {
        final LogDataCollector collector = new LogDataCollector(file);
        ActionRecorder.add(collector);
        // dump all to it
        final ProfilingSessionManager manager = getSessionManager();
        for (ProfilingSession session : manager.getAllSessions()) {
            final Configuration conf = manager.getProfilingConfiguration(session);
            // Entries for each session are prefixed with the configuration's unique identifier and
            // name joined by "-", which keeps files from different sessions apart.
            SystemInfoTableData.add(collector, conf.getUniqueIdentifier() + "-" + conf.getName(), session);
            writeResourceNames(conf, collector);
        }
        writeBundleBasics(collector);
        writeBundleDetails(collector);
        writeDebuggedMessages(collector);

        // copy osgi log file
        collector.addFile(new File(System.getProperty("osgi.logfile")));

        // read anything that additional providers add
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] configurationElements = registry
                .getConfigurationElementsFor("com.sap.jvm.profiling.ui.workbench.logdata");
        // Every matching provider contributes. Unlike the factory lookups, this does not stop at
        // the first.
        for(IConfigurationElement element : configurationElements) {
            try {
                Object object = element.createExecutableExtension("class");
                if (object instanceof LogProvider) {
                    LogProvider logProvider = (LogProvider)object;
                    logProvider.addLogs(collector);
                }
            } catch(CoreException e) {
                Trace.warn("Exception while creating log providers", e);
            }
        }

        // The collector is closed only after every section and provider has written to it.
        collector.close();
    }

    private void writeBundleBasics(LogDataCollector collector) throws IOException {
        List<String> bundleLines = new ArrayList<String>();
        for (Bundle bundle : context.getBundles()) {
            // One line per bundle, "symbolicName version", sorted case-insensitively.
            bundleLines.add(bundle.getSymbolicName() + " " + bundle.getHeaders().get(Constants.BUNDLE_VERSION));
        }
        Collections.sort(bundleLines, String.CASE_INSENSITIVE_ORDER);
        collector.addText("bundles.txt", bundleLines.toArray(new String[bundleLines.size()]));
    }

    private void writeBundleDetails(LogDataCollector collector) throws IOException {
        List<String> bundleLines = new ArrayList<String>();
        for (Bundle bundle : context.getBundles()) {
            bundleLines.add(bundle.getSymbolicName());
            Dictionary<String, String> headers = bundle.getHeaders();
            List<String> keys = new ArrayList<String>();
            // Header keys are sorted per bundle. The bundles themselves stay in the order the
            // context returns them.
            for (Enumeration<String> it=headers.keys(); it.hasMoreElements(); ) {
                keys.add(it.nextElement());
            }
            Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
            for (String key : keys) {
                bundleLines.add("    " + key + ": " + headers.get(key));
            }
        }
        collector.addText("bundles-details.txt", bundleLines.toArray(new String[bundleLines.size()]));
    }

    private void writeResourceNames(Configuration conf, LogDataCollector collector) throws IOException {
        List<String> lines = new ArrayList<String>();
        final ResourceManager manager = conf.getProfilingSession().getResourceManager();
        // The first line is the resource count. Each name's first element follows unindented, and
        // its remaining elements are indented by four spaces.
        lines.add(manager.getKnownResourceNames().length + " resources");
        for (ResourceName name : manager.getKnownResourceNames()) {
            final ResourceNameElement[] elements = name.getElements();
            for (int i=0; i<elements.length; ++i) {
                if (i > 0) {
                    lines.add("    " + elements[i].toString());
                } else {
                    lines.add(elements[i].toString());
                }
            }
        }
        collector.addText(conf.getUniqueIdentifier() + "-" + conf.getName() + "-resources.txt", lines.toArray(new String[lines.size()]));
    }
    
    private void writeDebuggedMessages(LogDataCollector collector) throws IOException {
        List<String> lines = new ArrayList<String>();
        // Holding the same lock as logDebug stops the list from changing while it is iterated.
        synchronized (debugMessages) {
            for (DebugMessage msg : debugMessages) {
                msg.add(lines);
            }
        }
        collector.addText("debug-messages.txt", lines.toArray(new String[lines.size()]));
    }
    
    /**
     * Pattern.quote makes the platform line separator match literally, so a two-character
     * separator such as "\r\n" splits as one unit. This is static, so it is ready before any
     * DebugMessage is formatted.
     */
    private static String lsSplit = Pattern.quote(System.getProperty("line.separator"));
}
