/*
 * Selects the entries of a table or tree whose displayed text matches a Glob pattern. For a table
 * every cell of every row is rendered to a string and tested, and a row is selected if any of its
 * cells matches. For a tree each item reached by a forward iterator is tested through its
 * toString. The matches replace the model's selection; value set and other controllers raise a
 * JvmProfReportException.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;
import com.sap.jvm.profiling.util.Glob;
import com.sap.jvm.profiling.viewer.tree.TreeModelForwardIterator;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A command to select all entries that contain a given pattern.
 * This command operates on table and tree controllers.
 * 
 */
public final class SelectByContentCommand implements ReportCommand {
    /**
     * Pattern text handed to Glob unchanged; its syntax is whatever Glob defines.
     */
    private final String pattern;
    
    /**
     * Creates the command to select the entries that contains the specified pattern.
     */
    public SelectByContentCommand(String pattern) {
        this.pattern = pattern;
    }
    
    /**
     * {@inheritDoc}
     */
    public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
        Object input = context.getController();
        if (input instanceof TableResourceController) {
            TableResourceController controller = (TableResourceController) input;
            TypedTableModel model = controller.getModel();

            // Row positions are mapped to item ids first because both the renderer lookup and
            // setSelection work on ids.
            int[] allItemIds = new int[model.getNrOfItems()];
            for (int i = 0; i < allItemIds.length; ++i) {
                allItemIds[i] = model.getItemId(i);
            }
            Glob glob = new Glob(pattern);
            // The TreeSet drops an id that matches in several columns and keeps ids in ascending
            // numeric order, so the selection is ordered by id rather than by row; e.g. id 7
            // matching in columns 0 and 2 is added once.
            Set<Integer> selectedEntries = new TreeSet<Integer>();
            // Every cell is rendered and tested once, so the cost is columns times rows; the loop
            // does not stop at a row's first match.
            for (int column = 0; column < model.getNrOfColumns(); ++column) {
                for (int itemId : allItemIds) {
                    if (glob.isMatch(model.getRendererForItem(itemId, column).asString())) {
                        selectedEntries.add(itemId);
                    }
                }
            }

            // Copies the boxed set into the int array setSelection needs, keeping the set's
            // ascending order.
            int[] itemIds = new int[selectedEntries.size()];
            int i = 0;
            for (int selection : selectedEntries) {
                itemIds[i++] = selection;
            }
            model.setSelection(itemIds);
            if (context.isInteractive()) {
                System.out.println("Selected " + itemIds.length + " table entries matching the pattern '" + pattern + "'.");
            }
        } else if (input instanceof TreeResourceController) {
            TreeResourceController controller = (TreeResourceController) input;
            TypedTreeModel model = controller.getModel();

            // All items are collected before matching; each is then tested by its toString output,
            // not by column renderers as in the table branch.
            TreeModelForwardIterator it = new TreeModelForwardIterator(model);
            List<TreeModelItem> allItems = new ArrayList<TreeModelItem>();
            while (it.hasNext()) {
                allItems.add(it.next());
            }

            Glob glob = new Glob(pattern);
            List<TreeModelItem> selection = new ArrayList<TreeModelItem>();
            for (TreeModelItem item : allItems) {
                if (glob.isMatch(item.toString())) {
                    selection.add(item);
                }
            }
            model.setSelection(selection.toArray(new TreeModelItem[selection.size()]));
            if (context.isInteractive()) {
                System.out.println("Selected " + selection.size() + " visible tree entries matching the pattern '" + pattern + "'.");
            }
        } else {
            throw new JvmProfReportException("Unsupported controller type for selection by content: " + input.getClass().getName());
        }
        
        return context;
    }
}
