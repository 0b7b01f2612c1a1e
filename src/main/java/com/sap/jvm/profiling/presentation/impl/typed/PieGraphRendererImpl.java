/*
 * Turns one model column into a pie data set with one piece per row, added in row order, and
 * optionally flags the model's selected rows. Its tool tip provider maps a piece back to its row
 * by the piece's position, which holds because piece i was added for row i.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.ui.graph.PieGraphToolTipProvider;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.viewer.graph.PieGraphRenderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of {@link PieGraphRenderer}
 * 
 */
public final class PieGraphRendererImpl implements PieGraphRenderer {

	private final TypedValueSetModel model;

	private final int column;

	/**
	 * Creates a {@link PieGraphRendererImpl} for the given column of the given model. The data set is created when
	 * {@link #getDataSet(boolean)} gets called.
	 * 
	 */
	public PieGraphRendererImpl(final TypedValueSetModel model, final int column) {
		this.model = model;
		this.column = column;
	}

	@Override
	public PieGraphDataSet getDataSet(final boolean markSelected) {
		final PieGraphDataSet dataSet = new PieGraphDataSet(this.model.getColumnName(this.column));
		final int[] selectedRows = this.model.getSelectedRows();
		// The set stays empty unless markSelected is true, so no piece gets flagged in that case.
		final Set<Integer> selection = new HashSet<Integer>();
		if (markSelected) {
			for (final int selectedEntry : selectedRows) {
				selection.add(selectedEntry);
			}
		}

		for (int i = 0; i < this.model.getNrOfRows(); i++) {
			// addValue returns the new piece's index, which is used to flag that piece as
			// selected.
			final int index = dataSet.addValue(this.model.getValue(i, this.column), this.model.getRowName(i), new Color(this.model.getRowColor(i)));
			if (selection.contains(i)) {
				dataSet.getPiece(index).setSelection(true);
			}
		}
		return dataSet;
	}

	@Override
	public PieGraphToolTipProvider getToolTipProvider() {
		return new PieGraphToolTipProvider() {
			@Override
			public String provideToolTip(final PieGraphDataSet pie, final PieGraphDataSet.PiePiece piece) {
				final ArrayList<PieGraphDataSet.PiePiece> pieces = pie.getPieces();
				// Pieces are matched by reference, and the position found is taken as the model
				// row index.
				for (int i = 0; i < pieces.size(); i++) {
					if (pieces.get(i) == piece) {
						return PieGraphRendererImpl.this.model.getRowToolTip(i) + '\n' + PieGraphRendererImpl.this.model.getToolTip(i, PieGraphRendererImpl.this.column);
					}
				}
				// A piece that is not in this pie gets no tool tip.
				return null;
			}
		};
	}
}
