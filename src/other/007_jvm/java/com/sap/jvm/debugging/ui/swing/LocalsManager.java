/*
 * Backs the local-variables view with the shared VariablesManager machinery by supplying
 * local-variable packet types. setLocals hands an incoming local tree packet to setVariables. Each
 * factory override returns the Local* variant of the set, set-expression, expansion, filter and
 * select packets, with its arguments passed through unchanged. Unlike the expression view, root
 * nodes here are editable in place, and root context-menu selections are ignored because no root
 * items are registered.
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

import javax.swing.JMenuItem;

public final class LocalsManager extends VariablesManager {
    /**
     * The packet goes straight to setVariables, which fills the shared tree for this view.
     */
    public void setLocals(final LocalVariableTreePacket packet) {
        this.setVariables(packet);
    }

    /**
     * The arguments go through unchanged. Only the class differs from the expression view's
     * override, so the backend can tell a local-variable edit apart.
     */
    @Override
    protected VariableSetPacket createVariableSetPacket(final long threadId, final int frameIndex, final String value, final VariableTreeNodeImpl[] path) {
        return new LocalVariableSetPacketImpl(threadId, frameIndex, value, path);
    }

    @Override
    protected VariableSetExpressionPacket createVariableSetExpressionPacket(final long threadId, final int frameIndex, final String expression, final VariableTreeNodeImpl[] path) {
        return new LocalVariableSetExpressionPacketImpl(threadId, frameIndex, expression, path);
    }

    @Override
    protected VariableExpansionPacket createVariableExpansionPacket(final long threadId, final int frameIndex, final boolean isExpanded, final VariableTreeNodeImpl[] path) {
        return new LocalVariableExpansionPacketImpl(threadId, frameIndex, isExpanded, path);
    }

    @Override
    protected VariableFilterPacket createVariableFilterPacket(final boolean showStatics, final boolean showConstants, final boolean showSynthetics, final boolean showLogicalStructures) {
        return new LocalVariableFilterPacketImpl(showStatics, showConstants, showSynthetics, showLogicalStructures);
    }

    @Override
    protected VariableSelectPacket createVariableSelectPacket(final long threadId, final int frameIndex, final boolean isSelected, final VariableTreeNodeImpl[][] paths) {
        return new LocalVariableSelectPacketImpl(threadId, frameIndex, isSelected, paths);
    }

    /**
     * Returning true lets the user edit a local's value directly on its root row.
     */
    @Override
    protected boolean rootNodeEditable() {
        return true;
    }

    /**
     * Has nothing to handle, because this class registers no root context-menu items.
     */
    @Override
    protected void rootContextMenuItemSelected(final JMenuItem item, final String expression, final int index) {
        // Nothing to do
    }
}
