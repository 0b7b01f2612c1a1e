package com.sap.jvm.profiling.ui.graph.axes;

/**
 * Represents an invalid range within an X-Axis which can't be used for a SelectionRange. 
 * Description may be set to show this invalid range within the Graph. 
 */
public class InvalidSelectionRange {

		/**
		 * Min value of this invalid range
		 */
		public double min;

		/**
		 * Max value of this invalid range
		 */
		public double max;

		/**
		 * Description of this range
		 */
		private String descr;

		/**
		 * Constructs an new range with min and max.
		 * @param min min value of the range
		 * @param max max value of the range
		 */
		public InvalidSelectionRange(double min, double max) {
			// Bounds are stored as given; min is not checked against max.
			this.min = min;
			this.max = max;
		}

		/**
		 * Constructs an new range with min and max.
		 * @param min min value of the range
		 * @param max max value of the range
		 * @param describtion description of the range
		 */
		public InvalidSelectionRange(double min, double max, String describtion) {
			// The two-argument constructor leaves the description null.
			this(min, max);
			this.descr = describtion;
		}

		/**
		 * Returns description of this range
		 * @return description of this range, may be null
		 */
		public String getDescription() {
			return this.descr;
		}

		@Override
		public String toString() {
			// The description is not part of this text.
			return "Range [" + this.min + "," + this.max + "]";
		}
	}
