/*
 * Shows a resizable dialog that summarizes a TypedTableModel. createDialogArea wraps the source
 * model in a TypedTableSummarizer and a SummarizedTypedTableModelProvider, builds a new table
 * model from that provider, and displays it in an SWTTableModelViewer. The summary model has one
 * extra leading column, so the source column order is shifted by one position. The dialog listens
 * to the summary model: itemsCreated either closes the dialog on failure or fits each column to
 * its widest rendered cell. A copy action bound to the workbench copy command puts the selected
 * rows on the clipboard as text.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.table.TableUtils;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.SummarizedTypedTableModelProvider;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableSummarizer;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.viewer.models.SWTTableModelViewer;
import com.sap.jvm.profiling.viewer.table.TableColumnResizer;
import com.sap.jvm.profiling.viewer.table.TableModel;
import com.sap.jvm.profiling.viewer.table.TableModelListener;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog showing the summarized typed the contents of a
 * {@link TypedTableModel}.
 */
public class TypedTableModelSummaryDialog extends WorkbenchTitleAreaDialog
		implements TableModelListener {

	/**
	 * Source model; it is only read for its column order and handed to the summarizer.
	 */
	private final TypedTableModel model;
	private final RendererThemeSpec spec;
	private SWTTableModelViewer widget;
	/**
	 * Passed unchanged to TypedTableSummarizer; per the constructor docs, true aggregates all
	 * lines and false concatenates the values.
	 */
	private boolean summarizeAll;
	/**
	 * Null until createDialogArea runs, and both itemsCreated and copyToClipBoard read it.
	 */
	private TypedTableModel summaryModel;

	/**
	 * Creates the summary dialog.
	 * @param parentShell parent {@link Shell}
	 * @param model the model to be summarized
	 * @param summarizeAll <code>true</code> = should the summary aggregate all lines;
	 * <code>false</code> = should the summary concatenate the values
	 */
	public TypedTableModelSummaryDialog(Shell parentShell, TypedTableModel model, RendererThemeSpec spec, boolean summarizeAll) {
		super(parentShell);
		// Adds SWT.RESIZE to the inherited style; configureShell keeps the shell at least 400 by
		// 200.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.model = model;
		this.summarizeAll = summarizeAll;
		this.spec = spec;
	}

	/**
	 * Starting size in pixels, twice the minimum set in configureShell in each direction.
	 */
	protected Point getInitialSize() {
		return new Point(800, 500);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(I18n._s("Summary"));
		newShell.setMinimumSize(400, 200);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The summary model is built before any widget exists; the summarizer is kept in a local
		// variable so the message can report how many rows it combined.
		TypedTableSummarizer summarizer = new TypedTableSummarizer(model,
				summarizeAll);
		SummarizedTypedTableModelProvider provider = new SummarizedTypedTableModelProvider(
				summarizer);
		summaryModel = TableUtils.forProvider(provider);
		summaryModel.setAllowMixedColumns(true);
		
		// Adaption of column order to the additional first column
		int[] origOrder = model.getColumnOrder();
		// Example: a source order {2,0,1} becomes {0,3,1,2}. The added column 0 stays first, and
		// each source index is raised by one to step over it.
		int[] order = new int[origOrder.length + 1];
		order[0] = 0;
		for (int i = 0; i < origOrder.length; i++) {
			order[i + 1] = origOrder[i] + 1;
		}
		summaryModel.setColumnOrder(order);
		
		Composite mainArea = (Composite) super.createDialogArea(parent);

		// Multi-selection viewer with sorting switched off.
		widget = new SWTTableModelViewer(mainArea, SWT.MULTI, false);
		widget.setSortingEnabled(false);
		widget.setLayoutData( new GridData(GridData.FILL_BOTH));
		// The viewer is attached to the model and initialised with it before the dialog
		// subscribes; itemsCreated later measures cell widths through this same viewer.
		summaryModel.setViewer(widget, spec);
		
		widget.init(summaryModel);
		summaryModel.addListener(this);

		setTitle(I18n._ts(I18n.TextType.XGRP, "Summary"));
		// The {0} placeholder receives the number of rows the summarizer combined.
		setMessage(I18n._s("Shows the summary of the table for {0} entries...",summarizer.getNrOfSummarizedRows()));
		setTitleImage(ProfilingIconsPlugin
				.getImage("profiling/table_summary_wiz.png")); //$NON-NLS-1$
		parent.getShell().setImage(
				ProfilingIconsPlugin.getImage("decorators/sum.gif")); //$NON-NLS-1$

		setHelpAvailable(false);
		
		// Its command id is the workbench copy command; registerGlobalAction binds it only while
		// this dialog's shell is active, and only when the workbench is running.
		Action action = new Action() {
			@Override
			public void run() {
				copyToClipBoard();
			}
		};
		action.setActionDefinitionId("org.eclipse.ui.edit.copy");
		registerGlobalAction(action);
		
		return parent;
	}

	/**
	 * The listener callbacks from here to selectionChanged have empty bodies; only itemsCreated
	 * reacts to the summary model.
	 */
	public void sortingChanged(TableModel dummy) {
	}

	public void columnsChanged(TableModel dummy) {
	}

	public void columnsOrderChanged(TableModel dummy) {
	}

	public void tableChanged(TableModel dummy) {
	}

	public void tableFiltered(TableModel dummy) {
	}

	public void selectionChanged(TableModel dummy, int[] selectedItemIds) {
	}

	/**
	 * If the viewer is already disposed or item creation reported an exception, the dialog closes;
	 * otherwise headers and grid lines are shown and every column is measured.
	 */
	public void itemsCreated(TableModel dummy, Exception exception) {
		if (widget.isDisposed() || exception != null) {
			close();
		} else {
			widget.getTable().setHeaderVisible(true);
			widget.getTable().setLinesVisible(true);

			TableColumnResizer resizer = summaryModel.getColumnResizer();
			int[] widths = new int[summaryModel.getNrOfColumns()];
			// Padding added to each rendered cell width. Example: cells of 40 and 70 pixels in one
			// column give 56 and 86, so that column gets 86. With no rows, every width stays 0.
			int additionalSpace = 16;
			for (int column = 0; column < summaryModel.getNrOfColumns(); column++) {
				for (int row = 0; row < summaryModel.getNrOfItems(); row++) {
					int width = additionalSpace
							+ widget.getWidth(summaryModel.getRendererForItem(
									row, column));
					widths[column] = Math.max(widths[column], width);
				}
			}

			// Both bounds receive the same array, so each column type gets an equal minimum and
			// maximum width.
			resizer.setMinTypeWidths(widths);
			resizer.setMaxTypeWidths(widths);
			widget.setColumnResizer(resizer);

		}

	}
	
    /**
     * Copies the selected rows of the visible columns as plain text to the system clipboard; it
     * runs only through the registered copy action.
     */
    private void copyToClipBoard() {
        Clipboard clipboard = new Clipboard(widget.getDisplay());
        
        int[] columns = TableUtils.getVisibleColumns(summaryModel);
        String txt = TableUtils
                .getSelectionAsText(summaryModel, columns, false,
                        true);
        
        final TextTransfer transfer = TextTransfer.getInstance();
        clipboard.setContents(new Object[] { txt },
                new Transfer[] { transfer }, DND.CLIPBOARD);
    }


}
