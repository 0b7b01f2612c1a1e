/*
 * Builds HTML, CSV and Excel export viewers for a table model. Each factory creates the viewer
 * with its output options, calls model.copy with that viewer, installs the result through setModel
 * and returns the viewer, so the viewer holds what copy returned rather than the model passed in.
 */
package com.sap.jvm.profiling.presentation.table;

import com.sap.jvm.profiling.presentation.impl.csv.CSVTableViewerImpl;
import com.sap.jvm.profiling.presentation.impl.excel.ExcelTableViewerImpl;
import com.sap.jvm.profiling.presentation.impl.html.HTMLTableViewerImpl;
import com.sap.jvm.profiling.viewer.CSVModelViewer;
import com.sap.jvm.profiling.viewer.ExcelModelViewer;
import com.sap.jvm.profiling.viewer.HTMLModelViewer;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.table.TableModel;

/**
 * Factory methods for creating {@link ModelViewer}s.
 * 
 *
 */
public class TableUtils {
    public static HTMLModelViewer getHTMLViewer(TableModel model, OSThemeSpec osTheme, boolean selectedOnly, int[] columnsToSum) {
        HTMLTableViewerImpl viewer = new HTMLTableViewerImpl(osTheme, selectedOnly, columnsToSum);
        // The viewer must exist before this call because copy takes it as an argument, and
        // setModel can only follow once the copy is returned.
        TableModel copy = model.copy(viewer);
        viewer.setModel(copy);
        return viewer;
    }
    
    public static CSVModelViewer getCSVViewer(TableModel model, boolean selectedOnly) {
        CSVTableViewerImpl viewer = new CSVTableViewerImpl(selectedOnly);
        TableModel copy = model.copy(viewer);
        viewer.setModel(copy);
        return viewer;
    }
    
    public static ExcelModelViewer getExcelViewer(TableModel model, boolean selectedOnly) {
        ExcelTableViewerImpl viewer = new ExcelTableViewerImpl(selectedOnly);
        TableModel copy = model.copy(viewer);
        viewer.setModel(copy);
        return viewer;
    }
}
