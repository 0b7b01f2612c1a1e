package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.snapshot.util.GeneralTimeSeries;
import com.sap.jvm.profiling.snapshot.util.TimestampToBookmarkConverter;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.series.TimeSeriesModel;

import java.io.IOException;

/**
 *
 * A {@link TimeSeriesModel} which provides columns with different units
 * 
 * 
 * The time series contains of one or more data series. Every data series is
 * accessible by a tag, which is its identification for all method involving
 * data series access. One subset of all data series tags builds the visibility
 * set of the data series which are shown.
 * 
 * 
 */
public interface TypedTimeSeriesModel extends TimeSeriesModel, TypedModel, Resource {
	
	/**
	 * Attaches a viewer together with the theme to render with; removeViewer detaches it.
	 */
	public void setViewer(ModelViewer viewer, RendererThemeSpec themeSpec);
	
	public void removeViewer();
	
	/**
	 * Replaces the theme; getTheme returns the theme in use.
	 */
	public void changeTheme(RendererThemeSpec theme);
	
	public RendererTheme getTheme();
	
	/**
     * @return the Y Axis class type for a given group and axis, or
     * null if there is no axis displayable.
     */
    public Class<?> getYAxisType(int multiAxisGroup, int axis);
    
    /**
     * @return the base type for a given group and axis. When I.E. MemorySize and Time
     * is calculated into MemorySize/Time the generic calculated type will
     * be MemorySize, while there will be multiple scales from kB/s to MB/m.
     * Return <code>null</code> if no base type can be determined for a given
     * data set.
     */
    public Class<?> getYAxisBaseType(int multiAxisGroup, int axis);

    /**
     * @return the y axis specification model for a {@link ModelViewer} 
     */
    public AxisModel getYAxisModel(int multiAxisGroup, int axis);
    
    /**
     * @return the x axis type for the time series
     */
    public Class<?> getXAxisType();

    /**
     * @return whether a group and axis index shows a series which wants to be on the primary
     * axis always, irrelevant of the alignment of the axes
     */
    public boolean isForcedPrimary(int multiAxisGroup, int axis);

    /**
     * @return whether a group and axis index shows a series which wants to be on the secondary
     * axis always, irrelevant of the alignment of the axes
     */
    public boolean isForcedSecondary(int multiAxisGroup, int axis);
    
    /**
     * Gives the caption for an axis type, such as one returned by getYAxisType or getXAxisType.
     */
    public String getCaptionForAxisType(Class<?> theType);
    
    /**
     * Must run before getTimestampConverter is relied upon, since the converter may only exist
     * afterwards.
     */
    public void ensureDataCreated(ProgressReporter reporter) throws IOException; 
    
    /**
	 * Sets the data series to show.
	 * 
	 * @param visibilitySet
	 *            the visibility set of the data series to show
	 */
	void setVisibility(String[] visibilitySet);

	/**
	 * Counterpart of setVisibility; its entries are data series tags from getTags.
	 */
	public String[] getVisibilitySet();
	
	/**
	 * @return the array of all tags to be found as column keys
	 */
	public String[] getTags();
	
	/**
	 * @return the caption to put into a data series label or combo box entry
	 */
	public String getNameOfTag(String tag);
	
	/**
	 * @return the caption of a grouping label for a tag.
	 */
	public String getGroupNameOfTag(String tag);
	
	/**
	 * @return the tooltip to a data series
	 */
	public String getTooltipOfTag(String tag);
	
	/**
	 * @return whether a specified data series is empty and therefore can be removed 
	 * from the user interface without loss of information
	 */
	public boolean isEmpty(String tag);
	
	/**
	 * @return the converter to convert between timestamp and bookmark, which often is
	 * only accessible after {@link #ensureDataCreated(ProgressReporter)} has been called
	 */
	public TimestampToBookmarkConverter getTimestampConverter();
	
	/**
	 * @return the internal general time series of this model. Do not modify!
	 */
	public GeneralTimeSeries getGeneralTimeSeries();
}
