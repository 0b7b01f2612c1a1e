package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.renderer.Color;

/**
 * A stamp at a single x-value, or a range from value to end, shown with severity-based or custom
 * colors.
 */
public class LineGraphAnnotation {

	/**
	 * Severity indicates the importance of the annotation.
	 */
	public enum Severity {
		WARNING,
		ERROR,
		INFO
	}
	
	/**
	 * Pale fill colors, one per severity, used when no custom fill is set.
	 */
	private static final Color COLOR_INFO = new Color(230, 255, 230);
	private static final Color COLOR_ERROR = new Color(255, 230, 230);
	private static final Color COLOR_WARNING = new Color(255, 255, 220);
	
	/**
	 * Stronger border colors matching the fills above, used when no custom border is set.
	 */
	private static final Color COLOR_INFO2 = new Color(140, 180, 20);
	private static final Color COLOR_ERROR2 = new Color(170, 0, 30);
	private static final Color COLOR_WARNING2 = new Color(200, 150, 30);
	
	private Severity severity;
	private double value;
	private double end;
	private String msg;
	private boolean range;
	
	private Object data;
	private Color fillColor;
	private Color borderColor;
	
	/**
	 * Contructor
	 * @param severity the severity of the stamp
	 * @param msg The message.
	 * @param value The x-value.
	 */
	public LineGraphAnnotation(Severity severity, String msg, double value) {
		this.severity = severity;
		this.value = value;
		// -1 marks a stamp with no end; isRange() is the actual test, because -1 could also be a
		// real end value.
		this.end = -1;
		this.msg = msg;
	}
	
	/**
	 * Constructor
	 * @param severity The severity of the stamp.
	 * @param msg The stamp message.
	 * @param value The start x-value.
	 * @param endValue The end x-value.
	 */
	public LineGraphAnnotation(Severity severity, String msg, double value, double endValue) {
		this(severity, msg, value);
		this.end = endValue;
		// The range flag is set only here and in setEndValue and is never cleared.
		this.range = true;
	}
	
	/**
	 * Returns the severity level of the stamp.
	 * @return Returns the severity of the stamp.
	 */
	public Severity getSeverity() {
		return this.severity;
	}

	/**
	 * Returns the stamp value.
	 * In case of a range, this value interpreted as 
	 * start value.
	 * @return Returns the (start) value of the stamp.
	 */
	public double getValue() {
		return value;
	}
	
	/**
	 * Returns the message of the stamp. 
	 * @return Returns the message.
	 */
	public String getMessage() {
		return this.msg;
	}
	
	
	/**
	 * Returns whether the stamp is a range or only an
	 * ordinary stamp at one specific x-value. 
	 * @return Returns whether the stamp is a range.
	 */
	public boolean isRange() {
		return this.range;
	}
	
	/**
	 * Returns the end value of the range stamp. In
	 * case this stamp is no range stamp, it returns
	 * <code>-1</code>.
	 * @return Returns the end value of the range or <code>-1</code>.
	 * @see #isRange()
	 */
	public double getEndValue() {
		return this.end;
	}
	
	/**
	 * Sets the end value of the stamp and turns it
	 * into a range stamp.
	 * @param newEndValue The new end value.
	 * @see #isRange()
	 */
	public void setEndValue(double newEndValue) {
		// Calling this on a single stamp turns it into a range for good.
		this.range = true;
		this.end = newEndValue;
	}
	
	/**
	 * Sets the end value of the stamp and turns it
	 * into a range stamp, replacing its message.
	 * @param newEndValue The new end value.
	 * @param newMsg The new message.
	 * @see #isRange()
	 */
	public void setEndValue(double newEndValue, String newMsg) {
		this.setEndValue(newEndValue);
		this.msg = newMsg;
	}
	
	/**
	 * Returns the background color of the stamp.
	 * @return Returns the background color of the stamp.
	 */
	public Color getColor() {
		// A fill set through decorate takes precedence; a null fill falls back to the severity
		// color.
		if(this.fillColor != null) {
			return this.fillColor;
		}
		
		switch(severity) {
			case ERROR:
				return COLOR_ERROR;
			case WARNING:
				return COLOR_WARNING;
			case INFO:
				return COLOR_INFO;
		}
		// Every Severity constant returns above.
		return null;
	}

	/**
	 * Returns the border color of the stamp.
	 * @return Returns the border color of the stamp.
	 */
	public Color getBorderColor() {
		if(this.borderColor != null) {
			return this.borderColor;
		}
		
		switch(severity) {
			case ERROR:
				return COLOR_ERROR2;
			case WARNING:
				return COLOR_WARNING2;
			case INFO:
				return COLOR_INFO2;
		}
		return null;
	}
	
	/**
	 * Decorates the stamp by a custom color.
	 * @param fillCl The background color.
	 * @param borderCl The border color.
	 */
	public void decorate(Color fillCl, Color borderCl) {
		// Each color is overridden on its own; passing null for one restores its severity default.
		this.fillColor = fillCl;
		this.borderColor = borderCl;
	}
	
	/**
	 * Sets the data associated with this stamp.
	 * @param data The data.
	 */
	public void setData(Object data) {
		this.data = data;
	}
	
	/**
	 * Returns the data associated with the stamp.
	 * @return Returns the data.
	 */
	public Object getData() {
		return this.data;
	}
}
