package com.sap.jvm.profiling.ui.graph.axes;

/**
 * Texts for range line axes and their popups. All bounds are long values with the offset included,
 * unlike the double values of LineGraphAxisCaptionProvider. Each popup line has its own method.
 */
public interface RangeLineAxisCaptionProvider {

	/**
	 * returns a name that determines if an axis represents time or size.
	 * 
	 * @return the axises name
	 */
	public String getAxisCaption();

	/**
	 * provides the text for the first line of a mouse over manager popup for
	 * range line graphs
	 * 
	 * @param min
	 *            the current minimum value on the x axis (including offset)
	 * @param max
	 *            the current maximum value on the x axis (including offset)
	 * 
	 * @return the first line of the popup window
	 */
	public String getValueCaption(long min, long max);

	/**
	 * provides the text for the second line of a tooltip popup window for range
	 * line graphs in the row of the range
	 * 
	 * @param min
	 *            the current minimum value on the x axis (including offset)
	 * @param max
	 *            the current maximum value on the x axis (including offset)
	 * 
	 * @return the second line of the popup window
	 */
	public String getFirstValueCaption(long min, long max);

	/**
	 * provides the text for the third line of a tooltip popup window for range
	 * line graphs in the row of the range
	 * 
	 * @param min
	 *            the current minimum value on the x axis (including offset)
	 * @param max
	 *            the current maximum value on the x axis (including offset)
	 * 
	 * @return the third line of the popup window
	 */
	public String getLastValueCaption(long min, long max);
	
}
