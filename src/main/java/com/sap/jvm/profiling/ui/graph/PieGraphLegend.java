/*
 * Builds a selectable pie-chart legend in which pieces that share a name collapse into a single
 * entry. Each entry keeps its pieces, a color averaged over them, and a percentage label that is
 * set only while it holds one piece. The overridden hooks reserve width for that label and paint
 * it right-aligned. It is bold when highlighted and dark red when the piece's angle is under 1.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet.PiePiece;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.legend.GraphLegend;
import com.sap.jvm.profiling.ui.graph.legend.LegendItem;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PieGraphLegend extends GraphLegend {

	private static final Color INVISIBLE_PIECE_COLOR = Color.darker(Color.RED);
	/**
	 * Keyed by piece name, so a second piece with an existing name merges into that item instead
	 * of adding a row.
	 */
	private Map<String, PieLegendItem> items = new HashMap<String, PieLegendItem>();
	private Renderer renderer;

	public PieGraphLegend(Renderer renderer) {
		super(renderer);
		this.renderer = renderer;
		setItemSelectionEnabled(true);
	}

	public void updateLegendItems(PieGraphDataSet data) {
		for (PiePiece val : data.getPieces()) {
			// A name is new only if it was never seen, whether earlier in this loop or in an
			// earlier call.
			if (!this.items.containsKey(val.getName())) {
				PieLegendItem item = new PieLegendItem(val);
				this.items.put(val.getName(), item);
				appendItem(item);
			} else {
				this.items.get(val.getName()).updateColor(val);
			}
		}
	}

	protected int getItemExtensionWidthSpace(LegendItem item) {
		// Width of this item's label text plus a fixed gap of 10.
		return renderer.getStringWidth(((PieLegendItem) item).lblExtension) + 10;
	}

	protected void paintExtendedItem(boolean heighlighted, Rectangle itemCell, LegendItem item, Renderer r) {
		PieLegendItem pieItem = (PieLegendItem) item;

		// Items built from several pieces paint nothing here, because their label was cleared when
		// the second piece arrived.
		if (pieItem.pieces.size() == 1) {
			Font olfFont = r.getFont();
			if (heighlighted) {
				r.setFont(olfFont.getBold());
			}

			// A piece whose angle is below 1 gets the warning color, marking a slice too narrow to
			// show in the pie.
			if (pieItem.pieces.get(0).getAngle() < 1) {
				r.setForeground(INVISIBLE_PIECE_COLOR);
			} else {
				r.setForeground(Color.BLACK);
			}

			// Right-aligns the label so its end touches the cell's x_end.
			int offset = itemCell.x_end - r.getStringWidth(pieItem.lblExtension);
			r.drawString(pieItem.lblExtension, offset, itemCell.y);

			// Restores the saved font so that bold does not carry over to the items painted after
			// this one.
			r.setFont(olfFont);
		}
	}

	public static class PieLegendItem implements LegendItem {
		private String name;
		private String lblExtension;
		private List<PiePiece> pieces = new ArrayList<PiePiece>();
		private Color mixed;

		public PieLegendItem(PiePiece value) {
			this.name = value.getName();
			// Rounds to two decimals: 12.3456 becomes round(1234.56)=1235, then 12.35, so the
			// label reads "12.35%".
			this.lblExtension = String.valueOf(Math.round(value.getPercent() * 100.0) / 100.) + "%";
			this.pieces.add(value);
			this.mixed = value.getColor();
		}

		public Color getItemColor() {
			return this.mixed;
		}

		public String getItemText() {
			return this.name;
		}

		public boolean isSeparatorItem() {
			return false;
		}

		public boolean isSelected() {
			// True only when every piece is selected; an item with no pieces counts as unselected.
			if (pieces.size() > 0) {
				for (PiePiece p : pieces) {
					if (!p.isSelected()) {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		}

		private void updateColor(PiePiece piece) {
			this.pieces.add(piece);

			// Recomputes the mix from all pieces with integer averaging: red (255,0,0) and blue
			// (0,0,255) give (127,0,127).
			int r = 0;
			int g = 0;
			int b = 0;

			for (PiePiece p : this.pieces) {
				Color c = p.getColor();
				r += c.red;
				g += c.green;
				b += c.blue;
			}

			// average color:
			r /= this.pieces.size();
			g /= this.pieces.size();
			b /= this.pieces.size();

			this.mixed = new Color(r, g, b);

			if (this.pieces.size() > 1) {
				lblExtension = "";
			}
		}

	}
}
