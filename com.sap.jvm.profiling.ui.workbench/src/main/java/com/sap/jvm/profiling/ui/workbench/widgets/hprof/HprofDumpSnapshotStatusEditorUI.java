/*
 * Fills the status editor of one heap dump snapshot: a summary of the dump's properties and a link
 * that shows the snapshot's MatController. openWithMat is a separate static path. It exports the
 * dump to an hprof file plus add-ons in the configuration's temp folder, once per dump, under a
 * progress dialog. It then opens that file in the Memory Analyzer heap editor. On failure it
 * removes partial files and reports the error instead of throwing.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.hprof;

import com.sap.jvm.profiling.controller.model.hprof.HprofDumpSnapshotController;
import com.sap.jvm.profiling.controller.model.hprof.MatController;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.DurationFormat;
import com.sap.jvm.profiling.i18n.DurationFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpProperties;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.util.ProgressListenerImpl;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.views.ToolKitUtil;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotStatusEditor;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingStatusEditor;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.TimeZone;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.FileStoreEditorInput;

/**
 * Status page for a heap dump snapshot. It shows the properties of the dump and offers to open it
 * in the Eclipse Memory Analyzer.
 */
public class HprofDumpSnapshotStatusEditorUI extends ProfilingSnapshotStatusEditor.SnapshotStatusUI {

    /** Editor id of the Memory Analyzer's heap editor; MatControllerEditorManager looks for it. */
    private static final String MAT_HEAP_EDITOR_ID = "org.eclipse.mat.ui.editors.HeapEditor"; //$NON-NLS-1$

    /** File names of the dump and its add-ons in the dump's temp folder; HprofUtils relies on them. */
    private static final String HPROF_FILE_NAME = "heap-dump.hprof"; //$NON-NLS-1$
    private static final String ADDONS_FILE_NAME = "heap-dump.addons"; //$NON-NLS-1$

    private final Configuration configuration;
    private final HprofDumpSnapshotController snapshotController;

    public HprofDumpSnapshotStatusEditorUI(Configuration configuration, HprofDumpSnapshotController snapshotController) {
        this.configuration = configuration;
        this.snapshotController = snapshotController;
    }

    @Override
    protected String getTitleImageKey() {
        return "profiling/hprof_dump_snapshot.png"; //$NON-NLS-1$
    }

    @Override
    protected String getDataSectionName() {
        return I18n._ts(TextType.XGRP, "Heap Dump Analysis"); //$NON-NLS-1$
    }

    @Override
    public void createSummarySection(ProfilingStatusEditor view, Composite section) {
        HprofDumpSnapshot snapshot = snapshotController.getSnapshot();
        ToolKitUtil util = view.getToolKitUtil();

        // The 10-pixel margins go on the section. The nested composite gets zero margins from the
        // static overload, so the rows sit 10 pixels in.
        GridLayout layout = new GridLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        section.setLayout(layout);

        Composite summary = util.getToolkit().createComposite(section, SWT.NONE);
        summary.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Delegates to the static overload, with the snapshot read from the controller at the time
        // of the call.
        createSummarySection(view, summary, snapshot);
    }

    /**
     * Static so the summary can be built for any parent and snapshot without an editor instance.
     * It replaces the parent's layout with a one-column grid of summary rows.
     */
    public static void createSummarySection(ProfilingStatusEditor view, Composite parent, HprofDumpSnapshot snapshot) {
        ToolKitUtil util = view.getToolKitUtil();

        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        parent.setLayout(layout);

        HprofDumpProperties props = snapshot.getProperties();
        // Timestamps are formatted in the time zone recorded for the session, which need not be
        // the local one.
        TimeZone timezone = snapshot.asResourceName().getSession().getTimeZone();

        util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/dates.gif"), //$NON-NLS-1$
                I18n._ts(TextType.XFLD, "Heap dump at"), //$NON-NLS-1$
                DataFormatter.getTimeStampLong(snapshot.getStartCollectionTimeStamp(), timezone), parent);
        // Size, object count and duration are only known once the dump has ended.
        if (snapshot.getEndCollectionTimeStamp() > 0) {
            // The property is multiplied by 1000 twice, so the formatter gets a unit one million
            // times finer; for example, 250 becomes 250,000,000. The long literals keep the
            // product in long arithmetic.
            DurationFormatter durationFormat = new DurationFormatter(DurationFormat.GLOBAL_BEST_UNIT);
            util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/time_relative.png"), //$NON-NLS-1$
                    I18n._ts(TextType.XFLD, "Duration: "), //$NON-NLS-1$
                    durationFormat.getDurationAsString(props.getDuration() * 1000L * 1000L), parent);
            util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/sum.gif"), //$NON-NLS-1$
                    I18n._ts(TextType.XFLD, "Number of objects: "), //$NON-NLS-1$
                    DataFormatter.getNumberText(props.getNrOfObjects()), parent);
            util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/sum.gif"), //$NON-NLS-1$
                    I18n._ts(TextType.XFLD, "Size: "), //$NON-NLS-1$
                    DataFormatter.getNrOfBytesText(props.getSize()), parent);
        }
        // The GC and add-on rows are shown even while the end timestamp is still 0.
        util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/hprof_gc.png"), //$NON-NLS-1$
                I18n._ts(TextType.XFLD, "GC before dump: "), //$NON-NLS-1$
                props.forcedGc() ? I18n._s("ON") : I18n._s("OFF"), parent); //$NON-NLS-1$ //$NON-NLS-2$
        util.addSummaryItem(ProfilingIconsPlugin.getImage("profiling/hprof_dump_analysis.png"), //$NON-NLS-1$
                I18n._ts(TextType.XFLD, "Object ids included: "), //$NON-NLS-1$
                props.includesAddons() ? I18n._s("ON") : I18n._s("OFF"), parent); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected void createDataSection(ProfilingSnapshotStatusEditor parent, Composite dataSection) {
        ToolKitUtil util = parent.getToolKitUtil();
        Composite links = util.getToolkit().createComposite(dataSection, SWT.NONE);
        // Spans two columns of the data section's grid and is centred vertically.
        links.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        links.setLayout(new GridLayout(1, true));
        util.createExtendedLink(links, ProfilingIconsPlugin.getImage("profiling/hprof_dump_analysis.png"), //$NON-NLS-1$
                I18n._ts(TextType.XLNK, "Memory Analyzer"), //$NON-NLS-1$
                I18n._ts(TextType.YMSG, "Opens the heap dump in the Eclipse Memory Analyzer."), //$NON-NLS-1$
                new ProfilingSnapshotStatusEditor.SnapshotAction() {
                    @Override
                    protected void execute() throws IOException {
                        // execute is declared to throw IOException, so a failure of showController
                        // leaves this method and reaches its caller.
                        ResourceControllerEditor.showController(snapshotController.getMatController());
                    }
                });
    }

    /**
     * Writes the heap dump (and its add-ons) into the configuration's temp folder, unless done
     * before, and opens it in the Memory Analyzer's heap editor.
     *
     * @return the heap editor, or <code>null</code> if the dump could not be written or opened
     */
    public static IEditorPart openWithMat(Configuration cfg, MatController controller) {
        // Final, so that the progress runnable can reach it.
        final HprofDumpSnapshotController snapshotController = controller.getSnapshotController();
        HprofDumpSnapshot snapshot = snapshotController.getSnapshot();
        // MatControllerEditorManager finds and deletes the folder under this same name.
        File tmpDir = new File(ProfilingRuntime.getRuntime().getConfigurationTempDir(cfg),
                "heap-dump-" + snapshot.getStartBookmark().getNrOfReadEvents()); //$NON-NLS-1$
        // Example: a dump whose start bookmark had read 42 events lands in
        // heap-dump-42/heap-dump.hprof, with heap-dump.addons beside it.
        final File hprofFile = new File(tmpDir, HPROF_FILE_NAME);
        final File addonsFile = new File(tmpDir, ADDONS_FILE_NAME);

        IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
        // Without an active page, the method returns before anything is written.
        if (page == null) {
            return null;
        }
        try {
            // An existing hprof file is reused, so the export runs only once per dump folder. The
            // catches below delete partial files so that this check stays meaningful.
            if (!hprofFile.exists()) {
                // Checking isDirectory first means an existing folder is not treated as a failed
                // mkdirs.
                if (!tmpDir.isDirectory() && !tmpDir.mkdirs()) {
                    throw new IOException(I18n._s("Cannot create the folder {0}", tmpDir.getAbsolutePath())); //$NON-NLS-1$
                }
                // fork true runs the export on a worker thread, and cancelable true lets the user
                // cancel it.
                new ProgressMonitorDialog(ProfilingWorkbenchPlugin.getShell()).run(true, true, new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException {
                        ProgressReporter reporter = new ProgressReporter();
                        reporter.addListener(new ProgressListenerImpl(monitor, I18n._s("Writing hprof dump"))); //$NON-NLS-1$
                        try {
                            // The IOException is wrapped because run may only throw
                            // InvocationTargetException. The dialog passes the wrapped exception
                            // on to the catch below.
                            snapshotController.exportToHprofFile(hprofFile, addonsFile, reporter);
                        } catch (IOException e) {
                            throw new InvocationTargetException(e);
                        } finally {
                            // Finished in every case, so the reporter is closed even when the
                            // export fails.
                            reporter.finish();
                        }
                    }
                });
            }
            // Reached after a fresh export or when the file already existed. The true argument
            // activates the heap editor.
            return page.openEditor(new FileStoreEditorInput(EFS.getLocalFileSystem().fromLocalFile(hprofFile)),
                    MAT_HEAP_EDITOR_ID, true);
        } catch (InvocationTargetException e) {
            // a half written dump must not be opened next time
            hprofFile.delete();
            addonsFile.delete();
            // A cause that is not an IOException is wrapped in one, so a single IO handler reports
            // all export failures.
            ProfilingWorkbenchPlugin.getDefault().handleIOException(e.getCause() instanceof IOException
                    ? (IOException) e.getCause() : new IOException(e.getCause()));
        } catch (InterruptedException e) {
            // An interruption means the dialog was cancelled. Partial files are removed without a
            // message.
            hprofFile.delete();
            addonsFile.delete();
        } catch (IOException e) {
            // Only the folder creation throws this directly, so no files exist yet that need
            // removing.
            ProfilingWorkbenchPlugin.getDefault().handleIOException(e);
        } catch (PartInitException e) {
            // The dump file stays on disk, so a later attempt opens it without exporting again.
            Trace.warn(e, "Could not open the Memory Analyzer"); //$NON-NLS-1$
            MessageDialog.openError(ProfilingWorkbenchPlugin.getShell(), I18n._ts(TextType.XGRP, "Error"), //$NON-NLS-1$
                    I18n._s("The heap dump could not be opened in the Memory Analyzer: {0}", e.getMessage())); //$NON-NLS-1$
        }
        // Every failure path ends here with null.
        return null;
    }
}
