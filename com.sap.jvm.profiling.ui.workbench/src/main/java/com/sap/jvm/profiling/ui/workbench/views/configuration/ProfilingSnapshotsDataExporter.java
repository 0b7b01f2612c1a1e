/*
 * Builds a plain-text summary of a list of snapshot controllers, with one entry per snapshot
 * giving its name, type description and collection period. The collection period is formatted in
 * the time zone of the snapshot's session. There are two routes to the text. export hands a new
 * exporter to a TXTExportDialog as its TXTWriter, so the text is written later through writeTXT
 * with a progress reporter. exportInEditor builds the same text at once with read, wraps it in
 * ExportStorage and StringInput, and opens it in the default text editor of the active workbench
 * page. The snapshot list is the only shared state and is set once by the private constructor.
 */
package com.sap.jvm.profiling.ui.workbench.views.configuration;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.models.typed.TXTExportDialog;
import com.sap.jvm.tracing.Trace;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.List;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ProfilingSnapshotsDataExporter implements TXTExportDialog.TXTWriter
{
    /**
     * Assigned only by the constructor and iterated by both writeTXT and read, which keep the
     * list's order in their output.
     */
    private List<SnapshotController<?, ?>> snapshots = null;

    
    /**
     * The exporter is passed only as the dialog's writer and the dialog gets a null parent
     * argument; opening the dialog is the only work done here.
     */
    public static void export(List<SnapshotController<?, ?>> snapshots)
    {
        TXTExportDialog dlg = new TXTExportDialog(null, new ProfilingSnapshotsDataExporter(snapshots));
        dlg.open();
    }

    /**
     * Opens the snapshots overview as read-only text in the default text editor.
     */
    public static void exportInEditor(Configuration config, List<SnapshotController<?, ?>> snapshots)
    {
        ProfilingSnapshotsDataExporter exporter = new ProfilingSnapshotsDataExporter(snapshots);

        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // The whole text is built before the page check, and the configuration name becomes the
        // storage name, which StringInput also uses as the editor title and tooltip.
        IStorageEditorInput input = new StringInput(new ExportStorage(config.getName(), exporter.read().toString()));
        IWorkbenchPage page = window.getActivePage();
        // Without an active page nothing is opened and the built text is discarded.
        if (null != page)
        {
            try
            {
                // Opens the input with the platform's default text editor id; an opening failure
                // is only traced, so the caller gets no exception or return value.
                page.openEditor(input, "org.eclipse.ui.DefaultTextEditor");
            }
            catch (PartInitException e)
            {
                Trace.error(e.getMessage(), e);
            }
        }    
    } 
        
    private ProfilingSnapshotsDataExporter(List<SnapshotController<?, ?>> snapshots)
    {
        this.snapshots = snapshots;
    }
    
    
    /**
     * Progress total is the snapshot count and each written line advances it by one: for 3
     * snapshots the calls are report(0, 3), three reportNext and then finish.
     */
    public void writeTXT(PrintStream stream, ProgressReporter reporter)
    {
        reporter.report(0, snapshots.size());

        stream.println(I18n._s("Snapshots Overview"));
        stream.println();
        
        for (SnapshotController<?, ?> snp : snapshots)
        {
            // Checked before each line, so a cancelled run returns without finish and leaves the
            // header and any lines already printed in the stream.
            if (reporter.isCancelled())
                return;

            StringBuilder line = new StringBuilder();

            line.append(I18n._s("Snapshot: {0}", snp.getSnapshot().getName()));
            line.append(" ");
            line.append(I18n._s("Description: {0}", snp.getSnapshot().getType().getDescription()));
            line.append(" ");
             
            // Both ends of the period use the time zone of the snapshot's resource session, so the
            // two timestamps are always shown in the same zone.
            line.append(I18n._s("Collection period from: {0} to {1}", 
                DataFormatter.getTimeStamp(snp.getSnapshot().getStartCollectionTimeStamp(), snp.getResourceName().getSession().getTimeZone()), 
                DataFormatter.getTimeStamp(snp.getSnapshot().getEndCollectionTimeStamp(), snp.getResourceName().getSession().getTimeZone())));

            stream.println(line.toString());

            reporter.reportNext();
        }
        reporter.finish();            
    }
    

    
    /**
     * Renders the same fields as writeTXT into a buffer, without progress or cancellation; each
     * separator comes before a snapshot line, so two snapshots give the header, one blank line,
     * then the two lines, with no trailing separator.
     */
    private StringBuilder read()
    {
        StringBuilder result = new StringBuilder();
        
        result.append(I18n._s("Snapshots Overview")); result.append(SEP);
        
        for (SnapshotController<?, ?> snp : snapshots)
        {
            result.append(SEP); 
            result.append(I18n._s("Snapshot: {0}", snp.getSnapshot().getName()));
            result.append(" ");
            result.append(I18n._s("Description: {0}", snp.getSnapshot().getType().getDescription()));
            result.append(" ");
             
            result.append(I18n._s("Collection period from: {0} to {1}", 
                DataFormatter.getTimeStamp(snp.getSnapshot().getStartCollectionTimeStamp(), snp.getResourceName().getSession().getTimeZone()), 
                DataFormatter.getTimeStamp(snp.getSnapshot().getEndCollectionTimeStamp(), snp.getResourceName().getSession().getTimeZone())));

        }

        return result;
    }
    
    
    /**
     * As an instance field it is set during construction, so read can use it although it is
     * declared below that method.
     */
    private final String SEP = System.getProperty("line.separator");

    /**
     * Holds the rendered text in memory with no workspace path and no adapters; getContents makes
     * a fresh stream on each call, encoded with the platform default charset, and isReadOnly tells
     * the editor the text cannot be saved back.
     */
    static class ExportStorage implements IStorage
    {
        String text;
        String name;

        public ExportStorage(String name, String text)
        {
            this.name = name;
            this.text = text;
        }

        public InputStream getContents() throws CoreException
        {
            return new ByteArrayInputStream(text.getBytes());
        }

        public IPath getFullPath()
        {
            return null;
        }

        public <T> T getAdapter(Class<T> adapter)
        {
            return null;
        }

        public String getName()
        {
            return name;
        }

        public boolean isReadOnly()
        {
            return true;
        }
    }

    /**
     * Editor input over any IStorage; the name and tooltip are both the storage name, exists is
     * always true, and the null persistable means the editor is not restored in a later session.
     */
    static class StringInput implements IStorageEditorInput
    {
        private IStorage storage;

        StringInput(IStorage storage)
        {
            this.storage = storage;
        }

        public boolean exists()
        {
            return true;
        }

        public ImageDescriptor getImageDescriptor()
        {
            return null;
        }

        public String getName()
        {
            return storage.getName();
        }

        public IPersistableElement getPersistable()
        {
            return null;
        }

        public IStorage getStorage()
        {
            return storage;
        }

        public String getToolTipText()
        {
            return storage.getName();
        }

        public <T> T getAdapter(Class<T> adapter)
        {
            return null;
        }
    }     
    
    
}
