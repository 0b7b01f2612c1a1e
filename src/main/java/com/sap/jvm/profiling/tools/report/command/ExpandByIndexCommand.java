/*
 * Expands chosen entries of the current tree, where each entry is named by its position in the
 * order a TreeModelForwardIterator yields items, starting at 0. execute walks the whole model once
 * and collects the items whose position is in the index list. It rejects the run if any index
 * matched nothing, then hands the items to a TreeModelExpander and blocks until it finishes.
 * Progress text is printed only in interactive mode, and any controller other than a
 * TreeResourceController raises an exception.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;
import com.sap.jvm.profiling.viewer.tree.TreeModelExpander;
import com.sap.jvm.profiling.viewer.tree.TreeModelForwardIterator;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The command for expanding a tree by index.
 */
public final class ExpandByIndexCommand implements ReportCommand {

	/** The maximum number of hierarchy levels to expand. */
	private final int expansionDepth;
	/** The indices to expand. */
	private final Integer[] indices;

	/**
	 * Creates a new command.
	 * @param expansionDepth	the maximum number of hierarchy levels to expand
	 * @param indices			the indices to expand
	 */
	public ExpandByIndexCommand(int expansionDepth, Integer[] indices) {
		this.expansionDepth = expansionDepth;
		this.indices = indices;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
		Object input = context.getController();
		if (input instanceof TreeResourceController) {
			TreeResourceController controller = (TreeResourceController) input;
			TypedTreeModel model = controller.getModel();
			if (context.isInteractive()) {
				// Integer.MAX_VALUE is the value ExpandCommandFactory uses when no depth is given,
				// so the level is left out of the message.
				if (this.expansionDepth == Integer.MAX_VALUE) {
					System.out.print("Expanding tree entries " + Arrays.toString(this.indices) + "... ");
				} else {
					System.out.print("Expanding tree entries " + Arrays.toString(this.indices)
										+ " to hierarchy level " + this.expansionDepth +"... ");
				}
			}
			// Slots are filled in traversal order, not list order: indices [3, 1] put item 1 in
			// slot 0 and item 3 in slot 1.
			TreeModelItem[] items = new TreeModelItem[this.indices.length];
			HashSet<Integer> selected = new HashSet<Integer>(Arrays.asList(this.indices));
			TreeModelForwardIterator it = new TreeModelForwardIterator(model);
			int index = 0;
			int pos = 0;
			while (it.hasNext()) {
				if (selected.contains(index)) {
					items[pos] = it.next();
					++pos;
				} else {
					// next() must still be called here to advance past items that are not
					// selected.
					it.next();
				}
				++index;
			}
			// A slot left null means fewer items matched than indices were given. That happens for
			// an index past the last item, for a negative index, or for a duplicate, since [2, 2]
			// becomes the set {2} and fills only slot 0.
			for (int i=0, size=items.length; i<size; ++i) {
				if (items[i] == null) {
					throw new JvmProfReportException("Expansion index out of range: " + this.indices[i]);
				}
			}
			TreeModelExpander expander = new TreeModelExpander(model, items, this.expansionDepth);
			expander.waitUntilFinished();
			if (context.isInteractive()) {
				System.out.println("finished.");
			}
			return context;
		} else {
			throw new JvmProfReportException("Unsupported controller type for expansion by index: "
					+ input.getClass().getName());
		}
	}
}
