/*
 * Shows a resizable dialog that summarizes a TypedTreeModel as a flat table. createDialogArea
 * feeds the tree to a TypedTreeSummarizer, wraps that in a SummarizedTypedTreeModelProvider, and
 * builds a TypedTableModel from it for an SWTTableModelViewer. The table carries an extra first
 * column, so the tree's column order is shifted by one. Registered as listener on the summary
 * table, the dialog closes itself in itemsCreated when creation fails, and otherwise fits each
 * column to its widest cell. A workbench copy action copies the selected rows as text.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.table.TableUtils;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.SummarizedTypedTreeModelProvider;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.TypedTreeSummarizer;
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
 * {@link TypedTreeModel}.
 */
public class TypedTreeModelSummaryDialog extends WorkbenchTitleAreaDialog
		implements TableModelListener {

	/**
	 * Tree being summarized; only its column order is read here, apart from being handed to the
	 * summarizer.
	 */
	private final TypedTreeModel model;
	private final RendererThemeSpec spec;
	private SWTTableModelViewer widget;
	/**
	 * Handed to TypedTreeSummarizer; according to the constructor docs, true aggregates all lines
	 * and false concatenates the values.
	 */
	private boolean summarizeAll;
	/**
	 * Table model produced from the tree summary; it stays null until createDialogArea runs.
	 */
	private TypedTableModel summaryModel;

	/**
	 * Creates the summary dialog.
	 * @param parentShell parent {@link Shell}
	 * @param model the model to be summarized
	 * @param summarizeAll <code>true</code> = should the summary aggregate all lines;
	 * <code>false</code> = should the summary concatenate the values
	 */
	public TypedTreeModelSummaryDialog(Shell parentShell, TypedTreeModel model, RendererThemeSpec spec, boolean summarizeAll) {
		super(parentShell);
		// Resizing is added on top of the inherited shell style; the minimum size comes from
		// configureShell.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.model = model;
		this.summarizeAll = summarizeAll;
		this.spec = spec;
	}

	/**
	 * Initial size in pixels, above the 400 by 200 minimum.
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
		// The summary table is set up before the dialog widgets; the summarizer is kept so the
		// message can show how many rows it summarized.
		TypedTreeSummarizer summarizer = new TypedTreeSummarizer(model,
				summarizeAll);
		SummarizedTypedTreeModelProvider provider = new SummarizedTypedTreeModelProvider(
				summarizer);
		summaryModel = TableUtils.forProvider(provider);
		summaryModel.setAllowMixedColumns(true);
		
		// Adaption of column order to the additional first column
		int[] origOrder = model.getColumnOrder();
		// Example: a tree order {1,2,0} becomes {0,2,3,1}. Index 0 is reserved for the added first
		// column, and each tree index moves up by one.
		int[] order = new int[origOrder.length + 1];
		order[0] = 0;
		for (int i = 0; i < origOrder.length; i++) {
			order[i + 1] = origOrder[i] + 1;
		}
		summaryModel.setColumnOrder(order);
		
		Composite mainArea = (Composite) super.createDialogArea(parent);

		// Multi-selection viewer; sorting is disabled on it.
		widget = new SWTTableModelViewer(mainArea, SWT.MULTI, false);
		widget.setSortingEnabled(false);
		widget.setLayoutData( new GridData(GridData.FILL_BOTH));
		// Viewer binding and initialisation happen before the dialog subscribes; the column widths
		// in itemsCreated are measured through this same viewer.
		summaryModel.setViewer(widget, spec);
		
		widget.init(summaryModel);
		summaryModel.addListener(this);

		setTitle(I18n._ts(I18n.TextType.XGRP, "Summary"));
		// The placeholder {0} is filled with the summarizer's count of summarized rows.
		setMessage(I18n._s("Shows the summary of the tree for {0} entries...",summarizer.getNrOfSummarizedRows()));
		setTitleImage(ProfilingIconsPlugin
				.getImage("profiling/table_summary_wiz.png")); //$NON-NLS-1$
		parent.getShell().setImage(
				ProfilingIconsPlugin.getImage("decorators/sum.gif")); //$NON-NLS-1$

		setHelpAvailable(false);

		// Mapped to the workbench copy command; registerGlobalAction activates it only while this
		// dialog's shell is active and only when the workbench is running.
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
	 * The callbacks from here through selectionChanged do nothing; itemsCreated is the only one
	 * with a body.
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
	 * A disposed viewer or a non-null exception closes the dialog. Otherwise headers and lines are
	 * turned on and each column is sized from its rendered cells.
	 */
	public void itemsCreated(TableModel dummy, Exception exception) {
		if (widget.isDisposed() || exception != null) {
			close();
		} else {
			widget.getTable().setHeaderVisible(true);
			widget.getTable().setLinesVisible(true);

			TableColumnResizer resizer = summaryModel.getColumnResizer();
			int[] widths = new int[summaryModel.getNrOfColumns()];
			// Padding per cell. Example: a column whose cells render at 30 and 90 pixels ends at
			// max(46, 106) = 106. An empty summary leaves every width at 0.
			int additionalSpace = 16;
			for (int column = 0; column < summaryModel.getNrOfColumns(); column++) {
				for (int row = 0; row < summaryModel.getNrOfItems(); row++) {
					int width = additionalSpace
							+ widget.getWidth(summaryModel.getRendererForItem(
									row, column));
					widths[column] = Math.max(widths[column], width);
				}
			}

			// The same array serves as minimum and maximum, so each column type gets equal lower
			// and upper widths.
			resizer.setMinTypeWidths(widths);
			resizer.setMaxTypeWidths(widths);
			widget.setColumnResizer(resizer);

		}

	}
	
    /**
     * Writes the selection of the visible columns as plain text to the system clipboard; only the
     * copy action calls it.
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
