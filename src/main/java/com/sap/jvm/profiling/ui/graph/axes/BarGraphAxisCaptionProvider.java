package com.sap.jvm.profiling.ui.graph.axes;

/**
 * provide captions for the bars
 */
public interface BarGraphAxisCaptionProvider extends LineGraphAxisCaptionProvider {

	/**
	 * provides a caption for a given bar index
	 * 
	 * @param barIndex
	 *            the bar index for which a caption is requested
	 * @return caption for bar
	 */
	public String provideBarIndexCaption(int barIndex);
}
