/*
 * Holds the table's groups, each with its lines in insertion order, together with the column
 * count, per-column widths and overall table width that layout code reads and adjusts. Adding a
 * group or a line of a new group can only widen the column set. packTable and packColumn measure
 * header and cell text through the shared Renderer to size columns. Selection and value-bar
 * listeners are kept in sets and called by the notify methods.
 */
package com.sap.jvm.profiling.ui.graph;

import static com.sap.jvm.profiling.ui.graph.RangeLineTableCellRenderer.CELL_MARGIN_WIDTH;
import static com.sap.jvm.profiling.ui.graph.RangeLineTableCellRenderer.MIN_COLUMN_WIDTH;
import static com.sap.jvm.profiling.ui.graph.RangeLineTableCellRenderer.TABLE_SASH_SPACE;

import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineTableDataSet.TableGroup;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RangeLineTableContainer {

	private Renderer renderer;

	private int columnCount = 0;
	/**
	 * columnCount is initialised first, so this evaluates 0 * MIN_COLUMN_WIDTH and the table width
	 * starts at 0.
	 */
	private int tableWidth = getMinTableWidth();
	/**
	 * The initial slot is kept until the first group sets the column count; from then on the array
	 * holds exactly columnCount slots.
	 */
	private int[] columnWidth = new int[] { MIN_COLUMN_WIDTH };

	/**
	 * A LinkedHashMap keeps groups in the order they were added, which is the order getGroups and
	 * the packing loops see them.
	 */
	private Map<TableGroup, List<RangeLineTableDataSet>> groupItems = new LinkedHashMap<TableGroup, List<RangeLineTableDataSet>>();

	public RangeLineTableContainer(Renderer renderer) {
		this.renderer = renderer;
	}

	public int getMinTableWidth() {
		return getColumnCount() * MIN_COLUMN_WIDTH;
	}

	public int getTableWidth() {
		return tableWidth;
	}

	/**
	 * Clamps to columnCount * MIN_COLUMN_WIDTH; with 3 columns, a request of 30 becomes 45.
	 */
	public void setTableWidth(int width) {
		tableWidth = width < getMinTableWidth() ? getMinTableWidth() : width;
	}

	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * No bounds check is made; idx must be below the current array length.
	 */
	public int getColumnWidth(int idx) {
		return columnWidth[idx];
	}

	/**
	 * Widths under MIN_COLUMN_WIDTH are raised to it.
	 */
	public void setColumnWidth(int idx, int width) {
		columnWidth[idx] = width < MIN_COLUMN_WIDTH ? MIN_COLUMN_WIDTH : width;
	}

	public Set<TableGroup> getGroups() {
		return groupItems.keySet();
	}

	public List<RangeLineTableDataSet> getItems(TableGroup group) {
		return groupItems.get(group);
	}

	/**
	 * Groups already present are ignored, so their lines and column settings stay unchanged.
	 */
	public void appendRangeGroup(TableGroup group) {

		if (!groupItems.containsKey(group)) {
			groupItems.put(group, new ArrayList<RangeLineTableDataSet>());

			updateColumnSettings(group);
		}
	}

	/**
	 * Duplicate detection is by identity; an equal but distinct line object is added again. A line
	 * of an unknown group registers the group too.
	 */
	public void appendRangeLine(RangeLineTableDataSet line) {
		if (groupItems.containsKey(line.getGroup())) {
			List<RangeLineTableDataSet> lines = groupItems.get(line.getGroup());
			for (RangeLineTableDataSet test : lines) {
				if (test == line) {
					return;
				}
			}
			lines.add(line);
		} else {
			List<RangeLineTableDataSet> lines = new ArrayList<RangeLineTableDataSet>();
			lines.add(line);
			groupItems.put(line.getGroup(), lines);

			updateColumnSettings(line.getGroup());
		}
	}

	/**
	 * Columns only grow. Going from 0 columns to a 3-column group builds a 3-slot array, copies
	 * the initial slot and fills slots 1 and 2 with MIN_COLUMN_WIDTH.
	 */
	private void updateColumnSettings(TableGroup group) {

		int addColumns = group.getColumnCount() - columnCount;

		if (addColumns > 0) {
			columnCount += addColumns;
			int[] newColumns = new int[columnCount];
			System.arraycopy(columnWidth, 0, newColumns, 0, columnWidth.length);
			for (int i = columnWidth.length; i < newColumns.length; i++) {
				newColumns[i] = MIN_COLUMN_WIDTH;
			}
			columnWidth = newColumns;
		}

		columnCount = group.getColumnCount() > columnCount ? group.getColumnCount() : columnCount;

	}

	/**
	 * Each column gets one sash space. Widths of 40 and 60 give a table width of 104.
	 */
	public void packTable() {
		tableWidth = 0;
		for (int i = 0; i < columnWidth.length; i++) {
			packColumn(i, false);
			tableWidth += (columnWidth[i] + TABLE_SASH_SPACE);
		}
	}

	/**
	 * Sets the column to the widest of its bold header text plus margin and image, and every cell
	 * value plus two margins and icon, across groups that have content. The result is not clamped,
	 * so with no contributing group it is 0.
	 */
	protected void packColumn(int idx, boolean tableResize) {
		int width = 0;

		Font headerFont = renderer.getFont().getBold();

		for (Map.Entry<TableGroup, List<RangeLineTableDataSet>> entry : groupItems.entrySet()) {
			TableGroup group = entry.getKey();

			// Skips groups that have no lines and whose range line is absent or empty.
			if (!((group.getRangeLine() == null || group.getRangeLine().isEmpty()) && (entry.getValue().isEmpty()))) {

				// The header is measured in bold; the previous font is restored so cell
				// measurement below uses the normal font.
				Font oldUsedFont = renderer.getFont();
				renderer.setFont(headerFont);
				int textWidth = renderer.getStringWidth(entry.getKey().getColumnName(idx));
				renderer.setFont(oldUsedFont);

				textWidth += CELL_MARGIN_WIDTH;

				if (entry.getKey().getColumnImage(idx) != null) {
					textWidth += entry.getKey().getColumnImage(idx).getBounds().width + CELL_MARGIN_WIDTH;
				}
				width = width < textWidth ? textWidth : width;

				for (RangeLineTableDataSet data : entry.getValue()) {

					textWidth = renderer.getStringWidth(data.getValue(idx));
					textWidth += CELL_MARGIN_WIDTH * 2;

					if (data.getIcon(idx) != null) {
						textWidth += data.getIcon(idx).getBounds().width + 5;
					}

					width = width < textWidth ? textWidth : width;
				}
			}
		}

		columnWidth[idx] = width;

		// Only when asked, the table width is recomputed from all columns, including the same sash
		// space per column as packTable.
		if (tableResize) {
			tableWidth = 0;
			for (int col : columnWidth) {
				tableWidth += (col + TABLE_SASH_SPACE);
			}
		}
	}

	/**
	 * Empty when there are no groups, or when no group has lines or a non-empty range line.
	 */
	public boolean isEmpty() {
		if (groupItems.isEmpty()) {
			return true;
		}

		for (Map.Entry<TableGroup, List<RangeLineTableDataSet>> entry : groupItems.entrySet()) {
			if (!entry.getValue().isEmpty()) {
				return false;
			}
			if (entry.getKey().getRangeLine() != null && !entry.getKey().getRangeLine().isEmpty()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Only groups and lines are dropped; the column count, column widths and table width stay as
	 * they were.
	 */
	public void removeAll() {
		groupItems.clear();
	}

	// SELECTION

	private HashSet<RangeTableGraphSelectionListener> selection_listeners = new HashSet<RangeTableGraphSelectionListener>();

	/**
	 * Listeners are held in a HashSet, so adding one twice has no effect and notification order is
	 * unspecified.
	 */
	public void addSelectionListener(RangeTableGraphSelectionListener listener) {
		selection_listeners.add(listener);
	}

	public void removeSelectionListener(RangeTableGraphSelectionListener listener) {
		selection_listeners.remove(listener);
	}

	protected void notifySelected(long min, long max) {
		for (RangeTableGraphSelectionListener l : selection_listeners) {
			l.selected(min, max);
		}
	}

	protected void notifyselectionChanged(long min, long max) {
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

	// VALUEBAR

	private HashSet<RangeLineTableValueBarListener> valuebar_listeners = new HashSet<RangeLineTableValueBarListener>();

	public void addValueBarListener(RangeLineTableValueBarListener listener) {
		valuebar_listeners.add(listener);
	}

	public void removeValueBarListener(RangeLineTableValueBarListener listener) {
		valuebar_listeners.remove(listener);
	}

	protected void notifyValueBarPositionChanged(long value) {
		for (RangeLineTableValueBarListener l : valuebar_listeners) {
			l.positionChanged(value);
		}
	}

}
