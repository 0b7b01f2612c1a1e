/*
 * A profiling configuration view with resume and suspend toolbar actions, kept in step with the
 * Eclipse Debug view. Each action acts on the selected profiling targets, then opens the Debug
 * view, selects the matching launch and debug target, and refreshes the configuration widget. A
 * debug event listener is registered in createPartControl and removed in dispose. For target-level
 * resume, suspend, terminate and change events, it posts work to the UI thread that mirrors the
 * selected configurations into the Debug view when that view is visible. That work then always
 * refreshes the widget, the toolbar and the status views.
 */
package com.sap.jvm.profiling.ui.views;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.ProfilingPlugin;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingConfigurationWidget;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.profiling.ui.workbench.views.configuration.AbstractProfilingConfigurationView;
import com.sap.jvm.profiling.ui.workbench.views.management.ViewManagerFactory;
import com.sap.jvm.tracing.Trace;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ProfilingConfigurationView extends AbstractProfilingConfigurationView {


    private Action resumeAction;
    private Action suspendAction;
    private IDEDebugerListener debuggerListener;


    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        // The listener stores the configWidget reference it is given, so it is created only after
        // the base part control has been built.
        debuggerListener = new IDEDebugerListener(configWidget, this);
        DebugPlugin.getDefault().addDebugEventListener(debuggerListener);
    }


    @Override
    public void dispose() {
        // The listener is unregistered before the base disposal, so no later debug event reaches a
        // disposed view.
        DebugPlugin.getDefault().removeDebugEventListener(debuggerListener);
        super.dispose();
    }

    /**
     * The action is created once, on first request, and the same instance is returned afterwards.
     */
    protected synchronized Action getResumeAction() {
        if (resumeAction != null) {
            return resumeAction;
        }
        resumeAction = new Action(I18n._ts(I18n.TextType.XMIT, "Resume"), ProfilingIconsPlugin.getImageDescriptor("navigation/resume.gif")) { //$NON-NLS-1$
            @Override
            public void run() {
                // Every selected target that is non-null and reports it can resume is resumed,
                // each on its own.
                for (ProfilingTarget target : configWidget.getSelectedTargets()) {
                    if (target != null && target.canResume()) {
                        target.resumeTarget();

                        ConfigurationImpl config = (ConfigurationImpl) target.getConfiguration();

                        try {
                            // showView opens or activates the Debug view, unlike findView in the
                            // listener, which only looks it up.
                            AbstractDebugView view = (AbstractDebugView) getViewSite().getPage().showView(IDebugUIConstants.ID_DEBUG_VIEW);
                            view.updateObjects();
                            // The path follows the Debug view tree of launch manager, launch and
                            // debug target. For example, it selects the target node under its
                            // launch.
                            TreeSelection selection = new TreeSelection(new TreePath(new Object[] { ProfilingPlugin.getDefault()
                                    .getLaunchManager(), config.getLaunch(), config.getLaunch().getDebugTarget() }));
                            view.getViewer().setSelection(selection, true);
                            view.updateObjects();
                            view.getViewer().refresh();
                        } catch (Exception ex) {
                            Trace.error("Failed to resume", ex); //$NON-NLS-1$
                        }
                    }
                }
                // The widget is refreshed once, after all selected targets have been handled.
                configWidget.refresh();
            }
        };
        resumeAction.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/resume_disabled.gif")); //$NON-NLS-1$
        return resumeAction;
    }

    protected Action getSuspendAction() {
        if (suspendAction != null) {
            return suspendAction;
        }
        suspendAction = new Action(I18n._ts(I18n.TextType.XMIT, "Suspend"), ProfilingIconsPlugin.getImageDescriptor("navigation/suspend.gif")) { //$NON-NLS-1$
            @Override
            public void run() {
                // Mirrors the resume action, but for targets that report they can suspend.
                for (ProfilingTarget target : configWidget.getSelectedTargets()) {
                    if (target != null && target.canSuspend()) {
                        target.suspendTarget();

                        ConfigurationImpl config = (ConfigurationImpl) target.getConfiguration();

                        try {
                            AbstractDebugView view = (AbstractDebugView) getViewSite().getPage().showView(IDebugUIConstants.ID_DEBUG_VIEW);
                            view.updateObjects();
                            TreeSelection selection = new TreeSelection(new TreePath(new Object[] { ProfilingPlugin.getDefault()
                                    .getLaunchManager(), config.getLaunch(), config.getLaunch().getDebugTarget() }));
                            view.getViewer().setSelection(selection, true);
                            view.updateObjects();
                            view.getViewer().refresh();

                        } catch (Exception ex) {
                            Trace.error("Failed to suspend", ex); //$NON-NLS-1$
                        }

                    }
                }
                // As with resume, the single refresh comes after the loop.
                configWidget.refresh();
            }
        };
        suspendAction.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/suspend_disabled.gif")); //$NON-NLS-1$
        return suspendAction;
    }


    /**
     * Bridges Eclipse debug events to this view, holding the widget and view it refreshes.
     */
    private static class IDEDebugerListener implements IDebugEventSetListener {

        private ProfilingConfigurationWidget cfgWidget;
        private AbstractProfilingConfigurationView cfgView;

        private IDEDebugerListener(ProfilingConfigurationWidget cfgWidget, AbstractProfilingConfigurationView cfgView) {
            this.cfgWidget = cfgWidget;
            this.cfgView = cfgView;
        }

        @Override
        public void handleDebugEvents(DebugEvent[] events) {
            for (DebugEvent ev : events) {
                // Event kinds other than these four are skipped, and the loop moves on to the next
                // event.
                switch (ev.getKind()) {
                case DebugEvent.RESUME:
                case DebugEvent.SUSPEND:
                case DebugEvent.TERMINATE:
                case DebugEvent.CHANGE:
                    // source not relevant
                    if (!(ev.getSource() instanceof IDebugTarget)) {
                        // Returns from the whole method, so the remaining events in the batch are
                        // not examined either.
                        return;
                    }

                    // Widget work is posted to the display thread with asyncExec, since debug
                    // events are delivered outside the UI thread.
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AbstractDebugView view = (AbstractDebugView) IDEDebugerListener.this.cfgView.getViewSite().getPage()
                                        .findView(IDebugUIConstants.ID_DEBUG_VIEW);
                                // findView does not open the Debug view, so nothing is synced
                                // unless it is already open and visible.
                                if (view == null) {
                                    return;
                                }
                                if (!view.isVisible()) {
                                    return;
                                }

                                view.updateObjects();
                                for (Configuration cfg : IDEDebugerListener.this.cfgWidget.getSelectedConfigurations()) {
                                    ConfigurationImpl cfgImpl = (ConfigurationImpl) cfg;
                                    // Configurations whose launch has no debug target are skipped.
                                    IDebugTarget target = cfgImpl.getLaunch().getDebugTarget();
                                    if (target == null) {
                                        continue;
                                    }
                                    TreeSelection selection = new TreeSelection(new TreePath(new Object[] { ProfilingPlugin.getDefault()
                                            .getLaunchManager(), cfgImpl.getLaunch(), cfgImpl.getLaunch().getDebugTarget() }));
                                    // Each selection replaces the last, so the Debug view ends on
                                    // the last selected configuration that has a target.
                                    view.getViewer().setSelection(selection, true);
                                    view.updateObjects();
                                }
                                view.getViewer().refresh();
                            } catch (Exception ex) {
                                Trace.error("Failed to handle debug change event", ex); //$NON-NLS-1$
                            } finally {
                                // Runs even after a failure or an early return above, so this view
                                // never lags behind the debug state.
                                IDEDebugerListener.this.cfgWidget.refresh();
                                IDEDebugerListener.this.cfgView.updateToolbar();
                                ViewManagerFactory.get().refreshStatusViews(false);
                            }
                        }
                    });
                    // Returns after scheduling one update, so a batch with several relevant events
                    // posts at most one runnable.
                    return;
                }
            }


        }
    }

}
