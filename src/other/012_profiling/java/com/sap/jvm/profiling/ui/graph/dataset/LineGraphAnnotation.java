/*
 * Annotation on a line graph, either at a single x or over an x range, with a severity, a message
 * and an optional payload. Colors come from the severity unless decorate supplies explicit ones.
 * Each severity maps to a pale fill color and a stronger border color.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.renderer.Color;

public class LineGraphAnnotation
{

	private static final Color COLOR_INFO = new Color(230, 255, 230);
	private static final Color COLOR_ERROR = new Color(255, 230, 230);
	private static final Color COLOR_WARNING = new Color(255, 255, 220);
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

	public enum Severity
	{
		WARNING,
		ERROR,
		INFO;
	}

	public LineGraphAnnotation(Severity sev, String text, double valueX)
	{
		this.severity = sev;
		this.value = valueX;
		// -1 marks a point annotation; isRange stays false until an end is set.
		this.end = -1;
		this.msg = text;
	}

	public LineGraphAnnotation(Severity sev, String text, double valueStartX,
			double valueEndX)
	{
		this(sev, text, valueStartX);
		this.end = valueEndX;
		range = true;
	}

	public Severity getSeverity()
	{
		return severity;
	}

	public String getMessage()
	{
		return msg;
	}

	public boolean isRange()
	{
		return range;
	}

	public double getValue()
	{
		return value;
	}

	public double getEndValue()
	{
		return end;
	}

	/**
	 * Calling this turns a point annotation into a range, whatever the value.
	 */
	public void setEndValue(double newEndValue)
	{
		range = true;
		this.end = newEndValue;
	}

	public void setEndValue(double newEndValue, String newMsg)
	{
		setEndValue(newEndValue);
		msg = newMsg;
	}

	public Color getColor()
	{
		// An explicit fill color wins. decorate with null restores the severity default, e.g.
		// COLOR_ERROR for ERROR.
		if(fillColor != null)
			return fillColor;

		switch(this.severity)
		{
		case WARNING:
			return COLOR_WARNING;
		case ERROR:
			return COLOR_ERROR;
		case INFO:
			return COLOR_INFO;
		default:
			return null;
		}
	}

	public Color getBorderColor()
	{
		// The border lookup mirrors getColor, using the second set of colors.
		if(borderColor != null)
			return borderColor;

		switch(this.severity)
		{
		case WARNING:
			return COLOR_WARNING2;
		case ERROR:
			return COLOR_ERROR2;
		case INFO:
			return COLOR_INFO2;
		default:
			return null;
		}
	}

	public void decorate(Color fillCl, Color borderCl)
	{
		this.fillColor = fillCl;
		this.borderColor = borderCl;
	}

	/**
	 * The payload is only stored and returned here; nothing in this class reads it.
	 */
	public void setData(Object data)
	{
		this.data = data;
	}

	public Object getData()
	{
		return data;
	}

}
