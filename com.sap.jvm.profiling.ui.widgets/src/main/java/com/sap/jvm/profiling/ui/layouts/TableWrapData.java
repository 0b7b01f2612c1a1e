package com.sap.jvm.profiling.ui.layouts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

/**
 * The TableWrapData object is used to describe a Control's layout data
 * within a TableWrapLayout layout.
 */
public final class TableWrapData
{
	/**
	 * A constant indicating that the control should be aligned with
	 * the left side of its display area. 
	 */
	public static final int LEFT = 1 << 1;

	/**
	 * A constant indicating that the control should be centered within
	 * its display area. 
	 */
	public static final int CENTER = 1 << 2;

	/**
	 * A constant indicating that the control should be aligned with
	 * the right side of its display area. 
	 */
	public static final int RIGHT = 1 << 3;

	/**
	 * A constant indicating that the control should be aligned with
	 * the top of its display area. 
	 */
	public static final int TOP = 1 << 4;

	/**
	 * A constant indicating that the control should be aligned with
	 * the middle of its display area. 
	 */
	public static final int MIDDLE = 1 << 5;

	/**
	 * A constant indicating that the control should be aligned with
	 * the bottom of its display area. 
	 */
	public static final int BOTTOM = 1 << 6;

	/**
	 * A constant indicating that the control should fill its display area. 
	 */
	public static final int FILL = 1 << 7;

	/**
	 * A constant indicating that the control should fill its display area
	 * and grab the available space.
	 */
	public static final int FILL_GRAB = 1 << 8;

	/**
	 * colspan specifies the number of columns that this value spans.
	 */
	public int colspan = 1;

	/**
	 * rowspan specifies the number of rows that this value spans.
	 */
	public int rowspan = 1;

	/**
	 * align specifies the horizontal alignment of a cell.
	 * <code>align = FILL_GRAB</code> is provided for convenience and is
	 * equivalent to <code>align = FILL; grabHorizontal = true</code>.
	 */
	public int align = LEFT;

	/**
	 * valign specifies how controls will be positioned vertically within a cell.
	 * <ul>
	 * <li><code>valign = TOP</code> means keep the control at the top of the cell.
	 * This is the default behavior.</li>
	 * <li><code>valign = BOTTOM</code> means push the control to the bottom of the cell.</li>
	 * <li><code>valign = MIDDLE</code> means position the control in the middle
	 * of the cell.</li>
	 * </ul>
	 */
	public int valign = TOP;

	/**
	 * heightHint specifies the hint for the height of a cell.
	 */
	public int heightHint = SWT.DEFAULT;

	/**
	 * indent
	 * Specifies the number of pixels of indentation that will be placed
	 * along the left side of the cell.
	 */
	public int indent;

	/**
	 *
	 * Specifies the maximum width, in pixels, that the cell will occupy.
	 */
	public int maxWidth = -1;

	/**
	 *
	 * Specifies the maximum height, in pixels, that the cell will occupy.
	 */
	public int maxHeight = -1;

	/**
	 * grabHorizontal specifies whether the width of the cell
	 * changes depending on the horizontal space available to the table
	 */
	public boolean grabHorizontal;

	/**
	 * grabVertical specifies whether the height of the cell
	 * changes depending on the vertical space available to the table
	 */
	public boolean grabVertical;

	/**
	 * Package-private, so only classes in this package can read or write these. This class sets
	 * only isItemData, to true.
	 */
	int childIndex;
	boolean isItemData = true;
	int compWidth;
	Point compSize;

	/**
	 * The default TableWrapData constructor sets row span and column span
	 * to 1, alignment to LEFT, vertical alignment to TOP, and indent to 0.
	 */
	public TableWrapData()
	{};

	/**
	 * The TableWrapData constructor allows you to specify only the
	 * horizontal alignment. rowspan colspan are set to 1, vertical
	 * alignment is set to TOP, and indent is set to 0.
	 * <p>
	 * @param align the TableWrapData alignment for the item
	 *
	 * @exception SWTException <ul>
	 *	<li>ERROR_INVALID_ARGUMENT - if align is invalid</li>
	 * </ul>
	 */
	public TableWrapData(int align)
	{
		// Delegating to the full constructor means the single-argument form gets the same
		// validation and FILL_GRAB splitting.
		this(align, TOP, 1, 1);
	}

	/**
	 * The TableWrapData constructor allows you to specify
	 * the horizontal and vertical alignment. rowspan and
	 * colspan are set to 1, and indent is set to 0.
	 * <p>
	 * @param align the TableWrapData alignment for the item
	 * @param valign the TableWrapData alignment for the item
	 *
	 * @exception SWTException <ul>
	 *	<li>ERROR_INVALID_ARGUMENT - if align is invalid</li>
	 *	<li>ERROR_INVALID_ARGUMENT - if valign is invalid</li>
	 * </ul>
	 */
	public TableWrapData(int align, int valign)
	{
		this(align, valign, 1, 1);
	}

	/**
	 * The TableWrapData constructor allows you to specify
	 * the horizontal and vertical alignment as well as the
	 * row span and column span. The indent is set to 0.
	 * <p>
	 * @param align the TableWrapData alignment for the item
	 * @param valign the TableWrapData alignment for the item
	 * @param rowspan the number of rows to span
	 * @param colspan the number of columns to span
	 *
	 * @exception SWTException <ul>
	 *	<li>ERROR_INVALID_ARGUMENT - if align is invalid</li>
	 *	<li>ERROR_INVALID_ARGUMENT - if valign is invalid</li>
	 *	<li>ERROR_INVALID_ARGUMENT - if rowspan < 1</li>
	 *	<li>ERROR_INVALID_ARGUMENT - if colspan < 1</li>
	 * </ul>
	 */
	public TableWrapData(int align, int valign, int rowspan, int colspan)
	{
		// Align accepts only LEFT, CENTER, RIGHT, FILL or FILL_GRAB, so the vertical constants are
		// rejected here. Each invalid argument is reported through SWT.error before any field is
		// assigned.
		if(!(align == LEFT || align == CENTER || align == RIGHT || align == FILL || align == FILL_GRAB))
		{
			SWT.error(SWT.ERROR_INVALID_ARGUMENT, null, "align");
		}
		// Valign accepts only TOP, MIDDLE, BOTTOM, FILL or FILL_GRAB, so LEFT, CENTER and RIGHT
		// are rejected.
		if(!(valign == TOP || valign == MIDDLE || valign == BOTTOM || valign == FILL || valign == FILL_GRAB))
		{
			SWT.error(SWT.ERROR_INVALID_ARGUMENT, null, "valign");
		}
		// A span must be at least 1; zero or a negative value is rejected.
		if(rowspan < 1)
		{
			SWT.error(SWT.ERROR_INVALID_ARGUMENT, null, "rowspan");
		}
		if(colspan < 1)
		{
			SWT.error(SWT.ERROR_INVALID_ARGUMENT, null, "colspan");
		}

		// FILL_GRAB is never stored: it is split into FILL plus the grab flag. After this
		// constructor, align and valign hold only plain alignment values.
		if(align == FILL_GRAB)
		{
			this.align = FILL;
			this.grabHorizontal = true;
		}
		else
		{
			this.align = align;
		}
		if(valign == FILL_GRAB)
		{
			this.valign = FILL;
			this.grabVertical = true;
		}
		else
		{
			this.valign = valign;
		}
		// Spans are assigned only after every argument has passed its check.
		this.rowspan = rowspan;
		this.colspan = colspan;
	}
}
