package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.ColorPool;

import java.util.ArrayList;
import java.util.List;

/**
 * A data set for one progress bar. A single bar consists
 * of a background and foreground. The foreground is "filled" using the
 * set values and the colors given.
 *         
 */
public class SingeBarDataSet implements DataSet{

	protected static final ColorPool COLORS = ColorPool.getPool();
	static {
		// The static block runs once at class load, before any instance field takes its first
		// color from the pool.
		COLORS.setRandomStart();
	}
	private String descr;
	private String name;
	/**
	 * Each new bar takes the next pool color at construction, even when setColor replaces it
	 * later.
	 */
	private Color  color = COLORS.getNext();
	/**
	 * Max stays 0 until setMaxValue is called. Set max before setValue, because neither method
	 * recomputes the other's result.
	 */
	private long   max;
	private long   value;
	private double percent;
	private String toolTip;
	private String inlinedTextPattern = "{0} %";
	private List <ValueMarker> markers = new ArrayList <ValueMarker> ();

	
	/*
	 * ###################################################################################
	 *    G E T T E R / S E T T E R  (Bean)
	 * ###################################################################################
	 */

	/**
	 * @return color of this bar
	 */
	public Color getColor() {
		return color;
	}
	
	
	/**
	 * The color of the bar could only be set before the render-method of
	 * the {@code BarGraphRenderer} is called.
	 * 	 
	 * @param color color of this bar
	 */
	public void setColor(Color color) {
		this.color = color;
	}
	

	/**
	 * @return name of the bar
	 */
	public String getName() {
		return name;
	}


	/**
	 * Name of the line, e.g. shown left to the bar.
	 * @param name name of the line
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * Set the tooltip of the bar (single line).
	 * @param tip tooltip text
	 */
	public void setToolTip(String tip) {
		this.toolTip = tip;
	}


	/**
	 * Return the current tooltip or <code>null</code>
	 * @return tooltip or <code>null</code>
	 */
	public String getToolTip() {
		return toolTip;
	}


	/**
	 * Set the text that is displayed directly in the line for normal and selected state.
	 * The inlined text could contain the following replacements: <code>{0}</code> for the value 
	 * and <code>{1}</code> for the percentage as string.
	 * If <code>null</code> or an empty string is given, the text will not be visible.
	 * 
	 * @param pattern the pattern to use for inlined texts
	 */
	public void setInlinedText(String pattern){
		// A pattern of blanks only counts as absent and stores null, which hides the text. The
		// default is "{0} %".
		boolean showPercent = pattern!=null && pattern.trim().length()>0;
		if (showPercent){
			this.inlinedTextPattern=pattern;
		}else{
			this.inlinedTextPattern=null;
		}
	}
	
	
	/**
	 * Return the inlined text pattern that is currently active
	 * @return inlined text pattern or <code>null</code>
	 */
	public String getInlinedText(){
		return this.inlinedTextPattern;
	}
	
	
	/**
	 * A single bar is never regarded as empty.
	 */
	public boolean isEmpty() {
		return false;
	}


	/**
	 * Set max value for this bar. The bar is drawn at 100% if the max value is reached
	 * or if the value is higher than max value. Values less than 1 are replaced by 1.
	 * @param max max value of the bar
	 */
	public void setMaxValue(long max) {
		// A max of 0 or below is stored as 1, so the division in setValue never divides by zero
		// once max is set.
		this.max = max>0 ? max : 1;
	}


	/**
	 * Set the value of the bar. The stored value is limited to the range
	 * of 0 to max and the percentage is limited to 100.
	 * 
	 * @param value exact value that will be used to calculate the percent representation
	 * of the bar.
	 * @see #getPercent()
	 */
	public void setValue(long value) {
		// The stored value is clamped to 0..max.
		this.value = value<0 ? 0 : value >max ? max : value;
		// For example, max 200 and value 50 give 25.0. Value 300 gives 150, which is then capped
		// at 100 below.
		this.percent = 100.0/this.max*value;
		if (this.percent>100){
			this.percent=100;
		}
	}
	
	/**
	 * Return the current value of the bar.
	 * @return current value of the bar
	 */
	public long getValue(){
		return this.value;
	}
	

	/**
	 * Return the percent representation of the bar.
	 * 
	 * @return the percent representation of the bar.
	 */
	public double getPercent(){
		return this.percent;
	}
	
	/**
	 * Return the max value of the bar (100%)
	 * 
	 * @return max value of the bar
	 */
	public long getMaxValue(){
		return this.max;
	}


	/**
	 * Set a description for the bar (line) value. The description could
	 * contain the patterns {0} and {1} to be replaced with the given value and 
	 * the percentage as string.
	 * 
	 * @param descr any description for the line
	 */
	public void setValueDescription(String descr) {
		this.descr=descr;
	}


	/**
	 * Return the line description
	 * @return description of the line or <code>null</code> if not set.
	 */
	public String getValueDescription() {
		return this.descr==null ? null : this.descr;
	}
	
	
	/**
	 * Set a value marker for this line with a default color of {@link Color#RED}.
	 * 
	 * @param value value to mark. A value must be in the range of 0 to max to be recognized
	 * @param description description of the marker set
	 * @return the new marker, or <code>null</code> if the value is out of range
	 */
	public ValueMarker setValueMarker(long value, String description){
		return this.setValueMarker(value, description, Color.RED);
	}

	/**
	 * Set a value marker for this line with a specific color.
	 * More than one marker could be added to a line.
	 * 
	 * @param value value to mark. A value must be in the range of 0 to max to be recognized
	 * @param description description of the marker set
	 * @param color color of the marker
	 * @return the new marker, or <code>null</code> if the value is out of range
	 */
	public ValueMarker setValueMarker(long value, String description, Color color){	
		ValueMarker result = null;
		// Both bounds are inclusive. An out-of-range value adds nothing and returns null.
		if (value>=0 && value <=this.max){
			result = new ValueMarker(description, value, color);
			this.markers.add(result);
		}
		return result;
		
	}
	
	/**
	 * Return all value markers for this line. A value marker
	 * is removed by removing it from the returned list.
	 * @return all value markers for this bar
	 */
	public List<ValueMarker> getValueMarkers(){
		// Returns the live list, so removing an element from it removes the marker from the bar.
		return this.markers;
	}
	
	static public class ValueMarker {

		private String description; 
		private long value;
		private Color color          = Color.RED;
		
		/**
		 * Create a new value marker
		 * @param description description of the marker
		 * @param value value of the marker
		 * @param color color of the marker
		 */
		private ValueMarker(String description, long value, Color color){
			this.description=description;
			this.value=value;
			this.color=color;
		}
		
		/**
		 * Return the description of this marker
		 * @return description of this marker
		 */
		public String getDescription(){
			return this.description;
		}
		/**
		 * Set the description of the marker (update is done with the next rendering of the painter).
		 * @param description new description for the marker
		 */
		public void setDescription(String description){
			this.description=description;
		}
		
		
		/**
		 * Set the value of the marker
		 * @param value new value for the marker
		 */
		public void setValue(long value){
			this.value=value;
		}


		/**
		 * Return the current value of the marker
		 * @return current value of the marker
		 */
		public long getValue(){
			return this.value;
		}
		
		/**
		 * Return the color of the marker
		 * @return current color of the marker
		 */
		public Color getColor(){
			return this.color;
		}
		
	}

	
}
