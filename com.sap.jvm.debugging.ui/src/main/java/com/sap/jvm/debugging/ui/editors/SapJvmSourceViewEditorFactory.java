/*
 * Rebuilds a DisassembleEditorInput from a saved memento. The name and tooltip come from their
 * keys, and any text data is deserialized into the packet. The input is marked restored, so the
 * editor shows that packet without asking the backend.
 */
package com.sap.jvm.debugging.ui.editors;

import com.sap.jvm.debugging.controller.packets.DisassembledClassPacket;
import com.sap.jvm.debugging.controller.packets.DisassembledClassPacketFactory;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class SapJvmSourceViewEditorFactory implements IElementFactory {

    @Override
    public IAdaptable createElement(IMemento memento) {
        DisassembledClassPacket packet = null;
        String data = memento.getTextData();
        // Without text data the packet stays null, and the restored editor loads no content.
        if (data != null) {
            packet = DisassembledClassPacketFactory.deserealizeFromString(data);
        }
        DisassembleEditorInput input = new DisassembleEditorInput(memento.getString("name"), memento.getString("tooltip"), true, packet);

        return input;
    }

}
