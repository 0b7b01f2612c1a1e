/*
 * Shows a scrollable vertical list of radio buttons, where each button can have a section beneath
 * it that is visible only while that button is selected. Each row is a UiItem stored in a map
 * keyed by its SWT Button, so one shared selection listener can find the clicked row from the
 * event source. A selection, made either by a click or by setSelection with a data object, expands
 * the chosen row's section, deselects and collapses the other rows, and notifies the registered
 * listeners. Rows are collapsed by setting a zero height hint and hiding them, and layout() then
 * resizes the scrolled content to fit.
 */
package com.sap.jvm.profiling.ui.controls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ExpandableRadioSelectionGroup extends ScrolledComposite {


	/**
	 * Called once for each item whose selection was set or cleared by this group, with the
	 * button's state after the change.
	 */
	public interface RadioSelectionListener {

		void selectionChanged(ExpandableRadioButton button, boolean selected);
	}

	/**
	 * Supplies one row: its label, whether it is bold, and whether it has a section; createSection
	 * fills that section once, when the row is built.
	 */
	public interface ExpandableRadioButton {
		public String getText();

		public boolean isHighlighted();

		public boolean isExpandable();

		public void createSection(Composite section);

		/**
		 * Arbitrary data object the view may attach to the widget.
		 */
		public void setData(Object o);

		public Object getData();
	}


	/**
	 * Builds one row: a composite holding the radio button and, for expandable providers, a hidden
	 * two-column composite with an indent label and the content composite.
	 */
	private static class UiItem {
		public UiItem(
				ExpandableRadioButton cp,
				Composite mCmp,
				SelectionListener listener) {

			itemCmp = new Composite(mCmp, SWT.NONE);
			itemCmp.setBackground(mCmp.getBackground());

			// Kept as a field so hide and show can later change this row's height hint.
			ITEM_DATA = new GridData(SWT.FILL, SWT.FILL, true, false);
			itemCmp.setLayoutData(ITEM_DATA);

			ITEM_CONTENT_DATA = new GridData(SWT.FILL, SWT.FILL, true, false);

			this.cp = cp;

			GridLayout layout = new GridLayout();
			layout.verticalSpacing = 0;
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			layout.marginTop = 2;

			itemCmp.setLayout(layout);

			button = new Button(itemCmp, SWT.RADIO);
			button.addSelectionListener(listener);
			button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			button.setText(cp.getText());
			button.setBackground(itemCmp.getBackground());
			// The bold font is disposed together with the button by setFontStyle's dispose
			// listener.
			if (cp.isHighlighted())
				setFontStyle(button, SWT.BOLD, 0);

			if (cp.isExpandable()) {
				structCmp = new Composite(itemCmp, SWT.NONE);
				structCmp.setBackground(itemCmp.getBackground());

				layout = new GridLayout(2, false);
				layout.marginWidth = 0;
				structCmp.setLayout(layout);

				// The section starts collapsed: invisible controls still take up space in a
				// GridLayout, so the zero height hint is what removes the gap.
				ITEM_CONTENT_DATA.heightHint = 0;
				structCmp.setLayoutData(ITEM_CONTENT_DATA);
				structCmp.setVisible(false);

				// Four spaces in the first column indent the section below the button's label.
				Label indent = new Label(structCmp, SWT.NONE);
				indent.setText("    ");
				indent.setBackground(structCmp.getBackground());
				indent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

				contentCmp = new Composite(structCmp, SWT.NONE);
				contentCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
				contentCmp.setBackground(structCmp.getBackground());

				// The section content is built right away, even if the row is never selected.
				cp.createSection(contentCmp);
			}
		}

		Composite itemCmp;

		Composite structCmp;

		Composite contentCmp;

		Button button;

		ExpandableRadioButton cp;

		private final GridData ITEM_DATA;

		private final GridData ITEM_CONTENT_DATA;

		/**
		 * Collapses the whole row; the change only shows after the next layout pass.
		 */
		public void hide() {
			ITEM_DATA.heightHint = 0;
			itemCmp.setVisible(false);
		}

		public void show() {
			// SWT.DEFAULT gives the row its computed height again.
			ITEM_DATA.heightHint = SWT.DEFAULT;
			itemCmp.setVisible(true);
		}

		public void setSelection(boolean b) {
			button.setSelection(b);
		}

		public ExpandableRadioButton getContenProvider() {
			return cp;
		}

		/**
		 * Only valid on expandable rows, since structCmp stays null otherwise; each caller checks
		 * isExpandable first.
		 */
		public void showContent() {
			ITEM_CONTENT_DATA.heightHint = SWT.DEFAULT;
			structCmp.setVisible(true);
		}

		public void hideContent() {
			ITEM_CONTENT_DATA.heightHint = 0;
			structCmp.setVisible(false);
		}

		public boolean isExpandable() {
			return cp.isExpandable();
		}

		public boolean isSelected() {
			return button.getSelection();
		}

		/**
		 * The button is the key because it is what SelectionEvent.getSource returns in the
		 * controller.
		 */
		public Object getKey() {
			return button;
		}
	}

	private Composite mainArea;

	/**
	 * HashMap, so iteration order, and with it the order of notifications, is not the order in
	 * which rows are displayed.
	 */
	private Map<Object, UiItem> items = new HashMap<Object, UiItem>();

	private List<RadioSelectionListener> listeners = new ArrayList<RadioSelectionListener>();

	public ExpandableRadioSelectionGroup(
			Composite parent,
			int style) {
		super(parent, style | SWT.V_SCROLL | SWT.H_SCROLL);

		mainArea = new Composite(this, SWT.NONE);
		this.setContent(mainArea);

		setExpandHorizontal(true);
		setExpandVertical(true);

		setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		mainArea.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 1;
		mainArea.setLayout(layout);
	}

	/**
	 * Lays out the whole subtree, then sets the minimum size to the content's preferred size, so
	 * the scroll bars appear once the rows outgrow the viewport.
	 */
	@Override
	public void layout() {
		mainArea.layout(true, true);
		Point p = mainArea.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		setMinSize(p);
	}

	/**
	 * Disposes separators as well as rows; registered listeners are kept.
	 */
	public void removeAll() {
		items.clear();
		for (Control c : mainArea.getChildren())
			c.dispose();
	}

	public void addRadioSelectionListener(RadioSelectionListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	/**
	 * Matches rows by identity of their data, and a null argument matches rows whose data is null.
	 * If several rows match, each one is selected in turn, and the last match in map order ends up
	 * selected.
	 */
	public void setSelection(Object data) {
		boolean matched = false;
		for (UiItem item : items.values()) {
			Object testData = item.getContenProvider().getData();
			boolean selection = data == null ? testData == null : data == testData;

			if (selection) {
				matched = true;
				item.setSelection(true);
				if (item.isExpandable())
					item.showContent();

				// Deselect the others and notify those that were selected
				for (UiItem i : items.values()) {
					if (i != item) {
						boolean wasSelected = i.isSelected();
						i.setSelection(false);
						if (i.isExpandable())
							i.hideContent();
						if (wasSelected)
							notifyListeners(i);
					}

				}

				// The selected row is notified after every deselected row.
				notifyListeners(item);

				// ensure it from top to bottom for scrolledview
				getParent().layout(true, true);
				layout();
			}

		}

		// Without a match, all buttons are cleared, but no section is collapsed and no listener is
		// notified.
		if (!matched) {
			for (UiItem item : items.values())
				item.setSelection(false);
		}
	}

	/**
	 * Linear search by identity; returns false for a provider that was never added.
	 */
	public boolean isSelected(ExpandableRadioButton button) {
		for (UiItem item : items.values()) {
			if (item.getContenProvider() == button)
				return item.isSelected();
		}

		return false;
	}

	private void notifyListeners(UiItem item) {
		for (RadioSelectionListener l : listeners)
			l.selectionChanged(item.getContenProvider(),
					item.isSelected());
	}

	/**
	 * Each button sits alone in its own item composite, so SWT does not make the radios exclusive
	 * on its own; this listener clears the other rows itself.
	 */
	private SelectionListener controller = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			UiItem item = items.get(e.getSource());

			// Select and show...
			if (item.isSelected()) {
				if (item.isExpandable())
					item.showContent();

				// Hide others
				for (UiItem i : items.values()) {
					if (i != item && i.isSelected()) {
						i.setSelection(false);
						if (i.isExpandable())
							i.hideContent();
						notifyListeners(i);
					}
				}
			}

			// Finally notify listeners
			notifyListeners(item);

			layout();
			redraw();
		}

	};

	/**
	 * Rows and separators appear in the order they are added; call layout() afterwards so the
	 * scroll size is updated.
	 */
	public void addButton(
			ExpandableRadioButton butSpec) {
		UiItem item = new UiItem(butSpec,
				mainArea,
				controller);

		items.put(item.getKey(), item);
	}

	/**
	 * A blank gap four pixels high, in the list background colour.
	 */
	public void addSeparator() {
		Composite space = new Composite(mainArea, SWT.NONE);
		space.setBackground(getBackground());

		GridData l = new GridData(SWT.FILL, SWT.FILL, true, false);
		l.heightHint = 4;

		space.setLayoutData(l);
	}

	public void addSeparatorLine() {
		Label space = new Label(mainArea, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.FLAT);
		space.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}

	/**
	 * Shows or hides the whole row, including its button, without changing its selection; an
	 * unknown provider is ignored.
	 */
	public void setActive(ExpandableRadioButton butSpec, boolean active) {
		UiItem item = null;
		for (Map.Entry<Object, UiItem> e : items.entrySet()) {
			if (e.getValue().getContenProvider() == butSpec) {
				item = e.getValue();
				break;
			}
		}

		if (item != null) {
			if (active)
				item.show();
			else
				item.hide();
		}
	}

	/**
	 * Never expandable; the first constructor sets only the bold flag and leaves data null, and
	 * the second sets only the data.
	 */
	public static class RadioButton implements ExpandableRadioButton {

		private String
				text;

		private Object data;
		private boolean highlighted;

		public RadioButton(String text, boolean highlighted) {
			this.text = text;
			this.highlighted = highlighted;
		}

		public RadioButton(String text, Object data) {
			this.text = text;
			this.data = data;
		}

		public String getText() {
			return text;
		}

		public boolean isHighlighted() {
			return highlighted;
		}

		public boolean isExpandable() {
			return false;
		}

		public void createSection(Composite parent) {
		}

		public void setData(Object o) {
			this.data = o;
		}

		public Object getData() {
			return data;
		}
	}

	/**
	 * Each instance returns its own fixed object as data and ignores setData, so setSelection with
	 * that object matches exactly one instance.
	 */
	private static class TER implements ExpandableRadioButton {
		String name;

		boolean expand;

		Object o = new Object();

		public TER(String name, boolean expand) {
			this.name = name;
			this.expand = expand;
		}

		public boolean isExpandable() {
			return expand;
		}

		public String getText() {
			return name;
		}

		public boolean isHighlighted() {
			return false;
		}

		public void createSection(Composite section) {
		}

		public void setData(Object o) {
		}

		public Object getData() {
			return o;
		}

	}

	/**
	 * Copies the name of the control's first FontData, adds size to its height and applies flags;
	 * for example, a 9-point font with size 0 and SWT.BOLD becomes a 9-point bold font. Returns
	 * the font the control had before the change, and the new font is disposed when the control
	 * is.
	 */
	public static Font setFontStyle(Control control, final int flags, final int size) {
		final Font result = control.getFont();
		FontData parentFontData = control.getFont().getFontData()[0];
		FontData[] fontData = { new FontData(parentFontData.getName(),
				parentFontData.getHeight() + size, flags) };

		final Font boldFont = new Font(control.getDisplay(), fontData);

		control.setFont(boldFont);

		control.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});

		control.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}

		});

		return result;
	}

	/**
	 * Opens a demo window with five rows, four of them expandable, prints each selection change,
	 * and runs the event loop until the shell is closed.
	 */
	public static void main(String[] args) {
		final Display display = new Display();

		final Shell shell = new Shell(display);
		shell.setLayout(new GridLayout(3, true));

		shell.setLayout(new FillLayout());
		ExpandableRadioSelectionGroup group = new ExpandableRadioSelectionGroup(shell, SWT.NONE);
		group.addButton(new TER("Hallo Ok", true));
		group.addButton(new TER("Hallo Err", true));
		group.addButton(new TER("No expand...", false));
		group.addButton(new TER("Haha", true));
		group.addButton(new TER("   ", true));

		group.addRadioSelectionListener(new RadioSelectionListener() {

			public void selectionChanged(ExpandableRadioButton button, boolean selected) {
				System.out.println("Selection: " + button.getText() + " / " + selected);
			}

		});

		shell.setSize(500, 500);
		shell.open();
		shell.setText("Expander Test...");

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
		System.exit(0);
	}
}
