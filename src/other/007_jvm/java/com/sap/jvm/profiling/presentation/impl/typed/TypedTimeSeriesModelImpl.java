/*
 * Presents data from a TypedTimeSeriesProvider as a time series chart model with per-graph
 * visibility, a time selection and a stored view state. The provider turns a visibility set of
 * tags into a boolean matrix indexed by area and graph. The x range is the span of all visible,
 * non-empty graphs. createData builds the provider's data sets on a background task, then on a
 * foreground task marks the model initialized, restores any saved view state into the viewer and
 * tells listeners. Each listener callback is posted as a foreground task over a snapshot of the
 * listener list.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.TimeStampAxisModel;
import com.sap.jvm.profiling.presentation.typed.AxisModel;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.TypedModelRenderer;
import com.sap.jvm.profiling.presentation.typed.TypedModelRendererFactory;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.TimestampToBookmarkConverter;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.ScreenModelViewer;
import com.sap.jvm.profiling.viewer.ScreenViewState;
import com.sap.jvm.profiling.viewer.TimeSeriesViewState;
import com.sap.jvm.profiling.viewer.series.TimeSeriesModel;
import com.sap.jvm.profiling.viewer.series.TimeSeriesModelListener;
import com.sap.jvm.profiling.viewer.series.TimeSeriesRenderer;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;

public class TypedTimeSeriesModelImpl
	extends AbstractModelImpl
	implements TypedTimeSeriesModel, TypedModelListener
{
	/**
	 * Written first by write; read passes it to readVersion as both bounds.
	 */
	private static final int VERSION = 0;
	private String title;
	private ModelViewer viewer;

	private final TypedTimeSeriesProvider provider;
	private TypedModelRenderer renderer;

	private final ArrayList<TimeSeriesModelListener> listeners;
	private RendererThemeSpec themeSpec;
	
	/**
	 * Tags that select the visible graphs. areaVisibility is derived from this and must be
	 * replaced with it, which setVisibilityImpl does.
	 */
	private String[] visibleSets; 
	/**
	 * Indexed as [area][graph].
	 */
	private boolean[][] areaVisibility;
	private long minX;
	private long maxX;
	/**
	 * Set only by the foreground step of createData, after the data sets were built.
	 */
	private boolean initialized;
	
	private boolean hasSelection;

	private long selectionStartTimeStamp;
	private long selectionEndTimeStamp;
	/**
	 * View state to apply to the next screen viewer. It is filled by read or removeViewer and
	 * cleared once applied.
	 */
	private ScreenViewState initialState;

	/**
	 * Starts without a task manager or renderer; setViewer supplies both.
	 */
	TypedTimeSeriesModelImpl(TypedTimeSeriesProvider provider, ResourceName name)
	{
		super(null, name);
		
		this.provider = provider;
		this.viewer = null;
		this.listeners = new ArrayList<TimeSeriesModelListener>();
		
		this.themeSpec = null;
		setVisibilityImpl(provider.getDefaultVisivilitySet());
	}

	/**
	 * Used by copy. It takes the task manager from the given viewer, so viewer must not be null.
	 */
	private TypedTimeSeriesModelImpl(
		TypedTimeSeriesProvider provider, ModelViewer viewer, RendererThemeSpec themeSpec, String[] visibilitySet, boolean hasSelection, long selectionStartTimeStamp, long selectionEndTimeStamp, ScreenViewState initialState)
	{
		super(viewer.getTaskManager(), null);
		
		this.provider = provider;
		this.viewer = viewer;
		this.renderer = TypedModelRendererFactory.get(viewer, themeSpec, this);
		
		this.listeners = new ArrayList<TimeSeriesModelListener>();
		
		this.themeSpec = themeSpec;
		
		this.visibleSets = visibilitySet;
		this.hasSelection = hasSelection;
		this.selectionStartTimeStamp = selectionStartTimeStamp;
		this.selectionEndTimeStamp = selectionEndTimeStamp;
		this.initialState = initialState;
		
		// Overwrites the visibility set assigned above with the provider default; copy re-applies
		// its own set afterwards.
		setVisibilityImpl(provider.getDefaultVisivilitySet());
	}
	
	private void setVisibilityImpl(String[] visibilitySet) {
		this.visibleSets = visibilitySet;
		this.areaVisibility = this.provider.getGraphVisibility(this.visibleSets);
	}
	
	public void setVisibility(String[] visibilitySet) {
		setVisibilityImpl(visibilitySet);
		// Unlike setVisibilityImpl, this also recomputes the x range and tells listeners.
		notifyVisibilityChanged();
	}
	
	public String[] getVisibilitySet() {
		return this.visibleSets;
	}
	
	public String[] getTags() {
		return this.provider.getTags();
	}

	public String getNameOfTag(String tag) {
		return this.provider.getNameOfTag(tag);
	}

	public String getTooltipOfTag(String tag) {
		return this.provider.getTooltipOfTag(tag);
	}

	/**
	 * Example: "cpu/user" asks the provider for the group name of "cpu". A tag with no slash, or
	 * one starting with a slash, is returned as is.
	 */
	public String getGroupNameOfTag(String tag) {
		int separatorIndex = tag.indexOf('/');
		if (separatorIndex <= 0) {
			return tag;
		}
		
		String key = tag.substring(0, separatorIndex);
		return this.provider.getGroupName(key);
	}

	private void notifyVisibilityChanged() {
		calcXMinMax();
		for(final TimeSeriesModelListener listener : getListenerCopy()) {
			runForegroundTask(new Runnable() {
				public void run() {
					listener.areasChanged(TypedTimeSeriesModelImpl.this);
				}
			});
		}
	}
	
	/**
	 * Starting from the extreme values lets the first counted graph set both bounds. Hidden graphs
	 * and graphs with no points are skipped. When nothing qualifies, or all points share one x,
	 * the range falls back to 0..1 so it is never empty.
	 */
	private void calcXMinMax() {
		this.minX = Long.MAX_VALUE;
		this.maxX = Long.MIN_VALUE;
		
		for(int i = 0; i < getNrOfAreas(); i++) {
			
			if (!isAreaVisible(i)) {
				continue;
			}			
			
			for(int j = 0; j < getAreaSize(i); j++) {
				
				if (!isGraphVisible(i, j) || this.provider.getSize(i,j) <= 0) {
					continue;
				}		
				
				this.minX = Math.min(this.minX, this.provider.getMinX(i, j));
				this.maxX = Math.max(this.maxX, this.provider.getMaxX(i, j));
			}
		}
		
		if (this.minX >= this.maxX) {
			this.minX = 0;
			this.maxX = 1;
		}
	}

	public ModelViewer getViewer()
	{
		return viewer;
	}

	public TimeSeriesModel copy(ModelViewer newViewer)
	{
		TypedTimeSeriesModelImpl copy = new TypedTimeSeriesModelImpl(
			provider, newViewer, themeSpec, visibleSets, hasSelection, selectionStartTimeStamp, selectionEndTimeStamp, initialState);
		
		// The constructor reset visibility to the provider default, so this restores the source's
		// set; both models then share the same array.
		copy.setVisibilityImpl(this.visibleSets);
		
		return copy;
	}

	public int getNumberOfAreas() {
		return this.provider.getNrOfAreas();
	}

	public int getNumberOfDataSets(int areaIndex) {
		return this.provider.getNrOfGraphs(areaIndex);
	}

	public Object getGraph(int areaIndex, int index, long xOffset) {
		return this.provider.getGraph(areaIndex, index, xOffset);
	}

	public Object getToolTipProvider() {
		return this.provider.getToolTipProvider();
	}	

	public String getTitle()
	{
		if (title != null) {
			return title;
		}

		return provider.getTitle();
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getIconKey()
	{
		return provider.getIconKey();
	}

	public boolean isModifiable()
	{
		return true;
	}

	public ResourceName[] getDependents()
	{
		return null;
	}
	
	public void read(ResourceReader reader, ProgressReporter reporter) throws IOException
	{
		// The fields are read in exactly the order write stores them.
		reader.readVersion(VERSION, VERSION);
		title = reader.readBoolean() ? reader.readString() : null;
		hasSelection = reader.readBoolean();
		selectionStartTimeStamp = reader.readInt64();
		selectionEndTimeStamp = reader.readInt64();
		
		// The stored range is kept as is, because setVisibilityImpl below does not recompute it.
		this.minX = reader.readInt64();
		this.maxX = reader.readInt64();
		
		int length = reader.readInt32();
		this.visibleSets = new String[length];
		for(int i = 0; i < this.visibleSets.length; i++) {
			this.visibleSets[i] = reader.readString();
		}
		
		setVisibilityImpl(this.visibleSets);
		
		// A view state is present only if write found a TimeSeriesViewState.
		if (reader.readBoolean()) {
			this.initialState = new TimeSeriesViewState(reader, reporter);
		}
	}

	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
	{
		writer.writeVersion(VERSION);
		writer.writeBoolean(title != null);
		if (title != null) {
			writer.writeString(title);
		}
		writer.writeBoolean(hasSelection);
		writer.writeInt64(selectionStartTimeStamp);
		writer.writeInt64(selectionEndTimeStamp);
		
		writer.writeInt64(this.minX);
		writer.writeInt64(this.maxX);

		writer.writeInt32(this.visibleSets.length);
		for(final String visibleSetPart : this.visibleSets) {
			writer.writeString(visibleSetPart);
		}
		
		// Prefers a state that was saved but not yet applied over the current viewer's state;
		// other state types are written as absent.
		ScreenViewState state = initialState != null ? initialState : getState(); 
		writer.writeBoolean(state instanceof TimeSeriesViewState);
		if (state instanceof TimeSeriesViewState) {
			state.write(writer, reporter);
		}
	}
	
	public long calculateWriteWork()
	{
		return 0;
	}
	
	public void addListener(TimeSeriesModelListener listener)
	{
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public boolean removeListener(TimeSeriesModelListener listener)
	{
		synchronized (listeners) {
			return listeners.remove(listener);
		}
	}
	
	public void setViewer(ModelViewer viewer, RendererThemeSpec themeSpec)
	{
		this.viewer = viewer;
		setTaskManager(viewer.getTaskManager());
		this.renderer = TypedModelRendererFactory.get(viewer, themeSpec, this);
	}

	public void removeViewer()
	{
		// Saves the viewer's current state, so write can store it and the next setupViewerImpl
		// applies it to a new viewer.
		initialState = getState();
		
		setTaskManager(null);
		viewer = null;
	}

	private ScreenViewState getState() {
		if (viewer instanceof ScreenModelViewer) {
			return ((ScreenModelViewer) viewer).getViewState();
		} else {
			return null;
		}				
	}
	
	/**
	 * The flag is checked under the lock, but the provider call runs outside it. Because
	 * initialized is set only by createData's foreground step, calls before that step reach the
	 * provider again.
	 */
	public void ensureDataCreated(ProgressReporter reporter) throws IOException
	{
		synchronized (this) {
			if (initialized) {
				return;
			}
		}
		
		this.provider.createDataSets(reporter);
	}

	public void createData()
	{
		boolean dataSetsCreated;
		synchronized (this) {
			dataSetsCreated = initialized;
		}
		// The data already exists, so only the saved view state is applied and listeners are told,
		// with no exception.
		if (dataSetsCreated) {
			runForegroundTask(new Runnable()
			{
				public void run()
				{
					setupViewerImpl();
				}
			});
			notifyTimeSeriesCreated(null);
		}
		else {
			runBackgroundTask(new Runnable()
			{
				public void run()
				{
					final ProgressReporter reporter = getRootCreationProgressReporter();
					IOException createException = null;
					try {
						ensureDataCreated(reporter);
					}
					catch (IOException exception)
					{
						Trace.warn("Could not create the time series", exception);
						createException = exception;
					} catch (Throwable t) {
						Trace.warn("Could not create the time series", t);
						// Failures other than IOException are wrapped with the original as cause,
						// so listeners always receive an IOException.
						createException = new IOException("Could not create the time series");
						createException.initCause(t);
					}
					
					final IOException finalCreateException = createException;
					// If the foreground task cannot be scheduled, the reporter is still finished
					// here, but listeners get no notification.
					if (!runForegroundTask(new Runnable()
					{
						public void run()
						{
							// On failure initialized stays false, so a later createData tries
							// again. The reporter is finished and listeners are notified either
							// way.
							if (finalCreateException == null) {
								synchronized (TypedTimeSeriesModelImpl.this) {
									if (!initialized) {
										initialized = true;
									}
								}
							
								setupViewerImpl();
							}
							reporter.finish();
							notifyTimeSeriesCreated(finalCreateException);
						}
					})) {
						reporter.finish();
					}
				}
			});
		}
	}

	public boolean dataCreated()
	{
		return initialized;
	}
	
	public int getNrOfAreas() {
		return this.provider.getNrOfAreas();
	}
	
	public int getAreaSize(int area) {
		return this.provider.getNrOfGraphs(area);
	}
	
	public boolean isAreaVisible(int area) {
		// An area counts as visible when any of its graphs is.
		for(final boolean visible : this.areaVisibility[area]) {
			if (visible) {
				return true;
			}
		}
	
		return false;
	}	

	public boolean isGraphVisible(int area, int index) {
		return this.areaVisibility[area][index];
	}
	
	public String getAreaName(int area) {
		return this.provider.getAreaTitle(area);
	}
	
	/**
	 * Relies on renderer, which is assigned only by setViewer or the copy constructor. The x axis
	 * is always a timestamp axis, and each graph gets the axis model for the type the provider
	 * names for it.
	 */
	public TimeSeriesRenderer getGraphProvider(int area, long xOffset, GraphChartContainer container) {
		
		Class<?> xType = TimeStampAxisModel.class;
		
		final AxisModel xAxisModel = this.renderer.getAxisModel(xType);
		final AxisModel[] yAxisModels = new AxisModel[getAreaSize(area)];
		for(int i = 0; i < yAxisModels.length; i++) {
			Class<?> yType = this.provider.getAxisModel(area, i);
			yAxisModels[i] = this.renderer.getAxisModel(yType);
		}
		
		return new TimeSeriesRendererImpl(this, area, container, xAxisModel, yAxisModels, xOffset);				
	}
	
	public long getMinX() {
		return this.minX;
	}
	
	public long getMaxX() {
		return this.maxX;
	}

	public Class<?> getYAxisType(int area, int index) {
		return this.provider.getAxisModel(area, index);
	}
	
	public Class<?> getXAxisType() {
		return TimeStampAxisModel.class;
	}
	
	public String getCaptionForAxisType(Class<?> axisType) {
		return "";
	}

	// Interface TypedModelListener
	public void linkFollowed(ProviderEntry entry, Object rawType)
	{
	}
	
	public void changeTheme(RendererThemeSpec spec) {
		// Only stores the spec; the renderer is not rebuilt here.
		this.themeSpec = spec;
	}
	
	public RendererTheme getTheme() {
		if (this.renderer != null) {
			return this.renderer.getTheme();
		}
		else {
			return null;
		}
	}
	
	/**
	 * The snapshot is taken under the lock, so callbacks may add or remove listeners while the
	 * copy is walked.
	 */
	private ArrayList<TimeSeriesModelListener> getListenerCopy() {
		synchronized (this.listeners) {
			return new ArrayList<TimeSeriesModelListener>(listeners);
		}
	}
	
	private void notifyTimeSeriesCreated(final IOException exception) {
		// The x range is recomputed before listeners learn about the new data.
		calcXMinMax();
		
		for(final TimeSeriesModelListener listener : getListenerCopy()) {
			this.runForegroundTask(new Runnable() {

				public void run() {
					listener.dataCreated(TypedTimeSeriesModelImpl.this, exception);
				}
			});
		}
	}
	
	public boolean hasSelection() {
		return this.hasSelection;
	}

	public long getSelectedStartTimeStamp() {
		return this.selectionStartTimeStamp;
	}

	public long getSelectedEndTimeStamp() {
		return this.selectionEndTimeStamp;
	}

	public void clearSelection() {
		if (this.hasSelection) {
			this.hasSelection = false;
			notifySelectionChanged();
		}
	}

	public void setSelection(long startTimeStamp, long endTimeStamp) {
		// Listeners are told only when the selection actually changes.
		if (!this.hasSelection || this.selectionStartTimeStamp != startTimeStamp || this.selectionEndTimeStamp != endTimeStamp) {
			this.hasSelection = true;
			this.selectionStartTimeStamp = startTimeStamp;
			this.selectionEndTimeStamp = endTimeStamp;
			notifySelectionChanged();
		}
	}
	
	private void notifySelectionChanged() {
		for(final TimeSeriesModelListener listener : getListenerCopy()) {
			runForegroundTask(new Runnable() {
				public void run() {
					// Reads the fields when the task runs, so a listener sees the selection
					// current at that time, not at posting.
					listener.selectionChanged(TypedTimeSeriesModelImpl.this, hasSelection, selectionStartTimeStamp, selectionEndTimeStamp);
				}
			});
		}
	}

	/**
	 * Synchronized like the initialized checks. The saved state is dropped even when the viewer is
	 * not a ScreenModelViewer, so it is applied at most once.
	 */
	private synchronized void setupViewerImpl() {
		if (this.initialState != null) {
			if (viewer instanceof ScreenModelViewer) {
				ScreenModelViewer screenViewer = (ScreenModelViewer) viewer;
				screenViewer.setViewState(this.initialState);				
			}

			this.initialState = null;
		}
	}

	public TimestampToBookmarkConverter getTimestampConverter() {
		return this.provider.getTimestampConverter();
	}
	
}
