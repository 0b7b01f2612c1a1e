/*
 * Selects every entry of the current view. execute checks which of three controller kinds the
 * context holds and builds the selection in the form that model expects. A table gets item ids, a
 * tree gets item objects, and a value set gets plain row indices. Any other controller raises a
 * JvmProfReportException; the same context is returned.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.ValueSetResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;
import com.sap.jvm.profiling.viewer.tree.TreeModelForwardIterator;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A command to select all entries.
 * This command operates on table, tree and value set controllers.
 * 
 */
public final class SelectAllCommand implements ReportCommand {
    /**
     * {@inheritDoc}
     */
    public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
        Object input = context.getController();
        if (input instanceof TableResourceController) {
            TableResourceController controller = (TableResourceController) input;
            TypedTableModel model = controller.getModel();

            // Table selection is by item id, not by row position, so each row index 0..n-1 is
            // mapped through getItemId; an empty table yields an empty selection.
            int[] itemIds = new int[model.getNrOfItems()];
            for (int i = 0; i < itemIds.length; ++i) {
                itemIds[i] = model.getItemId(i);
            }
            model.setSelection(itemIds);
            if (context.isInteractive()) {
                System.out.println("Selected all " + model.getNrOfItems() + " table entries.");
            }
        } else if (input instanceof TreeResourceController) {
            TreeResourceController controller = (TreeResourceController) input;
            TypedTreeModel model = controller.getModel();
            // Tree selection takes item objects, so the model is walked with a forward iterator
            // and each item it yields is collected; the count printed is the number of items
            // collected.
            TreeModelForwardIterator it = new TreeModelForwardIterator(model);
            List<TreeModelItem> items = new ArrayList<TreeModelItem>();
            while (it.hasNext()) {
                items.add(it.next());
            }
            model.setSelection(items.toArray(new TreeModelItem[items.size()]));
            if (context.isInteractive()) {
                System.out.println("Selected all " + items.size() + " visible tree entries.");
            }
        } else if (input instanceof ValueSetResourceController) {
            ValueSetResourceController controller = (ValueSetResourceController) input;
            TypedValueSetModel model = controller.getModel();

            // Value set rows need no id mapping: the selection is simply 0..rows-1, e.g. 4 rows
            // give {0, 1, 2, 3}.
            int[] itemIds = new int[model.getNrOfRows()];
            for (int i = 0; i < itemIds.length; ++i) {
                itemIds[i] = i;
            }
            model.setSelectedRows(itemIds);
            if (context.isInteractive()) {
                System.out.println("Selected all " + model.getNrOfRows() + " rows.");
            }
        } else {
            throw new JvmProfReportException("Unsupported controller type for selecting all entries: " + input.getClass().getName());
        }
        
        return context;
    }
}
