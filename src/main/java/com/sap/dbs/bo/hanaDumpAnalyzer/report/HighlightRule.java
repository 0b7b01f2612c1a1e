/*
 * Declares how a cell value is decorated, once for HTML output (CSS style, indicator markup,
 * tooltip) and once for GUI output (color, tooltip, icon file name).
 * RElement.wrapHtmlTagWithAttributes calls getStyleString, getTooltipString and getIndicatorIcon
 * with the element's current content as the value. It places the first two as they are between the
 * tag name and the closing '>', and the icon text just before the content.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.report;

import java.awt.Color;

public interface HighlightRule {

	public static final String EMPTY_DECORATION_STRING = ""; 

	public static final Color DEFAULT_GUI_COLOR = Color.WHITE;

	/**
	 * return CSS style string according to the value
	 * the string should not contain the html <style> tag but the real style attributes
	 * e.g. background-color:green;
	 * @param value
	 * @return
	 */
	public String getStyleString(String value);

	/**
	 * an optional small indicator (maybe an icon) in the left upper corner of the table element
	 * @param value
	 * @return
	 */
	public String getIndicatorIcon(String value);

	/**
	 * some additional information that may be shown as tooltip  if the cursor hovers over the table element
	 * @param value
	 * @return
	 */
	public String getTooltipString(String value);

	/**
	 * return GUI color according to the value
	 * @param value
	 * @return
	 */
	public Color getGuiColor(String value);

	/**
	 * some additional information that may be shown as tooltip  if the cursor hovers over the table element
	 * @param value
	 * @return
	 */
	public String getGuiTooltip(String value);

	/**
	 * an optional small indicator in the left upper corner of the table element
	 * (the string should be a valid file name like icon.gif)
	 * @param value
	 * @return
	 */
	public String getGuiIndicatorIcon(String value);

}
