/*
 * Builds the start page of the profiling perspective: a grid of icon links that open the
 * connection wizard, the launch dialog, a file chooser or the help page. The page is not built at
 * once: completeViewContents schedules a background job that waits for the profiling runtime, then
 * posts createView to the UI thread, because the links and their actions read that runtime.
 * getIntroInput supplies an editor input whose instances are all equal, and its persistable
 * element only names a factory id, so a saved intro page is restored through that factory.
 */
package com.sap.jvm.profiling.ui.workbench.views.configuration;

import static com.sap.jvm.profiling.i18n.I18n.TextType.XGRP;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XLNK;
import static com.sap.jvm.profiling.i18n.I18n.TextType.YMSG;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.vmmonitor.dialog.VmConnectionWizard;
import com.sap.jvm.profiling.ui.vmmonitor.dialog.VmConnectionWizardDialog;
import com.sap.jvm.profiling.ui.workbench.views.ProfilingEditor;
import com.sap.jvm.profiling.ui.workbench.views.ProfilingEditorInput;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * Editor for the profiling perspective that tries to support the user how to continue with profiling.
 */
public class ProfilingPerspectiveStatusEditor extends ProfilingStatusEditor {

    @Override
    public void setShellTitle() {
        // The tab and part name show the localized perspective title; completeViewContents calls
        // this again once the page is built.
        setPartName(I18n._ts(XGRP, "SAP JVM Profiler Perspective"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void completeViewContents(final Composite control) {
        // The caption is set right away, while the link area is filled only later by the
        // background job.
        setCaption(I18n._ts(XGRP, "SAP JVM Profiler Perspective"), null);

        // Scheduling through the site's progress service ties the job to this editor part, so the
        // part can show that it is busy while the runtime is resolved.
        IWorkbenchSiteProgressService siteService = getSite()
                .getAdapter(IWorkbenchSiteProgressService.class);

        siteService.schedule(new Job(I18n._s("Building Status View")) {
            protected IStatus run(IProgressMonitor monitor) {
                monitor.beginTask(I18n._s("Determining the Profiling Runtime"), 100);
                // This blocks the job thread, not the UI thread, until the runtime is known;
                // createView reads getRuntime() and getRuntimeId(), so it must not run before this
                // returns.
                ProfilingRuntime.getRuntimeAndWait();
                // SWT widgets may only be created on the display thread, so building the view is
                // posted there with asyncExec, and the job does not wait for it.
                getSite().getShell().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        createView(control);
                        // The title is refreshed only when this editor is still the active one by
                        // the time the runnable runs.
                        if (getSite().getPage().getActiveEditor() == ProfilingPerspectiveStatusEditor.this)
                            setShellTitle();
                    }
                });
                // The job reports done as soon as the runnable is queued, so it can finish before
                // the links exist.
                monitor.done();
                return Status.OK_STATUS;
            }
        }, 0, false);
    }

    /**
     * This must run on the UI thread after the runtime is resolved. The disposed check covers an
     * editor that was closed while the job was still waiting.
     */
    private void createView(final Composite parent) {
        if (parent.isDisposed())
            return;

        // Two equal-width columns with a 20-pixel side margin; the links section below spans both
        // of them.
        GridLayout layout = new GridLayout(2, true);
        layout.marginWidth = 20;
        parent.setLayout(layout);

        final Composite linksSection = toolKitUtil.getToolkit().createComposite(parent);
        // The section grabs extra width but not extra height, and it gets its own two-column grid
        // for the links.
        linksSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        linksSection.setLayout(new GridLayout(2, true));

        toolKitUtil.createExtendedLink(linksSection,
            ProfilingIconsPlugin.getImage("profiling/local_application_wiz.png"),
            I18n._ts(XLNK, "Profile Local Application"),
            I18n
                    ._ts(
                        YMSG,
                        "Allows you to profile applications already running on your local machine.\n\n"
                                + "A dialog is opened which shows you the applications currently running on your machine.\n"
                                + "You choose the application to get profiled, enable desired profiling traces and start profiling."),
            new Action() {
                public void run() {
                    // A click can arrive after the editor is closed; the shell is taken from
                    // linksSection, so a disposed section ends the action here.
                    if (linksSection.isDisposed()) {
                        return;
                    }
                    // The LOCAL wizard type lists applications running on this machine, using the
                    // runtime's launch configuration accessor.
                    VmConnectionWizardDialog.openConfigurationWizard(linksSection.getShell(), ProfilingRuntime
                            .getRuntime().getLaunchConfigurationAccessor(), VmConnectionWizard.Type.LOCAL);
                }
            });

        // Running an application with profiling enabled is offered only by the plugin runtime.
        if (ProfilingRuntime.getRuntime().getRuntimeId().equals("PLUGIN_RUNTIME_ID")) {
            toolKitUtil.createExtendedLink(linksSection, ProfilingIconsPlugin
                    .getImage("profiling/session_statistic_wiz.png"), I18n._ts(XLNK, "Run & Profile Application"), I18n
                    ._ts(
                        YMSG,
                        "Allows you to start and run an application with enabled profiling traces on your local machine.\n\n"
                                + "A dialog is opened which allows you to specify the application to get started and "
                                + "the profiling traces to get enabled on start-up."),
                new Action() {
                    public void run() {
                        if (linksSection.isDisposed()) {
                            return;
                        }
                        // This opens the launch dialog on the editor site's shell, not on the
                        // section's shell.
                        ProfilingRuntime.getRuntime().getLaunchConfigurationAccessor()
                                .openLaunchDialog(getSite().getShell());
                    }
                });
        }

        toolKitUtil.createExtendedLink(linksSection,
            ProfilingIconsPlugin.getImage("profiling/sapas_application_wiz.png"),
            I18n._ts(XLNK, "Profile SAP AS Java"),
            I18n
                    ._ts(
                        YMSG,
                        "You can connect to an SAP AS Java in two ways: debugging port or jvmmond.\n\n"
                                + "To open a debugging port on an SAP AS Java instance, you can use the SAP MC (Management Console) or the 'jvmmon' tool. "
                                + "The 'jvmmond' daemon must be started manually on the machine the SAP AS Java is located."),
            new Action() {
                public void run() {
                    if (linksSection.isDisposed()) {
                        return;
                    }
                    // Same wizard as the local link, but the REMOTE_JVMMOND_SAPAS type is used for
                    // an SAP AS Java target.
                    VmConnectionWizardDialog.openConfigurationWizard(linksSection.getShell(), ProfilingRuntime
                            .getRuntime().getLaunchConfigurationAccessor(), VmConnectionWizard.Type.REMOTE_JVMMOND_SAPAS);
                }
            });

        toolKitUtil.createExtendedLink(linksSection,
            ProfilingIconsPlugin.getImage("profiling/remote_application_wiz.png"),
            I18n._ts(XLNK, "Profile Remote Application"),
            I18n
                    ._ts(
                        YMSG,
                        "You can connect to the remote application in two ways: debugging port or jvmmond.\n\n"
                                + "To open a debugging port in the remote SAP JVM, you can use the 'jvmmon' tool or the SAP JVM start-up option '-agentlib:jdwp'. "
                                + "The 'jvmmond' daemon must be started manually on the machine the SAP JVM to get profiled is located."),
            new Action() {
                public void run() {
                    if (linksSection.isDisposed()) {
                        return;
                    }
                    // The REMOTE_JVMMOND type is used for any other remote JVM.
                    VmConnectionWizardDialog.openConfigurationWizard(linksSection.getShell(), ProfilingRuntime
                            .getRuntime().getLaunchConfigurationAccessor(), VmConnectionWizard.Type.REMOTE_JVMMOND);
                }
            });

        // A blank label spanning both columns serves as a vertical gap before the separator line.
        Label lbl = toolKitUtil.getToolkit().createLabel(linksSection, " ");
        lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        // The separator also spans both columns, dividing the live connection links from the
        // file-based entry.
        lbl = toolKitUtil.getToolkit().createSeparator(linksSection, SWT.HORIZONTAL);
        lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        toolKitUtil.createExtendedLink(
            linksSection,
            ProfilingIconsPlugin.getImage("profiling/offline_application_wiz.png"),
            I18n._ts(XLNK, "Open Profiling File"),
            I18n
                    ._ts(
                        YMSG,
                        "Profiling files can be generated in three ways: \n"
                                + "  - save the results of a profiling run\n"
                                + "  - use the 'jvmprof' tool\n"
                                + "  - start the SAP JVM with profiling options (-XX:+Profiling*)\n\n"
                                + "The 'jvmprof' tool is part of the SAP JVM delivery and located in the 'bin' directory."),
            new Action() {
                public void run() {
                    if (linksSection.isDisposed()) {
                        return;
                    }
                    final FileDialog fd = new FileDialog(linksSection.getShell(), SWT.OPEN);
                    // One filter entry holds both patterns joined by a semicolon, so .snp and .prf
                    // files are listed together under a single filter.
                    String filterExt[] = { "*.snp;*.prf" };
                    fd.setFilterExtensions(filterExt);
                    String selected = fd.open();
                    // FileDialog.open returns null when the user cancels, and then nothing is
                    // launched.
                    if (selected != null) {
                        ProfilingRuntime.getRuntime().getLaunchConfigurationAccessor().launchOffline(selected);
                    }
                }
            });

        // The same gap and separator pair marks off the help link from the entries above it.
        lbl = toolKitUtil.getToolkit().createLabel(linksSection, " ");
        lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        lbl = toolKitUtil.getToolkit().createSeparator(linksSection, SWT.HORIZONTAL);
        lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        toolKitUtil.createExtendedLink(linksSection, ProfilingIconsPlugin.getImage("profiling/tutorials.png"),
            I18n._ts(XLNK, "Getting Started Tutorials"), I18n
                    ._ts(YMSG, "Navigates to the 'Getting Started' tutorials of the SAP JVM Profiler help."),
            new Action() {
                public void run() {
                    if (linksSection.isDisposed()) {
                        return;
                    }
                    // The path is a help resource inside the help plugin and is shown by the
                    // workbench help system.
                    PlatformUI
                            .getWorkbench()
                            .getHelpSystem()
                            .displayHelpResource(
                                "/com.sap.jvm.profiling.ui.help/html/getting-started.html");
                }
            });

        // The widgets are added after the form was first laid out, so the body is laid out again,
        // including all descendants, and the scrolled area is reflowed; without this the links
        // would stay unsized and the scroll range stale.
        toolKitUtil.getContentBody().layout(true, true);
        toolKitUtil.getContentScrollArea().reflow(true);

        setFocus();
    }

    @Override
    protected void setFocusImpl() {
        // The page has no input field, so focus goes to the scroll area itself, which lets
        // keyboard scrolling work.
        toolKitUtil.getContentScrollArea().forceFocus();
    }

    /**
     * Each call creates a new input, but equals treats every PerspectiveEditorInput as equal, so
     * separate calls name the same intro page.
     */
    public static IEditorInput getIntroInput() {
        return new PerspectiveEditorInput();
    }

    private static class PerspectiveEditorInput implements ProfilingEditorInput {

        public boolean exists() {
            // When ProfilingEditor reports a call from the file history, the input claims not to
            // exist; in every other case it exists.
            if (ProfilingEditor.isCalledFromFileHistory()) {
                return false;
            }
            return true;
        }

        public ImageDescriptor getImageDescriptor() {
            // No image descriptor is supplied, so no input-specific icon is given.
            return null;
        }

        public String getName() {
            return "Profiling Intro Page";
        }

        public IPersistableElement getPersistable() {
            // saveState writes nothing, because the input has no state of its own; the factory id
            // alone is enough for the workbench to rebuild it through the element factory
            // registered under that id.
            return new IPersistableElement() {
                public void saveState(IMemento memento) {
                }

                public String getFactoryId() {
                    return "com.sap.jvm.profiling.ui.workbench.ProfilingIntroEditorFactory";
                }
            };
        }

        public String getToolTipText() {
            return "Describes the basic entry points into the SAPJVM Profiling.";
        }

        public <T> T getAdapter(Class<T> adapter) {
            return null;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality depends only on the type, and hashCode below returns one constant for the
            // class, so the two stay consistent.
            return (obj instanceof PerspectiveEditorInput);
        }

        @Override
        public int hashCode() {
            return PerspectiveEditorInput.class.hashCode();
        }
    }

    /**
     * The page shows no time values, so a time zone change leaves it as it is.
     */
    @Override
    public void updateForTimeZoneChange() {
        // intentionally doing nothing
    }

}
