/*
 * Orders rows by a list of sort specs: the constructor maps each spec's column to its position in
 * the header, dropping specs for columns not shown, and compare checks the mapped columns in turn,
 * returning the first nonzero cell comparison.
 */
package com.sap.jvm.tools.monitor.psvm;

import com.sap.jvm.tools.monitor.psvm.cells.Cell;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class OutputLineComparator implements Comparator<OutputLine> {
	private static class PreparedSortSpec
	{
		public final int colno;
		public final boolean ascending;
		
		private PreparedSortSpec(int colno, boolean ascending)
		{
			this.colno = colno;
			this.ascending = ascending;
		}
	}
	
	final PreparedSortSpec[] preparedSortOrder;
	
	public OutputLineComparator(SortSpec[] sortorder, OutputColumn[] headerColumns)
	{
		List<PreparedSortSpec> tmp = new ArrayList<PreparedSortSpec>();
		for(int sortColno= 0; sortColno < sortorder.length; ++ sortColno)
		{
			OutputColumn oc = sortorder[sortColno].column;
			
			
			int colno = -1;
			// If a column appears more than once in the header, the last match wins because the
			// loop does not stop.
			for(int i=0; i < headerColumns.length; ++i)
			{
				if(headerColumns[i]==oc)
				{
					colno = i;
				}
			}
			
			if(colno!=-1)
			{
				boolean ascending = sortorder[sortColno].ascending;
				PreparedSortSpec pss = new PreparedSortSpec(colno, ascending);
				tmp.add(pss);
			}
		}	
		
		preparedSortOrder = tmp.toArray(new PreparedSortSpec[tmp.size()]);
	}
	
	@Override
	public int compare(OutputLine first, OutputLine second) {
		for(PreparedSortSpec pss : preparedSortOrder)
		{
			
			Cell<?> leftCell = first.values[pss.colno];
			Cell<?> rightCell = second.values[pss.colno];

			boolean ascending = pss.ascending;
			
			int cmp = leftCell.compareTo(rightCell, ascending);
			
			if(cmp!=0)
			{
				return cmp;
			}
		}
		
		// Rows equal on every sort column, or any rows when no spec matched, compare as equal.
		return 0;
	}
}
