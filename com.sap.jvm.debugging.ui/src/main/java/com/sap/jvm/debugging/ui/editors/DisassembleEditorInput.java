package com.sap.jvm.debugging.ui.editors;

import com.sap.jvm.debugging.controller.packets.DisassembledClassPacket;
import com.sap.jvm.debugging.controller.packets.DisassembledClassPacketFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * Describes the input for the Disassemble editors. An input restored from
 * a workspace state may carry the decompilation / disassembly data that was
 * shown before.
 */
public class DisassembleEditorInput implements IEditorInput {
    /**
     * Key for document properties - name.
     */
    public static final String KEY_NAME = "name"; //$NON-NLS-1$

    /**
     * Key for document properties - tooltip.
     */
    public static final String KEY_TOOLTIP = "tooltip"; //$NON-NLS-1$

    private String name;
    private String tooltip;
    private boolean restoredOrigin;
    private DisassembledClassPacket restoredData;

    /**
     * Constructor.
     * @param name
     *          (unique) name for the editor to be open for
     * @param tooltip
     *          tooltip text
     * @param restoredOrigin
     *          <code>true</code> if input was restored from
     *          a workspace state
     * @param restoredData
     *          data restored from a workspace state, or <code>null</code> 
     *          if no data available
     */
    public DisassembleEditorInput(String name, String tooltip, boolean restoredOrigin,
        DisassembledClassPacket restoredData) {
        this.name = name;
        // A null tooltip falls back to the name.
        this.tooltip = tooltip == null ? name : tooltip;
        this.restoredOrigin = restoredOrigin;
        this.restoredData = restoredData;
    }

    /**
     * Constructor.
     * @param name
     *          (unique) name for the editor to be open for
     * @param tooltip
     *          tooltip text
     */
    public DisassembleEditorInput(String name, String tooltip) {
        this(name, tooltip, false, null);
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }

    public boolean exists() {
        return false;
    }

    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    public IPersistableElement getPersistable() {
        // The saved state holds name and tooltip, plus the serialized packet only when the editor
        // is showing one. The factory id must match the factory that rebuilds the input.
        return new IPersistableElement() {
            public void saveState(IMemento memento) {
                memento.putString(KEY_NAME, name);
                memento.putString(KEY_TOOLTIP, tooltip);
                DisassembledClassPacket packet = SapJvmSourceViewEditor.getShownSourceData(DisassembleEditorInput.this);
                if (packet != null) {
                    memento.putTextData(DisassembledClassPacketFactory.serializeToString(packet));
                }
            }
 
            public String getFactoryId() {
                return "com.sap.jvm.debugging.editors.SapJvmSourceViewEditorFactory"; //$NON-NLS-1$
            }
        };
    }

    @Override
    public String getToolTipText() {
        return tooltip;
    }

    /**
     * Method to determine if this input originates from a workspace restore.
     * @return <code>true</code> if input was restored from
     *            a workspace state
     */
    public boolean isRestored() {
        // Either the restore flag or the presence of restored data marks the input as restored.
        return restoredOrigin || restoredData != null;
    }
    
    /**
     * Returns restored data or <code>null</code> if no data
     * is available.
     * @return restored data or <code>null</code>
     */
    public DisassembledClassPacket getRestoredData() {
        return restoredData;
    }

    @Override
    public boolean equals(Object obj) {
        // we want to keep elements restored from workspace
        // separately from elements that would be opened
        // by the frames
        if (obj instanceof DisassembleEditorInput) {
            DisassembleEditorInput test = (DisassembleEditorInput) obj;
            // Only the restore flag and the name are compared. Tooltip and restored data are
            // ignored, so a restored input never equals one opened from a frame with the same
            // name. The name must not be null.
            return (restoredOrigin == test.restoredOrigin) && name.equals(test.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + (restoredOrigin ? 1 : 0);
    }    
}
