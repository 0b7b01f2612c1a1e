/*
 * Builds a horizontal line of contiguous ranges plus free-standing time stamps, and keeps its
 * bounds and its per-range and per-type percentages in step. Each appended range starts at the
 * current endValue and pushes endValue forward by its size. updatePercentages then recomputes each
 * range's share of the span from startValue to the end of the last range, and sums those shares
 * into the range's type. Time stamps never enter the percentages; they only widen startValue and
 * endValue with a padding of 10. setStartValue moves all ranges so they sit back to back from the
 * new start.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Image;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Represents the data model of a range line: a sequence of typed ranges
 * plus optional time stamps.
 */
public class RangeLineDataSet implements DataSet, Comparable<RangeLineDataSet> {

	/**
	 * A span [min, max] on the line; size is kept equal to max - min, and setStartValue
	 * relies on it to re-lay ranges.
	 */
	public static class Range {

		protected long min, max, size;
		/**
		 * Share of the line in percent, written only by updatePercentages of the data set that
		 * appended the range.
		 */
		double percentage;
		protected RangeType type;
		private String tooltip;
		
		/**
		 * Constructs a range without a specific tooltip
		 * @param min The start of the range as long
		 * @param max The end of the range as long
		 * @param type The type for the range
		 */
		public Range(long min, long max, RangeType type) {
			this(min, max, type, null);
		}
		public Range(long min, long max, RangeType type, String tooltip) {
			this.min = min;
			this.max = max;
			size = max-min;
			this.type = type;
			this.tooltip = tooltip;
		}
		/**
		 * @return The start of the range
		 */
		public long getMinValue() {
			return min;
		}
		/**
		 * @return The end of the range
		 */
		public long getMaxValue() {
			return max;
		}
		/**
		 * @return The size of this range
		 */
		public long getSize() {
			return size;
		}
		/**
		 * @return The computed percentage value for this range
		 */
		public double getPercentage() {
			return percentage;
		}
		/**
		 * @return The range type for this range
		 */
		public RangeType getType() {
			return type;
		}
		public String getToolTip() {
			return tooltip;
		}
	}
	
	public static class RangeType {
	
		/**
		 * Shared by every data set for gaps added with appendSpace. isSpace recognises it by
		 * identity, so a created type named "space" with an empty description equals it but is not
		 * a space.
		 */
		static final RangeType SPACE = new RangeType();
		/**
		 * Sum of the percentages of the ranges of this type, zeroed and refilled by
		 * updatePercentages.
		 */
		private double percentage = 0.0;
		private String name = "space";
		private String description = "";
		private Color color = Color.WHITE;
		private Color borderColor = Color.darker(color);
		
		private RangeType() {}
		private RangeType(String name, String description, Color color) {
			this.name = name;
			this.description = description;
			this.color = color;
			this.borderColor = Color.darker(color);
		}
		
		/**
		 * Blends the given color into the current one and derives the border from the blended
		 * result, so repeated calls keep mixing further.
		 */
		public void mixColor(Color color) {
			this.color = Color.mix(this.color, color);
			this.borderColor = Color.darker(this.color);
		}
		
		public void setColor(Color color) {
			this.color = color;
			this.borderColor = Color.darker(color);
		}
		
		public Color getColor() {
			return color;
		}
		
		public Color getBorderColor() {
			return borderColor;
		}
		
		public String getName() {
			return name;
		}
		
		public String getDescription() {
			return description;
		}
		
		public double getPercentage() {
			return percentage;
		}
		
		public boolean isSpace() {
			return this==SPACE;
		}

		@Override
		public boolean equals(Object obj) {
			if(obj instanceof RangeType) {
				RangeType type = (RangeType)obj;
				return type.name.equals(name) && type.description.equals(description);
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			return name.hashCode() ^ description.hashCode();
		}
	}
	
	public static class TimeStamp {
		private long value;
		private Color color, border;
		private String tooltip = null;
		private Object data;
		public TimeStamp(long value, Color color) {
			this.value = value;
			this.color = color;
			this.border = Color.darker(color);
		}
		public TimeStamp(long value, String tooltip, Color color) {
			this(value, color);
			this.tooltip = tooltip;
		}
		public Object getData() {
			return data;
		}
		public void setData(Object data) {
			this.data = data;
		}
		public long getValue() {
			return value;
		}
		public String getTooltip() {
			return tooltip;
		}
		public Color getColor() {
			return color;
		}
		public Color getBorderColor() {
			return border;
		}
	}
	
	private String name = "";
	private Image icon;
	private long startValue = 0, endValue = 0;
	private List<Range> ranges = new ArrayList<Range>();
	private List<TimeStamp> timeStamps = new ArrayList<TimeStamp>();
	private Set<RangeType> types = new HashSet<RangeType>();
	private Object data;
	
	public RangeLineDataSet(String name) {
		if(name!=null) this.name = name;
	}
	
	public RangeLineDataSet(String name, Image icon) {
		this(name);
		this.icon = icon;
	}
	
	public RangeLineDataSet(String name, long startValue) {
		this(name);
		this.startValue = startValue;
		this.endValue = startValue;
	}
	
	public RangeLineDataSet(String name, Image icon, long startValue) {
		this(name, startValue);
		this.icon = icon;
	}
	
	public static RangeType createType(String name, String description, Color color) {
		return new RangeType(name,description,color);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * A line counts as empty when it has no ranges or only space ranges; time stamps are not
	 * considered.
	 */
	public boolean isEmpty() {
		if(ranges.isEmpty())
			return true;
		
		for (Range range : ranges) {
			if(!range.getType().isSpace())
				return false;
		}
		return true;
	}
	
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}

	public Image getIcon() {
		return icon;
	}
	
	public long getMinValue() {
		return startValue;
	}
	
	public long getMaxValue() {
		return endValue;
	}
	
	/**
	 * Lays every range out back to back from the new start, keeping each size. For example, sizes
	 * 5 and 3 with value 10 become [10,15] and [15,18] with endValue 18. Any end pushed out by
	 * setEndValue or time-stamp padding is dropped, and time stamps are not moved.
	 */
	public void setStartValue(long value) {
		this.startValue = value;
		endValue = startValue;
		for (Range range : ranges) {
			range.min = endValue;
			range.max = endValue + range.size;
			endValue = range.max;
		}
	}
	
	/**
	 * Allows lengthening the line past its last range, and the next appended range then starts at
	 * this value. Percentages are unaffected because they use the end of the last range.
	 */
	public void setEndValue(long value) {
		if(value<startValue)
			throw new IllegalArgumentException("The end value for the range line could not be less than the start value");
		this.endValue = value;
	}
	
	public TimeStamp addTimeStamp(long value) {
		return addTimeStamp(value, Color.LIGHT_GRAY);
	}
	
	public TimeStamp addTimeStamp(long value, Color color) {
		return addTimeStamp(value, null, color);
	}
	
	/**
	 * The first item on an empty line opens a window of 10 on each side, so value 100 gives 90 to
	 * 110. A later stamp outside the bounds widens only the side it falls beyond, again by 10. A
	 * stamp inside the bounds changes nothing.
	 */
	public TimeStamp addTimeStamp(long value, String tooltip, Color color) {
		if (ranges.size() == 0 && timeStamps.size() == 0) {
			startValue = value -10;
			endValue = value +10;
		} else if (startValue > value) {
			startValue = value -10;
		} else if (endValue < value) {
			endValue = value +10;
		}
		TimeStamp stamp = new TimeStamp(value, tooltip, color);
		timeStamps.add(stamp);
		return stamp;
	}
	
	/**
	 * Bounds go back to 0 only when no ranges exist; otherwise the padding added by earlier stamps
	 * stays in place.
	 */
	public void removeAllTimeStamps() {
		timeStamps.clear();
		if (ranges.size() == 0) {
			this.endValue = 0;
			this.startValue = 0;
		}
	}
	
	public void appendSpace(long space) {
		 appendRange(space, RangeType.SPACE, null);
	}
	
	/**
	 * The new range starts at endValue, which setEndValue or time-stamp padding may have moved
	 * beyond the last range, leaving a stretch that no range covers.
	 */
	public void appendRange(long size, RangeType type, String tooltip) {
		ranges.add(new Range(endValue, endValue + size, type, tooltip));
		endValue += size;
		if(!types.contains(type))
			types.add(type);
		updatePercentages();
	}
	
	public void appendRange(long size, RangeType type) {
		appendRange(size, type, null);
	}
	
	/**
	 * Grows the last range and the line in place, so a last range [10,15] extended by 5 becomes
	 * [10,20] with size 10. Zero or negative sizes and a line without ranges are ignored.
	 */
	public void extendLastRange(long size) {
		if(size>0 && ranges.size()>0) {
			ranges.get(ranges.size()-1).max += size;
			ranges.get(ranges.size()-1).size += size;
			endValue += size;
			updatePercentages();
		}
	}
	
	/**
	 * Shares are relative to the distance from startValue to the end of the last range. For
	 * example, start 0 with ranges of sizes 30 and 10 gives a factor of 2.5, so the ranges get
	 * 75.0 and 25.0. Types in the set are zeroed first so their sums start from scratch. Both
	 * callers run this right after a range exists, so the last-element lookup has an element.
	 */
	private void updatePercentages() {
		double factor = 100D / (ranges.get(ranges.size()-1).max-startValue);
		for (Iterator<RangeType> it = types.iterator(); it.hasNext();) {
			it.next().percentage = 0.0;
		}
		for (Range range : ranges) {
			range.percentage = factor * range.size;
			range.type.percentage += range.percentage;
		}
	}
	
	/**
	 * These getters index the list directly and throw IndexOutOfBoundsException on an empty line
	 * or a bad index.
	 */
	public Range getFirstRange() {
		return ranges.get(0);
	}
	
	public Range getLastRange() {
		return ranges.get(ranges.size()-1);
	}
	
	public Range getRange(int idx) {
		return ranges.get(idx);
	}
	
	public int getRangeCount() {
		return ranges.size();
	}
	
	/**
	 * Returns the internal list, so a caller's edits change this data set without updating bounds
	 * or percentages.
	 */
	public List<Range> getAllRanges() {
		return ranges;
	}
	
	public List<TimeStamp> getAllTimeStamps() {
		return timeStamps;
	}
	
	public RangeType[] getTypes() {
		return types.toArray(new RangeType[types.size()]);
	}
	
	/**
	 * The type set is not cleared, so getTypes can still return types used before this call.
	 */
	public void clear() {
		this.endValue = 0;
		this.startValue = 0;
		this.ranges.clear();
		this.timeStamps.clear();
	}
	
	/**
	 * Orders by name in natural String order, which is case-sensitive.
	 */
	@Override
	public int compareTo(RangeLineDataSet o) {
		return name.compareTo(o.name);
	}
	
}
