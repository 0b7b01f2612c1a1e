/*
 * Shows a resizable dialog with one checkbox per tag of a TypedTimeSeriesModel and writes the
 * checked tags back to the model as its visibility set when OK is pressed. Checkboxes are grouped
 * under bold group headers, and each one has a description label beside it. The static open method
 * sets the background colour before opening, because every cell and label built in
 * createDialogArea is painted with it. The graphs array is indexed like model.getTags(), so
 * okPressed maps checkbox i back to tag i. Each checkbox toggle rechecks all boxes and disables OK
 * when none is checked.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.swt.FontCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 *
 * Dialog for the selection of the visible graphs.
 *
 */
public class GraphVisibilityDialog extends WorkbenchTitleAreaDialog {

	private final TypedTimeSeriesModel model;

	/**
	 * One checkbox per tag, at the same index as the tag in model.getTags(); sized in the
	 * constructor and filled in createDialogArea.
	 */
	private final Button[] graphs;

	/**
	 * Background for every cell, header, separator and filler label; it is assigned by open()
	 * before the dialog area is built.
	 */
	private Color colorBack;
	/**
	 * Bold variant of the checkbox font, derived on first use and then shared by all checkboxes.
	 */
	private Font fontColName;

	/**
	 * Static utility method to show the dialog.
	 */
	public static void open(Shell parent, TypedTimeSeriesModel model) {
		GraphVisibilityDialog dlg = new GraphVisibilityDialog(parent, model);
		// Must be set before dlg.open(), since opening builds the dialog area that reads
		// colorBack.
		dlg.colorBack = parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		dlg.open();
	}

	private GraphVisibilityDialog(Shell parent, TypedTimeSeriesModel model) {
		super(parent);
		this.model = model;
		// Sized up front so that createDialogArea and okPressed can index it in step with the
		// tags.
		graphs = new Button[model.getTags().length];

		setHelpAvailable(false);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(I18n._ts(TextType.XGRP, "Choose Graphs"));
		newShell.setMinimumSize(250, 70);
	}

    @Override
    protected Control createDialogArea(Composite parent) {
    	setTitle(I18n._ts(TextType.XGRP, "Select the graphs to show"));
    	setTitleImage(ProfilingIconsPlugin.getImage("decorators/adjust_columns_wiz.gif"));

    	Composite mainArea = (Composite)super.createDialogArea(parent);

        final ViewForm form = new ViewForm(mainArea, SWT.BORDER|SWT.FLAT);
        form.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        final Composite composite = new Composite(form, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 1;
        layout.verticalSpacing = 1;
        composite.setLayout(layout);

        form.setContent(composite);

        // Tags that are currently visible start checked, and all others start unchecked.
        HashSet<String> enabledNames = new HashSet<String>(Arrays.asList(model.getVisibilitySet()));
        String[] tags = model.getTags();
        String lastGroup = null;

        for (int i = 0; i < tags.length; i++) {
        	String tag = tags[i];
            // A header is emitted whenever the group differs from the previous tag's group, so
            // tags of one group must be consecutive; for the group order A, A, B, A, group A gets
            // two headers.
            String group = model.getGroupNameOfTag(tag);

			// Add a separator
        	if (!group.equals(lastGroup)) {
        		// No separator before the first header, because lastGroup is still null then.
        		if (lastGroup != null) {
        			Label sep = new Label(composite, SWT.NONE);
            		sep.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
            		sep.setBackground(colorBack);
        		}

        		// Add the group header
        		createCell(composite, false);
        		// The header goes in the right column after an empty left cell, so it lines up
        		// with the descriptions.
        		Label name = new Label(createCell(composite, true), SWT.NONE);
        		name.setBackground(colorBack);
        		name.setFont(FontCache.getDerivedFont(name.getDisplay(), name.getFont(), SWT.NORMAL, SWT.BOLD));
        		name.setText(group);
        	}
        	lastGroup = group;


        	// Value enabled checkbox...
        	graphs[i] = new Button(createCell(composite, false), SWT.CHECK);
        	graphs[i].setText(model.getNameOfTag(tag));
        	graphs[i].setBackground(colorBack);
        	graphs[i].setFont(getColumnNameFont(graphs[i].getFont()));
        	graphs[i].setSelection(enabledNames.contains(tag));

        	// .. and value description
            Label lblDescr = new Label(createCell(composite, true), SWT.NONE);
            lblDescr.setText(model.getTooltipOfTag(tag));
            lblDescr.setBackground(colorBack);


        	// Every toggle rescans all checkboxes instead of keeping a running count.
        	graphs[i].addSelectionListener(new SelectionAdapter() {
        		@Override
        		public void widgetSelected(SelectionEvent e) {
        			updateTitleMessage();
        		}
        	});
        }

        // Filler spanning both columns takes the leftover height, so the rows stay packed at the
        // top.
        Label space = new Label(composite, SWT.NONE);
        space.setBackground(colorBack);
        space.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));

        return mainArea;
    }

	private Font getColumnNameFont(Font defFont) {
		if (fontColName == null) {
			fontColName = FontCache.getDerivedFont(defFont.getDevice(), defFont, SWT.NORMAL, SWT.BOLD);
		}
		return fontColName;
	}

	/**
	 * Cell wrapper; fill=true makes the cell take extra width, which is used for the header and
	 * description column.
	 */
	private Composite createCell(Composite parent, boolean fill) {
		Composite cell = new Composite(parent, SWT.NONE);
		cell.setLayoutData(new GridData(GridData.FILL, GridData.FILL, fill, false));
		FillLayout layout = new FillLayout();
		layout.marginHeight = 1;
		layout.marginWidth = 3;
		cell.setLayout(layout);
		cell.setBackground(colorBack);
		return cell;
	}

	/**
	 * Returns at the first checked box after clearing the message and enabling OK; only when no
	 * box is checked does it show the warning and disable OK.
	 */
	private void updateTitleMessage() {
		for (Button graph : graphs) {
			if (graph.getSelection()) {
				setMessage(null);
				getButton(Dialog.OK).setEnabled(true);
				return;
			}
		}
		setMessage(I18n._ts(TextType.XMSG, "You have to select at least one graph!"));
		getButton(Dialog.OK).setEnabled(false);
	}

	@Override
	protected void okPressed() {
		// Keeps tag order; for tags {a, b, c} with b and c checked the new visibility set is {b,
		// c}.
		ArrayList<String> result = new ArrayList<String>();
        String[] tags = model.getTags();
        for (int i = 0; i < graphs.length; i++) {
			if (graphs[i].getSelection()) {
				result.add(tags[i]);
			}
		}
        // The model is updated before super.okPressed closes the dialog.
        model.setVisibility(result.toArray(new String[result.size()]));
		super.okPressed();
	}
}
