/*
 * Receives packets from the debugging controller through one handle overload per packet type and
 * turns the few it acts on into UI effects. Thread list, thread delta, local variable, expression
 * and hover expression trees are passed straight to the IThreadsStateModel given at construction,
 * which is the only state the handler holds. Variable assignment, conditional breakpoint and hot
 * code replacement failures become dialogs posted to the SWT display thread with asyncExec, and
 * disassembled classes go to the source view editor. Most remaining overloads contain assert
 * false, and a few are empty and ignore their packet.
 */
package com.sap.jvm.debugging.ui.connection;

import com.sap.jvm.debugging.controller.packets.ConditionalBreakpointFailurePacket;
import com.sap.jvm.debugging.controller.packets.ConnectPacket;
import com.sap.jvm.debugging.controller.packets.ConnectToPidPacket;
import com.sap.jvm.debugging.controller.packets.DisassembledClassPacket;
import com.sap.jvm.debugging.controller.packets.ExitVmPacket;
import com.sap.jvm.debugging.controller.packets.HotCodeReplacementErrorPacket;
import com.sap.jvm.debugging.controller.packets.HotCodeReplacementPacket;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.controller.packets.RefreshPacket;
import com.sap.jvm.debugging.controller.packets.RequestDisassemblyByNamePacket;
import com.sap.jvm.debugging.controller.packets.RequestDisassemblyByThreadPacket;
import com.sap.jvm.debugging.controller.packets.ResumeAllThreadsPacket;
import com.sap.jvm.debugging.controller.packets.ResumeThreadPacket;
import com.sap.jvm.debugging.controller.packets.ShutdownPacket;
import com.sap.jvm.debugging.controller.packets.StartDebuggingPacket;
import com.sap.jvm.debugging.controller.packets.StepThreadPacket;
import com.sap.jvm.debugging.controller.packets.SuspendAllThreadsPacket;
import com.sap.jvm.debugging.controller.packets.SuspendThreadPacket;
import com.sap.jvm.debugging.controller.packets.ThreadListDeltaPacket;
import com.sap.jvm.debugging.controller.packets.ThreadListFilterPacket;
import com.sap.jvm.debugging.controller.packets.ThreadListPacket;
import com.sap.jvm.debugging.controller.packets.ThreadListSelectPacket;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointListPacket;
import com.sap.jvm.debugging.controller.packets.breakpoints.SkipAllBreakpointsPacket;
import com.sap.jvm.debugging.controller.packets.variables.AddDetailFormattersPacket;
import com.sap.jvm.debugging.controller.packets.variables.AddExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.AddHoverExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.AddLogicalStructuresPacket;
import com.sap.jvm.debugging.controller.packets.variables.ChangeExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.DetailFormattersListPacket;
import com.sap.jvm.debugging.controller.packets.variables.EvalExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableExpansionPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableFilterPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSelectPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSetExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSetPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableTreePacket;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionExpansionPacket;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionSelectPacket;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionTreePacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableExpansionPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableFilterPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSelectPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSetExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSetPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableTreePacket;
import com.sap.jvm.debugging.controller.packets.variables.LogicalStructuresListPacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveDetailFormattersPacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveHoverExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveLogicalStructurePacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableAssignmentFailurePacket;
import com.sap.jvm.debugging.ui.editors.SapJvmSourceViewEditor;
import com.sap.jvm.debugging.ui.model.IThreadsStateModel;
import com.sap.jvm.profiling.i18n.I18n;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jdt.internal.debug.ui.HotCodeReplaceErrorDialog;
import org.eclipse.jdt.internal.debug.ui.IJDIPreferencesConstants;
import org.eclipse.jdt.internal.debug.ui.JDIDebugUIPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Implementation of a Packet handler. Mostly unimplemented, but ready to react for some packets.
 */
public class PacketHandlerImpl implements PacketHandler {

    /**
     * The threads state model that will be updated by the handler.
     */
    private IThreadsStateModel threadsModel;

    /**
     * Create a new packet handler with the given threads model.
     * 
     * @param threadsModel The threads state model.
     */
    public PacketHandlerImpl(IThreadsStateModel threadsModel) {
        // The model is kept for the handler's lifetime; a null model would make the forwarding
        // handlers and the hot code replacement path throw NullPointerException on their first
        // packet.
        this.threadsModel = threadsModel;
    }

    /**
     * Nothing is released here because the handler owns no resources besides the model reference,
     * which stays usable after close.
     */
    @Override
    public void close() {
    }

    @Override
    public void handle(LocalVariableSetExpressionPacket packet) {
        // With assertions enabled (-ea) receiving this packet throws AssertionError; without them
        // the packet is silently dropped, the same rule every assert false handler below follows.
        assert (false);
    }

    @Override
    public void handle(ExpressionVariableSetExpressionPacket packet) {
        assert (false);
    }

    @Override
    public void handle(final VariableAssignmentFailurePacket packet) {

        // asyncExec queues the dialog for the display thread and returns at once, so the thread
        // delivering the packet is never blocked and SWT widgets are only created on the UI
        // thread.
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                // A null parent shell lets MessageDialog open without an owning window; the text
                // shown is exactly the packet's message.
                MessageDialog.openError(null, I18n._s("Variable Assignment Failure!"), packet.getMessage());
            }
        });
    }

    @Override
    public void handle(ThreadListPacket packet) {
        // A full thread list replaces the model's view, while the delta overload below applies
        // only changes, so the model must have seen a full list before deltas make sense to it.
        threadsModel.updateThreadsState(packet);
    }

    @Override
    public void handle(ThreadListDeltaPacket packet) {
        threadsModel.updateThreadsStateDelta(packet);
    }

    @Override
    public void handle(LocalVariableTreePacket packet) {
        // Local variable and expression trees go to separate update methods, keeping the two
        // views' states apart.
        threadsModel.updateVariableState(packet);
    }

    @Override
    public void handle(ExpressionVariableTreePacket packet) {
        threadsModel.updateExpressionsState(packet);
    }

    @Override
    public void handle(final ConditionalBreakpointFailurePacket packet) {
        // Same asyncExec pattern as the assignment failure, but shown as an information dialog
        // rather than an error.
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                MessageDialog.openInformation(null, I18n._s("Invalid Watchpoint!"), packet.getMessage());
            }
        });
    }

    @Override
    public void handle(AddExpressionPacket packet) {
        assert (false);
    }

    @Override
    public void handle(ChangeExpressionPacket packet) {
        assert (false);
    }

    @Override
    public void handle(RemoveExpressionPacket packet) {
        assert (false);
    }

    @Override
    public void handle(EvalExpressionPacket packet) {
        assert (false);
    }

    @Override
    public void handle(ConnectPacket packet) {
        // Connection, suspend, resume, step, selection, expansion, filter and set packets from
        // here down all use the assert false rule.
        assert (false);
    }

    @Override
    public void handle(SuspendAllThreadsPacket packet) {
        assert (false);
    }

    @Override
    public void handle(ResumeAllThreadsPacket packet) {
        assert (false);
    }

    @Override
    public void handle(SuspendThreadPacket packet) {
        assert (false);
    }

    @Override
    public void handle(ResumeThreadPacket packet) {
        assert (false);
    }

    @Override
    public void handle(ThreadListSelectPacket packet) {
        assert (false);
    }

    @Override
    public void handle(LocalVariableExpansionPacket packet) {
        assert (false);
    }

    @Override
    public void handle(ExpressionVariableExpansionPacket packet) {
        assert (false);
    }

    @Override
    public void handle(LocalVariableFilterPacket packet) {
        assert (false);
    }

    @Override
    public void handle(ExpressionVariableFilterPacket packet) {
        assert (false);
    }

    @Override
    public void handle(StepThreadPacket packet) {
        assert (false);
    }

    @Override
    public void handle(LocalVariableSelectPacket packet) {
        assert (false);
    }

    @Override
    public void handle(ExpressionVariableSelectPacket packet) {
        assert (false);
    }

    @Override
    public void handle(LocalVariableSetPacket packet) {
        assert (false);
    }

    @Override
    public void handle(ExpressionVariableSetPacket packet) {
        assert (false);
    }

    @Override
    public void handle(HotCodeReplacementPacket packet) {
        assert (false);
    }

    @SuppressWarnings("restriction")
    @Override
    public void handle(HotCodeReplacementErrorPacket packet) {

        // Both alert preferences are read on every error packet, so a change made through the
        // dialog's preference key takes effect on the next failure without restarting.
        boolean showError =
                JDIDebugUIPlugin.getDefault().getPreferenceStore()
                        .getBoolean(IJDIPreferencesConstants.PREF_ALERT_HCR_FAILED);
        boolean showLimitationError =
                JDIDebugUIPlugin.getDefault().getPreferenceStore()
                        .getBoolean(IJDIPreferencesConstants.PREF_ALERT_HCR_NOT_SUPPORTED);

        // Each kind of dialog is suppressed only when its own alert preference is turned off.
        if (packet.getMessage() == null ? !showLimitationError : !showError) {
            // nothing is shown when the alert for this kind is disabled
            return;
        }

        // The target is taken from the model's launch before the disposed check, so the model must
        // already have a launch when this packet arrives.
        IDebugTarget target = threadsModel.getLaunch().getDebugTarget();
        // If the display has been disposed, for example during shutdown, no dialog can be shown
        // and the method returns before building any status.
        if (Display.getDefault().isDisposed()) {
            return;
        }
        String name;
        try {
            name = target.getName();
        } catch (DebugException re) {
            // A target that cannot report its name still produces a dialog; the name part of the
            // message is just empty.
            name = "";
        }
        final String vmName = name;
        // A launch without a configuration yields an empty launch name instead of failing.
        ILaunchConfiguration config = target.getLaunch().getLaunchConfiguration();
        final String launchName = config != null ? config.getName() : ""; //$NON-NLS-1$

        final IStatus status;
        String preference;
        String alertMessage;
        String title = DebugMessages.Hot_code_replace_failed_1;
        // vmName and launchName are passed to MessageFormat as arguments 0 and 1 of the localized
        // pattern; with a target name of "app" and a null configuration the arguments are "app"
        // and "".
        String message =
                MessageFormat.format(
                        DebugMessages.was_unable_to_replace_the_running_code_with_the_code_in_the_workspace__2, vmName,
                        launchName);

        // If message equals null, "not supported" should be shown. Otherwise, message holds the error message:

        if (packet.getMessage() == null) {
            // A null message means hot code replacement is unsupported, so a fixed explanatory
            // text is used and the dialog is tied to the not-supported preference, matching the
            // gate check above.
            status =
                    new Status(
                            IStatus.WARNING,
                            JDIDebugUIPlugin.getUniqueIdentifier(),
                            IStatus.WARNING,
                            DebugMessages.The_target_VM_does_not_support_hot_code_replace_1,
                            null);
            preference = IJDIPreferencesConstants.PREF_ALERT_HCR_NOT_SUPPORTED;
            alertMessage = DebugMessages.do_not_show_error;
        } else {
            // A non-null message is the controller's error text; for example "schema change"
            // becomes the status text and the dialog is tied to the failed preference instead.
            status =
                    new Status(IStatus.WARNING, JDIDebugUIPlugin.getUniqueIdentifier(), IStatus.WARNING, packet.getMessage(),
                            null);
            preference = IJDIPreferencesConstants.PREF_ALERT_HCR_FAILED;
            alertMessage = DebugMessages.do_not_show_error_hot_code;
        }

        // Everything the runnable needs is computed above on the calling thread; only widget
        // creation and opening happen on the display thread.
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                // The display can be disposed between scheduling and running, so the check is
                // repeated here.
                if (Display.getDefault().isDisposed()) {
                    return;
                }
                Shell shell =
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                // The preference key, alert text and JDI preference store are handed to the dialog
                // together, so the setting it is given is the same one read at the top of this
                // method.
                HotCodeReplaceErrorDialog dialog =
                        new HotCodeReplaceErrorDialog(shell, title, message, status,
                                preference, alertMessage, JDIDebugUIPlugin.getDefault().getPreferenceStore(), target);
                // Non-blocking open lets this runnable return immediately instead of running a
                // nested event loop until the dialog closes.
                dialog.setBlockOnOpen(false);
                dialog.open();
            }
        });
    }

    @Override
    public void handle(ShutdownPacket packet) {
        assert (false);
    }

    @Override
    public void handle(AddDetailFormattersPacket packet) {
        assert (false);
    }

    @Override
    public void handle(RemoveDetailFormattersPacket packet) {
        assert (false);

    }

    /**
     * Detail formatter lists, logical structure lists and breakpoint lists are accepted and
     * ignored without an assertion, unlike the add and remove packets around them.
     */
    @Override
    public void handle(DetailFormattersListPacket packet) {
    }

    @Override
    public void handle(AddLogicalStructuresPacket packet) {
        assert (false);
    }

    @Override
    public void handle(RemoveLogicalStructurePacket packet) {
        assert (false);
    }

    @Override
    public void handle(LogicalStructuresListPacket packet) {
    }

    @Override
    public void handle(RefreshPacket packet) {
        assert (false);
    }

    @Override
    public void handle(RequestDisassemblyByNamePacket packet) {
        assert (false);
    }

    @Override
    public void handle(RequestDisassemblyByThreadPacket packet) {
        assert (false);
    }

    @Override
    public void handle(DisassembledClassPacket packet) {
        // The disassembled class is handed to a static editor method, so display is not routed
        // through the threads model.
        SapJvmSourceViewEditor.showDisassembledContent(packet);
    }

    @Override
    public void handle(ExitVmPacket packet) {
        assert (false);
    }

    @Override
    public void handle(BreakpointListPacket packet) {
    }

    @Override
    public void handle(HoverExpressionTreePacket packet) {
        // Hover expression trees get their own model update, separate from the watch expression
        // trees handled above.
        threadsModel.updateHoverExpressionsState(packet);
    }

    @Override
    public void handle(AddHoverExpressionPacket packet) {
        assert (false);
    }

    @Override
    public void handle(RemoveHoverExpressionPacket packet) {
        assert (false);
    }

    @Override
    public void handle(HoverExpressionExpansionPacket packet) {
        assert (false);
    }

    @Override
    public void handle(HoverExpressionSelectPacket packet) {
        assert (false);
    }

    @Override
    public void handle(ThreadListFilterPacket packet) {
        assert (false);
    }

    @Override
    public void handle(SkipAllBreakpointsPacket packet) {
        // The last three handlers use the same assert false rule as the earlier ones.
        assert false;
    }

    @Override
    public void handle(StartDebuggingPacket packet) {
        assert false;
    }

    @Override
    public void handle(ConnectToPidPacket packet) {
        assert false;
    }

}
