/*
 * Builds a vertically scrolling page of stacked sections, each a bordered box with an optional
 * bold header that holds either a text viewer or a grid of bordered cells. Subclasses add sections
 * in order through addSpaceLine, createViewTextArea and createGridContent, all parented to one
 * shared content composite, so sections appear in call order. Every layout pass recomputes the
 * scroll minimum height from the children's heights. Each cell's resize listener widens its
 * GridData children to the cell width and lays out the whole page again. getMethodStyles turns a
 * method signature string into colored style ranges for a text viewer.
 */
package com.sap.jvm.profiling.ui.methodparameter;

import com.sap.jvm.profiling.ui.note.ViewTextArea;
import com.sap.jvm.tracing.Trace;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FlatStylePage extends ScrolledComposite
{
	/**
	 * Text colors for signature styling: dot-less type names, package prefixes, and the bold
	 * simple names of qualified types.
	 */
	private Color clPrimitiveType = new Color(getDisplay(), 0, 130, 200);
	private Color clPackage = new Color(getDisplay(), 120, 120, 120);
	private Color clType = new Color(getDisplay(), 0, 0, 0);

	private Composite pageContent;
	public FlatStylePage(Composite parent)
	{
		// Only vertical scrolling; with horizontal expansion on and a minimum width of 1, the
		// content follows the page width.
		super(parent, SWT.V_SCROLL);
		setExpandHorizontal(true);
		setExpandVertical(true);

		// One composite holds every section, and its one-column GridLayout with zero margins and
		// spacing stacks them flush, one per row.
		pageContent = new Composite(this, SWT.NONE);
		setContent(pageContent);

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.verticalSpacing = 0;
		pageContent.setLayout(layout);
	}

	protected void addSpaceLine()
	{
		// An empty label that fills the width but does not grab height, acting as a gap between
		// sections.
		Label space = new Label(pageContent, SWT.NONE);
		space.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}

	protected BorderForm createBorder(String header)
	{
		return new BorderForm(pageContent, header);
	}

	protected ViewTextArea createViewTextArea(String header, boolean readOnly)
	{
		// The box spans the page width, and its content composite gets a zero-margin GridLayout in
		// place of the FillLayout that BorderForm set, so the viewer fills it.
		BorderForm border = createBorder(header);
		border.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		ViewTextArea viewer = new ViewTextArea(border.getContent());

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		border.getContent().setLayout(layout);

		viewer.setLayoutData(new GridData(GridData.FILL_BOTH));
		viewer.setBackground(border.getContent().getBackground());
		// Read-only viewers lose the caret and editing; the background matches the box either way.
		if(readOnly)
		{
			viewer.setCaret(null);
			viewer.setEditable(false);
		}
		return viewer;
	}

	/**
	 * A grid section: the grid fills the box content through a FillLayout and is always drawn with
	 * visible grid lines.
	 */
	protected Grid createGridContent(String header, int columns)
	{
		BorderForm border = createBorder(header);
		border.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		border.getContent().setLayout(new FillLayout());
		return new Grid(border.getContent(), columns, true);
	}

	/**
	 * Same as the header variant, but for a box the caller already created, whose layout data is
	 * left untouched.
	 */
	protected Grid createGridContent(BorderForm border, int columns)
	{
		border.getContent().setLayout(new FillLayout());
		return new Grid(border.getContent(), columns, true);
	}

	protected void refresh()
	{
		// Lays out all descendants again, which also updates the scroll minimum through the layout
		// override.
		layout(true, true);
	}

	/**
	 * Expects a signature shaped as declaringType.name(paramType,paramType)returnType, and leaves
	 * the method name, parentheses and commas unstyled. Any exception is traced and yields an
	 * empty array, for example a missing '(' that makes substring(0, -1) fail.
	 */
	protected StyleRange[] getMethodStyles(String method, Color clBack)
	{
		try
		{
			List<StyleRange> styles = new ArrayList<StyleRange>();
			int sigTypeOffset = method.indexOf('(') + 1;
			int sigNexOffset;

			// Example for a.B.m(int,x.Y)x.Y: sigTypeOffset is 6 and the last dot before it is at
			// 3, so a.B is styled as package (0,1) plus bold type (2,1). Then int at 6 gets the
			// dot-less color, and x.Y at 10 and the return type at 14 each get a package part and
			// a bold part.
			styles.addAll(getTypeStyles(0, method.substring(0, method.substring(0, sigTypeOffset).lastIndexOf('.')), clBack));
			sigNexOffset = method.indexOf(')');
			// An empty or blank parameter list adds no ranges; otherwise each comma-terminated
			// type is styled, then the last one up to ')'.
			if(method.substring(sigTypeOffset, sigNexOffset).trim().length() != 0)
			{
				while((sigNexOffset = method.indexOf(',', sigTypeOffset)) != -1)
				{
					styles.addAll(getTypeStyles(sigTypeOffset, method.substring(sigTypeOffset, sigNexOffset), clBack));
					sigTypeOffset = sigNexOffset + 1;
				}
				styles.addAll(getTypeStyles(sigTypeOffset, method.substring(sigTypeOffset, method.indexOf(')')), clBack));
			}

			// The text after ')' is the return type, and nothing is added when it is empty.
			String returnType = method.substring(method.indexOf(')') + 1).trim();
			if(returnType != null && returnType.length() > 0)
			{
				styles.addAll(getTypeStyles(method.indexOf(')') + 1, returnType, clBack));
			}

			return styles.isEmpty() ? new StyleRange[]{} : styles.toArray(new StyleRange[styles.size()]);
		}
		catch(Throwable exp)
		{
			Trace.error("Cannot parse the method specification", new Object[]{exp});
		}

		return new StyleRange[]{};
	}

	/**
	 * Builds the type style depending on the type complexity (package, primitive type or simple type)
	 */
	private List<StyleRange> getTypeStyles(int offset, String type, Color clBack)
	{
		List<StyleRange> result = new ArrayList<StyleRange>();
		// For an array type the range stops before the first '[', so int[] colors only int and the
		// brackets keep the default style.
		int length = type.trim().endsWith("[]") ? type.indexOf('[') : type.length();

		// A name without a dot becomes one range in the dot-less color. A qualified name is split
		// at its last dot into a normal gray package range and a bold type range, with the dot
		// itself skipped: x.Y[] at offset 10 gives (10,1) and (12,1).
		if(type.indexOf('.') == -1)
		{
			result.add(new StyleRange(offset, length, clPrimitiveType, clBack));
		}
		else
		{
			int typeOffset = type.lastIndexOf('.');
			result.add(new StyleRange(offset, typeOffset, clPackage, clBack, SWT.NORMAL));
			result.add(new StyleRange(offset + typeOffset + 1, length - typeOffset - 1, clType, clBack, SWT.BOLD));
		}

		return result;
	}

	/**
	 * Every layout pass ends by updating the scroll minimum size, including the refresh calls from
	 * cell resize listeners.
	 */
	@Override
	public void layout(boolean changed, boolean all)
	{
		super.layout(changed, all);
		setContentMinSize();
	}

	private void setContentMinSize()
	{
		// Guards against layout calls made before the constructor assigns pageContent.
		if(pageContent != null)
		{
			// The minimum height is 10 pixels plus the current heights of all sections; the width
			// minimum of 1 never forces horizontal scrolling.
			int height = 10;

			for(Control child  : pageContent.getChildren())
			{
				height += child.getSize().y;
			}

			setMinSize(1, height);
		}
	}

	/**
	 * Every cell content composite registers this listener. On resize, every child with GridData
	 * gets the composite's new width as its width hint, and then the whole page is laid out again;
	 * children with other layout data are left alone.
	 */
	private void setAutoResizedCell(final Composite cellContent)
	{
		cellContent.addControlListener(new ControlAdapter()
		{
			@Override
			public void controlResized(ControlEvent e)
			{
				for(Control child : cellContent.getChildren())
				{
					Object lData = child.getLayoutData();
					if(lData instanceof GridData)
					{
						((GridData)child.getLayoutData()).widthHint = cellContent.getSize().x;
					}
				}
				refresh();
			}
		});
	}

	/**
	 * A section box: an optional bold header label above a bordered ViewForm whose content
	 * composite, returned by getContent, is where callers place their controls. Only the page can
	 * construct it.
	 */
	protected class BorderForm extends Composite
	{
		private static final int MARGIN = 2;
		private final Font HEADER_FONT;

		private Composite cmpContent;

		private BorderForm(Composite parent, String header)
		{
			super(parent, SWT.NONE);
			// The header font is the control's current font, made bold at the same name and
			// height.
			FontData oldData = getFont().getFontData()[0];
			HEADER_FONT = new Font(getDisplay(), new FontData(oldData.getName(), oldData.getHeight(), SWT.BOLD));

			GridLayout layout = new GridLayout();
			layout.verticalSpacing = MARGIN;
			setLayout(layout);

			if(header != null)
			{
				Label lblHeader = new Label(this, SWT.NONE);
				lblHeader.setFont(HEADER_FONT);
				lblHeader.setText(header);
				lblHeader.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			}

			ViewForm borderForm = new ViewForm(this, SWT.BORDER | SWT.FLAT);
			borderForm.marginWidth = MARGIN;
			borderForm.marginHeight = MARGIN;
			borderForm.setLayoutData(new GridData(GridData.FILL_BOTH));
			borderForm.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

			// Content starts with a FillLayout and the list background. Callers may replace the
			// layout, and its resize listener keeps GridData children at its width.
			cmpContent = new Composite(borderForm, SWT.FLAT);
			cmpContent.setLayout(new FillLayout());
			cmpContent.setBackground(borderForm.getBackground());
			borderForm.setContent(cmpContent);
			FlatStylePage.this.setAutoResizedCell(cmpContent);
		}

		public Composite getContent()
		{
			return cmpContent;
		}

	}

	/**
	 * A grid of cells with the given column count; the cell and cellContent fields track only the
	 * most recently added cell.
	 */
	protected class Grid extends Composite
	{
		private static final int CELL_MARGIN = 2;

		private Color backColor;
		private Composite cell;
		private Composite cellContent;

		private Grid(Composite parent, int columns, boolean showGrid)
		{
			super(parent, SWT.NONE);
			GridLayout gridLayout = new GridLayout(columns, false);
			// With showGrid, the 1-pixel spacing lets the gray background show between cells as
			// grid lines.
			if(showGrid)
			{
				gridLayout.horizontalSpacing = 1;
				gridLayout.verticalSpacing = 1;
				setBackground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
			}
			else
			{
				gridLayout.horizontalSpacing = 0;
				gridLayout.verticalSpacing = 0;
			}
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			setLayout(gridLayout);
			backColor = getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		}

		/**
		 * Disposes all cells; the current cell background color is kept for later cells.
		 */
		public void removeAll()
		{
			for(Control child : getChildren())
			{
				if(!child.isDisposed())
				{
					child.dispose();
				}
			}
		}

		/**
		 * Recolors only the last added cell and sets the color for later cells; calling it before
		 * any addGridCell fails because cell is still null.
		 */
		public void setCellBackground(Color color)
		{
			backColor = color;
			cell.setBackground(backColor);
			cellContent.setBackground(backColor);
		}

		public Composite addGridCell()
		{
			return addGridCell(false, 1);
		}

		public Composite addGridCell(boolean stretch)
		{
			return addGridCell(stretch, 1);
		}

		public Composite addGridCell(int columns)
		{
			return addGridCell(false, columns);
		}

		/**
		 * Each cell is an outer composite with a 2-pixel FillLayout margin around an inner content
		 * composite, and that inner composite is returned. stretch makes the column grab extra
		 * width, and columns sets the horizontal span.
		 */
		public Composite addGridCell(boolean stretch, int columns)
		{
			cell = new Composite(this, SWT.NONE);
			cell.setLayoutData(new GridData(SWT.FILL, SWT.FILL, stretch, false, columns, 1));
			cell.setBackground(backColor);

			final FillLayout LAYOUT = new FillLayout();
			LAYOUT.marginWidth = CELL_MARGIN;
			LAYOUT.marginHeight = CELL_MARGIN;
			cell.setLayout(LAYOUT);

			cellContent = new Composite(cell, SWT.NONE);
			cellContent.setBackground(backColor);
			cellContent.setLayout(new FillLayout());
			FlatStylePage.this.setAutoResizedCell(cellContent);
			return cellContent;
		}

		/**
		 * Adds a stretching cell whose content uses a zero-margin GridLayout, so the new text
		 * viewer fills it.
		 */
		public ViewTextArea createViewTextAreaCell(boolean stretch)
		{
			Composite cellDiffContent = addGridCell(true);

			ViewTextArea viewer = new ViewTextArea(cellDiffContent);

			GridLayout layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			cellDiffContent.setLayout(layout);

			viewer.setLayoutData(new GridData(GridData.FILL_BOTH));

			return viewer;
		}
	}

	// ======= TEST METHODS
	public static void main(String args[])
	{
		// Standalone demo: builds a sample page in a 500 by 500 shell and runs the event loop
		// until the shell closes.
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());

		FlatStylePage page = new FlatStylePage(shell);
		createContent(page);

		shell.setSize(500, 500);
		shell.open();
		shell.setText("SWT Page Test...");
		while(!shell.isDisposed())
		{
		  if(!display.readAndDispatch())
		  {
		    display.sleep();
		  }
		}
		display.dispose();
		System.exit(0);
	}

	private static void createContent(FlatStylePage page)
	{
		page.addSpaceLine();
		ViewTextArea txt = page.createViewTextArea("Header", true);
		txt.setLayoutData(new GridData(GridData.FILL_BOTH));
		txt.setText("sadfkjh aslkh a sdkjh a asdkh as ksajdh a lsdkh lasdkjh sf laksjhfasd lkshf aslhas lkjhsdf aslkh kjs as asdjh aksdf akshdgfas ksdhgf as kasdga s ka shg asd ksdgfa asdkjas fas kshgf ");
		page.addSpaceLine();

		// Three-column grid: the first row is three empty cells, the second holds a label, a
		// button and a text viewer cell, and the last is one cell spanning all three columns.
		Grid grid = page.createGridContent("Header", 3);
		grid.addGridCell();
		grid.addGridCell();
		grid.addGridCell(true);
		new Label(grid.addGridCell(), SWT.NONE);
		Button but = new Button(grid.addGridCell(), SWT.FLAT);
		but.setText("txt");
		but.setBackground(page.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		ViewTextArea txt2 =grid.createViewTextAreaCell(true);
		txt2.setText("sadfkjh aslkh a sdkjh a asdkh as ksajdh a lsdkh lasdkjh sf laksjhfasd lkshf aslhas lkjhsdf aslkh kjs as asdjh aksdf akshdgfas ksdhgf as kasdga s ka shg asd ksdgfa asdkjas fas kshgf ");

		Composite cmp = grid.addGridCell(3);
		cmp.setLayout(new FillLayout());
		Label text = new Label(cmp, SWT.NONE);
		text.setText("Hallo!!!");
	}
}
