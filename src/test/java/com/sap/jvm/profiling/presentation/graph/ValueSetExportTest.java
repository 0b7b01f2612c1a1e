/*
 * Exercises the CSV and Excel exporters from ValueSetUtils on a hand-built ValueSetModel.
 * SmallValueSet keeps its names and values in fixed arrays and answers only what export reads. Its
 * renderer and graph methods throw, so an export path that reached them would fail the test. The
 * CSV test compares the exact text. The Excel test writes a file into a subdirectory that does not
 * exist yet and reads it back with Apache POI's HSSF classes.
 */
package com.sap.jvm.profiling.presentation.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.graph.BarGraphRendererProvider;
import com.sap.jvm.profiling.viewer.graph.PieGraphRendererProvider;
import com.sap.jvm.profiling.viewer.graph.ValueSetGraphType;
import com.sap.jvm.profiling.viewer.graph.ValueSetModel;
import com.sap.jvm.profiling.viewer.graph.ValueSetModelListener;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Exports a small value set the way the views do, through ValueSetUtils: as CSV and as an Excel
 * sheet. Column 1 is hidden and must not appear in either export.
 */
public class ValueSetExportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void csvExportQuotesCellsAndSkipsHiddenColumns() throws Exception {
        StringWriter out = new StringWriter();
        // The writer receives every row at once; null is passed where the other exporters take a
        // progress reporter.
        ValueSetUtils.getCSVExporter(new SmallValueSet(null)).writeCSV(out, ',', ",", true, null);
        // The header starts with an empty cell for the row-name column. The name containing quotes
        // is wrapped in quotes with each inner quote doubled, and "Thread 1, main" is quoted
        // because it holds the separator. Lines end in CR LF, and the hidden values 55 and 66
        // never appear.
        assertEquals(",bytes,\"say \"\"hi\"\"\"\r\n"
                + "\"Thread 1, main\",100,7\r\n"
                + "gc,2500,0\r\n", out.toString());
    }

    @Test
    public void excelExportWritesNamedSheetWithNumbers() throws Exception {
        // The test never creates the out directory, so writing succeeds only if the exporter
        // creates missing parent directories.
        File file = new File(tmp.getRoot(), "out/values.xls");
        ValueSetUtils.getExcelExporter(new SmallValueSet(null)).writeExcel(file, false, true, "Heap: by thread", null);
        // Both the stream and the workbook are closed when the checks end, even if one fails.
        try (FileInputStream in = new FileInputStream(file); HSSFWorkbook wb = new HSSFWorkbook(in)) {
            assertEquals(1, wb.getNumberOfSheets());
            HSSFSheet sheet = wb.getSheetAt(0);
            // Excel sheet names cannot contain a colon; the exporter replaces it with a space,
            // leaving two spaces between "Heap" and "by".
            assertEquals("Heap  by thread", sheet.getSheetName());
            // With column 1 hidden, model column 0 lands in cell 1 and model column 2 in cell 2,
            // next to the row names in cell 0.
            assertEquals("bytes", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("say \"hi\"", sheet.getRow(0).getCell(2).getStringCellValue());
            assertEquals("Thread 1, main", sheet.getRow(1).getCell(0).getStringCellValue());
            // Values must be written as numeric cells, not as text that only looks like a number.
            assertSame(CellType.NUMERIC, sheet.getRow(1).getCell(1).getCellTypeEnum());
            assertEquals(100.0, sheet.getRow(1).getCell(1).getNumericCellValue(), 0.0);
            assertEquals(2500.0, sheet.getRow(2).getCell(1).getNumericCellValue(), 0.0);
            // A zero value is still written as a numeric cell, not left empty.
            assertEquals(0.0, sheet.getRow(2).getCell(2).getNumericCellValue(), 0.0);
        }
    }

    /** Two rows, three columns, the middle one hidden. */
    private static final class SmallValueSet implements ValueSetModel {
        /**
         * Only stored and returned: copy hands its argument to a new instance, and both tests pass
         * null.
         */
        private final ModelViewer viewer;
        private final String[] rows = {"Thread 1, main", "gc"};
        private final String[] columns = {"bytes", "hidden", "say \"hi\""};
        /**
         * Indexed [row][column]. The middle entries, 55 and 66, sit in the hidden column and must
         * be absent from both exports.
         */
        private final long[][] values = {{100, 55, 7}, {2500, 66, 0}};

        SmallValueSet(ModelViewer viewer) {
            this.viewer = viewer;
        }

        public ValueSetModel copy(ModelViewer viewer) { return new SmallValueSet(viewer); }
        public ModelViewer getViewer() { return viewer; }
        public void createData() { }
        public boolean dataCreated() { return true; }
        public String getTitle() { return "values"; }
        public int getNrOfRows() { return rows.length; }
        public String getRowName(int row) { return rows[row]; }
        public String getRowToolTip(int row) { return rows[row]; }
        public int getRowColor(int row) { return 0; }
        public int getNrOfColumns() { return columns.length; }
        /**
         * Column 1, "hidden", is the only invisible one.
         */
        public boolean isColumnVisible(int column) { return column != 1; }
        public String getColumnName(int column) { return columns[column]; }
        public String getColumnToolTip(int column) { return columns[column]; }
        /**
         * This and the other throwing methods mark calls that export must never make.
         */
        public RendererNode getRenderer(int row, int column) { throw new UnsupportedOperationException(); }
        public String getToolTip(int row, int column) { return ""; }
        public ValueSetGraphType getGraphType() { throw new UnsupportedOperationException(); }
        public void addListener(ValueSetModelListener listener) { }
        public boolean removeListener(ValueSetModelListener listener) { return false; }
        public PieGraphRendererProvider getPieBarGraphProvider() { throw new UnsupportedOperationException(); }
        public BarGraphRendererProvider getPercentageBarGraphProvider() { throw new UnsupportedOperationException(); }
        public BarGraphRendererProvider getValueBarGraphProvider() { throw new UnsupportedOperationException(); }
        public long getValue(int rowIndex, int columnIndex) { return values[rowIndex][columnIndex]; }
        public int[] getSelectedRows() { return new int[0]; }
        public void setSelectedRows(int[] selectedRows) { }
    }
}
