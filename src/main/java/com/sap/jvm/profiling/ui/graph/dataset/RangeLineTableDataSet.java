/*
 * Extends a range line with one row of table cell values and icons, whose columns are described by
 * a shared TableGroup. The group fixes the column count, headers, header images and alignments,
 * and can also point at a range line of its own. Column 0 of each row mirrors the data set's name
 * and icon: assignGroup copies them at construction, and addValue on column 0 also renames the
 * data set.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.renderer.Image;

public class RangeLineTableDataSet extends RangeLineDataSet {

	public static class TableGroup {
		public static enum Align {
			CENTER,
			LEFT,
			RIGHT
		}
		
		private int columns;
		private String[] columnNames;
		private Image[] columnImages;
		private RangeLineDataSet data;

		private Align[] headerAligns, aligns;
		
		/**
		 * Header cells default to CENTER and body cells to LEFT.
		 */
		public TableGroup(int columns) {
			this.columns = columns;
			this.columnNames = new String[this.columns];
			this.columnImages = new Image[this.columns];
			this.aligns = new Align[this.columns];
			this.headerAligns = new Align[this.columns];
			
			for (int i = 0; i < columns; i++) {
				this.headerAligns[i] = Align.CENTER;
				this.aligns[i] = Align.LEFT;
			}
		}
		
		public TableGroup(String[] columns) {
			this(columns.length);
			System.arraycopy(columns, 0, columnNames, 0, columns.length);
		}
		
		public int getColumnCount() {
			return columns;
		}
		
		/**
		 * Out-of-range indexes read as null and are ignored on write, while the alignment setters
		 * index the arrays directly and throw ArrayIndexOutOfBoundsException for them.
		 */
		public String getColumnName(int idx) {
			return idx >= columnNames.length ? null : columnNames[idx];
		}
		
		public void setColumnName(int idx, String name) {
			if(idx<columns)
				columnNames[idx] = name;
		}
		
		public Image getColumnImage(int idx) {
			return idx >= columns ? null : columnImages[idx];
		}
		
		public void setColumnImage(int idx, Image img) {
			if(idx<columns)
				columnImages[idx] = img;
		}
		
		public void setColumnAlignment(int column, Align alignment) {
			aligns[column] = alignment;
		}
		
		public void setColumnHeaderAlignment(int column, Align alignment) {
			headerAligns[column] = alignment;
		}
		
		public Align getColumnAlignment(int column) {
			return column<columns ? aligns[column] : null;
		}
		
		public Align getColumnHeaderAlignment(int column) {
			return column<columns ? headerAligns[column] : null;
		}
		
		public void setRangeLine(RangeLineDataSet data) {
			this.data = data;
		}
		
		public RangeLineDataSet getRangeLine() {
			return data;
		}
	}
	
	private TableGroup tableGroup;
	private String[] values;
	private Image[] images;

	public RangeLineTableDataSet(String name, TableGroup group) {
		super(name);
		assignGroup(group);
	}

	public RangeLineTableDataSet(String name, TableGroup group, Image icon,
			long startValue) {
		super(name, icon, startValue);
		assignGroup(group);
	}

	public RangeLineTableDataSet(String name, TableGroup group, Image icon) {
		super(name, icon);
		assignGroup(group);
	}

	public RangeLineTableDataSet(String name, TableGroup group, long startValue) {
		super(name, startValue);
		assignGroup(group);
	}
	
	/**
	 * Column 0 renames the data set and skips the bounds check. Any other column must lie in 0 to
	 * count-1, or an IllegalStateException is thrown. Storing text clears that column's image,
	 * which is why the three-argument overload sets the image afterwards.
	 */
	public void addValue(int column, String text) {
		if(column == 0) {
			setName(text);
		} else if(column<0 | column>=tableGroup.getColumnCount()) {
			throw new IllegalStateException("The specified value column [" + column + "] is out of bounds!");
		}
		values[column] = text;
		images[column] = null;
	}
	
	public void addValue(int column, String text, Image img) {
		addValue(column, text);
		images[column] = img;
	}
	
	/**
	 * Indexes at or past the column count return null.
	 */
	public String getValue(int column) {
		return column>=values.length ? null : values[column];
	}
	
	public Image getIcon(int column) {
		return column>=values.length ? null : images[column];
	}
	
	public TableGroup getGroup() {
		return tableGroup;
	}
	
	/**
	 * Writes index 0, so the group needs at least one column or construction throws
	 * ArrayIndexOutOfBoundsException. The name and icon are copied once, so a later setName alone
	 * leaves values[0] as it was.
	 */
	private void assignGroup(TableGroup group) {
		this.tableGroup = group;
		values = new String[tableGroup.getColumnCount()];
		images = new Image[values.length];
		this.images[0] = getIcon();
		this.values[0] = getName();
	}

}
