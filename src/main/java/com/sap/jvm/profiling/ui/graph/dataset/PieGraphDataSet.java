package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.PieGraph;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.ColorPool;
import com.sap.jvm.profiling.ui.graph.utils.PercentDistributionCalculator;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Data set class for the pie graph. The class represents set of values for the
 * pie graph.
 * 
 * 
 */
public class PieGraphDataSet implements DataSet {

	/**
	 * The default angle where the pie will be started.
	 */
	public static final int DEFAULT_START_ANGLE = 45;

	/**
	 * The default value whether the pie pieces will be rotated clockwise.
	 */
	public static final boolean DEFAULT_ROTATE_CW = false;

	/**
	 * The colors used to construct the color palette for the pie graph.
	 */
	private final ColorPool colPool = new ColorPool();

	/**
	 * The angle at which the first pie piece will be drawn.
	 */
	private int startAngle = DEFAULT_START_ANGLE;

	/**
	 * The boolean which indicates whether the pie pieces will be drawn
	 * clockwise.
	 */
	private boolean rotateCW = DEFAULT_ROTATE_CW;

	/**
	 * The title of the data set.
	 */
	private String name;

	/**
	 * The list with all the data in the data set.
	 */
	private ArrayList<PiePiece> values = new ArrayList<PiePiece>();

	/**
	 * The boolean which indicates whether values were inserted since the last
	 * angle calculation.
	 */
	private boolean inserted;

	/**
	 * The type of the graph. The default is 2D graph.
	 */
	private PieGraph.GraphType type = PieGraph.GraphType.Graph2D;

	/**
	 * The boolean which indicates we want fixed tooltips.
	 */
	private boolean fixedToolTips;

	/**
	 * The number of digits placed in the percent value of the slices.
	 */
	private int percentDigits = -1;

	/**
	 * Creates new pie graph data set without a title.
	 */
	public PieGraphDataSet() {
		this(null);
	}

	/**
	 * Creates new pie graph data set with the title given.
	 * 
	 * @param name
	 *            The title of the data set.
	 */
	public PieGraphDataSet(String name) {
		this.name = name;

		// create range colors for the pool
		this.colPool.setDefinedStart(3, 0, 0, 3, 26, 12, 12);
	}

	public int getStartAngle() {
		return this.startAngle;
	}

	public void setStartAngle(int a) {
		this.startAngle = a;
		// Changing the start angle or direction recomputes the angles at once. addValue only sets
		// the inserted flag, and the recomputation is deferred until getPiece or getPieces.
		calculateAngles();
	}
	
	public void setPercentDigits(int percentDigits){
		this.percentDigits = percentDigits;
	}
	
	public int getPercentDigits(){
		return this.percentDigits;
	}

	public void setRotateCW(boolean r) {
		this.rotateCW = r;
		calculateAngles();
	}

	public boolean getRotateCW() {
		return this.rotateCW;
	}

	public String getName() {
		return name;
	}

	public PieGraph.GraphType getGraphType() {
		return type;
	}

	public void set3DRepresentation(boolean val) {
		type = val ? PieGraph.GraphType.Graph3D : PieGraph.GraphType.Graph2D;
	}

	public void setFixedToolTips(boolean val) {
		fixedToolTips = val;
	}

	public boolean getFixedToolTips() {
		return fixedToolTips;
	}

	public boolean hasFixedTooltips() {
		return fixedToolTips;
	}

	public void changeName(String newName) {
		this.name = newName;
	}

	/**
	 * Will insert new piece into the pie graph.
	 * 
	 * @param value
	 *            The related value to piece.
	 * @param description
	 *            The piece title.
	 */
	public int addValue(double value, String description) {
		this.values.add(new PiePiece(value, description, colPool.getNext()));
		inserted = true;
		return this.values.size() - 1;
	}

	/**
	 * Will insert new piece into the pie graph.
	 * 
	 * @param value
	 *            The related value to piece.
	 * @param description
	 *            The piece title.
	 * @param color
	 *            The color for the pie piece to be set. We will set manual
	 *            color here.
	 */
	public int addValue(double value, String description, Color color) {
		this.values.add(new PiePiece(value, description, color));
		inserted = true;
		return this.values.size() - 1;
	}

	/**
	 * Will update the piece with the new value.
	 * 
	 * @param p
	 *            The piece which will be updated.
	 * @param newValue
	 *            The value for the piece.
	 */
	public void updateValue(PiePiece p, double newValue) {
		p.value = newValue;
		// An updated value changes every share of the total, so all angles are recomputed, not
		// just this piece's.
		calculateAngles();
	}

	/**
	 * Will return the piece for the given index.
	 * 
	 * @param idx
	 *            the index to be looked for.
	 * @return The piece with the right index.
	 */
	public PiePiece getPiece(int idx) {
		if (inserted) {
			calculateAngles();
		}

		return this.values.get(idx);
	}

	/**
	 * Will retrieve the pieces from the pie graph.
	 * 
	 * @return The pieces.
	 */
	public ArrayList<PiePiece> getPieces() {
		if (inserted) {
			calculateAngles();
		}

		return this.values;
	}

	/**
	 * Will clear the pie graph. All pieces will be removed.
	 */
	public void clear() {
		this.values.clear();
	}

	/**
	 * It will calculate the pie angles.
	 */
	private void calculateAngles() {
		if (!this.values.isEmpty()) {
			double angle = this.startAngle;

			// calculate summ
			
			int digits = this.percentDigits ==  -1 ? 2 : this.percentDigits;
			double summ = PercentDistributionCalculator.calculate(this.values, digits);

			// calculate angles
			PiePiece lastPiece = null;
			for (int pIdx = 0; pIdx < this.values.size(); pIdx++) {
				// In clockwise mode the pieces are walked from last to first, so the last added
				// piece starts at the start angle.
				PiePiece p = this.values
						.get(this.rotateCW ? this.values.size() - 1 - pIdx
								: pIdx);
				p.updateAngle(summ);
				p.piePositionAngle = angle;
				angle += p.angle;

				// The rounded angle is the difference of the truncated start angles. This keeps
				// the integer angles adding up to exactly 360.
				if (lastPiece != null) {
					lastPiece.roundedAngle = p.getPiePositionAngle()
							- lastPiece.getPiePositionAngle();
				}
				
				lastPiece = p;
			}
			
			// The last piece takes whatever remains of the full circle. For example, with start 45
			// and angles 100.4 and 259.6, the positions are 45 and 145, the rounded angles are 100
			// and 360+45-145=260, and they sum to 360.
			lastPiece.roundedAngle = 360 + this.startAngle - lastPiece.getPiePositionAngle();
		}

		// The flag is cleared even for an empty list, so an empty set is not recalculated again.
		inserted = false;
	}

	public boolean isEmpty() {
		return this.values == null || this.values.size() == 0;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder("Pie: ");

		for (Iterator<PiePiece> it = this.values.iterator(); it.hasNext();) {
			PiePiece p = it.next();
			str.append('\n');
			str.append('[');
			str.append(p.piePositionAngle);
			str.append('/');
			str.append(p.angle);
			str.append(']');
			str.append(' ');
		}

		return str.toString();
	}

	/**
	 * Pie piece class. Represents one piece of the pie graph.
	 * 
	 * 
	 */
	public static class PiePiece implements PercentDistributionCalculator.PercentValue {

		/**
		 * The value related to the piece.
		 */
		private double value;

		/**
		 * The description for the piece.
		 */
		private String name;

		/**
		 * The color for the pie piece.
		 */
		private Color color;

		/**
		 * The dimmed color for the pie piece.
		 */
		private Color dimColor;

		/**
		 * The angle of the pie piece.
		 */
		private double angle;

		/**
		 * The rounded angle of the pie piece to be used for painting.
		 */
		private int roundedAngle;

		/**
		 * The percent value for the pie piece.
		 */
		private double percent;

		/**
		 * The angle where the pie piece starts from.
		 */
		private double piePositionAngle;

		/**
		 * The boolean which indicates whether the piece is selected.
		 */
		private boolean selected;

		/**
		 * Creates pie piece with value, title and color.
		 * 
		 * @param value
		 *            The value associated to the pie piece.
		 * @param name
		 *            The title for the pie piece.
		 * @param color
		 *            The color for the pie piece.
		 */
		public PiePiece(double value, String name, Color color) {
			this.value = value;
			this.name = name;
			this.color = color;

			this.dimColor = new Color(dim(color.red), dim(color.green),
					dim(color.blue));
		}

		/**
		 * Will set the percent value for the pie piece.
		 * 
		 * @param p
		 *            The percent value to be set.
		 */
		public void updatePercent(double p) {
			this.percent = p;
		}

		/**
		 * Will calculate the angle of the pie piece.
		 * 
		 * @param summ
		 *            The summ of all values in the pie graph.
		 */
		private void updateAngle(double summ) {
			// A zero sum gives every piece angle 0 instead of dividing by zero.
			if (summ == 0) {
				this.angle = 0;
			} else {
				// With a sum of 200, a value of 50 gets (360/200)*50=90 degrees.
				this.angle = (360 / summ) * value;
			}
		}

		/**
		 * Will dim a particular color value.
		 * 
		 * @param val
		 *            the value to be dimmed.
		 * @return The dimmed value.
		 */
		private int dim(int val) {
			// Each channel is lowered by 100 and floored at 0, so (180, 90, 255) becomes (80, 0,
			// 155).
			return val > 100 ? (val - 100) : 0;
		}

		public Color getColor() {
			return this.color;
		}

		public double getValue() {
			return this.value;
		}

		public String getName() {
			return this.name;
		}

		public Color getDimColor() {
			return this.dimColor;
		}

		public double getPercent() {
			return this.percent;
		}

		public int getAngle() {
			return this.roundedAngle;
		}

		public int getPiePositionAngle() {
			return (int) this.piePositionAngle;
		}

		public int getPieCenterAngle() {
			// The center is half the exact angle past the start. A start of 45 and an angle of 90
			// give 90.
			return (int) Math.round(this.piePositionAngle + (this.angle / 2));
		}

		public boolean isSelected() {
			return this.selected;
		}

		public void setSelection(boolean val) {
			this.selected = val;
		}
	}
}
