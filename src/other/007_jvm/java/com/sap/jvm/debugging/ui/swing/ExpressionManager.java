/*
 * Adds a watch-expression view on top of VariablesManager, turning user actions into packets on
 * the controller's write queue. An "Add Expression" toolbar button and two root context-menu items
 * ("Change Expression", "Remove Expression") each open an input dialog or act directly, then queue
 * an add, change or remove packet for the current thread and frame. The overridden factory methods
 * give the inherited machinery expression-specific variants of the set, set-expression, expansion,
 * filter and select packets, so this view and the locals view share one implementation. Root nodes
 * are not editable in place; they change only through the context menu.
 */
package com.sap.jvm.debugging.ui.swing;

import com.sap.jvm.debugging.controller.packets.variables.AddExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ChangeExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableExpansionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableFilterPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSelectPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSetExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSetPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableTreePacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.VariableExpansionPacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableFilterPacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableSelectPacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableSetExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableSetPacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreeNodeImpl;
import com.sap.jvm.debugging.ui.swing.icons.ImageRepository;
import com.sap.jvm.util.concurrent.QueueHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public final class ExpressionManager extends VariablesManager {
    /**
     * Handles only the add button; events from any other source are ignored, so the listener must
     * not be attached to other components without adding a branch.
     */
    private class ActionListenerImpl implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent e) {
            if (e.getSource() == ExpressionManager.this.addExpressionToolBarButton) {
                // The list is the dialog's parent, so the dialog is placed over the view. Cancel
                // returns null, which skips the send below; OK with an empty field returns an
                // empty string, which is still queued.
                final String expression = (String) JOptionPane.showInputDialog(ExpressionManager.this.getList(), "Please enter the new expression:", "Add Expression",
                        JOptionPane.QUESTION_MESSAGE, null, null, null);
                if (expression != null) {
                    // The packet is built from the thread id and frame index current at click
                    // time, so an expression added after switching frames is tied to the new
                    // frame.
                    QueueHelper.put(ExpressionManager.this.getController().getWriteQueue(),
                            new AddExpressionPacketImpl(ExpressionManager.this.getThreadId(), ExpressionManager.this.getFrameIndex(), expression));
                }
            }
        }
    }

    /**
     * One listener instance serves the add button; the context-menu items are handled through
     * rootContextMenuItemSelected instead.
     */
    private final ActionListenerImpl buttonListener;
    private final JButton addExpressionToolBarButton;
    private final JMenuItem changeExpressionContextMenuItem;
    private final JMenuItem removeExpressionContextMenuItem;

    public ExpressionManager() {
        super();
        this.buttonListener = new ActionListenerImpl();
        // The separator divides the add button from the buttons already placed on the inherited
        // toolbar.
        this.getToolbar().addSeparator();
        this.addExpressionToolBarButton = new JButton(ImageRepository.getImage("resources/expressions.gif", "Expressions"));
        this.addExpressionToolBarButton.setToolTipText("Add Expression");
        this.addExpressionToolBarButton.addActionListener(this.buttonListener);
        this.getToolbar().add(this.addExpressionToolBarButton);
        this.changeExpressionContextMenuItem = new JMenuItem("Change Expression", ImageRepository.getImage("resources/change.gif", "Change"));
        // The item is registered with the superclass. rootContextMenuItemSelected tells items
        // apart by reference, so these fields must keep the same instances that were registered
        // here.
        this.addRootContextMenuItem(this.changeExpressionContextMenuItem);
        this.removeExpressionContextMenuItem = new JMenuItem("Remove Expression", ImageRepository.getImage("resources/remove.gif", "Remove Expression"));
        this.addRootContextMenuItem(this.removeExpressionContextMenuItem);
    }

    /**
     * Delegates to setVariables, which accepts the expression tree packet like any other variable
     * tree.
     */
    public void setExpressions(final ExpressionVariableTreePacket packet) {
        this.setVariables(packet);
    }

    /**
     * Each factory override passes its arguments through unchanged and only picks the
     * expression-specific packet class.
     */
    @Override
    protected VariableSetPacket createVariableSetPacket(final long threadId, final int frameIndex, final String value, final VariableTreeNodeImpl[] path) {
        return new ExpressionVariableSetPacketImpl(threadId, frameIndex, value, path);
    }

    @Override
    protected VariableSetExpressionPacket createVariableSetExpressionPacket(final long threadId, final int frameIndex, final String expression, final VariableTreeNodeImpl[] path) {
        return new ExpressionVariableSetExpressionPacketImpl(threadId, frameIndex, expression, path);
    }

    @Override
    protected VariableExpansionPacket createVariableExpansionPacket(final long threadId, final int frameIndex, final boolean isExpanded, final VariableTreeNodeImpl[] path) {
        return new ExpressionVariableExpansionPacketImpl(threadId, frameIndex, isExpanded, path);
    }

    @Override
    protected VariableFilterPacket createVariableFilterPacket(final boolean showStatics, final boolean showConstants, final boolean showSynthetics,
            final boolean showLogicalStructures) {
        return new ExpressionVariableFilterPacketImpl(showStatics, showConstants, showSynthetics, showLogicalStructures);
    }

    @Override
    protected VariableSelectPacket createVariableSelectPacket(final long threadId, final int frameIndex, final boolean isSelected, final VariableTreeNodeImpl[][] paths) {
        return new ExpressionVariableSelectPacketImpl(threadId, frameIndex, isSelected, paths);
    }

    /**
     * Returning false keeps expression roots from being edited inline. Their text changes only
     * through the "Change Expression" menu item below.
     */
    @Override
    protected boolean rootNodeEditable() {
        return false;
    }

    @Override
    protected void rootContextMenuItemSelected(final JMenuItem item, final String expression, final int index) {
        if (item == this.changeExpressionContextMenuItem) {
            // The dialog is prefilled with the current expression text. Cancel yields null and
            // nothing is sent.
            final String newExpression = (String) JOptionPane.showInputDialog(this.getList(), "Please enter the new expression:", "Change Expression", JOptionPane.QUESTION_MESSAGE,
                    null, null, expression);
            if (newExpression != null) {
                // The packet carries both the new text and the root's index, so the backend can
                // tell which entry to replace even when two entries have the same text.
                QueueHelper.put(this.getController().getWriteQueue(), new ChangeExpressionPacketImpl(this.getThreadId(), this.getFrameIndex(), newExpression, index));
            }
        } else if (item == this.removeExpressionContextMenuItem) {
            // Removal asks for no confirmation and sends both the expression text and its index.
            QueueHelper.put(this.getController().getWriteQueue(), new RemoveExpressionPacketImpl(this.getThreadId(), this.getFrameIndex(), expression, index));
        }
    }
}
