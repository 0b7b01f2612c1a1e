/*
 * Base for GC statistic tables whose visible columns and their order are described by a visibility
 * string of column tags joined by '|'. getCurrentVisibility reads that string from the table
 * model, and applyColumnSelection writes it back as both the visibility and the column order.
 * Presets from the subclass's store are applied through a toolbar drop-down, and a preset that
 * names a tag the table lacks opens the column dialog instead. At start-up, initDefaultState
 * compares the model's own layout with the stored default and applies the stored one when the two
 * differ.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.common.PresetsStore;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TableModelWidgetBase;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public abstract class GcValueStatisticWidgetBase extends TableModelWidgetBase<GcActionProvider> {

    /**
     * Count of leading positions that are always placed first in the column order and are never
     * written into a visibility string.
     */
    private static final int NUM_KEY_COLUMNS = 1;

    protected GcValueStatisticWidgetBase(Composite parent, TableResourceController controller) {
        super(controller, parent, SWT.MULTI, new GcActionProvider());
    }

    protected abstract PresetsStore<? extends GcStatisticColumnVisibilityPreset> getPresetStore();

    protected abstract String getDefaultPresetVisibility(String defaultVisibility);

    protected abstract void showColumnSelectionDialog(GcStatisticColumnVisibilityPreset preset);

    /**
     * Left empty, so these tables get no compare action on their toolbar.
     */
    @Override
    protected void addCompareAction(ToolBarManager toolBarMgr) {
    }

    /**
     * Adds a drop-down to the main toolbar. The button opens the column dialog with no preset, and
     * the arrow lists the stored presets.
     */
    protected void createColumnVisibilityBox() {
        /* create column visibility box */
        Action addRemoveColumns =
            new Action(I18n._ts(I18n.TextType.XTOL, "Add and Remove Columns"), Action.AS_DROP_DOWN_MENU) {
                @Override
                public void run() {
                    showColumnSelectionDialog(null);
                }
            };

        addRemoveColumns.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("tables/column_add.gif"));

        addRemoveColumns.setMenuCreator(new IMenuCreator() {
            Menu columnMenu = null;

            public Menu getMenu(Menu parent) {
                return null;
            }

            public Menu getMenu(Control parent) {
                // Each opening disposes the previous menu and builds a fresh one from the current
                // contents of the store.
                if (columnMenu != null && columnMenu.isDisposed() == false) {
                    columnMenu.dispose();
                }
                PresetsStore<? extends GcStatisticColumnVisibilityPreset> presetStore = getPresetStore();
                String[] presets = presetStore.getAvailablePresetNames(false);
                // Sorted in natural String order, so the menu order does not depend on the order
                // the store returns.
                Arrays.sort(presets);
                if (presets.length == 0) {
                    // With no presets no menu is shown.
                    return null;
                }
                columnMenu = new Menu(parent);

                /* add action to change column selections for each available preset */
                MenuItem[] columnMenuItems = new MenuItem[presets.length];
                for (int i = 0; i < presets.length; i++) {
                    final GcStatisticColumnVisibilityPreset preset = presetStore.getPreset(presets[i]);

                    columnMenuItems[i] = new MenuItem(columnMenu, SWT.PUSH);
                    columnMenuItems[i].setText(presets[i]);
                    columnMenuItems[i].addListener(SWT.Selection, new Listener() {
                        public void handleEvent(Event e) {
                            // Goes through applyPreset, so a preset that names columns this table
                            // lacks opens the dialog instead of being applied.
                            applyPreset(preset);
                        }
                    });
                }
                return columnMenu;
            }

            public void dispose() {
                if (columnMenu != null) {
                    columnMenu.dispose();
                    columnMenu = null;
                }
            }
        });
        mainToolMgr.add(addRemoveColumns);

    }

    /*
     * During initialization apply the stored default column selection if it differs from the current one
     */
    @Override
    protected void initDefaultState() {
        // The superclass runs first, so the model already holds its built-in layout when that
        // layout is read as the default.
        super.initDefaultState();
        String defaultVisibility = getCurrentVisibility();
        String presetVisibility = getDefaultPresetVisibility(defaultVisibility);
        if (presetVisibility.equals(defaultVisibility) == false) {
            /* stored selection differs from the default, apply it */
            applyColumnSelection(presetVisibility);
        }
    }

    /**
     * Walks the columns in display order, skips the key positions, and joins the tags of the
     * visible ones. Example: order [0,2,1] with all columns visible and tags key, a, b gives
     * "b|a".
     */
    protected String getCurrentVisibility() {
        TypedTableModel tableModel = getModel();
        TypedColumnSpec spec = tableModel.getSpec();
        int[] order = tableModel.getColumnOrder();
        StringBuilder visibility = new StringBuilder();
        for (int i = NUM_KEY_COLUMNS; i < order.length; i++) {
            int col = order[i];
            if (tableModel.isColumnVisible(col)) {
                if (visibility.length() > 0) {
                    visibility.append('|');
                }
                visibility.append(spec.getColumnTag(col));
            }
        }
        return visibility.toString();
    }

    protected void applyPreset(GcStatisticColumnVisibilityPreset preset) {
        String selection = preset.getSelection();
        // A selection is applied directly only when every one of its tags exists in this table;
        // otherwise the dialog opens with the preset so the user can adjust it.
        if (checkAllColumnsAvailable(selection) == true) {
            applyColumnSelection(selection);
        } else {
            showColumnSelectionDialog(preset);
        }
    }

    /* update table layout (together with column order) according to selection */
    protected void applyColumnSelection(String visibility) {
        /* get selected columns based on their Tags */
        TypedTableModel tableModel = getModel();
        TypedColumnSpec spec = tableModel.getSpec();
        // Visibility is set on the model first; the order built below then lists the key columns,
        // followed by the tagged columns in the order they appear in the string.
        tableModel.setColumnVisibility(visibility);

        int totalNrOfColumns = tableModel.getNrOfColumns();
        /* get positions of all selected columns, key columns come first */
        String[] columnTags = visibility.split("[|]");
        // The regex [|] matches a literal pipe, because a bare | would be read as alternation;
        // visibleColumns only sets the initial capacity of the list.
        int visibleColumns = NUM_KEY_COLUMNS + columnTags.length;
        ArrayList<Integer> orderedList = new ArrayList<Integer>(visibleColumns);

        for (int i = 0; i < NUM_KEY_COLUMNS; i++) {
            orderedList.add(i);
        }
        for (int col = 0; col < columnTags.length; col++) {
            String tag = columnTags[col];
            for (int idx = 0; idx < totalNrOfColumns; idx++) {
                // The first column with a matching tag wins, and tags with no match are skipped,
                // so the order can be shorter than visibleColumns. Example: tags key, a, b, c with
                // "c|a" give the order [0,3,1].
                if (spec.getColumnTag(idx).equals(tag)) {
                    orderedList.add(idx);
                    break;
                }
            }
        }
        /* copy orderedList into expected integer array and set to table widget */
        int[] order = new int[orderedList.size()];
        for (int i = 0; i < orderedList.size(); i++) {
            order[i] = orderedList.get(i);
        }

        tableModel.setColumnOrder(order);
    }

    /**
     * Returns false at the first tag that no column carries; each tag is checked by a linear scan
     * over all columns.
     */
    private boolean checkAllColumnsAvailable(String visibility) {
        String[] columnTags = visibility.split("[|]");
        TypedColumnSpec spec = getModel().getSpec();
        int totalNrOfColumns = getModel().getNrOfColumns();
        for (String tag : columnTags) {
            boolean foundTag = false;
            for (int idx = 0; idx < totalNrOfColumns; idx++) {
                if (spec.getColumnTag(idx).equals(tag)) {
                    foundTag = true;
                    break;
                }
            }
            if (foundTag == false) {
                return false;
            }
        }
        return true;
    }
}
