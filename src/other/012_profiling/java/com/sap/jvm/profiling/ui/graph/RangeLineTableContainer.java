package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet.TableGroup;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * The basic class for collecting all active range lines.
 */
public class RangeLineTableContainer {
   
    /** The used renderer. */
    private Renderer renderer;
    
    /** The number of defined columns. */ 
    private int columnCount = 0;
    
    /** The overall defined line with. This value could be modified in {@link #setTableWidth(int)} method. */
    private int tableWidth = getMinTableWidth();
    
    /** The array will be filled with the width of the longest entry of each column. */
    private int[] columnWidth = new int[] { 15 };
    
    /** 
     * The map with the range line items by group. The table needs an order. And the map don't 
     * ensure an order. Thus you need a linked map to have the order of put calls afterwards.  
     */
    private Map<TableGroup, List<RangeLineTableDataSet>> groupItems;
    
    /**
     * Create a new container for range lines.
     * @param renderer The used instance for correct positioning.
     */
    public RangeLineTableContainer(Renderer renderer) {
        // Insertion order of this map is the row order of the table, so new groups always appear
        // after the existing ones.
        groupItems = new LinkedHashMap<TableGroup, List<RangeLineTableDataSet>>();
        this.renderer = renderer;
    }
    
    /**
     * Get the minimal necessary space for proper displaying the table. This method calculates the width depending
     * on the fixed width of the minimal column which is set to 15. 
     * @return The minimal table width.
     */
    public int getMinTableWidth() {
        // Each column needs at least 15 pixels, so this is 0 until a group with columns has been
        // added.
        return getColumnCount() * 15;
    }

    /**
     * @return The currently used defined width.
     */
    public int getTableWidth() {
        return this.tableWidth;
    }
    
    /**
     * Set the table width to the user defined value.
     * @param _width The new width. If this value is smaller than the minimal necessary width, the method will
     *        use the calculated minimal pixels instead.
     */
    public void setTableWidth(final int _width) {
        // Widths below the minimum are raised to it. For example, with 3 columns a request of 30
        // becomes 45.
        this.tableWidth = ( _width < getMinTableWidth() ) ? getMinTableWidth() : _width;
    }
    
    /**
     * @return The defined number of columns. This count is retrieved by the range items which was added to the container.
     */
    public int getColumnCount() {
        return this.columnCount;
    }
    
    /**
     * Get the pixel width of the requested column.
     * @param _idx The index of the column of which the pixel width should returned.
     * @return The pixel width.
     */
    public int getColumnWidth(final int _idx) {
        // There is no range check, so an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        return this.columnWidth[_idx];
    }
    
    /**
     * Change or set the new column width for the requested column.  
     * @param _idx The index of the column which has been updated.
     * @param _width The new width of the column. The minimal value is 15. 
     */
    public void setColumnWidth(final int _idx, final int _width) {
        // Widths below 15 are raised to 15, the same floor that getMinTableWidth assumes per
        // column.
        this.columnWidth[_idx] = ( _width < 15 ) ? 15 : _width;
    }
    
    /**
     * Return all currently set groups which have been added even if in the meantime no range lines has been added.
     * @return Returned all managed table groups.
     */
    public Set<TableGroup> getGroups() {
        // This is the map's live key view in insertion order, so removing a key through it also
        // removes that group's items.
        return this.groupItems.keySet();
    }
    
    /**
     * Returns all range lines which were assigned to the defined group.
     * @param _group The group for which all range lines are retrieved.
     * @return The list of range lines which were assigned to the defined group, or <code>null</code>.
     */
    public List<RangeLineTableDataSet> getItems(final TableGroup _group) {
        // Returns null for a group that was never appended.
        return this.groupItems.get(_group);
    }

    /**
     * Append a new group which also has no range lines. 
     * @param _group The new group.
     */
    public void appendRangeGroup(final TableGroup _group) {
        // A group that already exists keeps its item list, and its column count is not checked
        // again.
        if( !this.groupItems.containsKey(_group) ) {
            this.groupItems.put(_group, new ArrayList<RangeLineTableDataSet>());
            updateColumnSettings(_group);
        }
    }
    
    /**
     * Append a new range line within a group.
     * @param _item The new range line item which should be append to its defined group.
     */
    public void appendRangeLine(final RangeLineTableDataSet _item) {
        // Duplicates are detected by identity. An equal but distinct instance is still added as a
        // second row.
        if( this.groupItems.containsKey(_item.getGroup()) ) {
            List<RangeLineTableDataSet> items = this.groupItems.get(_item.getGroup());
            for( RangeLineTableDataSet test : items ) {
                if( test == _item ) {
                    return;
                }
            }
            items.add(_item);
        }
        else {
            List<RangeLineTableDataSet> items = new ArrayList<RangeLineTableDataSet>();
            items.add(_item);
            this.groupItems.put(_item.getGroup(), items);
            // Only a group seen for the first time can widen the column layout.
            updateColumnSettings(_item.getGroup());
        }
    }
    
    private void updateColumnSettings(final TableGroup _group) {
        // The column layout only grows. A group with fewer columns than the current count leaves
        // it unchanged.
        int addColumns = _group.getColumnCount() - this.columnCount;
        if( addColumns > 0 ) {
            this.columnCount += addColumns;
            int[] newColumns = new int[this.columnCount];
            // Existing column widths are kept, and appended columns start at the 15 pixel floor.
            System.arraycopy(this.columnWidth, 0, newColumns, 0, columnWidth.length);
            // fill new column with the currently minimal width
            for( int i = columnWidth.length; i < newColumns.length; i++ ) {
                newColumns[i] = 15;
            }
            this.columnWidth = newColumns;
        }        
        columnCount = ( _group.getColumnCount() > columnCount ) ? _group.getColumnCount() : columnCount;   
    }
    
    /** 
     * Recalculates the width of all columns and the resulting table width. Every column has two pixel
     * space to the next.
     */
    public void packTable() {
        // Every column is measured again from scratch, then its width plus a 2 pixel gap is
        // summed. For example, widths 40 and 60 give 104.
        tableWidth = 0;
        for( int i = 0; i < this.columnWidth.length; i++ ) {
            this.packColumn(i, false);
            tableWidth += this.columnWidth[i] + 2;
        }
    }
    
    /**
     * This method initiates the recalculation of all columns of groups and range items by the defined index position 
     * and update the columnWidth array. The other columns just kept.
     * @param _idx The column index which should be recalculate.
     * @param _tableResize If the column was updated in the size you need to update the table width too. Therefore
     *        you should set it to <code>true</code>
     */
    protected void packColumn(final int _idx, final boolean _tableResize) {
        int width = 0;
        Font headerFont = renderer.getFont().getBold();
        for( Entry<RangeLineTableDataSet.TableGroup, List<RangeLineTableDataSet>> entry : this.groupItems.entrySet() ) {
            RangeLineTableDataSet.TableGroup group = entry.getKey();
            // && binds tighter than ||. A group is measured if it has a non-empty range line or at
            // least one item.
            if( group.getRangeLine() != null && !group.getRangeLine().isEmpty() || !entry.getValue().isEmpty() ) {
                // The header is measured in bold. The previous font is restored right after, so
                // the item values below are measured in the normal font.
                Font oldUsedFont = renderer.getFont();
                renderer.setFont(headerFont);
                // 5 pixels of padding are added to the header text.
                int textWidth = renderer.getStringWidth(entry.getKey().getColumnName(_idx)) + 5;
                renderer.setFont(oldUsedFont);
                if( entry.getKey().getColumnImage(_idx) != null ) {
                    textWidth += entry.getKey().getColumnImage(_idx).getBounds().width + 5;
                }
                width = ( width < textWidth ) ? textWidth : width;
                for( RangeLineTableDataSet data : entry.getValue() ) {
                    // Item values get 10 pixels of padding, and an icon adds its width plus a 5
                    // pixel gap.
                    textWidth = renderer.getStringWidth(data.getValue(_idx)) + 10;
                    if( data.getIcon(_idx) != null ) {
                        textWidth += data.getIcon(_idx).getBounds().width + 5;
                    }
                    width = ( width < textWidth ) ? textWidth : width;
                }
            }
        }
        // This overwrites the width without the 15 pixel floor, so a column with no measured
        // content becomes 0.
        this.columnWidth[_idx] = width;
        if( _tableResize ) {
            this.tableWidth = 0;
            // This uses the same formula as packTable: the sum of all column widths plus 2 pixels
            // per column.
            for( int col : this.columnWidth ) {
                this.tableWidth += col + 2;
            }
        }
    }
    
    /**
     * Check if it is empty, i.e. no group has range lines or a group range line.
     * @return <code>true</code> if it is empty.
     */
    public boolean isEmpty() {
        // A group with no items still counts as content if its own range line is non-empty.
        if( groupItems.isEmpty() ) {
            return true;
        }
        for( Entry<TableGroup, List<RangeLineTableDataSet>> entry : groupItems.entrySet() ) {
            if( !entry.getValue().isEmpty() ) {
                return false;
            }
            if( entry.getKey().getRangeLine() != null && !entry.getKey().getRangeLine().isEmpty() ) {
                return false;
            }
        }
        return true;
    }
    
    public void removeAll() {
        // Only the groups and items are dropped. The column count, column widths and table width
        // keep their values.
        groupItems.clear();
    }
    
    /**
     * Listeners are held in a HashSet, so adding one twice registers it once, and notification
     * order is unspecified.
     */
    private HashSet<RangeTableGraphSelectionListener> selection_listeners = new HashSet<RangeTableGraphSelectionListener>();

    public void addSelectionListener(RangeTableGraphSelectionListener listener) {
      selection_listeners.add(listener);
    }

    public void removeSelectionListener(RangeTableGraphSelectionListener listener) {
      selection_listeners.remove(listener);
    }

    protected void notifySelected(final long min, final long max) {
      // Every registered listener gets the same min and max values.
      for (RangeTableGraphSelectionListener l : selection_listeners) {
        l.selected(min, max);
      }
    }

    protected void notifyselectionChanged(final long min, final long max) {
      for (RangeTableGraphSelectionListener l : selection_listeners) {
        l.selectionChanged(min, max);
      }
    }

    protected void notifySelectionReset() {
      for (RangeTableGraphSelectionListener l : selection_listeners) {
        l.selectionReset();
      }
    }
    
    protected void notifySelectionClickedOn() {
      for (RangeTableGraphSelectionListener l : selection_listeners) {
        l.selectionClickedOn();
      }
    }
    
    // Value bar support
    
    private HashSet<RangeLineTableValueBarListener> valuebar_listeners = new HashSet<RangeLineTableValueBarListener>();

    /**
     * Same HashSet rules as the selection listeners: no duplicates and no fixed order.
     */
    public void addValueBarListener(RangeLineTableValueBarListener listener) {
        valuebar_listeners.add(listener);
    }

    public void removeValueBarListener(RangeLineTableValueBarListener listener) {
      valuebar_listeners.remove(listener);
    }

    protected void notifyValueBarPositionChanged(final long value) {
      for (RangeLineTableValueBarListener l : valuebar_listeners) {
        l.positionChanged(value);
      }
    }
}
