package com.sap.jvm.profiling.presentation.tree;

import com.sap.jvm.profiling.presentation.impl.csv.CSVTreeViewerImpl;
import com.sap.jvm.profiling.presentation.impl.excel.ExcelTreeViewerImpl;
import com.sap.jvm.profiling.presentation.impl.html.HTMLTreeViewerImpl;
import com.sap.jvm.profiling.viewer.CSVModelViewer;
import com.sap.jvm.profiling.viewer.ExcelModelViewer;
import com.sap.jvm.profiling.viewer.HTMLModelViewer;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.tree.TreeModel;
import com.sap.jvm.profiling.viewer.tree.TreeModelForwardIterator;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

import java.util.ArrayList;

/**
 * Factory methods for creating {@link ModelViewer}s.
 * 
 *
 */
public class TreeUtils {

    public static CSVModelViewer getCSVViewer(TreeModel model, boolean selectedOnly) {
        CSVTreeViewerImpl viewer = new CSVTreeViewerImpl(selectedOnly);
        TreeModel copy = model.copy(viewer);
        viewer.setModel(copy);
        return viewer;
    }
    
    public static HTMLModelViewer getHTMLViewer(TreeModel model, OSThemeSpec osTheme, boolean selectedOnly) {
        HTMLTreeViewerImpl viewer = new HTMLTreeViewerImpl(osTheme, selectedOnly);
        TreeModel copy = model.copy(viewer);
        viewer.setModel(copy);
        return viewer;
    }
    
    public static ExcelModelViewer getExcelViewer(TreeModel model, boolean selectedOnly) {
        ExcelTreeViewerImpl viewer = new ExcelTreeViewerImpl(selectedOnly);
        TreeModel copy = model.copy(viewer);
        viewer.setModel(copy);
        return viewer;
    }
    
    /**
     * Goes through the model and collects all to be viewed items. Collapses the items in the model that are not to be viewed.
     * Sets the to be viewed items as selection such that they can be retrieved later using getSelectedItems().
     * @param model model to be prepared
     * @param selectedOnly indicates if for the viewer only selected items should be collected
     */
    public static void prepareForExport(TreeModel model, boolean selectedOnly) {
        // Items are gathered in a list first because setSelection takes an array.
        ArrayList<TreeModelItem> selected = new ArrayList<TreeModelItem>();
        if(selectedOnly) {
            for(TreeModelItem root: model.getRootItems()) {
                closeNonSelected(model, root, selected);
            }
        }
        else {
            // Without selectedOnly, every item the forward iterator yields becomes the selection
            // and nothing is collapsed.
            TreeModelForwardIterator it = new TreeModelForwardIterator(model);
            while(it.hasNext()) {
                selected.add(it.next());
            }
        }
        model.setSelection(selected.toArray(new TreeModelItem[selected.size()]));
    }
    
    /**
     * Returns true if the item or any descendant is selected. Every child subtree is visited even
     * after a match, so all selected items are collected and every subtree without one is
     * collapsed.
     */
    private static boolean closeNonSelected(TreeModel model, TreeModelItem item, ArrayList<TreeModelItem> selected) {
        boolean result = item.isSelected();
        if(result) {
            selected.add(item);
        }
        for(TreeModelItem child: item.getSubsOrChildren()) {
            if(closeNonSelected(model, child, selected)) {
                // An ancestor is added once for each child subtree that holds a selection, and
                // again if it is selected itself, so the list can hold the same item more than
                // once. Ancestors come after their descendants.
                selected.add(item);
                result  = true;
            }
        }
        if(!result) {
            model.collapseItem(item);
        }
        return result;
    }
}
