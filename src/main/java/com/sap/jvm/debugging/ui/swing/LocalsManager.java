/*
 * Shows the local variables of a stack frame by extending VariablesManager with the local-variable
 * packet types for set, set-expression, expansion, filter and select requests. It adds two toolbar
 * buttons: a toggle that switches return values on or off, and a button that opens the return
 * value configuration dialog. When either one changes a setting, a filter packet built by
 * createVariableFilterPacket() is put on the controller's write queue. That packet merges the base
 * filter flags with the toggle state and the return value settings stored for the debugger
 * context. New local variable trees come in through setLocals.
 */
package com.sap.jvm.debugging.ui.swing;

import com.sap.jvm.debugging.controller.packets.variables.LocalVariableExpansionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableFilterPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSelectPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSetExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSetPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableTreePacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableExpansionPacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableFilterPacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableSelectPacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableSetExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableSetPacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreeNodeImpl;
import com.sap.jvm.debugging.ui.swing.dialog.ReturnValueConfigurationDialog;
import com.sap.jvm.debugging.ui.swing.icons.ImageRepository;
import com.sap.jvm.util.concurrent.QueueHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * The <code>LocalsManager</code> is a specialized {@link VariablesManager} to show local variables.
 * 
 */
public final class LocalsManager extends VariablesManager {

    /**
     * Both toolbar buttons share this one listener; actionPerformed tells them apart by comparing
     * the event source with each button field.
     */
    private final ActionListenerImpl buttonListener;

    private final JToggleButton      returnValueToolBarButton;
    private final JButton            returnValueDialogToolBarButton;

    /**
     * Stays null until setContext runs. Both the static ReturnValueConfigurationDialog lookups in
     * createVariableFilterPacket and the dialog constructor receive it.
     */
    private Main.SwingDebugger       context = null;

    public LocalsManager() {
        super();

        buttonListener = new ActionListenerImpl();

        // create return value toggle button
        ImageIcon returnValueIcon = ImageRepository.getImage("resources/return_value.png", "Return Values");
        // The toggle starts selected, so isSelected() reports true in every filter packet until
        // the user switches it off.
        returnValueToolBarButton = new JToggleButton(returnValueIcon, true);
        returnValueToolBarButton.setToolTipText("Show Return Values");
        returnValueToolBarButton.addActionListener(buttonListener);
        getToolbar().add(returnValueToolBarButton);
        // create return value dialog button
        ImageIcon returnValuesOptionsIcon = ImageRepository.getImage("resources/return_values_options.png",
                "Return Values Options");
        // A plain button, not a toggle: each press opens a new configuration dialog.
        returnValueDialogToolBarButton = new JButton(returnValuesOptionsIcon);
        returnValueDialogToolBarButton.setToolTipText("Advanced Configuration of Return Values");
        returnValueDialogToolBarButton.addActionListener(buttonListener);
        getToolbar().add(returnValueDialogToolBarButton);

        // Called only after both buttons have been added to the toolbar.
        finishedConstruction();
    }

    public void setContext(final Main.SwingDebugger context) {
        // The context may be set only once, and never to null. With assertions enabled, a second
        // call or a null argument throws AssertionError; with assertions disabled, the field is
        // simply overwritten.
        assert (this.context == null && context != null);

        this.context = context;
    }

    /**
     * PacketHandlerImpl calls this when a LocalVariableTreePacket arrives, so it runs on the Swing
     * event thread; the tree goes straight to the inherited setVariables.
     */
    public void setLocals(final LocalVariableTreePacket packet) {
        setVariables(packet);
    }

    // --- VariablesManager Implementation ---------------------------------------------------------------------------------------

    @Override
    protected VariableSetPacket createVariableSetPacket(final long threadId, final int frameIndex, final String value,
            final VariableTreeNodeImpl[] nodes) {

        return new LocalVariableSetPacketImpl(threadId, frameIndex, value, nodes);
    }

    @Override
    protected VariableSetExpressionPacket createVariableSetExpressionPacket(final long threadId, final int frameIndex,
            final String expression, final VariableTreeNodeImpl[] nodes) {

        return new LocalVariableSetExpressionPacketImpl(threadId, frameIndex, expression, nodes);
    }

    @Override
    protected VariableExpansionPacket createVariableExpansionPacket(final long threadId, final int frameIndex,
            final boolean isExpanded, final VariableTreeNodeImpl[] nodes) {

        return new LocalVariableExpansionPacketImpl(threadId, frameIndex, isExpanded, nodes);
    }

    @Override
    protected VariableFilterPacket createVariableFilterPacket(final boolean showStaticFields, final boolean showFinalFields,
            final boolean showSyntheticFields, final boolean showLogicalStructures) {

        // The four base flags are passed through unchanged. The toggle's current isSelected()
        // state and the four settings read for context are taken at the moment the packet is
        // built, so the packet always reflects the latest button and dialog state.
        return new LocalVariableFilterPacketImpl(showStaticFields, showFinalFields, showSyntheticFields, showLogicalStructures,
                returnValueToolBarButton.isSelected(),
                ReturnValueConfigurationDialog.ignoreReturnValuesStoredInLocals(context),
                ReturnValueConfigurationDialog.ignoreReturnValuesUsedAsParameters(context),
                ReturnValueConfigurationDialog.ignoreReturnValuesUsedAsReceivers(context),
                ReturnValueConfigurationDialog.ignoredMethods(context));
    }

    @Override
    protected VariableSelectPacket createVariableSelectPacket(final long threadId, final int frameIndex,
            final boolean isSelection, final VariableTreeNodeImpl[][] nodes) {

        return new LocalVariableSelectPacketImpl(threadId, frameIndex, isSelection, nodes);
    }

    @Override
    protected boolean rootNodeEditable() {
        // Root nodes of the locals tree are reported as editable.
        return true;
    }

    /**
     * Selections in the root context menu are accepted and ignored.
     */
    @Override
    protected void rootContextMenuItemSelected(final JMenuItem item, final String itemText, final int selectionIndex) {
        // currently no special handling
    }

    // --- Private Class ---------------------------------------------------------------------------------------------------------

    private class ActionListenerImpl implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            // The toggle's new state is first stored as the context's showReturnValues setting, so
            // the dialog stays in step with the button. The filter packet then goes to the write
            // queue.
            if (e.getSource() == returnValueToolBarButton) {
                ReturnValueConfigurationDialog.setShowReturnValues(context, returnValueToolBarButton.isSelected());
                QueueHelper.put(getController().getWriteQueue(), createVariableFilterPacket());
            } else if (e.getSource() == returnValueDialogToolBarButton) {
                // The dialog is parented to the root window that contains the variable list.
                final ReturnValueConfigurationDialog dialog = new ReturnValueConfigurationDialog(
                        (JFrame)SwingUtilities.getRoot(getList()), context);
                // Nothing changes if show() returns false. On true, the toggle is first synced to
                // the stored showReturnValues setting; this must happen before the packet is
                // built, because the packet reads the toggle's state rather than the stored value.
                if (dialog.show()) {
                    returnValueToolBarButton.setSelected(ReturnValueConfigurationDialog.showReturnValues(context));
                    QueueHelper.put(getController().getWriteQueue(), createVariableFilterPacket());
                }
            }
        }
    }
}
