package com.sap.jvm.profiling.ui.widgets.dialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 *
 * Generic dialog to filter data. It supports a filter pattern (regular expression)
 * and a list of filterable items.
 *
 */
public class ListDialog<T>
	extends Dialog implements ModifyListener {

	/**
	 * Used directly as the button labels.
	 */
	private static final String BUT_SELECT_ALL = "SelectAll";
	private static final String BUT_DESELECT_ALL = "DeselectAll";

	// dialog description
	private String descrPattern;
	private String descrItems;
	private String infoPatternLine1;
	private String infoPatternLine2;
	private Text txtIinput;
	private Table table;
	private String title;
	private Image image;
	private boolean singleChoice;
	/**
	 * When true, the pattern narrows the table while typing and is not returned as pattern.
	 */
	private boolean patternToItems;

	// Input data
	protected String pattern;
	private List<ListItem<T>> filterItems;

	// User selection
	protected ArrayList<T> selectedValues = new ArrayList<T>();

	/**
	 * Creates a new filter dialog.
	 *
	 * @param parentShell
	 * @param title
	 * @param image
	 * @param descrPattern Text which describes the pattern text field.
	 * @param descrItems Text which describes the possible filter items list.
	 * @param infoPatternLine1 First line for an information text showed below the pattern text field.
	 * @param infoPatternLine2 Second line for an information text showed below the pattern text field.
	 * @param patternToItems If true, the regular expression filters also the filter items list.
	 * @param singleChoice If true the user can select only one item from the filter items list.
	 * @param filterItems List of possible filter items.
	 */
	protected ListDialog(Shell parentShell, String title, Image image, String descrPattern,
			String descrItems, String infoPatternLine1, String infoPatternLine2,
			boolean patternToItems, boolean singleChoice, List<ListItem<T>> filterItems) {
		super(parentShell);

		this.title = title;
		this.image = image;
		this.descrItems = descrItems;
		this.descrPattern = descrPattern;
		this.infoPatternLine1 = infoPatternLine1;
		this.infoPatternLine2 = infoPatternLine2;
		this.patternToItems = patternToItems;
		this.singleChoice = singleChoice;
		this.filterItems = filterItems;

		// Sorts the caller's list in place by text; every item text must be non-null.
		if (filterItems != null) {
			// Sort the items
			Collections.sort(filterItems, new Comparator<ListItem<T>>() {
				@Override
				public int compare(ListItem<T> o1, ListItem<T> o2) {
					return o1.text.compareTo(o2.text);
				}
			});
		}
	}

	/**
	 * Creates a new filter dialog without filter items.
	 *
	 * @param parentShell
	 * @param title
	 * @param image
	 * @param descrPattern
	 * @param infoPatternLine1
	 * @param infoPatternLine2
	 */
	protected ListDialog(Shell parentShell, String title, Image image, String descrPattern,
			String infoPatternLine1, String infoPatternLine2) {

		// Without items there is no table and no switch, so the pattern field stays enabled.
		this(parentShell, title, image, descrPattern, "", infoPatternLine1, infoPatternLine2, false, false, null);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
		newShell.setImage(image);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		parent.setLayout(new GridLayout());

		Composite patternArea = new Composite(parent, SWT.CENTER);
		patternArea.setLayout(new GridLayout());
		GridData layoutData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		patternArea.setLayoutData(layoutData);

		Button butPattern = null;
		// With items, a checkbox switches the pattern on and off; it starts off.
		if (filterItems != null) {
			// There are filterible items -> enable/disable it
			butPattern = new Button(patternArea, SWT.CHECK);
			butPattern.setText(descrPattern);
		} else {
			Label lblPattern = new Label(patternArea, SWT.NONE);
			lblPattern.setText(descrPattern);
		}

		txtIinput = new Text(patternArea, SWT.BORDER);
		// ".*" matches every item, so the default shows the full list.
		txtIinput.setText(".*");

		layoutData = new GridData();
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		txtIinput.setLayoutData(layoutData);
		if (patternToItems) {
			txtIinput.addModifyListener(this);
		}

		// Information text indicating the tool context and input requirements
		Label txtInfo1, txtInfo2;
		if (infoPatternLine1 != null) {
			txtInfo1 = new Label(patternArea, SWT.NONE);
			txtInfo1.setText(infoPatternLine1);

			if (infoPatternLine2 != null) {
				txtInfo2 = new Label(patternArea, SWT.NONE);
				txtInfo2.setText(infoPatternLine2);
			} else {
				txtInfo2 = null;
			}
		} else {
			txtInfo1 = null;
			txtInfo2 = null;
		}

		if (butPattern != null) {
			// Add listener for the "pattern" switch button.
			final Label txtInfo1F = txtInfo1;
			final Label txtInfo2F = txtInfo2;
			butPattern.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					boolean selected = ((Button)e.getSource()).getSelection();

					txtIinput.setEnabled(selected);
					if (txtInfo1F != null) txtInfo1F.setEnabled(selected);
					if (txtInfo2F != null) txtInfo2F.setEnabled(selected);
					if (ListDialog.this.patternToItems) {
						if (selected) {
							filterItems(txtIinput.getText());
						} else {
							// Switching the pattern off shows the full list again.
							filterItems(".*");
						}
					}
				}
			});
			// The starting disabled state must match butPattern.setSelection(false) below.
			txtIinput.setEnabled(false);
			if (txtInfo1 != null) txtInfo1.setEnabled(false);
			if (txtInfo2 != null) txtInfo2.setEnabled(false);
			butPattern.setSelection(false);

			// Create the item filter List.
			Composite itemsArea = new Composite(parent, SWT.CENTER);
			layoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
			itemsArea.setLayoutData(layoutData);

			createFiltersItemArea(itemsArea);
		}

		return parent;
	}

	private void createFiltersItemArea(Composite itemsArea) {
		itemsArea.setLayout(new GridLayout());
		Group groupItems = new Group(itemsArea, SWT.NONE);
		groupItems.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		groupItems.setText(descrItems);
		groupItems.setLayout(new GridLayout(2, false));

		// With multiple choice the rows' check boxes carry the choice; with single choice it is
		// the row selection.
		int tableStyle = SWT.SINGLE|SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL;
		if (!singleChoice) {
			tableStyle |= SWT.CHECK;
		}
		table = new Table(groupItems, tableStyle);
		GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
		layoutData.horizontalSpan = 2;
		// Table height in pixels.
		layoutData.heightHint=150;
		table.setLayoutData(layoutData);
		table.setHeaderVisible(false);
		table.setLinesVisible(false);

		// Set the tables items
		for (ListItem item : filterItems) {
			TableItem tabItem = new TableItem(table, SWT.NONE);
			tabItem.setText(item.text);
			tabItem.setData(item.context);
			tabItem.setImage(item.image);
			tabItem.setChecked(item.checked);
		}

		// Add buttons
		if (!singleChoice) {
			Composite buttonArea = new Composite(groupItems, SWT.NONE);
			GridLayout layout = new GridLayout(2, true);
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			buttonArea.setLayout(layout);

			Button selectAll = new Button(buttonArea, SWT.PUSH);
			selectAll.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			selectAll.setText(BUT_SELECT_ALL);
			selectAll.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					for (TableItem item : table.getItems()) {
						item.setChecked(true);
					}
				}
			});

			Button deselectAll = new Button(buttonArea, SWT.PUSH);
			deselectAll.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			deselectAll.setText(BUT_DESELECT_ALL);
			deselectAll.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					for (TableItem item : table.getItems()) {
						item.setChecked(false);
					}
				}
			});
		}
	}

	@Override
	public void modifyText(ModifyEvent event) {
		filterItems(((Text)event.getSource()).getText());
	}

	/**
	 * Filter the item list according to the given pattern (regular expression)
	 * @param regexp
	 */
	private void filterItems(String regexp) {
		if (filterItems != null) {
			try {
				// Compiled before removeAll, so an invalid or half-typed expression throws first
				// and the table keeps its previous rows.
				Pattern p = Pattern.compile(regexp);
				// Keep the checked state of the current rows, which follow the order of filterItems.
				TableItem[] rows = table.getItems();
				int row = 0;
				for (ListItem item : filterItems) {
					if (row < rows.length && rows[row].getData() == item.context && item.text.equals(rows[row].getText())) {
						item.checked = rows[row++].getChecked();
					}
				}
				table.removeAll();
				for (ListItem item : filterItems) {
					// find() accepts a match anywhere in the text, e.g. "foo" matches "myfoobar".
					if (p.matcher(item.text).find()) {
						TableItem tabItem = new TableItem(table, SWT.NONE);
						tabItem.setText(item.text);
						tabItem.setData(item.context);
						tabItem.setImage(item.image);
						tabItem.setChecked(item.checked);
					}
				}
			} catch (PatternSyntaxException e) {
				// do nothing
			}
		}
	}

	@Override
	protected void okPressed() {
		// Get the user input.
		pattern = null;
		selectedValues.clear();
		// pattern is null when it only filters the list, when the field is disabled, or when it is
		// blank; otherwise it is the untrimmed text.
		pattern = (patternToItems || !txtIinput.isEnabled() || txtIinput.getText() == null || txtIinput.getText().trim().equals("") ? null : txtIinput.getText());

		if (filterItems != null) {
			if (singleChoice) {
				TableItem[] selection = table.getSelection();
				// If no row is selected, selectedValues stays empty.
				if (selection.length > 0) {
					selectedValues.add((T)selection[0].getData());
				}
			} else {
				// Only rows in the table count, so items hidden by the current filter are never
				// returned.
				for (TableItem item : table.getItems()) {
					if (item.getChecked()) {
						selectedValues.add((T)item.getData());
					}
				}
			}
		}

		super.okPressed();
	}

	// Interfaces ................................................................................................

	public interface FilteredResult<C> {
		String patternValue();
		int getItemsCount();
		List<C> itemValues();
	}


	/**
	 * Fields are package-private and read directly by the dialog.
	 */
	public static class ListItem<C> {
		Image image;
		String text;
		C context;
		boolean checked;

		/**
		 * Flexible constructor to create an item list object.
		 * 
		 * @param image
		 * @param text
		 * @param context
		 * @param checked
		 */
		public ListItem(Image image, String text, C context, boolean checked) {
			this.image = image;
			this.context = context;
			this.text = text;
			this.checked = checked;
		}

		/**
		 * Simple constructor to create an item list object.
		 * 
		 * @param image
		 * @param text
		 * @param context
		 */
		public ListItem(Image image, String text, C context) {
			// checked stays false with this constructor.
			this.image = image;
			this.context = context;
			this.text = text;
		}

		/**
		 * Easy constructor to create an item list object.
		 * The list text will be the context's toString() result.
		 * 
		 * @param image
		 * @param context
		 */
		public ListItem(Image image, C context) {
			// context must be non-null; its toString() becomes the text used for sorting and
			// filtering.
			this(image, context.toString(), context);
		}
	}

}
