package com.sap.jvm.profiling.ui.widgets.dialogs;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Base class for implementing simple tabular data dialogs.
 *
 */
public abstract class AbstractValueTableDialog extends WorkbenchTitleAreaDialog {

	private Color colorBack;
	private Font fontKey;
	private Font fontHeader;
	private ScrolledComposite scrolledArea;
	private Composite content;
	
	/**
	 * Constructor.
	 * 
	 * @param parent the parent shell
	 */
	protected AbstractValueTableDialog(Shell parent) {
		super(parent);
		
		// store  references to colors
		colorBack = parent.getDisplay().
				getSystemColor(SWT.COLOR_LIST_BACKGROUND);

		// initialize dialog settings
		setHelpAvailable(false);
		setTitleAreaColor(new RGB(255, 255, 255));
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
		
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getWindowTitle());
		newShell.setMinimumSize(250, 70);
	}
	
	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		// suppress standard 'Cancel' button
		return (0 == id ? super.createButton(parent, id, label, defaultButton) : null);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// initialize dialog header
		setTitle(getTitle());
		
		// create dialog area
		Composite mainArea = (Composite) super.createDialogArea(parent);

		// create content area
		ViewForm form = new ViewForm(mainArea, SWT.FLAT | SWT.BORDER);
		form.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		scrolledArea = new ScrolledComposite(form, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledArea.setExpandHorizontal(true);
		scrolledArea.setExpandVertical(true);
		form.setContent(scrolledArea);
		
		// create dummy area for scrolled area
		content = new Composite(scrolledArea, SWT.NONE);
		// The 1-pixel spacing leaves thin gaps between the cells, whose own background is
		// colorBack.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 1;
		layout.verticalSpacing = 1;
		content.setLayout(layout);
		scrolledArea.setContent(content);
		
		// create dialog content
		createTableContent();
		
		// resize scrolled area
		content.pack();
		scrolledArea.setMinSize(content.getSize().x, content.getSize().y);

		// add horizontal filler
		Label space = new Label(content, SWT.NONE);
		space.setBackground(colorBack);
		space.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
		
		// return created area
		return mainArea;
	}
	
	/**
	 * Returns the dialog title.
	 * 
	 * @return dialog title
	 */
	protected abstract String getTitle();

	/**
	 * Returns the window title.
	 * 
	 * @return window title
	 */
	protected abstract String getWindowTitle();
	
	/**
	 * Creates the content table.
	 */
	protected abstract void createTableContent();
	
	/**
	 * Returns the key font.
	 * 
	 * @param defFont default font
	 * @return key font
	 */
	private Font getKeyFont(Font defFont) {
		if (fontKey == null) {
			// Built once from the first font passed in and reused for every later key label,
			// whatever that label's own default font is.
			FontData data = new FontData(defFont.getFontData()[0].getName(),
					defFont.getFontData()[0].getHeight(), SWT.BOLD);
			fontKey = new Font(defFont.getDevice(), data);
		}
		return fontKey;
	}

	/**
	 * Returns the header font.
	 * 
	 * @param defFont default font
	 * @return header font
	 */
	private Font getHeaderFont(Font defFont) {
		if (fontHeader == null) {
			FontData data = new FontData(defFont.getFontData()[0].getName(),
					defFont.getFontData()[0].getHeight() + 2, SWT.ITALIC);
			fontHeader = new Font(defFont.getDevice(), data);
		}
		return fontHeader;
	}
	
	/**
	 * Creates a table cell.
	 * 
	 * @param parent the parent composite
	 * @param fill whether the cell grabs excess horizontal space
	 * @return the cell content composite
	 */
	private Composite createCell(Composite parent, boolean fill) {
		// create main container
		Composite cell = new Composite(parent, SWT.NONE);
		cell.setLayoutData(new GridData(GridData.FILL, GridData.FILL, fill, false));
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 1;
		// GridLayout adds marginLeft to marginWidth, so content sits 5 pixels from the left edge
		// and 2 from the right.
		layout.marginWidth = 2;
		layout.marginLeft = 3;
		cell.setLayout(layout);
		
		// create cell content
		Composite cellContent = new Composite(cell, SWT.NONE);
		cellContent.setLayoutData(new GridData(GridData.FILL_BOTH));
		cellContent.setLayout(new FillLayout());
		
		// set background colors
		cell.setBackground(colorBack);
		cellContent.setBackground(colorBack);
		
		// return content
		return cellContent;
	}
	
	/**
	 * Adds a separator line.
	 */
	protected void addSeparator() {
		addSeparator(null);
	}

	/**
	 * Adds a grouping header.
	 * 
	 * @param header the grouping header to add
	 */
	protected void addSeparator(String header){
		// create main separator container
		Composite main = new Composite(content, SWT.NONE);
		main.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
		main.setBackground(colorBack);
		FillLayout layout = new FillLayout();
		layout.marginHeight = 2;
		layout.marginWidth = 0;
		main.setLayout(layout);
		
		// create container for bottom border
		Composite border = new Composite(main, SWT.NONE);
		GridLayout layout2 = new GridLayout(1, false);
		layout2.marginHeight = 0;
		layout2.marginWidth = 0;
		layout2.marginTop = 0;
		// The bottom margin leaves a 1-pixel strip of the border composite below the header.
		layout2.marginBottom = 1;
		layout2.marginLeft = 0;
		layout2.marginRight = 0;
		border.setLayout(layout2);
		
		// create header content
		if (header == null || header.trim().length() == 0) {
			// no header - create dummy area
			Composite space = new Composite(border, SWT.NONE);
			GridData spaceData = new GridData(GridData.FILL, GridData.FILL, true, false);
			spaceData.heightHint = 5;
			space.setLayoutData(spaceData);
			space.setBackground(colorBack);
		} else {
			// header - create label
			Label space = new Label(border, SWT.NONE);
			space.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			space.setBackground(colorBack);
			space.setFont(getHeaderFont(space.getFont()));
			space.setText(header);
		}
	}
	
	/**
	 * Adds a new line to the content table.
	 * 
	 * @param img image
	 * @param key key
	 * @param value value
	 */
	protected void addLine(Image img, String key, String value){
		// create container
		Composite cell = createCell(content, false);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		cell.setLayout(layout);

		// create image label
		Label lbl = new Label(cell, SWT.NONE);
		lbl.setBackground(colorBack);
		lbl.setImage(img);

		// create key label
		lbl = new Label(cell, SWT.NONE);
		lbl.setText(key);
		lbl.setFont(getKeyFont(lbl.getFont()));
		lbl.setBackground(colorBack);

		// create value label
		lbl = new Label(createCell(content, true), SWT.NONE);
		lbl.setText(value);
		lbl.setBackground(colorBack);
	}

	/**
	 * Adds a new line to the content table.
	 * 
	 * @param img icon
	 * @param key key
	 * @param value value
	 * @param action default action to perform
	 */
	protected void addLine(Image img, String key, String value, final Runnable action) {
		// create container
		Composite cell = createCell(content, false);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		cell.setLayout(layout);

		// create image label
		Label lbl = new Label(cell, SWT.NONE);
		lbl.setBackground(colorBack);
		lbl.setImage(img);

		// create key label
		lbl = new Label(cell, SWT.NONE);
		lbl.setText(key);
		lbl.setFont(getKeyFont(lbl.getFont()));
		lbl.setBackground(colorBack);

		// create value link
		Link link = new Link(createCell(content, true), SWT.NONE);
		link.setText(value);
		link.setBackground(colorBack);
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				action.run();
			}
		});
	}
	
	/**
	 * Adds a new line to the content table.
	 * 
	 * @param img icon
	 * @param key key
	 * @param values values
	 */
	protected void addLine(Image img, String key, Collection<String> values){
		// create container
		Composite cell = createCell(content, false);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		cell.setLayout(layout);

		// create image label
		Label lbl = new Label(cell, SWT.NONE);
		lbl.setBackground(colorBack);
		lbl.setImage(img);

		// create key label
		lbl = new Label(cell, SWT.NONE);
		lbl.setText(key);
		lbl.setFont(getKeyFont(lbl.getFont()));
		lbl.setBackground(colorBack);

		// create value label
		Iterator<String> i = values.iterator();
		while (i.hasNext()) {
			lbl = new Label(createCell(content, true), SWT.NONE);
			lbl.setText(i.next());
			lbl.setBackground(colorBack);
			if (i.hasNext())
				createCell(content, false);
		}
	}
}
