/*
 * Wraps the flame piece that a mouse action hit, so listeners receive it; the piece is fixed once
 * the event is built.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.FlameGraphDataSet;

/**
 * A mouse event on a flame.
 */
public final class FlameGraphMouseEvent {

    private final FlameGraphDataSet.FlamePiece flamePiece;

    public FlameGraphMouseEvent(final FlameGraphDataSet.FlamePiece flamePiece) {
        this.flamePiece = flamePiece;
    }

    public FlameGraphDataSet.FlamePiece getPiece() {
        return this.flamePiece;
    }
}
