/*
 * A typed model for time-series views that is also managed as a Resource. Besides attaching a
 * viewer and switching renderer themes, it reports the value type of each axis. The y type is
 * looked up per row and content bucket. It builds its data on demand through ensureDataCreated,
 * lets a viewer set which entries are visible, and describes each tag by name, tooltip and group
 * name.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.snapshot.util.TimestampToBookmarkConverter;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.series.TimeSeriesModel;

import java.io.IOException;

public interface TypedTimeSeriesModel extends TimeSeriesModel, TypedModel, Resource {
	void setViewer(ModelViewer viewer, RendererThemeSpec defaultThemeSpec);
	void removeViewer();
	void changeTheme(RendererThemeSpec newTheme);
	RendererTheme getTheme();

	Class<?> getYAxisType(int row, int contentBucketIndex);
	Class<?> getXAxisType();
	String getCaptionForAxisType(Class<?> xAxisType);
	void ensureDataCreated(ProgressReporter reporter) throws IOException;

	void setVisibility(String[] visibleEntries);
	String[] getVisibilitySet();
	String[] getTags();
	String getNameOfTag(String tagName);
	String getTooltipOfTag(String tagName);
	String getGroupNameOfTag(String tagName);

	TimestampToBookmarkConverter getTimestampConverter();
}
