/*
 * Fits a row of typed columns into an available width, using the pixel sizes of each column's
 * shortest and longest rendered entry as its minimum and maximum widths. Those sizes are measured
 * on the first call that gets a RendererInfo and are cached for every later call. Expanding keeps
 * every visible column at least at its minimum and spreads spare space by how far each column is
 * below its maximum. Shrinking first takes space from columns above their maximum, then from
 * columns above their minimum, and falls through to expanding when the columns already fit. The
 * first column may carry an extra offset that is left out of its content width.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.EntryRenderer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.table.TableColumnResizer;
import com.sap.jvm.profiling.viewer.tree.TreeColumnResizer;

public final class TypedColumnResizerImpl implements TreeColumnResizer, TableColumnResizer
{	
	private final int[] minTypeWidths;
	private final int[] maxTypeWidths;
	
	private final double[] expandFactors;
	private final EntryRenderer[] renderers;
	
	private boolean isReady;
	
	private final EntryContext context;
	
	public TypedColumnResizerImpl(EntryRenderer[] renderers, EntryContext context)
	{
		this.renderers = renderers;
		this.minTypeWidths = new int[renderers.length];
		this.maxTypeWidths = new int[renderers.length];
		this.expandFactors = new double[renderers.length];
		this.context = context;
	}

	/**
	 * Measures the min and max widths once. A null renderer makes this return false without
	 * setting isReady, so measuring is retried on the next call and the callers return the widths
	 * unchanged until then.
	 */
	private boolean isReady(RendererInfo rendererInfo)
	{
		if (this.isReady) {
			return true;
		}
		
		for (int i = 0; i < renderers.length; i++) {
			
			if (this.renderers[i] == null) {
				return false;
			}
			
			this.minTypeWidths[i] = rendererInfo.getWidth(this.renderers[i].getMinimumVersion(context));
			this.maxTypeWidths[i] = rendererInfo.getWidth(this.renderers[i].getMaximumVersion(context));
			this.expandFactors[i] = 0.0;
		}

		this.isReady = true;
		
		return true;
	}

	public int[] resizeColumnsAfterExpand (
		 int availableWidth,
		 int maxFirstColumnOffset,
		 int[] columnWidths,
		 int[] minColumnWidths,
		 boolean[] visible,
		 RendererInfo rendererInfo)
	{
		if (!isReady(rendererInfo)) {
			return columnWidths;
		}
		
		final int[] result = new int[columnWidths.length];
		final int[] minWidths = new int[result.length];
		final int[] maxWidths = new int[result.length];
		for(int i = 0; i < minWidths.length; i++) {
			// The effective bounds take the larger of the measured width and the caller's minimum.
			// The cached arrays are indexed by column, so columnWidths must not be longer than the
			// renderer array.
			minWidths[i] = Math.max(this.minTypeWidths[i], minColumnWidths[i]);
			maxWidths[i] = Math.max(this.maxTypeWidths[i], minColumnWidths[i]);
		}

		// Only the first column's content width is bounded, so the offset is added on top of its
		// minimum.
		result[0] = Math.max(columnWidths[0], minWidths[0] + maxFirstColumnOffset);
		for(int i = 1; i < columnWidths.length; i++) {
			if (visible[i]) {
				// Writes the clamped width back into the caller's array; hidden columns stay 0 in
				// result.
				columnWidths[i] = Math.max(columnWidths[i], minWidths[i]);
				result[i] = columnWidths[i];
			}
		}
		
		int neededWidth = 0;
		for(int i = 0; i < columnWidths.length; i++) {
			neededWidth += result[i];
		}
		
		// Columns that already fill or overflow the width are returned without growth.
		if (neededWidth >= availableWidth) {
			return result;
		}
		
		int[] maxExpansions = new int[columnWidths.length];
		// Room to grow up to the maximum, with the offset taken out of the first column so only
		// its content width is compared. Hidden columns keep a room of 0 and gain nothing.
		maxExpansions[0] = Math.max(0, maxWidths[0] - (result[0] - maxFirstColumnOffset));
		double weightedFactorSum = this.expandFactors[0] * maxExpansions[0];
		int maxExpandWidth = maxExpansions[0];
		for(int i = 1; i < columnWidths.length; i++) {
			
			if (visible[i]) {
				maxExpansions[i] = Math.max(0, maxWidths[i] - result[i]);
			}
			
			maxExpandWidth += maxExpansions[i];
			weightedFactorSum += this.expandFactors[i] * maxExpansions[i];
		}
		
		int possibleExpansion = Math.min(maxExpandWidth, availableWidth - neededWidth);
		
		// isReady sets every expand factor to 0.0, so this sum is 0 and growth is shared by room
		// alone. Example: rooms 30 and 10 with 20 pixels spare give factors 0.75 and 0.25, adding
		// 15 and 5. If every room is 0, each factor is 0/0 = NaN, and casting that to int adds
		// nothing. Truncation can leave a few pixels unused.
		if (weightedFactorSum == 0) {
			for(int i = 0; i < columnWidths.length; i++) {
				double factor = (double)maxExpansions[i] / maxExpandWidth;
				result[i] += (int)(factor * possibleExpansion); 
			}
		}
		else {
			for(int i = 0; i < columnWidths.length; i++) {
				double factor = (this.expandFactors[i] * maxExpansions[i]) / weightedFactorSum;
				result[i] += (int)(factor * possibleExpansion); 
			}
		}
		
		int sum = 0;
		for(int i = 0; i < columnWidths.length; i++) {
			sum += result[i];
		}
		
		return result;
	}
	
	public int[] resizeColumnsAfterShrink (
		 int availableWidth,
		 int maxFirstColumnOffset,
		 final int[] columnWidths,
		 int[] minColumnWidths,
		 boolean[] visible,
		 RendererInfo rendererInfo)
	{
		if (!isReady(rendererInfo)) {
			return columnWidths;
		}
		
		assert(visible[0]);
		
		final int[] minWidths = new int[columnWidths.length];
		final int[] maxWidths = new int[columnWidths.length];
		for(int i = 0; i < minWidths.length; i++) {
			minWidths[i] = Math.max(this.minTypeWidths[i], minColumnWidths[i]);
			maxWidths[i] = Math.max(this.maxTypeWidths[i], minColumnWidths[i]);
		}
					
		int neededWidth = 0;
		for(int i = 0; i < columnWidths.length; i++) {
			if (visible[i]) {
				// Visible columns are raised to their minimum in the caller's array before
				// summing; hidden ones are not counted.
				columnWidths[i] = Math.max(columnWidths[i], minWidths[i]);
				neededWidth += columnWidths[i];
			}
		}
		
		if (neededWidth <= availableWidth) {
			// If the raised widths fit, growing is handled by the expand path.
			return resizeColumnsAfterExpand(availableWidth, maxFirstColumnOffset, columnWidths, minColumnWidths, visible, rendererInfo);
		}

		// first shrink the columns that are wider than their maximum width
		final int[] exceededWidths = new int[columnWidths.length];
		// Overflow above the maximum, measured on the first column without its offset.
		exceededWidths[0] = Math.max(0, columnWidths[0] - maxFirstColumnOffset - maxWidths[0]);
		int maxWidthExceeded = exceededWidths[0];
		for(int i = 1; i < columnWidths.length; i++) {
			
			if (visible[i]) {
				exceededWidths[i] = Math.max(0, columnWidths[i] - maxWidths[i]);
			}
			
			maxWidthExceeded += exceededWidths[i];
		}
		
		// Takes only as much as is both needed and available above the maxima, shared by overflow
		// and rounded up. Example: widths 200 and 150, maxima 120 and 100, 300 available:
		// overflows are 80 and 50, the need is 50, and the shares 30.77 and 19.23 round to 31 and
		// 20, giving 169 and 130 (299). Each share is at most its overflow, so no column falls
		// under its maximum here. A total overflow of 0 yields NaN factors that cast to 0.
		int widthToShrink = Math.min(neededWidth - availableWidth, maxWidthExceeded);
		final int[] result = new int[columnWidths.length];
		for(int i = 0; i < columnWidths.length; i++) {
			double factor = (double)exceededWidths[i] / maxWidthExceeded;
			int toShrink = (int)Math.ceil(factor * widthToShrink);
			// Hidden columns are copied from the input unchanged.
			result[i] = columnWidths[i] - toShrink;
			neededWidth -= toShrink;
		}
		
		if (neededWidth <= availableWidth) {
			return result;
		}
		
		// then shrink the columns towards their minimum width
		exceededWidths[0] = Math.max(0, result[0] - maxFirstColumnOffset - minWidths[0]);
		maxWidthExceeded = exceededWidths[0];
		// The second pass shares the remaining excess by each column's room above its minimum,
		// again rounding up.
		widthToShrink = neededWidth - availableWidth;
		for(int i = 1; i < columnWidths.length; i++) {

			if (visible[i]) {
				exceededWidths[i] = Math.max(0, result[i] - minWidths[i]);
			}
			
			maxWidthExceeded += exceededWidths[i];
		}
		
		for(int i = 0; i < columnWidths.length; i++) {
			double factor = (double)exceededWidths[i] / maxWidthExceeded;
			result[i] -= (int)Math.ceil(factor * widthToShrink);
		}
		
		return result;
	}
	
	public int resizeFirstColumnAfterExpand(int firstColunmOffset, int columnWidth, int minFirstColumnWidth, RendererInfo rendererInfo)
	{
		if (!isReady(rendererInfo)) {
			return columnWidth;
		}
		
		// Example: offset 16, width 40, minimum 30. The content width of 24 is too small, so 46 is
		// returned.
		if (columnWidth - firstColunmOffset < Math.max(this.minTypeWidths[0], minFirstColumnWidth)) {
			return Math.max(this.minTypeWidths[0], minFirstColumnWidth) + firstColunmOffset;
		}
		
		return columnWidth;
	}
	
	public int[] resizeColumnsAfterExpand (
		 int availableWidth,
		 int[] columnWidths,
		 int[] minColumnWidths,
		 boolean[] visible,
		 RendererInfo rendererInfo)
	{
		// Same as the offset variant, with no first-column offset.
		return this.resizeColumnsAfterExpand(availableWidth, 0, columnWidths, minColumnWidths, visible, rendererInfo);
	}
	
	public int[] resizeColumnsAfterShrink (
		 int availableWidth,
		 int[] columnWidths,
		 int[] minColumnWidths,
		 boolean[] visible,
		 RendererInfo rendererInfo)
	{
		return this.resizeColumnsAfterShrink(availableWidth, 0, columnWidths, minColumnWidths, visible, rendererInfo);
	}

}
