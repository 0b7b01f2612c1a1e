/*
 * Builds a two-level tree of GC statistic columns for one GC type and profiling session. It passes
 * that tree, an initial selection and an initial preset to the base dialog, and returns the
 * visibility string the user picks. The static helper builds a dialog and runs it against a shell
 * in one call. Saved presets go to the shared preset store, tagged with this dialog's GC type.
 * When a preset's columns cannot all be found, the load error compares the preset's GC type with
 * the dialog's to explain why.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.presentation.typed.gc.GcStatisticAttribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcStatisticAttributeGroup;
import com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection.Node;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class GcStatisticColumnVisibilityDialog extends GcColumnVisibilityDialogBase {

    private GcType gcType;
    private ProfilingSession session;

    /**
     * Assigns both fields before calling init, because createNodes reads gcType and session to
     * look up the groups and their descriptions.
     */
    public GcStatisticColumnVisibilityDialog(GcType gcType, ProfilingSession session, String initialSelection, GcStatisticColumnVisibilityPreset initialPreset){
        this.gcType = gcType;
        this.session = session;

        init(createNodes(), initialSelection, initialPreset);
    }

    public static String getColumnVisibility(Shell shell, GcType gcType, ProfilingSession session, String initialVisibility, GcStatisticColumnVisibilityPreset initialPreset) {
        GcStatisticColumnVisibilityDialog handler = new GcStatisticColumnVisibilityDialog(gcType, session, initialVisibility, initialPreset);
        return handler.getColumnVisibility(shell);
    }

    private List<Node> createNodes() {
        List<Node> result = new ArrayList<Node>();

        // Groups come from the GC type and session, so different collectors can offer different
        // column sets.
        GcStatisticAttributeGroup[] groups = GcStatisticAttributeGroup.getGroups(gcType, session);

        for (int i=0; i<groups.length; i++) {
            // Group nodes are roots with a null parent, and the group description serves as both
            // their short and long text.
            Node groupNode = new Node(null, groups[i].getDescription(session), groups[i].getDescription(session));

            GcStatisticAttribute[] attributes = groups[i].getAttributes();

            for (GcStatisticAttribute attribute: attributes) {
                Node attributeNode = new Node(groupNode,
                        attribute.getShortDescription(session),
                        attribute.getLongDescription(session));
                groupNode.addChild(attributeNode);
                // Each leaf node carries its attribute's column tag as data, so every selectable
                // leaf maps to exactly one column.
                attributeNode.setData(attribute.getColumnTag());
            }

            // Groups with no attributes are left out, so the tree never shows an empty branch.
            if (groupNode.hasChildren()) {
                result.add(groupNode);
            }
        }

        return result;
    }

    @Override
    protected GcStatisticColumnVisibilityPresetStore getPresetStore() {
        return GcStatisticColumnVisibilityPresetStore.getInstance();
    }

    @Override
    protected void savePresetImpl(String presetName, String userSelection, String defaultSelection) {
        // Presets saved from the dialog are marked as user presets and keep both the user
        // selection and the default it was based on.
        GcStatisticColumnVisibilityPreset preset = new GcStatisticColumnVisibilityPreset(presetName, true, gcType, userSelection, defaultSelection);
        getPresetStore().addPreset(preset);
    }

    @Override
    protected String getLoadErrorMsg(int notFound, int presetColumns, GcStatisticColumnVisibilityPreset preset) {
        // GcType values are enum constants, so comparing them by reference is enough. A mismatch
        // means the preset belongs to another collector.
        if (preset.getGcType() != this.gcType) {
            return I18n._ts(I18n.TextType.XMSG, "{0} of the {1} selected columns in preset '{2}' could not be found.\nThis preset was created for GC type '{3}'",
                            new Object[] { notFound, presetColumns, preset.getName(), preset.getGcType().getDisplayName() });
        } else {
            // Both GC types match here, so the missing columns are not explained by the collector
            // type.
            return I18n._ts(I18n.TextType.XMSG, "{0} of the {1} selected columns in preset '{2}' could not be found.\nProbably this preset was created using another Profiler version.",
                            new Object[] { notFound, presetColumns, preset.getName() });
        }
    }
}
