/*
 * Shows GC value statistics in a table whose column layout is driven by named visibility presets.
 * It supplies the preset store and works out the start-up layout from a stored preset named
 * Default. It also opens the column dialog and forwards table mouse events to the shared GC action
 * provider.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.controller.model.gc.GcValueStatisticController;
import com.sap.jvm.profiling.i18n.I18n;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;

public final class GcValueStatisticWidget extends GcValueStatisticWidgetBase implements MouseListener {

    /**
     * Kept with its concrete type because the base class receives only a TableResourceController,
     * and the GC type and session are needed for presets and the dialog.
     */
    private GcValueStatisticController controller;

    public GcValueStatisticWidget(Composite parent, GcValueStatisticController controller) {
        super(parent, controller);
        this.controller = controller;

        add(actions.GROUP_DEFAULT);
        // Relabels the action for selected GCs after the default group has been added.
        actions.change(actions.GET_SELECTED_GC_VALUE_STATISTIC, I18n._ts(I18n.TextType.XMIT, "Show selected GCs"));
    }

    @Override
    protected GcStatisticColumnVisibilityPresetStore getPresetStore() {
        return GcStatisticColumnVisibilityPresetStore.getInstance();
    }

    /* create and return default column selection, update stored default if it differs */
    @Override
    protected String getDefaultPresetVisibility(String defaultVisibility) {
        GcStatisticColumnVisibilityPresetStore presetStore = getPresetStore();

        String defPresetName = I18n._s("Default");
        GcStatisticColumnVisibilityPreset defPreset =
            presetStore.getPreset(defPresetName);
        // On first use the preset is stored with no user selection, so the computed default is
        // returned unchanged.
        if (defPreset == null) {
            /* create default selection for the first time */
            presetStore.addPreset(new GcStatisticColumnVisibilityPreset(defPresetName, true, controller.getGcType(),
                null, defaultVisibility));
            return defaultVisibility;
        } else {
            // When the widget's built-in layout no longer matches the stored default, the preset
            // is rebuilt with the new default and the earlier user selection, then stored again
            // under the same name.
            if (!defaultVisibility.equals(defPreset.getDefaultSelection())) {
                /* default selection changed, update default and keep user selection */
                defPreset =
                    new GcStatisticColumnVisibilityPreset(defPresetName, true, controller.getGcType(), defPreset
                        .getUserSelection(), defaultVisibility);
                presetStore.addPreset(defPreset);
            }
            // Returns whatever the stored preset reports as its selection. This may differ from
            // defaultVisibility, and initDefaultState applies it only when it does.
            return defPreset.getSelection();
        }
    }

    protected void showColumnSelectionDialog(GcStatisticColumnVisibilityPreset preset) {
        String visibility =
            GcStatisticColumnVisibilityDialog.getColumnVisibility(getShell(), controller
                .getGcType(), controller.getResourceName().getSession(), getCurrentVisibility(), preset);

        // A null result from the dialog leaves the columns unchanged.
        if (visibility == null) {
            return;
        }
        applyColumnSelection(visibility);
    }

    protected void installMouseListener() {
        // Registering this widget sends table mouse events to the three callbacks below, which
        // pass each event on to the action provider.
        getTable().addMouseListener(this);
    }

    public void mouseUp(MouseEvent ev) {
        actions.mouseUp(ev);
    }

    public void mouseDown(MouseEvent ev) {
        actions.mouseDown(ev);
    }

    public void mouseDoubleClick(MouseEvent ev) {
        actions.mouseDoubleClick(ev);
    }
}
