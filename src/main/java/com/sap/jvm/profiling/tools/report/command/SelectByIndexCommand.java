/*
 * Selects entries by their zero-based position in the current table, tree or value set. Positions
 * are checked against the model before setSelection is called, so an out-of-range index raises a
 * JvmProfReportException and leaves the earlier selection as it was. Tables map positions to item
 * ids, trees map them to the items reached by walking a forward iterator, and value sets use the
 * positions directly as row numbers.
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

import java.util.Arrays;
import java.util.HashSet;

/**
 * A command to select entries based on the index of the entries.
 * This command operates on table, tree and value set controllers.
 * 
 */
public final class SelectByIndexCommand implements ReportCommand {
    /**
     * Positions as given by the caller; the same array serves all three model kinds.
     */
    private final Integer[] indices;
    
    /**
     * Creates the command to select the entries with the specified indices.
     */
    public SelectByIndexCommand(Integer[] indices) {
        this.indices = indices;
    }
    
    /**
     * {@inheritDoc}
     */
    public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
        Object input = context.getController();
        if (input instanceof TableResourceController) {
            TableResourceController controller = (TableResourceController) input;
            TypedTableModel model = controller.getModel();

            int[] itemIds = new int[indices.length];
            for (int i = 0; i < indices.length; ++i) {
                // The valid range is 0..items-1; e.g. with 5 items an index of 5 fails with
                // "[0..4]: 5", and an empty table reports "[0..-1]".
                if (indices[i] < 0 || indices[i] >= model.getNrOfItems()) {
                    throw new JvmProfReportException("Selection index out of range [0.." + (model.getNrOfItems() - 1) + "]: " + indices[i]);
                }
                itemIds[i] = model.getItemId(indices[i]);
            }
            
            model.setSelection(itemIds);
            if (context.isInteractive()) {
                System.out.println("Selected " + itemIds.length + " table entries.");
            }
        } else if (input instanceof TreeResourceController) {
            TreeResourceController controller = (TreeResourceController) input;
            TypedTreeModel model = controller.getModel();
            TreeModelItem[] items = new TreeModelItem[indices.length];
            
            // The set gives constant-time lookups during the walk; the iterator cannot jump to a
            // position, so each item must be visited in order.
            HashSet<Integer> selected = new HashSet<Integer>(Arrays.asList(indices));
            TreeModelForwardIterator it = new TreeModelForwardIterator(model);
            int index = 0;
            int pos = 0;
            // next is called in both branches so the position counter stays in step with the
            // iterator. Matching items fill slots in traversal order, not in the order the indices
            // were given.
            while (it.hasNext()) {
                if (selected.contains(index)) {
                    items[pos] = it.next();
                    ++pos;
                } else {
                    it.next();
                }
                ++index;
            }

            // A slot left null means fewer positions were found than indices given, e.g. with 3
            // items and indices 0 and 5, slot 1 stays empty and "out of range: 5" is thrown.
            for (int i = 0; i < items.length; ++i) {
                if (items[i] == null) {
                    throw new JvmProfReportException("Selection index out of range: " + indices[i]);
                }
            }
            model.setSelection(items);
            if (context.isInteractive()) {
                System.out.println("Selected " + items.length + " visible tree entries.");
            }
        } else if (input instanceof ValueSetResourceController) {
            ValueSetResourceController controller = (ValueSetResourceController) input;
            TypedValueSetModel model = controller.getModel();

            int[] itemIds = new int[indices.length];
            for (int i = 0; i < indices.length; ++i) {
                // Same bounds check as for tables but against the row count; rows are then
                // selected by their index with no id mapping.
                if (indices[i] < 0 || indices[i] >= model.getNrOfRows()) {
                    throw new JvmProfReportException("Selection index out of range [0.." + (model.getNrOfRows() - 1) + "]: " + indices[i]);
                }
                itemIds[i] = indices[i];
            }
            
            model.setSelectedRows(itemIds);
            if (context.isInteractive()) {
                System.out.println("Selected " + itemIds.length + " rows.");
            }
        } else {
            throw new JvmProfReportException("Unsupported controller type for selection by index: " + input.getClass().getName());
        }
        
        return context;
    }
}
