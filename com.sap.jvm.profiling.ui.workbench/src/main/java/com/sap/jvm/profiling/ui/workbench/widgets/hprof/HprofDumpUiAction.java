/*
 * Starts a heap dump on a remote VM by sending an ActionSet: a heap dump action followed by a
 * flush action. execute asks for a name and a GC option in a dialog seeded from the preference
 * store, and sends the set through the shared instance's applyActions. executeAction picks a name
 * without asking and sends the set through an HprofDumpEventListener that waits for the outcome.
 * Both first check the VM's system info for dump support, and handleError reports failures in a
 * warning dialog.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.hprof;

import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.action.ActionFactory;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.model.hprof.HprofDumpModel;
import com.sap.jvm.profiling.controller.util.SnapshotNameSuggestor;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.dialogs.CreateHeapDumpDialog;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.widgets.util.ActionNotSupported;
import com.sap.jvm.profiling.ui.workbench.widgets.util.UiActionBase;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Triggers a heap dump (HPROF) on a remote VM, either interactively with a name dialog or
 * directly with a fixed name.
 */
public class HprofDumpUiAction extends UiActionBase {

    /**
     * Preference keys for the last name and the last GC choice, which seed the next dialog.
     */
    private static final String HEAP_DUMP_NAME = "com.sap.jvm.profiling.ui.workbench.heapDumpSnapshotName"; //$NON-NLS-1$
    private static final String HEAP_DUMP_FORCE_GC = "com.sap.jvm.profiling.ui.workbench.heapDumpForceGc"; //$NON-NLS-1$

    /**
     * The add-ons (object ids of the VM) are written beside the dump, so that the Memory Analyzer
     * queries can map heap objects to allocations; ids are not enforced for all objects.
     */
    private static final boolean INCLUDE_ADDONS = true;
    private static final boolean ENSURE_IDS_FOR_ALL_OBJECTS = false;

    /**
     * Used by the static execute to reach the inherited applyActions.
     */
    private static final HprofDumpUiAction instance = new HprofDumpUiAction();

    /**
     * Private, so instances come only from this class: the shared one and one for each
     * executeAction call.
     */
    private HprofDumpUiAction() {
    }

    /**
     * Asks for a snapshot name and the GC option, then triggers the dump. Returns false when the
     * VM cannot dump its heap or the dialog is cancelled; no actions are sent then.
     */
    public static boolean execute(RemoteController controller) {
        if (!controller.getReader().getSystemInfo().supportsHprofDump()) {
            MessageDialog.openError(ProfilingWorkbenchPlugin.getShell(),
                    I18n._ts(TextType.XGRP, "Info"), //$NON-NLS-1$
                    I18n._s("The VM doesn't support heap dumps.")); //$NON-NLS-1$
            return false;
        }

        ActionFactory actFactory = controller.getActionFactory();
        ActionSet actionSet = new ActionSet();

        IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
        // Defaults are reapplied on each call, but stored values win, so they matter only before
        // the first save.
        store.setDefault(HEAP_DUMP_NAME, I18n._s("Heap Dump")); //$NON-NLS-1$
        store.setDefault(HEAP_DUMP_FORCE_GC, true);
        String name = store.getString(HEAP_DUMP_NAME);

        HprofDumpModel model = controller.getModelController().getHprofDumpModel();
        // The suggestor gets the stored name, the fallback and the dump model. Its name seeds the
        // dialog, and its base name is what may be saved back.
        SnapshotNameSuggestor suggestor = new SnapshotNameSuggestor(name, I18n._s("Heap Dump"), model); //$NON-NLS-1$

        CreateHeapDumpDialog dlg = new CreateHeapDumpDialog((Shell) null, suggestor.getName(),
                store.getBoolean(HEAP_DUMP_FORCE_GC));
        // Cancelling leaves the preferences unchanged and sends nothing.
        if (dlg.open() != Window.OK) {
            return false;
        }

        // If the entered name equals the stored one, the suggestor's base name is saved; otherwise
        // the typed name becomes the next default.
        if (dlg.getName().equals(name)) {
            store.setValue(HEAP_DUMP_NAME, suggestor.getBaseName());
        } else {
            store.setValue(HEAP_DUMP_NAME, dlg.getName());
        }
        // The GC choice is saved whatever the name, and the same value goes into the action.
        store.setValue(HEAP_DUMP_FORCE_GC, dlg.forceGc());

        actionSet.add(actFactory.getHeapDumpAction(dlg.getName(), INCLUDE_ADDONS, ENSURE_IDS_FOR_ALL_OBJECTS,
                dlg.forceGc()));
        // The dump and the flush travel in one set, the dump first.
        actionSet.add(actFactory.getFlushAction());

        // The shared instance is needed because applyActions is an inherited instance method.
        instance.applyActions(actionSet, controller, "Heap Dump Action"); //$NON-NLS-1$
        return true;
    }

    /**
     * Skips the dialog and uses a fixed name; returns when the dump has ended or the session is
     * gone. On a VM without heap dump support, it shows an error and throws ActionNotSupported.
     */
    public static boolean executeAction(RemoteController controller, boolean forceGc) throws ActionNotSupported {
        if (!controller.getReader().getSystemInfo().supportsHprofDump()) {
            // syncExec blocks, so the exception is thrown only after the user closes the dialog.
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    MessageDialog.openError(ProfilingWorkbenchPlugin.getShell(),
                            I18n._ts(TextType.XGRP, "Info"), //$NON-NLS-1$
                            I18n._s("The VM doesn't support heap dumps.")); //$NON-NLS-1$
                }
            });
            throw new ActionNotSupported();
        }

        ActionFactory actFactory = controller.getActionFactory();
        ActionSet actionSet = new ActionSet();

        HprofDumpModel model = controller.getModelController().getHprofDumpModel();
        // Base and fallback are both the translated default, so no stored preference affects this
        // name.
        String name = new SnapshotNameSuggestor(I18n._s("Heap Dump"), I18n._s("Heap Dump"), model).getName(); //$NON-NLS-1$ //$NON-NLS-2$

        // The listener gets its own action instance, so handleError reports failures of this dump.
        HprofDumpEventListener listener = new HprofDumpEventListener(controller, new HprofDumpUiAction());
        // Uses the caller's forceGc rather than the stored preference, and never writes the store.
        actionSet.add(actFactory.getHeapDumpAction(name, INCLUDE_ADDONS, ENSURE_IDS_FOR_ALL_OBJECTS, forceGc));
        actionSet.add(actFactory.getFlushAction());

        // Blocks in the listener's synchronous call. The method then returns true, so this path
        // never yields false; the only other outcome is the exception above.
        listener.applyActionStartMonitoringSynchron(actionSet, "Fetch Heap Dump"); //$NON-NLS-1$
        return true;
    }

    @Override
    protected void handleError(String errorMsg) {
        MessageDialog.openWarning(ProfilingWorkbenchPlugin.getShell(),
                I18n._ts(TextType.XGRP, "Invalid Configuration"), //$NON-NLS-1$
                I18n._s("The heap dump could not be triggered. The error message was: \"{0}\"", new Object[] { errorMsg })); //$NON-NLS-1$
    }
}
