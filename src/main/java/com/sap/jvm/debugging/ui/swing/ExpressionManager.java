/*
 * Extends the variables view with a tree of user-defined expressions: two toolbar buttons add an
 * expression or remove all of them, and two root context menu items change or remove a single one.
 * Each of these user actions is turned into a packet and put on the controller's write queue
 * instead of editing the tree locally; the shown tree is updated when setExpressions hands a tree
 * packet to the inherited setVariables. The overridden factory methods make the inherited tree
 * operations (set value, set expression, expand, filter, select) build expression-specific packet
 * types. Change and remove packets identify a root by both its name and its index.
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

/**
 * This class is responsible for displaying and managing the variable tree of the expression variables. Additionally, it groups functionality to modify the expression
 * variables.
 */
public final class ExpressionManager extends VariablesManager {

    /** {@link ActionListener} responsible for the logic of the tool bar buttons. */
    private final ActionListenerImpl buttonListener = new ActionListenerImpl();
    /** The tool bar button for adding an expression variable. */
    private final JButton addExpressionToolBarButton;
    /** The tool bar button for removing all expression variables. */
    private final JButton removeAllExpressionsToolBarButton;

    /** The context menu item for changing an expression variable. */
    private final JMenuItem changeExpressionContextMenuItem;
    /** The context menu item for removing an expression variable. */
    private final JMenuItem removeExpressionContextMenuItem;

    /**
     * Constructs an {@link ExpressionManager}.
     */
    public ExpressionManager() {
        // The separators before each button keep the expression buttons visually apart from any
        // earlier toolbar items.
        getToolbar().addSeparator();
        addExpressionToolBarButton = new JButton(ImageRepository.getImage("resources/expressions.gif", "Expressions"));
        addExpressionToolBarButton.setToolTipText("Add Expression");
        // Both buttons share one listener, which tells them apart by comparing the event source by
        // identity against these fields.
        addExpressionToolBarButton.addActionListener(buttonListener);
        getToolbar().add(addExpressionToolBarButton);
        getToolbar().addSeparator();
        removeAllExpressionsToolBarButton = new JButton(ImageRepository.getImage("resources/remove_grey_all.gif", "Remove All Expressions"));
        removeAllExpressionsToolBarButton.setToolTipText("Remove All Expressions");
        removeAllExpressionsToolBarButton.addActionListener(buttonListener);
        getToolbar().add(removeAllExpressionsToolBarButton);

        changeExpressionContextMenuItem = new JMenuItem("Change Expression", ImageRepository.getImage("resources/change.gif", "Change"));
        // The item is handled in rootContextMenuItemSelected, which this class overrides and which
        // compares the item by identity against these fields.
        addRootContextMenuItem(changeExpressionContextMenuItem);
        removeExpressionContextMenuItem = new JMenuItem("Remove Expression", ImageRepository.getImage("resources/remove.gif", "Remove Expression"));
        addRootContextMenuItem(removeExpressionContextMenuItem);

        // Called last, once every toolbar button and context menu item of this class has been
        // added.
        finishedConstruction();
    }

    /**
     * Sets the provided expressions.
     * 
     * @param packet An {@link ExpressionVariableTreePacket} providing the expression variable tree to display.
     */
    public void setExpressions(ExpressionVariableTreePacket packet) {
        // The packet carries the whole expression tree, so this replaces what is displayed rather
        // than merging into it.
        setVariables(packet);
    }

    @Override
    protected VariableSetPacket createVariableSetPacket(long threadId, int frameIndex, String newValue, VariableTreeNodeImpl[] relativePath) {
        // Each factory passes its arguments through unchanged but returns the Expression variant
        // of the packet, so operations triggered by the inherited view are marked as applying to
        // the expression tree.
        return new ExpressionVariableSetPacketImpl(threadId, frameIndex, newValue, relativePath);
    }

    @Override
    protected VariableSetExpressionPacket createVariableSetExpressionPacket(long threadId, int frameIndex, String expression, VariableTreeNodeImpl[] relativePath) {
        return new ExpressionVariableSetExpressionPacketImpl(threadId, frameIndex, expression, relativePath);
    }

    @Override
    protected VariableExpansionPacket createVariableExpansionPacket(long threadId, int frameIndex, boolean isExpanded, VariableTreeNodeImpl[] relativePath) {
        return new ExpressionVariableExpansionPacketImpl(threadId, frameIndex, isExpanded, relativePath);
    }

    @Override
    protected VariableFilterPacket createVariableFilterPacket(boolean showStatics, boolean showConstants, boolean showSynthetics, boolean showLogicalStructures) {
        return new ExpressionVariableFilterPacketImpl(showStatics, showConstants, showSynthetics, showLogicalStructures);
    }

    @Override
    protected VariableSelectPacket createVariableSelectPacket(long threadId, int frameIndex, boolean select, VariableTreeNodeImpl[][] relativePath) {
        return new ExpressionVariableSelectPacketImpl(threadId, frameIndex, select, relativePath);
    }

    @Override
    protected boolean rootNodeEditable() {
        // Returning false keeps the roots, which are the expressions themselves, from being edited
        // in place; their text is changed through the Change Expression menu item instead.
        return false;
    }

    @Override
    protected void rootContextMenuItemSelected(JMenuItem item, String rootName, int rootIndex) {
        if (item == changeExpressionContextMenuItem) {
            // The dialog is pre-filled with the root's name, i.e. its current expression text;
            // showInputDialog returns null when the user cancels.
            String expression = (String) JOptionPane.showInputDialog(getList(), "Please enter the new expression:", "Change Expression", JOptionPane.QUESTION_MESSAGE, null,
                    null, rootName);
            if (expression != null) {
                // The packet carries the current thread id and frame index together with
                // rootIndex, which picks the expression being replaced.
                QueueHelper.put(getController().getWriteQueue(), new ChangeExpressionPacketImpl(getThreadId(), getFrameIndex(), expression, rootIndex));
            }
        } else if (item == removeExpressionContextMenuItem) {
            // Removal asks for no confirmation and sends both the name and the index of the root.
            QueueHelper.put(getController().getWriteQueue(), new RemoveExpressionPacketImpl(getThreadId(), getFrameIndex(), rootName, rootIndex));
        }
    }

    /**
     * {@link ActionListener} responsible for handling the events of the tool bar buttons.
     */
    private class ActionListenerImpl implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == addExpressionToolBarButton) {
                // Unlike the change dialog, this one starts empty because there is no existing
                // expression to edit.
                String expression = (String) JOptionPane.showInputDialog(getList(), "Please enter the new expression:", "Add Expression", JOptionPane.QUESTION_MESSAGE, null,
                        null, null);
                if (expression != null) {
                    QueueHelper.put(getController().getWriteQueue(), new AddExpressionPacketImpl(getThreadId(), getFrameIndex(), expression));
                }
            } else if (e.getSource() == removeAllExpressionsToolBarButton) {
                // removed from the last to the first so that the remaining indices stay valid
                String[] rootNames = getRootNames();
                // Example: with roots a, b, c the packets are queued as (c, 2), (b, 1), (a, 0); if
                // they are applied in queue order, each index still names its intended root. With
                // no roots the loop sends nothing.
                for (int i = rootNames.length - 1; i >= 0; i--) {
                    QueueHelper.put(getController().getWriteQueue(), new RemoveExpressionPacketImpl(getThreadId(), getFrameIndex(), rootNames[i], i));
                }
            }
        }

    }

}
