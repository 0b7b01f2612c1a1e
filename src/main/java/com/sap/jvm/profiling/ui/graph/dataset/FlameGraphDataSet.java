/*
 * Flame graph model with rows indexed from zero, each holding pieces placed by offset and length
 * in data units, plus a payload. addValue creates rows on demand, and row 0's extent gives the
 * overall length. Hit testing walks one row's pieces in insertion order. Rows must have no gaps
 * and pieces must be added by increasing offset, or getRows and getVisiblePieceAt miss some of
 * them.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FlameGraphDataSet implements DataSet
{
	final private String name;
	private final Map<Integer, FlameRow> rows;
	
	public FlameGraphDataSet(String name)
	{
		this.name = name;
		this.rows = new HashMap<Integer, FlameGraphDataSet.FlameRow>();
	}


	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public boolean isEmpty()
	{
		return rows.isEmpty();
	}

	public FlamePiece addValue(int rowIndex, long offsetInDataUnit, long lengthInDataUnit, Object data)
	{
		FlameRow row = this.rows.get(rowIndex);
		
		if(row == null)
		{
			row = new FlameRow(rowIndex);
			this.rows.put(rowIndex, row);
		}
		
		FlamePiece flamePiece = new FlamePiece(rowIndex, offsetInDataUnit, lengthInDataUnit, data);
		row.add(flamePiece);
		return flamePiece;
	}

	/**
	 * The overall length is where the last piece added to row 0 ends, or 0 when there is no row 0.
	 */
	public long getLengthInDataUnit()
	{
		FlameRow flameRow = this.rows.get(0);
		if(flameRow != null)
		{
			return flameRow.getLengthInDataUnit();
		}
		else
		{
			return 0;
		}
	}


	public static class FlamePiece
	{
		final private long offsetInDataUnit;
		final private long lengthInDataUnit;
		final private Object data;
		final private int rowIndex;

		public FlamePiece(int rowIndex, long offsetInDataUnit, long lengthInDataUnit, Object data)
		{
			super();
			this.offsetInDataUnit = offsetInDataUnit;
			this.lengthInDataUnit = lengthInDataUnit;
			this.data = data;
			this.rowIndex = rowIndex;
		}

		public long getOffsetInDataUnit()
		{
			return offsetInDataUnit;
		}

		public long getLengthInDataUnit()
		{
			return lengthInDataUnit;
		}

		public Object getData()
		{
			return data;
		}
		
		public int getRowIndex()
		{
			return rowIndex;
		}
	}

	public static class FlameRow
	{
		final int rowIndex;
		long lengthInDataUnit = 0;
		LinkedList<FlamePiece> pieces;

		public FlameRow(int rowIndex)
		{
			super();
			this.rowIndex = rowIndex;
			this.pieces = new LinkedList<FlamePiece>();
		}

		/**
		 * The length is overwritten, not maximized, so it reflects the last piece added; e.g.
		 * pieces 0+10 then 10+5 give 15.
		 */
		public void add(FlamePiece flamePiece)
		{
			this.pieces.add(flamePiece);
			this.lengthInDataUnit = flamePiece.getOffsetInDataUnit() + flamePiece.getLengthInDataUnit();
		}

		public List<FlamePiece> getPieces()
		{
			return this.pieces;
		}
		
		public int getRowIndex()
		{
			return this.rowIndex;
		}

		long getLengthInDataUnit()
		{
			return lengthInDataUnit;
		}

	}

	
	public List<FlameRow> getRows()
	{
		LinkedList<FlameRow> rows = new LinkedList<FlameRow>();
		// Stops at the first missing index, so rows 0, 1 and 3 yield only rows 0 and 1.
		for(int rowIndex = 0; this.rows.get(rowIndex) != null; rowIndex++)
		{
			rows.add(this.rows.get(rowIndex));
		}
		return rows;
	}

	public FlamePiece getVisiblePieceAt(int yInDataUnit, int xInDataUnit, float resolutionInDataUnitsPerPixel)
	{
		FlameRow flameRow = this.rows.get(yInDataUnit);
		if(flameRow == null)
		{
			return null;
		}
		
		for(FlamePiece flamePiece : flameRow.getPieces())
		{
			long offset = flamePiece.getOffsetInDataUnit();
			// The first piece starting right of x ends the search, which relies on pieces being in
			// offset order.
			if(xInDataUnit < offset)
			{
				return null;
			}
			final long length = flamePiece.getLengthInDataUnit();
			// Pieces narrower than one pixel at this resolution cannot be hit, e.g. length 5 at 8
			// units per pixel.
			if(length < resolutionInDataUnitsPerPixel)
			{
				continue;
			}
			// The end is inclusive: offset 10 and length 5 match x up to 15.
			if(xInDataUnit <= offset + length)
			{
				return flamePiece;
			}
			else
			{
				continue;
			}
		}
		
		return null;
	}
}
