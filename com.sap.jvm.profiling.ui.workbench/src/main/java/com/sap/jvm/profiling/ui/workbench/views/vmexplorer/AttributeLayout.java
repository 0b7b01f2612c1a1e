/*
 * Lays out the children of a composite in equal cells, each as wide and as tall as the largest
 * child. If two cells plus the column gap fit the available width, the layout uses two columns
 * with the second starting at half the width; otherwise it uses one column. The same routine
 * serves both size computation, without moving children, and actual placement. A flag records
 * whether the choice of one or two columns flipped since it was last read.
 */
package com.sap.jvm.profiling.ui.workbench.views.vmexplorer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class AttributeLayout extends Layout {

	private static int COLUMN_DIST = 10;
	private static int ROW_DIST = 4;
	
	/**
	 * These hold the column mode from the previous pass, and whether it flipped since hasChanged
	 * was last called.
	 */
	private boolean oldSingle = false;
	private boolean hasChanged = false;
	
	@Override
	protected boolean flushCache(Control control) {
		return true;
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint,
			boolean flushCache) {
		// Only the size is computed here and no child is moved; the height hint is not used.
		Point extent = layout(composite, false, wHint, flushCache);
		return extent;
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		Rectangle clientArea = composite.getClientArea();
		layout(composite, true, clientArea.width, flushCache);
	}

	public boolean hasChanged() {
		// Reading the flag clears it, so each flip is reported once.
		boolean result = hasChanged;
		hasChanged = false;
		return result;
	}

	public Point layout(Composite composite, boolean move, int width, boolean flushCache) {
		Control[] children = composite.getChildren();
		int cnt = children.length;
		int childWidth = 0;
		int childHeight = 0;
		for(Control child : children) {
			Point size = child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			childWidth = Math.max(childWidth, size.x);
			childHeight = Math.max(childHeight, size.y);
		}
		// A non-positive width, such as SWT.DEFAULT passed from computeSize, falls back to the
		// composite's current client width.
		int availWidth = (width>0? width : composite.getClientArea().width);
		// Example: with a widest child of 120, a width of 240 gives 2*120+10 = 250 > 240 and so
		// one column, while a width of 300 gives two columns.
		boolean single = 2*childWidth+COLUMN_DIST>availWidth;
		hasChanged |= (single!=oldSingle);
		oldSingle = single;
		int fullHeight = childHeight+ROW_DIST;
		if (single) {
			if (move) {
				for(int i=0; i<children.length; i++)
					children[i].setBounds(0, i*fullHeight, childWidth, childHeight);
			}
			return new Point(childWidth, fullHeight*cnt+ROW_DIST*(cnt-1));
		}
		else {
			if (move) {
				// Example: with a width of 300, w is 150, so child 3 lands at x = 150*(3&1) = 150
				// and y = fullHeight*(3/2) = fullHeight.
				int w = availWidth/2;
				for(int i=0; i<children.length; i++)
					children[i].setBounds(w*(i&1), fullHeight*(i/2), childWidth, childHeight);
			}
			// The row count rounds up, so 5 children take 3 rows; the last row's gap is taken off
			// the height.
			return new Point(availWidth/2+childWidth, fullHeight*((cnt+1)/2)-ROW_DIST);
		}
	}
	
}
