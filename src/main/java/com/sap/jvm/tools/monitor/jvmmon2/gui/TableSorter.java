/*
 * Table model wrapping another model and showing its rows reordered; columns, names and classes
 * pass straight through. Sort state lives in sortingColumns, and the row mapping viewToModel is
 * rebuilt lazily on first access after any change to sort state or underlying data. Header clicks
 * reach setSortingStatus only after setTableHeader has attached headerListener; every cell access
 * translates the view row with modelIndex.
 */
package com.sap.jvm.tools.monitor.jvmmon2.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A sorted view of a table model. Rows are ordered by the sorting columns in the order their
 * status was set; a click on a column header cycles that column through ascending, descending
 * and not sorted. View rows map back to model rows with modelIndex.
 */
public class TableSorter extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    private final TableModel tableModel;
    /** Pairs of {column, status}, most significant first. */
    private final List<int[]> sortingColumns = new ArrayList<int[]>();
    /** View row to model row; null until needed after a change. */
    private Integer[] viewToModel;
    private JTableHeader tableHeader;

    /**
     * Reads tableHeader, so it must only ever be attached to the header stored there.
     */
    private final MouseAdapter headerListener = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            // Returns -1 when the click is right of the last column.
            int viewColumn = tableHeader.getColumnModel().getColumnIndexAtX(e.getX());
            if (viewColumn < 0) {
                return;
            }
            // Converts to the model column because the user may have dragged columns into another
            // view order.
            int column = tableHeader.getColumnModel().getColumn(viewColumn).getModelIndex();
            int status = getSortingStatus(column);
            // ascending -> descending -> not sorted -> ascending
            int next = status == ASCENDING ? DESCENDING : status == DESCENDING ? NOT_SORTED : ASCENDING;
            setSortingStatus(column, next);
        }
    };

    public TableSorter(TableModel tableModel) {
        this.tableModel = tableModel;
        // Any change in the wrapped model drops the mapping and is passed on as a change of all
        // rows (0 to Integer.MAX_VALUE), or as a header change when the source reported one, so
        // listening tables rebuild their columns.
        tableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                viewToModel = null;
                fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow() == TableModelEvent.HEADER_ROW
                    ? TableModelEvent.HEADER_ROW : 0, Integer.MAX_VALUE));
            }
        });
    }

    public void setTableHeader(JTableHeader tableHeader) {
        // Detaching from the old header stops its clicks from still changing this sorter.
        if (this.tableHeader != null) {
            this.tableHeader.removeMouseListener(headerListener);
        }
        this.tableHeader = tableHeader;
        if (tableHeader != null) {
            tableHeader.addMouseListener(headerListener);
        }
    }

    public int getSortingStatus(int column) {
        for (int[] directive : sortingColumns) {
            if (directive[0] == column) {
                return directive[1];
            }
        }
        return NOT_SORTED;
    }

    /**
     * A column set again moves to the least significant place; NOT_SORTED removes it.
     */
    public void setSortingStatus(int column, int status) {
        // Removing any existing entry first keeps at most one entry per column.
        for (int i = 0; i < sortingColumns.size(); i++) {
            if (sortingColumns.get(i)[0] == column) {
                sortingColumns.remove(i);
                break;
            }
        }
        if (status != NOT_SORTED) {
            sortingColumns.add(new int[] { column, status });
        }
        // Only invalidates; the sort itself runs later, when a row is next read.
        viewToModel = null;
        fireTableDataChanged();
        if (tableHeader != null) {
            tableHeader.repaint();
        }
    }

    /**
     * Returns the renderer for cells of this sorted view. The view already hands the values of the
     * sorted rows to the renderer, so the given renderer is used as it is.
     */
    public TableCellRenderer createCellRenderer(final TableCellRenderer renderer) {
        return renderer;
    }

    /**
     * viewIndex must be between 0 and the row count minus one, otherwise the array access throws.
     */
    public int modelIndex(int viewIndex) {
        return getViewToModel()[viewIndex];
    }

    private Integer[] getViewToModel() {
        // Unsorted state gives the identity mapping, so view row n is model row n.
        if (viewToModel == null) {
            int rowCount = tableModel.getRowCount();
            Integer[] rows = new Integer[rowCount];
            for (int i = 0; i < rowCount; i++) {
                rows[i] = i;
            }
            if (!sortingColumns.isEmpty()) {
                Arrays.sort(rows, new Comparator<Integer>() {
                    public int compare(Integer row1, Integer row2) {
                        // The first column whose values differ decides; with [{2, ASCENDING}, {0,
                        // DESCENDING}], rows equal in column 2 are ordered by column 0 descending.
                        for (int[] directive : sortingColumns) {
                            int result = compareValues(tableModel.getValueAt(row1, directive[0]),
                                                       tableModel.getValueAt(row2, directive[0]));
                            if (result != 0) {
                                return directive[1] == DESCENDING ? -result : result;
                            }
                        }
                        // Ties keep model order, even for DESCENDING, since this result is not
                        // negated; the subtraction cannot overflow because both are non-negative
                        // row indices.
                        return row1 - row2;
                    }
                });
            }
            viewToModel = rows;
        }
        return viewToModel;
    }

    /**
     * Nulls sort first; values of one Comparable class compare naturally, others by their text.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compareValues(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            // Two nulls are equal; null against "a" gives -1, so null rows come first ascending
            // and last descending.
            return o1 == null ? (o2 == null ? 0 : -1) : 1;
        }
        // Classes must match exactly, so Integer 10 against Long 9 falls to text comparison, where
        // "10" sorts before "9".
        if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
            return ((Comparable) o1).compareTo(o2);
        }
        return o1.toString().compareTo(o2.toString());
    }

    public int getRowCount() {
        // The sorter never filters, so view and model have the same row count.
        return tableModel.getRowCount();
    }

    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the row is translated; column indices are the same in view and model.
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(modelIndex(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        tableModel.setValueAt(value, modelIndex(row), column);
    }
}
