package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Image;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Range line data set. A range line contains ranges and
 * time stamps. Each range has a type with its own color
 * and description.
 *
 */
public class RangeLineDataSet implements DataSet, Comparable<RangeLineDataSet>{

	// symbolic name for line (left side)
	private String name               = "";
	// number of items represented on the line
	private long   startValue         = 0;
	private long   endValue           = 0;
	// ranges appended to the line
	private List <Range> ranges       = new ArrayList<Range>();
	// list of time event stamps for the line
	private List <TimeStamp> timeStamps = new ArrayList<TimeStamp>();
	// icon for the line
	private Image   icon              = null;
	// list of range types used in line
	private Set   <RangeType> types   = new HashSet<RangeType>();
	// meta data of the line
	private Object   data             = null;

	/**
	 * Create a new range line data set.
	 * @param name symbolic name for the line
	 */
	public RangeLineDataSet(String name){
		// A null name leaves the field at "", so a freshly built line always has a non-null name
		// for compareTo.
		if (name != null){
			this.name=name;
		}
	}

	/**
	 * Create a new range line data set.
	 * @param name symbolic name for the line
	 * @param icon optional image for the line
	 */
	public RangeLineDataSet(String name, Image icon){
		this(name);
		this.icon = icon;
	}


	/**
	 * Create a new range line data set.
	 * @param name symbolic name for the line
	 * @param startValue value represented by the start of the line
	 */
	public RangeLineDataSet(String name, long startValue){
		this(name);
		this.startValue=startValue;
		// End starts equal to start, so the first appended range begins exactly at startValue.
		this.endValue = startValue;
	}

	/**
	 * Create a new range line data set.
	 * @param name symbolic name for the line
	 * @param icon optional image for the line
	 * @param startValue value represented by the start of the line
	 */
	public RangeLineDataSet(String name, Image icon,long startValue){
		this(name, startValue);
		this.icon = icon;
	}

	/**
	 * Create a new range type.
	 * @param name symbolic name for the type
	 * @param description title, short description of the range type
	 * @param color the color used to draw ranges that might have this type
	 * @return the resulting range type that will be used to add ranges to the line
	 */
	public static RangeType createType(String name, String description, Color color){
		return new RangeType(name,description,color);
	}

	/*
	 * ###################################################################################
	 *    G e t t e r   (Property)
	 * ###################################################################################
	 */

	/**
	 * Return the name of the data
	 * @return name of the data
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name of the data set.
	 * @param value new symbolic name
	 */
	public void setName(String value){
		this.name=value;
	}

	/**
	 * True if the line is "empty". An empty line has no ranges 
	 * or ranges with space only. 
	 */
	public boolean isEmpty() {
		// Only ranges of the shared SPACE type count as blank. Time stamps are ignored, so a line
		// with stamps and no real ranges is still empty.
		if (ranges.isEmpty()){
			return true;
		}else{
			for (Range r : ranges){
				if (!r.getType().isSpace()){
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * Return meta data of line. 
	 * @return meta data of the range line
	 */
	public Object getData() {
		return this.data;
	}

	/**
	 * Add meta data to range line.
	 * @param data meta data
	 */
	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Return icon of the range line.
	 * @return icon of the line (left side of the line) or <code>null</code>
	 */
	public Image getIcon() {
		return icon;
	}

	/**
	 * Return min value for the line 
	 * @return min value for the line
	 */
	public long getMinValue() {
		return startValue;
	}

    /**
     * Return max value for the line 
     * @return max value for the line
     */
	public long getMaxValue() {
		return endValue;
	}

	/**
	 * Set start value for the line. It is the start of the first range (if any) 
	 * or the value of given time stamps. This method can be used to set and shift the value 
	 * represented by the line. 
	 * @param value value positioned in the first range (start of the bar)
	 */
	public void setStartValue(long value) {		
		// This lays the ranges out again back to back from the new start, each keeping its stored
		// size. For example, start 50 with sizes 30 and 20 gives 50–80 and 80–100, and the end
		// becomes 100.
		this.startValue = value;
		this.endValue = this.startValue;
		// re-calculate ranges
		for (Range r : this.ranges){
			r.min = this.endValue;
			r.max = this.endValue + r.size;
			this.endValue = r.max;
		}
	}


	/**
	 * Set end value for the line. This method can be used to set and shift the value 
	 * represented by the line.
	 * @param value value positioned at the end of the line
	 */
	public void setEndValue(long value) {
		// Only the end bound moves. Ranges, stamps and percentages are left as they are.
		if (value < this.startValue){
			throw new IllegalArgumentException("The end value for the range line could not be less than the start value");
		}
		this.endValue = value;
	}


	/**
	 * Add new a new time stamp to the end of the current ranges.
	 * The new time stamp will NOT separate adjacent ranges but define 
	 * the current position of the line. A line with time stamps only could be 
	 * an empty (ranges and space are optional).
	 * 
	 * @param value the value of the time stamp (e.g. milli-seconds or whatever 
	 * value that is used to render the range line)
	 * @return new time stamp that was appended
	 */
	public TimeStamp addTimeStamp(long value){
		return this.addTimeStamp(value, Color.LIGHT_GRAY);
	}

	/**
	 * Add new a new time stamp to the end of the current ranges.
	 * The new time stamp will NOT separate adjacent ranges but define 
	 * the current position of the line. A line with time stamps only 
	 * could be empty (ranges and space are optional).
	 * 
	 * @param value the numeric value of the time stamp (e.g. milli-seconds or whatever 
	 * value that is used to render the range line)
	 * @param color    color of the time stamp
	 * @return new time stamp that was appended
	 */
	public TimeStamp addTimeStamp(long value, Color color){
		return this.addTimeStamp(value, null, color);
	}

	/**
	 * Add new a new time stamp to the end of the current ranges.
	 * The new time stamp will NOT separate adjacent ranges but define 
	 * the current position of the line. A line with time stamps only 
	 * could be empty (ranges and space are optional).
	 * 
	 * @param value the value of the time stamp (e.g. milli-seconds or whatever 
	 * value that is used to render the range line)
	 * @param description a short description (tool tip) of the time stamp
	 * @param color    color of the time stamp
	 * @return new time stamp that was appended
	 */
	public TimeStamp addTimeStamp(long value, String description, Color color){
		// Bounds keep a margin of 10 around stamps. For example, a first stamp at 100 on a bare
		// line gives start 90 and end 110.
		if (this.ranges.size()==0 && this.timeStamps.size()==0){
			this.startValue=value-10;
			this.endValue=value+10;
		}else{
			// A stamp already inside the bounds leaves them unchanged. One outside pushes only the
			// side it crosses, again with a margin of 10.
			if (this.startValue>value){
				this.startValue=value-10;
			}else if (this.endValue<value){
				this.endValue=value+10;
			}
		}
		TimeStamp stamp = new TimeStamp(value, description, color);
		this.timeStamps.add(stamp);
		return stamp;
	}

	/**
	 * Remove all time stamps previously added to this line.
	 */
	public void removeAllTimeStamps(){
		this.timeStamps.clear();
		// With ranges present, the bounds stay where they are, including any margin added by
		// earlier stamps.
		if (this.ranges.size()==0){
			this.endValue=0;
			this.startValue=0;			
		}
	}

	/**
	 * Append a space with given length to the end of the line.
	 * 
	 * @param length length of the range
	 */
	public void appendSpace(long length){
		this.appendRange(length,RangeType.SPACE);
	}

	/**
	 * Append a new range with the specified range type to the end of the line.
	 * 
	 * @param length length of the range
	 * @param type the range type (get from static method of the range line)
	 */
	public void appendRange(long length, RangeType type){
		// Ranges are contiguous: each new one starts at the current end value, which then moves
		// forward by length.
		this.ranges.add(new Range(this.endValue,this.endValue+length,type));
		this.endValue+=length;
		// RangeType equality compares name and description only, not color. The set therefore
		// keeps the first instance it received for each name/description pair.
		if (!this.types.contains(type)){
			this.types.add(type);
		}
		this.updatePercentages();
	}

	/**
	 * Extend the length of the last range by given length the value. 
	 * If there is no previous range or the range to append is <=0, 
	 * this method has no effect.
	 * @param length the length of the increase
	 */
	public void extendLastRange(long length){
		if (length>0 && ranges.size()>0){
			Range last = this.ranges.get(this.ranges.size()-1);
			// max and size grow together; percentages and a later setStartValue both work from
			// size.
			last.max += length;
			last.size += length;
			this.endValue+= length;
			this.updatePercentages();
		}
	}


	// recompute the share of each range and each range type relative to the line length
	private void updatePercentages(){
		// Percent scale is taken from the last range's max minus the line start. For example,
		// start 0 with ranges of 30 and 70 gives factor 1.0, so the ranges get 30% and 70%.
		double factor = 100.0d / (ranges.get(ranges.size()-1).max - this.startValue);
		// Type totals are reset first and then summed below, so a type shared by several ranges
		// ends up with the total of their shares.
		for (Iterator<RangeType> i = this.types.iterator(); i.hasNext();){
			i.next().percentage=0;
		}

		for (Range r : ranges){
			r.percentage = factor * r.size;
			r.type.percentage+=r.percentage;
		}
	}

	/**
	 * Return the first range for this line
	 * 
	 * @return first range for this line
	 */
	public Range getFirstRange(){
		// Throws IndexOutOfBoundsException when the line has no ranges; the same holds for
		// getLastRange.
		return this.ranges.get(0);
	}

	/**
	 * Return the last range for this line
	 * 
	 * @return last range for this line
	 */
	public Range getLastRange(){
		return this.ranges.get(this.ranges.size()-1);
	}

	/**
	 * Return the range at the specified position
	 * 
	 * @return range at index
	 */
	public Range getRange(int idx){
		return this.ranges.get(idx);
	}

	/**
	 * Return the number of ranges for this line 
	 * @return the number of ranges for this line
	 */
	public int getRangeCount(){
		return this.ranges.size();
	}

	/**
	 * Return all ranges for this line.
	 * @return stored ranges for this line
	 */
	public List<Range> getAllRanges(){
		// Returns the internal list itself. Changes made through it bypass endValue, the type set
		// and the percentage update.
		return this.ranges;
	}

	/**
	 * Return all time stamps for this line 
	 * @return stored time stamps for this line 
	 */
	public List<TimeStamp> getAllTimeStamps(){
		return this.timeStamps;
	}

	/**
	 * Return ALL types that are used in this line.
	 * @return all types of this line
	 */
	public RangeType[] getTypes(){
		return this.types.toArray(new RangeType[this.types.size()]);
	}



	/*
	 * ###################################################################################
	 *    N O S U P P O R T  M E T H O D S
	 * ###################################################################################
	 */


	public void clear() {
		// Name, icon, data and the collected range types survive a clear. Types also keep their
		// last percentage.
		this.startValue=0;
		this.endValue=0;
		this.ranges.clear();
		this.timeStamps.clear();
	}

	/*
	 * ###################################################################################
	 *    R A N G E ,  R A N G E   T Y P E
	 * ###################################################################################
	 */


	/**
	 * A time range. Each range has a size, position and type.
	 * 
	 */
	static public class Range  {

		protected long min;
		protected long max;
		protected long size;  
		double percentage = 0d;
		protected RangeType type = null;

		public Range(long start, long end, RangeType type ){
			this.min = start;
			this.max = end;
			// Size is set here from end minus start; extendLastRange keeps it equal to max - min.
			this.size= end - start;
			this.type = type;
		}
	

		/**
		 * Return the minimum value for this range
		 * @return minimum value of the range
		 */
		public long getMinValue() {
			return min;
		}

	    /**
	     * Return the maximum value for this range
	     * @return maximum value of the range
	     */
		public long getMaxValue(){
			return max;
		}

		/**
		 * Return the size of this range (max-min)
		 * @return value difference
		 */
		public long getSize(){
			return this.size;
		}

		
		/**
		 * Return the range in percent
		 * @return range percentage
		 */
		public double getPercentage(){
			return this.percentage;
		}

		/**
		 * The range type of this range
		 * @return range type for this range
		 */
		public RangeType getType(){
			return this.type;
		}
	}

	/**
	 * Class that represents a (reusable) range type. A range type could be shared
	 * by several ranges and could be created by the range line only.
	 *
	 */
	static public class RangeType {

		/**
		 * Shared marker type for blank gaps. isSpace tests identity with this instance, so an
		 * equal type created elsewhere is not space.
		 */
		static final RangeType SPACE = new RangeType();

		private double percentage = 0d;
		private String name=          "space";
		private String description  = "";
		private Color color          = Color.WHITE;
		/**
		 * Field initializers run in declaration order, so color must be set before borderColor is
		 * derived from it.
		 */
		private Color borderColor    = Color.darker(this.color);


		private RangeType(){

		}

		private RangeType(String name, String description, Color color) {
			this.name=name;
			this.description=description;
			this.color=color;
			this.borderColor = Color.darker(this.color);
		}
		
		
		/**
		 * Mix the range color with a new color. 
		 * @param mixColor the new color that will be "mixed" with
		 *        the current range color
		 */
		public void mixColor(Color mixColor){
			// Every color change derives the border again, keeping the two consistent.
			this.color = Color.mix(this.color, mixColor);
			borderColor = Color.darker(this.color);
		}
		
		/**
		 * Replace the range color with a new color.
		 * 
		 * @param newColor the new color
		 */
		public void setColor(Color newColor){
			this.color = newColor;
			borderColor = Color.darker(this.color);
		}

		/**
		 * Return the color of this range type
		 * @return color
		 */
		public Color getColor(){
			return this.color;
		}


		/**
		 * Return the border color of this range type
		 * @return color
		 */
		public Color getBorderColor(){
			return this.borderColor;
		}

		/**
		 * Return the name (key) of this range type
		 * @return name (key)
		 */
		public String getName(){
			return this.name;
		}

		/**
		 * Return the description (title) of this range type
		 * @return description
		 */
		public String getDescription(){
			return this.description;
		}

		/**
		 * Return the range percentage of this range type
		 * @return range percentage
		 */
		public double getPercentage(){
			return this.percentage;
		}

		/**
		 * Return true, if the line type is {@link RangeType#SPACE}
		 * @return true, if this line type has no real value
		 */
		public boolean isSpace(){
			return this == SPACE;
		}


		/*
		 * ###################################################################################
		 *    E Q U A L S  /  H A S C ode
		 * ###################################################################################
		 */

		@Override
		public boolean equals (Object obj){
			if (obj instanceof RangeType){
				RangeType type = (RangeType)obj;
				// Equality uses name and description only, matching hashCode below, so it can
				// serve as a HashSet key.
				return type.name.equals(this.name) && type.description.equals(this.description);
			}else{
				return false;
			}
		}

		@Override
		public int hashCode(){
			return this.name.hashCode() ^ this.description.hashCode();
		}
	}


	/*
	 * ###################################################################################
	 *    T I M E   S T A M P
	 * ###################################################################################
	 */


	/**
	 * A time stamp that enclose time events of the time line. Time stamps 
	 * could be empty (point time only). The time stamps could be used to 
	 * render  time-line, e.g. add a time event to the time line.
	 */
	static public class TimeStamp  {

		private long value;
		private Color color;
		private Color border;
		private String tooltip = null;
		private Object data=null;

		public TimeStamp(long v, Color color){
			this.value=v;
			this.color=color;
			this.border=Color.darker(color);
		}

		public TimeStamp(long v, String tooltip, Color color){
			this(v,color);
			this.tooltip=tooltip;
		}

		/**
		 * Get application data that could have been previously added to this time stamp.
		 * @return some application data or <code>null</code>
		 */
		public Object getData() {
			return this.data;
		}

		/**
		 * Set application data. Data could be added be the application 
		 * to this time stamp to be retrieved back later. A time stamp 
		 * could be retrieved by calling {@link RangeLineDataSet#getAllTimeStamps()}.
		 * @param data application data
		 */
		public void setData(Object data) {
			this.data = data;
		}

		/**
		 * Return the value of this time stamp
		 * @return value of the time stamp
		 */
		public long getValue(){
			return this.value;
		}

		/**
		 * Return tool tip of this time stamp
		 * @return tool tip of the time stamp
		 */
		public String getTooltip(){
			return this.tooltip;
		}

		/**
		 * Return the color of this time stamp
		 * @return color of the time stamp
		 */
		public Color getColor(){
			return this.color;
		}


		/**
		 * Return the border color of this time stamp
		 * @return border color of the time stamp
		 */
		public Color getBorderColor(){
			return this.border;
		}
	}

	/*
	 * ###################################################################################
	 *    C O M P A R A R L E
	 * ###################################################################################
	 */


	/**
	 * Compare two range line objects by their names.
	 */
	public int compareTo(RangeLineDataSet o) {
		// Lines sort by name in natural String order (case-sensitive).
		return name.compareTo(o.name);
	}
}
