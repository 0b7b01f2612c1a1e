/*
 * Keeps one ViewManager per profiling Configuration in a shared map and reacts to profiling
 * session events by creating, refreshing and closing those managers. sessionAdded registers a new
 * manager, attaches a snapshot listener and installs a dialog-backed snapshot name provider on
 * each model. sessionRemoved drops the entry and closes its views, and sessionUpdated refreshes
 * the status view. Writes and bulk reads lock on the map itself, and the bulk operations loop over
 * copies taken under that lock, so the UI work afterwards runs without holding it. Work that
 * touches widgets is posted to the SWT display thread, either blocking the caller or queued as
 * requested.
 */
package com.sap.jvm.profiling.ui.workbench.views.management;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.controller.SnapshotListener;
import com.sap.jvm.profiling.controller.model.ModelController;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.controller.model.SnapshotNameProvider;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.dialogs.SnapshotNameDialog;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionListener;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchController;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.target.AbstractProfilingOfflineTarget;
import com.sap.jvm.profiling.ui.workbench.views.configuration.AbstractProfilingConfigurationView;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingPerspectiveStatusEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Creates {@link ViewManager} depending on the set {@link Configuration}.
 * 
 */
public class ViewManagerFactory implements ProfilingSessionListener {
    /**
     * Lazily created single instance; get() is synchronized, so concurrent first calls still
     * create only one factory.
     */
    private static ViewManagerFactory factory = null;

    public static synchronized ViewManagerFactory get() {
        if (factory == null) {
            factory = new ViewManagerFactory();
        }
        return factory;
    }

    /**
     * Key lookup depends on Configuration's equals and hashCode; puts, removes and the copies in
     * getAllCfgs and getAllEntries lock on this map object.
     */
    private Map<Configuration, ViewManager> config2ViewManager = new HashMap<Configuration, ViewManager>();

    /**
     * Returns the registered manager, or creates and registers one on first request, so later
     * calls with an equal configuration get the same instance; a null configuration raises
     * IllegalStateException rather than creating a manager under a null key.
     */
    public synchronized ViewManager getViewManager(Configuration configuration) {
        if (configuration == null) {
            throw new IllegalStateException("CFG==NULL");
        }
        ViewManager viewManager = config2ViewManager.get(configuration);
        if (viewManager != null) {
            return viewManager;
        }

        viewManager = new ViewManager(configuration);
        synchronized (config2ViewManager) {
            config2ViewManager.put(configuration, viewManager);
        }
        return viewManager;
    }

    /**
     * Loops over a copy of the keys, so sessions added or removed meanwhile do not disturb the
     * loop; a manager is created for any configuration that lacks one, and null keys are skipped.
     */
    public void refreshStatusViews(boolean sync) {
        Set<Configuration> cfgs = getAllCfgs();
        for (Configuration cfg : cfgs) {
            if (cfg != null) {
                getViewManager(cfg).refreshStatusView(false, sync);
            }
        }
    }

    /**
     * Nothing is closed unless the user confirms the question dialog; with sync set, the caller
     * blocks until the dialog has been answered and the closing is done on the display thread,
     * otherwise it returns at once.
     */
    public void closeAllViews(boolean sync) {
        Runnable command = new Runnable() {
            @Override
            public void run() {
                if (MessageDialog.openQuestion(ProfilingWorkbenchPlugin.getShell(),
                        I18n._s("Confirm The Close Action"), I18n._s("Are you sure to close all profiling views?"))) {
                    Set<Configuration> cfgs = getAllCfgs();
                    for (Configuration cfg : cfgs) {
                        if (cfg != null) {
                            // The same sync flag is handed on, so each manager closes its views in
                            // the mode the caller asked for.
                            getViewManager(cfg).closeViews(sync);
                        }
                    }
                    // After the managed views, any open perspective status editor with the intro
                    // input is closed too, and false means the user is not asked to save it.
                    IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
                    if (page != null) {
                        IEditorReference[] refs = page.findEditors(
                                ProfilingPerspectiveStatusEditor.getIntroInput(),
                                "com.sap.jvm.profiling.ui.workbench.PerspectiveStatusEditor", IWorkbenchPage.MATCH_INPUT);
                        if (refs != null) {
                            page.closeEditors(refs, false);
                        }
                    }
                }
            }
        };

        if (sync) {
            Display.getDefault().syncExec(command);
        } else {
            Display.getDefault().asyncExec(command);
        }
    }

    public ViewManager getViewManager(IViewPart viewPart) {
        String secondaryId = viewPart.getViewSite().getSecondaryId();
        String uniqueId = secondaryId.substring(0, secondaryId.indexOf('#'));
        uniqueId = uniqueId.replace('\u00df', ':');

        List<Entry<Configuration, ViewManager>> entries = getAllEntries();
        for (Entry<Configuration, ViewManager> entry : entries) {
            if (entry.getKey().getUniqueIdentifier().equals(uniqueId)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Looks up the view whose id the runtime reports for the configuration view; the cast assumes
     * that id belongs to an AbstractProfilingConfigurationView. The result is null when there is
     * no active page or the view is not open.
     */
    public AbstractProfilingConfigurationView getConfigurationView() {
        IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
        if (page != null) {
            return (AbstractProfilingConfigurationView) ProfilingWorkbenchPlugin.getActiveWorkbenchPage().findView(
                    ProfilingRuntime.getRuntime().getProfilingConfigurationViewId());
        }
        return null;
    }

    /**
     * Posted asynchronously, so it can be called from any thread; the view is looked up only when
     * the runnable runs, and nothing happens if it is not open by then.
     */
    public void refreshProfilingConfigurationView() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                AbstractProfilingConfigurationView view = getConfigurationView();
                if (view != null) {
                    view.refresh();
                }
            }
        });
    }

    /**
     * Opens the configuration view on the display thread if it is not already open and reports
     * whether it is available. With onlyProfilingPerspective set, false is returned and nothing
     * opens unless the active perspective is the profiling perspective. False is also returned
     * when there is no active page or showView fails, and that failure is logged as a warning.
     */
    public boolean showConfigurationView(final boolean onlyProfilingPerspective) {
        StateRunnable runnable = new StateRunnable() {
            @Override
            public void run() {
                try {
                    IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
                    if (page != null) {
                        if (onlyProfilingPerspective) {
                            ProfilingRuntime.Runtime prfRuntime = ProfilingRuntime.getRuntime();
                            if (page.getPerspective().getId().equals(prfRuntime.getProfilingPerspectiveId())) {
                                String viewId = prfRuntime.getProfilingConfigurationViewId();
                                IViewPart part = page.findView(viewId);
                                if (part == null) {
                                    page.showView(viewId);
                                }
                            } else {
                                validState = false;
                                return;
                            }
                        } else {
                            String viewId = ProfilingRuntime.getRuntime().getProfilingConfigurationViewId();
                            IViewPart part = page.findView(viewId);
                            if (part == null) {
                                page.showView(viewId);
                            }
                        }
                        validState = true;
                    } else {
                        validState = false;
                    }
                } catch (PartInitException e) {
                    ProfilingWorkbenchPlugin.getDefault().logWarning(e.getMessage(), e);
                    validState = false;
                }
            }
        };
        // syncExec is needed so that validState has been set before isValid reads it.
        Display.getDefault().syncExec(runnable);
        return runnable.isValid();
    }

    /**
     * Any manager already registered for this configuration is replaced by the new one.
     */
    @Override
    public void sessionAdded(ProfilingSession session, Configuration configuration, boolean restored) {
        ViewManager viewManager = new ViewManager(configuration);

        synchronized (config2ViewManager) {
            config2ViewManager.put(configuration, viewManager);
        }

        // This listener discards snapshots whose name is empty (see SnapshotCreationController).
        configuration.getController().registerSnapshotListener(new SnapshotCreationController(configuration));
        // A restored session does not bring up its status view; only newly added ones do.
        if (!restored) {
            viewManager.showStatusView(true, false);
        }

        // One provider instance serves all seven models below. It keeps the trace type from the
        // latest provideName call so that updateProposal can pass the same type when asking again
        // after a name clash.
        SnapshotNameProvider provider = new SnapshotNameProvider() {
            private ProfilingTraceType traceType;

            @Override
            public String provideName(final ProfilingTraceType type, final String defaultSnapshotName) {
                // The one-element array lets the display-thread runnable hand the dialog result
                // back, and syncExec makes sure it is filled in before it is returned.
                final String[] name = new String[1];
                traceType = type;
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        name[0] = SnapshotNameDialog.openSnapshotNameDialog((Shell) null, defaultSnapshotName, type);
                    }
                });
                return name[0];
            }

            // Reopens the dialog with the previous proposal and a message that the name already
            // exists; traceType is whatever the last provideName call stored, and null if none ran
            // yet.
            @Override
            public String updateProposal(String baseProposal, final String prevProposal) {
                final String[] name = new String[1];
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        name[0] = SnapshotNameDialog.openSnapshotNameDialog((Shell) null, prevProposal, traceType,
                                I18n._s("The snapshot name is already existing, please choose another one!"));
                    }
                });
                return name[0];
            }
        };

        configuration.getModelController().getAllocationModel().setSnapshotNameProvider(provider);
        configuration.getModelController().getMethodParameterModel().setSnapshotNameProvider(provider);
        configuration.getModelController().getPerformanceHotspotModel().setSnapshotNameProvider(provider);
        configuration.getModelController().getIOModel().setSnapshotNameProvider(provider);
        configuration.getModelController().getSynchronizationModel().setSnapshotNameProvider(provider);
        configuration.getModelController().getNetworkModel().setSnapshotNameProvider(provider);
        configuration.getModelController().getGcModel().setSnapshotNameProvider(provider);
        // For offline targets, terminateTarget is called once the manager, listener and name
        // providers are in place.
        if (configuration.getProfilingTarget() instanceof AbstractProfilingOfflineTarget) {
            configuration.getProfilingTarget().terminateTarget();
        }
    }

    @Override
    public void sessionAdding(ProfilingSession session, Configuration profilingConfiguration, boolean isRestored) {

    }

    @Override
    public void sessionRemoved(ProfilingSession session, Configuration configuration) {
        // A null configuration is ignored, so no external file location or manager lookup happens
        // for it.
        if (configuration == null) {
            return;
        }
        // The external file location registered under the configuration's unique id is dropped
        // before the manager; the views are then closed without blocking, since false is passed.
        ProfilingWorkbenchController.getWorkspace().removeExternProfilingFileLocation(
                configuration.getUniqueIdentifier());

        ViewManager viewManager;
        synchronized (config2ViewManager) {
            viewManager = config2ViewManager.remove(configuration);
        }
        if (viewManager != null) {
            viewManager.closeViews(false);
        }
    }

    @Override
    public void sessionRemoving(ProfilingSession session, Configuration action) {
    }

    @Override
    public void sessionUpdated(ProfilingSession session, Configuration action, int initializedState) {
        // Only initialized targets cause a refresh; getViewManager creates and registers a manager
        // if none exists for this configuration yet.
        if (action.getProfilingTarget().isInitialized()) {
            ViewManager mgr = getViewManager(action);
            mgr.refreshStatusView(false, false);
        }
    }

    @Override
    public void sessionLoadingError(String message, String controller) {
    }

    /**
     * The copy is made under the map lock, so callers can iterate and call into managers without
     * holding it.
     */
    private Set<Configuration> getAllCfgs() {
        synchronized (config2ViewManager) {
            return new HashSet<Configuration>(config2ViewManager.keySet());
        }
    }

    /**
     * The list is filled while holding the map lock so callers can search it afterwards without
     * the lock.
     */
    private List<Entry<Configuration, ViewManager>> getAllEntries() {
        List<Entry<Configuration, ViewManager>> list = new ArrayList<Entry<Configuration, ViewManager>>();
        synchronized (config2ViewManager) {
            for (Entry<Configuration, ViewManager> e : config2ViewManager.entrySet()) {
                list.add(e);
            }
        }
        return list;
    }

    /**
     * Lets an anonymous runnable run through syncExec hand an outcome back to its caller; the
     * state stays false until run sets it.
     */
    private static abstract class StateRunnable implements Runnable {
        protected boolean validState = false;

        public boolean isValid() {
            return validState;
        }
    }

    /**
     * Registered per configuration in sessionAdded and holds that configuration to find its
     * manager and model controller.
     */
    private static class SnapshotCreationController implements SnapshotListener {
        private Configuration cfg;

        public SnapshotCreationController(Configuration cfg) {
            this.cfg = cfg;
        }

        /**
         * Acts only on snapshots whose name is empty. The views showing the snapshot are closed
         * and waited for before the snapshot is removed from the model on the display thread. The
         * configuration view and the status view are refreshed afterwards, so neither shows the
         * removed snapshot.
         */
        @Override
        public void snapshotCreated(final Snapshot snapshot, Controller controller) {
            if (snapshot.getName().equals("")) {
                final ModelController model = cfg.getController().getModelController();
                ViewManager mgr = ViewManagerFactory.get().getViewManager(cfg);
                SnapshotController<?, ?> snpController = controller.getSnapshotController(snapshot);
                if (snpController != null) {
                    mgr.closeViews(snpController, true);
                }
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        model.removeSnapshot(snapshot);
                    }
                });
                ViewManagerFactory.get().refreshProfilingConfigurationView();
                mgr.refreshStatusView(false, false);
            }
        }

        @Override
        public void snapshotRemoved(Snapshot snapshot, Controller controller) {
        }

        @Override
        public void snapshotRenamed(Snapshot snapshot, Controller controller, String oldSnapshotName, String newName) {
        }
    }
}
