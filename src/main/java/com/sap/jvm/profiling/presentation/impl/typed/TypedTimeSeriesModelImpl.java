/*
 * Holds the view-side state of one time-series chart built from a TypedTimeSeriesProvider: which
 * graphs are visible, the x range, the selection, the visible range and a saved screen view state.
 * Most data questions go straight to the provider, while this model adds visibility, x-axis choice
 * and persistence. createData builds the provider's data sets in a background task; then, in the
 * foreground, it marks the model initialized, applies any saved view state to a screen viewer and
 * tells listeners. Each listener callback is queued with runForegroundTask over a snapshot of the
 * listener list, so listeners may be added or removed meanwhile. read and write must keep the same
 * field order.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.AbsoluteTimeStampAxisModel;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.TimeStampAxisModel;
import com.sap.jvm.profiling.presentation.typed.AxisModel;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedModelRenderer;
import com.sap.jvm.profiling.presentation.typed.TypedModelRendererFactory;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.util.GeneralTimeSeries;
import com.sap.jvm.profiling.snapshot.util.TimestampToBookmarkConverter;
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

public class TypedTimeSeriesModelImpl extends AbstractModelImpl implements
		TypedTimeSeriesModel {

	/**
	 * Written first by write and passed as both bounds to readVersion by read, so a stream with
	 * any other version number is not accepted.
	 */
	private static final int VERSION = 1;
	
	/**
	 * When non-null this overrides the provider's title, and only then is it persisted.
	 */
	private String title;
	private ModelViewer viewer;
	private TypedTimeSeriesProvider provider;
	private TypedModelRenderer renderer;
	private ArrayList<TimeSeriesModelListener> listeners;
	private RendererThemeSpec themeSpec;
	private String[] visibleSets;
	/**
	 * Indexed by area and then graph; setVisibilityImpl rebuilds it from the provider whenever
	 * visibleSets is replaced, so the two always belong together.
	 */
	private boolean[][] areaVisibility;
	/**
	 * Union of the x extents of every non-empty graph, recomputed by calcXMinMax and restored as
	 * they stand by read and copy.
	 */
	private long minX;
	private long maxX;
	private boolean initialized;
	private boolean hasSelection;
	private boolean showAbsoluteTime;
	private long selectionStartTimeStamp;
	private long selectionEndTimeStamp;
	/**
	 * The value -1 means no explicit range, and the getters then fall back to minX and maxX.
	 */
	private long visibleRangeStart = -1;
	private long visibleRangeEnd = -1;
	/**
	 * View state waiting for the next screen viewer; setupViewerImpl clears it once it has been
	 * applied.
	 */
	private ScreenViewState initialState;
	private boolean detailedValueBar;

	/**
	 * Starts with no viewer, task manager or renderer, which setViewer supplies later; visibility
	 * starts from the provider's default set.
	 */
	TypedTimeSeriesModelImpl(TypedTimeSeriesProvider provider, ResourceName resourceName) {
		super(null, resourceName);
		this.provider = provider;
		this.viewer = null;
		listeners = new ArrayList<TimeSeriesModelListener>();
		themeSpec = null;
		setVisibilityImpl(provider.getDefaultVisivilitySet());
	}
	
	/**
	 * Used by copy, so the viewer must not be null because its task manager is read at once; the
	 * renderer is built from that viewer and the theme.
	 */
	private TypedTimeSeriesModelImpl(ResourceName resourceName, 
									 TypedTimeSeriesProvider provider, 
									 ModelViewer viewer,
									 RendererThemeSpec themeSpec,
									 String[] visibleSets,
									 boolean hasSelection,
									 long selectionStartTimeStamp,
									 long selectionEndTimeStamp,
									 long visibleRangeStart,
									 long visibleRangeEnd,
									 boolean showAbsoluteTime,
									 boolean detailedValueBar,
									 ScreenViewState initialState) {
		super(viewer.getTaskManager(), resourceName);
		this.provider = provider;
		this.viewer = viewer;
		renderer = TypedModelRendererFactory.get(viewer, themeSpec);
		listeners = new ArrayList<TimeSeriesModelListener>();
		this.themeSpec = themeSpec;
		this.hasSelection = hasSelection;
		this.selectionStartTimeStamp = selectionStartTimeStamp;
		this.selectionEndTimeStamp = selectionEndTimeStamp;
		this.visibleRangeStart = visibleRangeStart;
		this.visibleRangeEnd = visibleRangeEnd;
		this.showAbsoluteTime = showAbsoluteTime;
		this.detailedValueBar = detailedValueBar;
		this.initialState = initialState;
		setVisibilityImpl(visibleSets);
	}
	
	/**
	 * Keeps visibleSets and areaVisibility in step without notifying anyone; constructors and read
	 * use it directly.
	 */
	private void setVisibilityImpl(String[] visibilitySet) {
		visibleSets = visibilitySet;
		areaVisibility = provider.getGraphVisibility(visibleSets);
	}
	
	/**
	 * Unlike setVisibilityImpl, this also recomputes the x range and queues areasChanged for each
	 * listener.
	 */
	public void setVisibility(String[] visibilitySet) {
		setVisibilityImpl(visibilitySet);
		notifyVisibilityChanged();
	}
	
	public String[] getVisibilitySet() {
		return visibleSets;
	}
	
	public String[] getTags() {
		return provider.getTags();
	}
	
	public String getNameOfTag(String tag) {
		return provider.getNameOfTag(tag);
	}
	
	public String getTooltipOfTag(String tag) {
		return provider.getTooltipOfTag(tag);
	}
	
	/**
	 * A tag shaped like group/name maps to the provider's group name for its prefix, e.g.
	 * "gc/pause" asks getGroupName("gc"); a tag with no slash, or one starting with a slash, is
	 * returned unchanged.
	 */
	public String getGroupNameOfTag(String tag) {
		int separatorIndex = tag.indexOf('/');
		if (separatorIndex <= 0) {
			return tag;
		} else {
			return provider.getGroupName(tag.substring(0, separatorIndex));
		}
	}
	
	public boolean isEmpty(String tag) {
		return provider.isEmpty(tag);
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
	 * Only graphs with at least one point count. If none has data, minX stays Long.MAX_VALUE and
	 * maxX Long.MIN_VALUE; if all data share one x, minX equals maxX; both cases take the fallback
	 * below.
	 */
	private void calcXMinMax() {
		minX = Long.MAX_VALUE;
		maxX = Long.MIN_VALUE;
		for(int i = 0; i < getNrOfAreas(); ++i) {
			for(int j = 0; j < getAreaSize(i); ++j) {
				if (provider.getSize(i,j) > 0) {
					minX = Math.min(minX, provider.getMinX(i, j));
					maxX = Math.max(maxX, provider.getMaxX(i, j));
				}
			}
		}
		// Fallback: with no resource name the range is 0..1; otherwise it spans the snapshot's
		// collection period relative to profiling start, scaled by 1000, e.g. start 5000, end 5600
		// and profiling start 2000 give 3000000..3600000.
		if (minX >= maxX) {
			ResourceName name = getResourceName();
			if (name == null) {
				minX = 0;
				maxX = 1;
			} else {
				Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
				minX = 1000 * (snapshot.getStartCollectionTimeStamp() - getProfilingStart());
				maxX = 1000 * (snapshot.getEndCollectionTimeStamp() - getProfilingStart());
			}
		}
	}

	public ModelViewer getViewer() {
		return viewer;
	}

	/**
	 * Prefers the live viewer's state and otherwise the saved one, so the copy reopens where this
	 * view stands; minX and maxX are copied so the copy has a range before its own data is
	 * created.
	 */
	public TimeSeriesModel copy(ModelViewer newViewer) {
		ScreenViewState state = getState();
		if (state == null) {
			state = initialState;
		}
		TypedTimeSeriesModelImpl copy = new TypedTimeSeriesModelImpl(getResourceName(), provider, newViewer, themeSpec, visibleSets,
						  hasSelection, selectionStartTimeStamp, selectionEndTimeStamp, visibleRangeStart, visibleRangeEnd,
						  showAbsoluteTime, detailedValueBar, state);
		copy.minX = minX;
		copy.maxX = maxX;
		return copy;
	}

	public Object getGraph(int areaIndex, int index, long xOffset) {
		return provider.getGraph(areaIndex, index, xOffset);
	}

	public Object getToolTipProvider() {
		return provider.getToolTipProvider();
	}

	public String getTitle() {
		if (title != null) {
			return title;
		} else {
			return provider.getTitle();
		}
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconKey() {
		return provider.getIconKey();
	}

	public boolean isModifiable() {
		return true;
	}

	public ResourceName[] getDependents() {
		return null;
	}
	
	public boolean isShowingAbsoluteTime() {
		return showAbsoluteTime;
	}

	public void setShowAbsoluteTime(boolean absolute) {
		this.showAbsoluteTime = absolute;
	}

	public void setDetailedValueBar(boolean detailed) {
		this.detailedValueBar = detailed;
	}

	public boolean hasDetailedValueBar() {
		return detailedValueBar;
	}

	/**
	 * Reads fields in exactly the order write emits them; visibility is rebuilt from the provider
	 * once the set names are known, and a view state follows only when its flag is true.
	 */
	public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
		reader.readVersion(VERSION, VERSION);
		title = reader.readBoolean() ? reader.readString() : null;
		hasSelection = reader.readBoolean();
		selectionStartTimeStamp = reader.readInt64();
		selectionEndTimeStamp = reader.readInt64();
		visibleRangeStart = reader.readInt64();
		visibleRangeEnd = reader.readInt64();
		minX = reader.readInt64();
		maxX = reader.readInt64();
		visibleSets = new String[reader.readInt32()];
		for(int i = 0; i < visibleSets.length; ++i) {
			visibleSets[i] = reader.readString();
		}
		setVisibilityImpl(visibleSets);
		if (reader.readBoolean()) {
			initialState = new TimeSeriesViewState(reader, reporter);
		}
	}

	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);
		writer.writeBoolean(title != null);
		if (title != null) {
			writer.writeString(title);
		}
		writer.writeBoolean(hasSelection);
		writer.writeInt64(selectionStartTimeStamp);
		writer.writeInt64(selectionEndTimeStamp);
		writer.writeInt64(visibleRangeStart);
		writer.writeInt64(visibleRangeEnd);
		writer.writeInt64(minX);
		writer.writeInt64(maxX);
		writer.writeInt32(visibleSets.length);
		for(String part : visibleSets) {
			writer.writeString(part);
		}
		// A pending saved state wins over the viewer's live one; only a TimeSeriesViewState is
		// stored, otherwise false is written and read skips the state.
		ScreenViewState state = initialState != null ? initialState : getState(); 
		writer.writeBoolean(state instanceof TimeSeriesViewState);
		if (state instanceof TimeSeriesViewState) {
			state.write(writer, reporter);
		}
	}

	public long calculateWriteWork() {
		return 0;
	}

	/**
	 * The list is guarded by its own monitor, and each notification iterates over a copy taken
	 * under that lock.
	 */
	public void addListener(TimeSeriesModelListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public boolean removeListener(TimeSeriesModelListener listener) {
		synchronized (listeners) {
			return listeners.remove(listener);
		}
	}

	/**
	 * Attaching a viewer also moves task execution to its task manager and rebuilds the renderer
	 * for the given theme.
	 */
	public void setViewer(ModelViewer viewer, RendererThemeSpec spec) {
		this.viewer = viewer;
		setTaskManager(viewer.getTaskManager());
		renderer = TypedModelRendererFactory.get(viewer, spec);
		themeSpec = spec;
	}

	/**
	 * Captures the screen state before detaching, so setupViewerImpl can restore it on a later
	 * viewer.
	 */
	public void removeViewer() {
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
	 * Returns early once initialized; otherwise it asks the provider to build its data, but
	 * setting the flag is left to the foreground task in createData.
	 */
	public void ensureDataCreated(ProgressReporter reporter) throws IOException {
		synchronized(this) {
			if (initialized) {
				return;
			}
		}
		provider.createDataSets(reporter);
	}

	/**
	 * If the data already exists, a saved view state is applied to the current viewer and
	 * listeners are notified at once. Otherwise the data sets are built in the background, and the
	 * flag, initial view state and notification are applied in the foreground.
	 */
	public void createData() {
		boolean dataSetsCreated;
		synchronized (this) {
			dataSetsCreated = initialized;
		}
		// Data already exists: restore the view in the foreground and notify, which also
		// recomputes the x range.
		if (dataSetsCreated) {
			runForegroundTask(new Runnable() {
				public void run() {
					setupViewerImpl();
				}
			});
			notifyTimeSeriesCreated(null);
			return;
		}
		runBackgroundTask(new Runnable() {
			public void run() {
				final ProgressReporter reporter = getRootCreationProgressReporter();
				IOException createException = null;
				// Any failure, checked or not, reaches listeners as an IOException, with an
				// unchecked error attached as its cause.
				try {
					ensureDataCreated(reporter);
				} catch (IOException e) {
					Trace.warn("Could not create the time series", e);
					createException = e;
				} catch (Throwable t) {
					Trace.warn("Could not create the time series", t);
					createException = new IOException("Could not create the time series");
					createException.initCause(t);
				}
				final IOException finalCreateException = createException;
				// When runForegroundTask returns false, the reporter is finished here instead of
				// inside the foreground task.
				if (!runForegroundTask(new Runnable() {
					public void run() {
						if (finalCreateException == null) {
							synchronized (TypedTimeSeriesModelImpl.this) {
								// Set under the model's lock, the same lock under which
								// ensureDataCreated and createData read the flag.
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

	public boolean dataCreated() {
		return initialized;
	}

	public int getNrOfAreas() {
		return provider.getNrOfAreas();
	}
	
	public int getAreaSize(int area) {
		return provider.getNrOfGraphs(area);
	}
	
	/**
	 * An area counts as visible when any of its graphs is visible.
	 */
	public boolean isAreaVisible(int area) {
		for(boolean visible: areaVisibility[area]) {
			if (visible) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isGraphVisible(int area, int index) {
		return areaVisibility[area][index];
	}

	public String getAreaName(int area) {
		return provider.getAreaTitle(area);
	}
	
	public String getGraphName(int area, int index) {
		return provider.getGraphLegend(area, index);
	}

	public AxisModel getYAxisModel(int area, int index) {
		Class<?> yType = provider.getAxisModel(area, index);
		return renderer.getAxisModel(yType);
	}
	
	/**
	 * The absolute time axis needs the session and profiling start, so it is built here; other x
	 * axes, and each graph's y axis chosen by the provider's axis type, come from the renderer.
	 */
	public TimeSeriesRenderer getGraphProvider(int area, long xOffset) {
		Class<?> xType = getXAxisType();
		AxisModel xAxisModel = null;
		if (xType == AbsoluteTimeStampAxisModel.class) {
			xAxisModel = new AbsoluteTimeStampAxisModel(getResourceName().getSession(), getProfilingStart());
		} else {
			xAxisModel = renderer.getAxisModel(xType);
		}
		AxisModel[] yAxisModels = new AxisModel[getAreaSize(area)];
		for(int i = 0; i < yAxisModels.length; ++i) {
			Class<?> yType = provider.getAxisModel(area, i);
			yAxisModels[i] = renderer.getAxisModel(yType);
		}
		return new TimeSeriesRendererImpl(this, area, xAxisModel, yAxisModels, xOffset);
	}
	
	public long getMinX() {
		return minX;
	}
	
	public long getMaxX() {
		return maxX;
	}
	
	/**
	 * Time in milliseconds from the session's system info; calcXMinMax and the absolute time axis
	 * measure from it.
	 */
	public long getProfilingStart() {
		return getResourceName().getSession().getSystemInfo().getTimeMillis();
	}
	
	public Class<?> getYAxisType(int area, int index) {
		return provider.getAxisModel(area, index);
	}
	
	public Class<?> getYAxisBaseType(int area, int index) {
		return provider.getBaseAxisModel(area, index);
	}
	
	public boolean isForcedPrimary(int areaIndex, int index) {
		return provider.isForcedPrimary(areaIndex, index);
	}
	
	public boolean isForcedSecondary(int areaIndex, int index) {
		return provider.isForcedSecondary(areaIndex, index);
	}

	public Class<?> getXAxisType() {
		if (showAbsoluteTime) {
			return AbsoluteTimeStampAxisModel.class;
		} else {
			return TimeStampAxisModel.class;
		}
	}
	
	public String getCaptionForAxisType(Class<?> axisType) {
		return "";
	}
	
	public void changeTheme(RendererThemeSpec spec) {
		this.themeSpec = spec;
	}

	public RendererTheme getTheme() {
		if (renderer != null) {
			return renderer.getTheme();
		} else {
			return null;
		}
	}
	
	private ArrayList<TimeSeriesModelListener> getListenerCopy() {
		synchronized (listeners) {
			return new ArrayList<TimeSeriesModelListener>(listeners);
		}
	}
	
	/**
	 * On success the x range is recomputed before the queued dataCreated calls run; on failure
	 * minX and maxX stay as they were.
	 */
	private void notifyTimeSeriesCreated(final IOException exception) {
		if (exception == null) {
			calcXMinMax();
		}
		for(final TimeSeriesModelListener listener : getListenerCopy()) {
			runForegroundTask(new Runnable() {
				public void run() {
					listener.dataCreated(TypedTimeSeriesModelImpl.this, exception);
				}
			});
		}
	}

	public boolean hasSelection() {
		return hasSelection;
	}

	public long getSelectedStartTimeStamp() {
		return selectionStartTimeStamp;
	}

	public long getSelectedEndTimeStamp() {
		return selectionEndTimeStamp;
	}

	/**
	 * Notifies only when a selection actually existed.
	 */
	public void clearSelection() {
		if (hasSelection) {
			hasSelection = false;
			notifySelectionChanged();
		}
	}

	/**
	 * Notifies when the selection is new or either end differs; setting the same range again does
	 * nothing.
	 */
	public void setSelection(long startTimeStamp, long endTimeStamp) {
		if (!hasSelection || selectionStartTimeStamp != startTimeStamp || selectionEndTimeStamp != endTimeStamp) {
			hasSelection = true;
			selectionStartTimeStamp = startTimeStamp;
			selectionEndTimeStamp = endTimeStamp;
			notifySelectionChanged();
		}
	}

	public long getVisibleRangeStart() {
		// Example: with visibleRangeStart at -1 and minX 400 this returns 400.
		return visibleRangeStart == -1 ? getMinX() : visibleRangeStart;
	}

	public long getVisibleRangeEnd() {
		return visibleRangeEnd == -1 ? getMaxX() : visibleRangeEnd;
	}

	public void setVisibleRange(long startTimeStamp, long endTimeStamp) {
		visibleRangeStart = startTimeStamp;
		visibleRangeEnd = endTimeStamp;
		notifyVisibleRangeChanged();
	}

	/**
	 * The queued tasks read the fields when they run, so they report the selection current at that
	 * moment rather than at the call.
	 */
	private void notifySelectionChanged() {
		for(final TimeSeriesModelListener listener : getListenerCopy()) {
			runForegroundTask(new Runnable() {
				public void run() {
					listener.selectionChanged(TypedTimeSeriesModelImpl.this, hasSelection, selectionStartTimeStamp, selectionEndTimeStamp);
				}
			});
		}
	}

	private void notifyVisibleRangeChanged() {
		for(final TimeSeriesModelListener listener : getListenerCopy()) {
			runForegroundTask(new Runnable() {
				public void run() {
					listener.visibleRangeChanged(TypedTimeSeriesModelImpl.this, visibleRangeStart, visibleRangeEnd);
				}
			});
		}
	}
	
	/**
	 * Applies the saved state at most once and only to a screen viewer; the state is dropped even
	 * when the viewer is of another kind.
	 */
	private synchronized void setupViewerImpl() {
		if (initialState != null) {
			if (viewer instanceof ScreenModelViewer) {
				ScreenModelViewer screenViewer = (ScreenModelViewer) viewer;
				screenViewer.setViewState(initialState);
			}
			initialState = null;
		}
	}

	public TimestampToBookmarkConverter getTimestampConverter() {
		return provider.getTimestampConverter();
	}

	public GeneralTimeSeries getGeneralTimeSeries() {
		return provider.getGeneralTimeSeries();
	}
	
}
