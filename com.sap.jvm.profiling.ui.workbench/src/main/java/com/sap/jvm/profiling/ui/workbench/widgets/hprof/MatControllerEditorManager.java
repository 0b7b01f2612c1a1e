/*
 * Connects MatController resources to the Memory Analyzer heap editor in the workbench. An open
 * editor counts as belonging to a resource when its id is the MAT heap editor id and its
 * file-store input path starts with a given directory. That directory is the configuration temp
 * directory, the workspace directory, or a per-snapshot heap-dump-N directory inside the
 * configuration temp directory. getEditorRef and onClose derive heap-dump-N the same way, so the
 * editor that is looked up and the files later deleted follow one naming rule.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.hprof;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.hprof.HprofDumpSnapshotController;
import com.sap.jvm.profiling.controller.model.hprof.MatController;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.views.management.NonResourceControllerEditorManager;
import com.sap.jvm.tracing.Trace;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.FileStoreEditorInput;

/**
 * Editor manager for {@link MatController}
 */
public class MatControllerEditorManager implements NonResourceControllerEditorManager {
    /**
     * Default constructor
     */
    public MatControllerEditorManager() {
        // nothing to do
    }
    
    /**
     * Only MatController instances are handled; getEditorRef and onClose cast to it without
     * checking, so they rely on this test having passed first.
     */
    public boolean isHandled(ResourceController controller) {
        return (controller instanceof MatController);
    }
    
    public boolean isHandled(Configuration cfg, IEditorReference ref) {
        // Any editor other than the MAT heap editor is rejected before its input is read.
        if (ref.getId().equals("org.eclipse.mat.ui.editors.HeapEditor")) {
            try {
                IEditorInput input = ref.getEditorInput();
                // Only file-store inputs carry a URI to compare, so any other input kind is not
                // handled.
                if (input instanceof FileStoreEditorInput == false) {
                    return false;
                }
                FileStoreEditorInput fsInput = (FileStoreEditorInput) input;
                File confTempDir;
                // With no configuration, the workspace directory is the root that the editor's
                // file must lie under.
                if (cfg != null) {
                    confTempDir = ProfilingRuntime.getRuntime().getConfigurationTempDir(cfg);
                } else {
                    confTempDir = ProfilingWorkbenchPlugin.getDefault().getWorkspaceDirectory();
                }
                // The absolute path is turned into a URI path so that it uses the same form as the
                // editor input's URI; for example, a root of /tmp/cfg/ is a prefix of
                // /tmp/cfg/heap-dump-7/dump.hprof.
                String workspacePath = confTempDir.getAbsoluteFile().toURI().getPath();
                if (fsInput.getURI().getPath().startsWith(workspacePath) == false) {
                    return false;
                }
                return true;
            } catch (PartInitException e) {
                // A failure to read the editor input is logged as a warning and treated as not
                // handled.
                Trace.warn("Could not create part", e);
                return false;
            } 
        }
        return false;
    }
    
    public IEditorPart getEditor(Configuration cfg, ResourceController controller) {
        // The cast needs a MatController; opening itself is done by
        // HprofDumpSnapshotStatusEditorUI.
        return HprofDumpSnapshotStatusEditorUI.openWithMat(cfg, (MatController) controller);
    }

    public IEditorReference getEditorRef(Configuration cfg, IEditorReference[] refs, ResourceController controller) {
        // The snapshot behind the MAT controller supplies the number used to name its dump
        // directory.
        HprofDumpSnapshotController snapshot = ((MatController)controller).getSnapshotController();
        File confTempDir = ProfilingRuntime.getRuntime().getConfigurationTempDir(cfg);
        // The directory name is heap-dump- followed by the read-event count of the snapshot's
        // start bookmark; a count of 42 gives heap-dump-42 under the configuration temp directory.
        File tmpDir = new File(confTempDir, "heap-dump-" + snapshot.getSnapshot().getStartBookmark().getNrOfReadEvents());
        
        String workspacePath = tmpDir.getAbsoluteFile().toURI().getPath();
        // The references are checked in array order, and the first MAT editor whose input lies
        // under the dump directory is returned.
        for (IEditorReference ref : refs) {
            if (ref.getId().equals("org.eclipse.mat.ui.editors.HeapEditor")) {
                try {
                    IEditorInput input = ref.getEditorInput();
                    if (input instanceof FileStoreEditorInput == false) {
                        continue;
                    }
                    FileStoreEditorInput fsInput = (FileStoreEditorInput) input;
                    if (fsInput.getURI().getPath().startsWith(workspacePath) == false) {
                        continue;
                    }
                    return ref;
                } catch (PartInitException e) {
                    // A reference whose input cannot be read is skipped and the search goes on.
                    e.printStackTrace();
                }
            }
        }
        // Null means no open editor shows this snapshot's dump.
        return null;
    }

    public void onClose(Configuration cfg, ResourceController controller) {
        HprofDumpSnapshotController snapshot = ((MatController)controller).getSnapshotController();
        File confTempDir = ProfilingRuntime.getRuntime().getConfigurationTempDir(cfg);
        // The directory is rebuilt with the same rule as in getEditorRef, so the tree that gets
        // deleted is the one the matched editor reads from.
        final File tmpDir = new File(confTempDir, "heap-dump-" + snapshot.getSnapshot().getStartBookmark().getNrOfReadEvents());
        // Display.getCurrent() is only non-null on a UI thread, so onClose must run there; the
        // deletion is queued to run after the current event has been handled.
        Display.getCurrent().asyncExec(new Runnable() {
            public void run() {
                FileUtil.delTree(tmpDir);
            }
        });
    }
}
