package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Image;

/**
 * A simple wrapper object for line graph anntotations.
 *
 */
public class LineGraphAnnotation {
	
	public enum Severity { WARNING, ERROR, INFO };
	
	/**
	 * These are light fill colors; the ...2 colors below are the darker border colors for the same
	 * severities.
	 */
	private final static Color COLOR_INFO = new Color(230, 255, 230);
	private final static Color COLOR_ERROR = new Color(255, 230, 230);
	private final static Color COLOR_WARNING = new Color(255, 255, 220);
	private final static Color COLOR_INFO2 = new Color(140, 180, 20);
	private final static Color COLOR_ERROR2 = new Color(170, 0, 30);
	private final static Color COLOR_WARNING2 = new Color(200, 150, 30);
	
	private Severity severity;
	private double value;
	private double end;
	private String msg;
	private boolean range;
	
	
	private Object data;
	private Image imgData;
	private Color fillColor;
	private Color borderColor;
	
	/**
	 * Creates a LineGraphAnnotation.
	 * @param severity
	 * @param msg
	 * @param value
	 */
	public LineGraphAnnotation(Severity severity, String msg, double value) {
		this.severity = severity;
		this.value = value;
		// -1 is only the reported end of a point annotation; the range flag, not this value, marks
		// a range.
		this.end = -1;
		this.msg = msg;
	}
	
	/**
	 * Creates a LineGraphAnnotation.
	 * @param severity
	 * @param msg
	 * @param value
	 * @param end
	 */
	public LineGraphAnnotation(Severity severity, String msg, double value, double end) {
		this(severity,msg,value);
		this.end = end;
		range = true;
	}

	public Severity getSeverity() {
		return severity;
	}
	
	public String getMessage() {
		return msg;
	}
	
	/**
	 * Returns <code>true</code> if the annotation represents a range.
	 * @return
	 */
	public boolean isRange() {
		return range;
	}
	
	/**
	 * Returns the start value of the annotation.
	 * @return
	 */
	public double getValue() {
		return value;
	}
	
	/**
	 * Returns the end value of the annotation (range) or <code>-1</code> in other cases.
	 * @return
	 */
	public double getEndValue() {
		return end;
	}
	
	/**
	 * Sets the end value of the annotation.
	 * @param newEndValue
	 */
	public void setEndValue(double newEndValue) {
		// Also turns a point annotation into a range.
		range = true;
		end = newEndValue;
	}

	/**
	 * Sets the end value of the annotation and the tooltip message.
	 * @param newEndValue
	 * @param newMsg
	 */
	public void setEndValue(double newEndValue, String newMsg) {
		setEndValue(newEndValue);
		msg = newMsg;
	}
	
	/**
	 * Returns the drawing color.
	 * @return
	 */
	public Color getColor() {
		// Colors given to decorate take precedence. Decorating with null falls back to the
		// severity default.
		if (fillColor != null) {
			return fillColor;
		}
		//default colors
		switch (severity) {
			case ERROR	: return COLOR_ERROR;
			case WARNING: return COLOR_WARNING;
			case INFO	: return COLOR_INFO;
			
			// Not reached for the three severities. A null severity fails in the switch with a
			// NullPointerException.
			default:
				return null;
		}
	}
	
	/**
	 * Returns the border color.
	 * @return
	 */
	public Color getBorderColor() {
		if (borderColor != null) {
			return borderColor;
		}
		//default colors
		switch (severity) {
			case ERROR	: return COLOR_ERROR2;
			case WARNING: return COLOR_WARNING2;
			case INFO	: return COLOR_INFO2;
			
			default:
				return null;
		}
	}
	
	/**
	 * Returns an image if it was decorated.
	 * @return
	 */
	public Image getImage() {
		if (imgData != null) {
			return imgData;
		} else {
			return null;
		}
	}
	
	
	/**
	 * Decorates the annotation
	 * @param img
	 * @param fillCl
	 * @param borderCl
	 */
	public void decorate(Image img, Color fillCl, Color borderCl) {
		// All three are replaced together, so passing null clears an earlier decoration.
		this.imgData = img;
		this.fillColor = fillCl;
		this.borderColor = borderCl;
	}
	
	public void setData(Object data) {
		this.data = data;
	}
	
	public Object getData() {
		return data;
	}

}
