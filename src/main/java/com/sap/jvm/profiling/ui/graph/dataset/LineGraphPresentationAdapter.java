/*
 * All three methods take the raw points of one pixel in pixelValues and append what is to be drawn
 * to visibleSet; the separate edge methods let an implementation treat the borders of the range
 * differently from inner pixels.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.geometry.Value2DExtended;

import java.util.List;

/**
 * Decides how the values that fall onto one x pixel of a virtual line graph are shown: each call
 * gets the values of one pixel and adds the values to draw to the visible set. The first and the
 * last pixel of the visible range get their own calls.
 */
public interface LineGraphPresentationAdapter {

	void createFirstPixelValue(List<Value2D> pixelValues, List<Value2DExtended> visibleSet);

	void createPixelValue(List<Value2D> pixelValues, List<Value2DExtended> visibleSet);

	void createLastPixelValue(List<Value2D> pixelValues, List<Value2DExtended> visibleSet);
}
