/*
 * Shows a scrollable checkbox list of a TypedColumnSpec's column visibility sets and returns the
 * chosen set ids joined with '|'. The static open method skips the dialog when there are no sets.
 * Otherwise it sets the list background colour, opens the dialog and returns visibilitySpec, which
 * only okPressed replaces. createDialogArea builds one row per shown set. It pairs each "_more"
 * set with its base set as a second checkbox and then ticks boxes from the initial string. The
 * columns array shares its indexes with the spec's sets, and getVisibilitySpec reads the boxes
 * back in that order.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ColumnVisibilityDialog extends WorkbenchTitleAreaDialog {
	
	/**
	 * Returned by open; it stays equal to the input string unless okPressed overwrites it, so
	 * Cancel or closing the window returns the input unchanged.
	 */
	private String visibilitySpec;
	private final String initialSpec;
	
	private final TypedColumnSpec  spec;
	
	/**
	 * One slot per visibility set at the same index as getColumnVisibilitySets(). A slot stays
	 * null for disabled or always-active sets, and for "_more" sets whose base set gets no row.
	 * Every loop over this array skips null slots.
	 */
	private final Button[] columns;
	/**
	 * Assigned in open before dlg.open(), so it is already set when createDialogArea and
	 * createCell use it.
	 */
	private Color colorBack;
	/**
	 * Created lazily on first use and then shared by every column checkbox; fontMoreDetails is
	 * handled the same way for the "more details" boxes.
	 */
	private Font  fontColName;
	private Font  fontMoreDetails;
	
	/**
	 * When true, updateTitleMessage never shows the group warning.
	 */
	private final boolean ignoreGroups;
	
	public static String open(final Shell parent, final TypedColumnSpec spec, final String visibilitySpec, final boolean ignoreGroups) {
		// With no sets there is nothing to choose, so the caller's string comes back without a
		// dialog.
		if (spec.getColumnVisibilitySets().length == 0)
			return visibilitySpec;
		ColumnVisibilityDialog dlg = new ColumnVisibilityDialog(parent,spec,visibilitySpec,ignoreGroups);
		dlg.colorBack = parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		dlg.open();
		return dlg.visibilitySpec;
	}
	
	private ColumnVisibilityDialog(Shell parent, TypedColumnSpec spec, String visibilitySpec, boolean ignoreGroups) {
		super(parent);
		this.visibilitySpec = visibilitySpec;
		this.initialSpec    = visibilitySpec;
		this.spec = spec;
		this.columns = new Button[spec.getColumnVisibilitySets().length];
		this.ignoreGroups = ignoreGroups;
		setHelpAvailable(false);
		setShellStyle(this.getShellStyle() | SWT.RESIZE);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(I18n._ts(I18n.TextType.XGRP,"Choose Columns"));
		newShell.setMinimumSize(250, 100);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		VisibilitySet[] sets = spec.getColumnVisibilitySets();

    	// sets whose id ends with "_more" are shown as a "more details" checkbox next to their base set
    	HashMap<String,Integer> moreDetailsSets = new HashMap<String, Integer>();
    	for (int i = 0; i < sets.length; ++i) {
    		String id = sets[i].getId();
    		// Keyed by the full id so a base set can find its companion by appending "_more"; for
    		// example, processing "alloc" looks up "alloc_more" and gets its index.
    		if (id.endsWith("_more"))
    			moreDetailsSets.put(id, i);
    	}
		
		setTitle(I18n._ts(I18n.TextType.XGRP,"Select the columns to show"));
		setTitleImage(ProfilingIconsPlugin.getImage("decorators/adjust_columns_wiz.gif"));
		
	    Composite mainArea = (Composite)super.createDialogArea(parent);
	    ViewForm form = new ViewForm(mainArea,SWT.BORDER|SWT.FLAT);
	    form.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
	    
	    final ScrolledComposite scroll = new ScrolledComposite(form, SWT.H_SCROLL|SWT.V_SCROLL);
	    scroll.setExpandHorizontal(true);
	    scroll.setExpandVertical(true);
	    form.setContent(scroll);
	    
	    Composite composite = new Composite(scroll, SWT.NONE);
	    GridLayout layout = new GridLayout(2,false);
	    layout.marginHeight = 0;
	    layout.marginWidth = 0;
	    layout.horizontalSpacing = 1;
	    layout.verticalSpacing = 1;
	    composite.setLayout(layout);
	    
	    scroll.setContent(composite);
	    	    
	    String currentGroup = null;
	    boolean isFirst = true;
		for (int i = 0; i < sets.length; ++i) {
			// Skipped sets get no checkbox, so their ids can never appear in the returned string.
			if (sets[i].isDisabled())
				continue;
			if (sets[i].isAlwaysActive())
				continue;
			String id = sets[i].getId();
			// A "_more" set is never given a row of its own; it is shown inside its base set's row
			// when that row is created.
			if (moreDetailsSets.containsKey(id)) {
				continue;
			}
    		Integer moreId = moreDetailsSets.get(id+"_more");
    		boolean hasMore = moreId != null;
			
			String tmpGroup = sets[i].getGroupId();
			// Adds a full-width spacer row whenever the group id differs from the previous shown
			// row, including changes to or from null, but never before the first row. For example,
			// groups A, A, B, null give spacers before B and before null.
			if (!isFirst && ((tmpGroup != null && !tmpGroup.equals(currentGroup)) || (tmpGroup == null && currentGroup != null))) {
				Label sep = new Label(composite,SWT.NONE);
				sep.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,false,2,1));
				sep.setBackground(colorBack);
			}
			isFirst = false;
			currentGroup = tmpGroup;
			// createCell returns a composite with a FillLayout; with a companion it is replaced by
			// a two-column grid so the main box sits left and "more details" sits right.
			Composite cell = createCell(composite,false);
			if (hasMore) {
				GridLayout cellLayout = new GridLayout(2,false);
				cellLayout.marginWidth = 0;
				cellLayout.marginHeight = 0;
				cellLayout.horizontalSpacing = 30;
				cellLayout.marginRight = 15;
				cell.setLayout(cellLayout);
			}
			
			columns[i] = new Button(cell,SWT.CHECK);
			columns[i].setText(sets[i].getDisplayName());
			columns[i].setBackground(colorBack);
			columns[i].setFont(getColumnNameFont(columns[i].getFont()));
			final int col = i;
			
			// Arrow keys move focus to the nearest non-null checkbox in index order, which may be
			// a "more details" box; those boxes get no listener of their own.
			columns[i].addTraverseListener(new TraverseListener() {
				
				@Override
				public void keyTraversed(TraverseEvent e) {
					if (e.detail == SWT.TRAVERSE_ARROW_NEXT) {
						int next = col+1;
						// Skips slots without a checkbox so focus lands only on real widgets.
						while (next < columns.length && columns[next] == null)
							++next;
						if (next < columns.length) {
							columns[next].setFocus();
							e.doit = false;
						}
						else {
							// After the last checkbox the arrow key becomes a tab traversal, so focus
							// leaves the list instead of stopping.
							e.detail = SWT.TRAVERSE_TAB_NEXT;
							e.doit   = true;
						}
					}
					else if (e.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
						int prev = col-1;
						while (prev >= 0 && columns[prev] == null)
							--prev;
						if (prev >= 0) {
							columns[prev].setFocus();
							e.doit = false;
						}
						else {
							e.detail = SWT.TRAVERSE_TAB_PREVIOUS;
							e.doit   = true;
						}
						
					}
				}
			});
			
			if (hasMore) {
				columns[i].setLayoutData(new GridData(SWT.BEGINNING,SWT.FILL,true,false));
				
				// Stored at the companion set's own index, so setCheckBoxes and getVisibilitySpec
				// treat it like any other set.
				columns[moreId] = new Button(cell, SWT.CHECK);
				columns[moreId].setText(I18n._s("more details"));
				columns[moreId].setBackground(colorBack);
				columns[moreId].setFont(getMoreDetailsFont(columns[moreId].getFont()));
				columns[moreId].setLayoutData(new GridData(SWT.END,SWT.FILL,false,false));
				columns[moreId].setToolTipText(sets[moreId].getToolTip());
				
			}
			// Description goes in the second grid column, and its cell grabs the remaining width.
			Label lblDescr = new Label(createCell(composite,true),SWT.NONE);
			lblDescr.setText(sets[i].getToolTip());
			lblDescr.setBackground(colorBack);
			
			// Only base-set boxes refresh the group message; "more details" boxes do not.
			columns[i].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					updateTitleMessage();
				}
			});
		}
	    // A filler row spans both columns and takes the extra height, keeping the rows at the top
	    // with the list background below them.
	    Label space = new Label(composite,SWT.NONE);
	    space.setBackground(colorBack);
	    space.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true,2,1));
		// Runs after every checkbox exists; it does not call updateTitleMessage, so the group
		// warning first appears after a click.
		setCheckBoxes(initialSpec);
	    // Lets the scrolled composite show scrollbars once the dialog is smaller than the full
	    // list.
	    scroll.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return mainArea;
	}
	
	private Font getColumnNameFont(Font defFont) {
		if (fontColName == null) {
			// Bold variant of the button's first FontData, with the same name and height.
			FontData data = new FontData(defFont.getFontData()[0].getName(),defFont.getFontData()[0].getHeight(),SWT.BOLD);
			fontColName = new Font(defFont.getDevice(),data);
		}
		return fontColName;
	}
	
	private Font getMoreDetailsFont(Font defFont) {
		if (fontMoreDetails == null) {
			// Italic variant one unit smaller than the button's font height.
			FontData data = new FontData(defFont.getFontData()[0].getName(),defFont.getFontData()[0].getHeight()-1,SWT.ITALIC);
			fontMoreDetails = new Font(defFont.getDevice(),data);
		}
		return fontMoreDetails;
	}
	
	/**
	 * Builds an outer composite with margins and the list background, and returns an inner
	 * FillLayout composite for content; fill decides whether the cell grabs horizontal space.
	 */
	private Composite createCell(Composite parent, boolean fill) {
		Composite cell = new Composite(parent,SWT.NONE);
		cell.setLayoutData(new GridData(SWT.FILL,SWT.FILL,fill,false));
		GridLayout layout = new GridLayout(1,false);
		layout.marginHeight = 1;
		layout.marginWidth = 2;
		layout.marginLeft = 3;
		cell.setLayout(layout);
		Composite cellContent = new Composite(cell,SWT.NONE);
		cellContent.setLayoutData(new GridData(GridData.FILL_BOTH));
		cellContent.setLayout(new FillLayout());
		cell.setBackground(colorBack);
		cellContent.setBackground(colorBack);
		return cellContent;
	}
	
	/**
	 * Collects the group id of every set, including sets without a checkbox, then removes each
	 * group that has a ticked box. Any group left over means that group has nothing selected. For
	 * example, with groups A and B and only an A box ticked, B remains and the warning is shown.
	 */
	private void updateTitleMessage() {
		VisibilitySet[] sets = spec.getColumnVisibilitySets();
		HashSet<String> groups = new HashSet<String>();
		for (int i = 0; i < sets.length; ++i) {
			groups.add(sets[i].getGroupId());
		}
		for (int i = 0; i < sets.length; ++i) {
			if (columns[i] != null && columns[i].getSelection())
				groups.remove(sets[i].getGroupId());
		}
		if (ignoreGroups || groups.isEmpty())
			setMessage(null);
		else
			setMessage(I18n._ts(I18n.TextType.XMSG,"You have to select at least one entry in each group!"));
	}
	
	private void setCheckBoxes(String visibility) {
		// The '|' is wrapped in a character class because a bare '|' in a regex means alternation;
		// ids must match the tags exactly.
		HashSet<String> tags = new HashSet<String>(Arrays.asList(visibility.split("[|]")));
		VisibilitySet[] sets = spec.getColumnVisibilitySets();
		for (int i = 0; i < sets.length; ++i) {
			if (columns[i] != null)
				columns[i].setSelection(tags.contains(sets[i].getId()));
		}
	}
	
	/**
	 * Joins the ids of ticked boxes in set order, for example ticked "a" and "c" give "a|c"; with
	 * nothing ticked it returns an empty string.
	 */
	private String getVisibilitySpec() {
		StringBuilder result = new StringBuilder();
		VisibilitySet[] sets = spec.getColumnVisibilitySets();
		for (int i = 0; i < sets.length; ++i) {
			if (columns[i] != null && columns[i].getSelection()) {
				if (result.length() > 0)
					result.append("|");
				result.append(sets[i].getId());
			}
		}
		return result.toString();
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed closes the dialog, while the checkboxes still exist.
		visibilitySpec = getVisibilitySpec();
		super.okPressed();
	}


}
