/*
 * Presents a TypedValueSetProvider's rows and columns as bar or pie graphs, and holds the row
 * selection, the graph type, a column-visibility spec string and an optional title. createData
 * runs the provider's statistic creation as a background task. A foreground task then applies any
 * pending InitialState, either read from storage or saved by removeViewer, and notifies listeners.
 * Every listener callback is run through runForegroundTask over a snapshot of the listener list.
 * Persisted data is the version, then the optional title, then an InitialState snapshot of
 * selection, graph type and visibility.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.PercentageAxisModel;
import com.sap.jvm.profiling.presentation.typed.AxisModel;
import com.sap.jvm.profiling.presentation.typed.ColumnBasedModel;
import com.sap.jvm.profiling.presentation.typed.EntryRenderer;
import com.sap.jvm.profiling.presentation.typed.QuantityRenderer;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.TypedModelRenderer;
import com.sap.jvm.profiling.presentation.typed.TypedModelRendererFactory;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetProvider;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.graph.BarGraphRenderer;
import com.sap.jvm.profiling.viewer.graph.BarGraphRendererProvider;
import com.sap.jvm.profiling.viewer.graph.PieGraphRenderer;
import com.sap.jvm.profiling.viewer.graph.PieGraphRendererProvider;
import com.sap.jvm.profiling.viewer.graph.ValueSetGraphType;
import com.sap.jvm.profiling.viewer.graph.ValueSetModelListener;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Implementation of {@link TypedValueSetModel}
 *
 */
public final class TypedValueSetModelImpl extends AbstractSelectableColumnBasedModel
	implements TypedValueSetModel, TypedModelListener {
	
	/**
	 * Written by write and passed to readVersion by read.
	 */
	private static final int VERSION = 1;

	private final TypedValueSetProvider<?, ?> provider;
	private ModelViewer viewer;
	private ValueSetGraphType type;
	private RendererThemeSpec themeSpec;
	/**
	 * Spec string from which columnVisibility is derived through the column spec;
	 * setColumnVisibilityImpl keeps the two in step.
	 */
	private String visibleSets;
	private boolean[] columnVisibility;
	/**
	 * Null until setViewer or the copy constructor runs; getToolTip, getRenderer, getRowColor and
	 * the graph providers dereference it.
	 */
	private TypedModelRenderer renderer;
	/**
	 * Guarded by synchronizing on the list itself.
	 */
	private final ArrayList<ValueSetModelListener> listeners;
	/**
	 * Null means getTitle falls back to the provider's title.
	 */
	private String title;
	private int[] selection;
	/**
	 * Pending state that createData applies once the data exists, then clears.
	 */
	private InitialState initialState;
	
	/**
	 * Builds the model without a task manager, viewer or renderer, so setViewer must run before
	 * any rendering. Columns start with the spec's default visible sets.
	 */
	TypedValueSetModelImpl(TypedValueSetProvider<?, ?> provider, ResourceName name) {
		super(null, name, provider.getColumnSpec());
		this.provider = provider;
		this.listeners = new ArrayList<ValueSetModelListener>();
		this.viewer = null;
		this.themeSpec = null;
		// Sized to the column count, but replaced at once by the array from
		// setColumnVisibilityImpl.
		this.columnVisibility = new boolean[provider.getColumnSpec().getNrOfColumns()];
		this.selection = new int[0];
		this.type = new ValueSetGraphType(0);
		
		setColumnVisibilityImpl(provider.getColumnSpec().getDefaultVisibleSets());
	}
	
	/**
	 * Used by copy. The viewer must be non-null, because its task manager is read. The copy
	 * receives the original's selection array, graph type, visibility spec and pending initial
	 * state.
	 */
	private TypedValueSetModelImpl(
			TypedValueSetProvider<?, ?> provider, RendererThemeSpec themeSpec, ModelViewer viewer, 
			int[] selection, ValueSetGraphType type, String visibleSets, InitialState initialState) {
		
		super(viewer.getTaskManager(), null, provider.getColumnSpec());
		this.provider = provider;
		// The renderer is built from the viewer parameter before the viewer field is set.
		this.renderer = TypedModelRendererFactory.get(viewer, themeSpec, this);
		this.listeners = new ArrayList<ValueSetModelListener>();
		this.viewer = viewer;
		this.themeSpec = themeSpec;
		this.visibleSets = visibleSets;
		this.columnVisibility = provider.getColumnSpec().getColumnVisibility(visibleSets);
		this.selection = selection;
		this.type = type;
		this.initialState = initialState;
	}
	
	@Override
	public void addListener(ValueSetModelListener listener) {
		synchronized (this.listeners) {
			this.listeners.add(listener);
		}
	}
	
	@Override
	public String getTitle() {
		if(this.title != null) {
			return this.title;
		} else {
			return this.provider.getTitle();
		}
	}
	
	@Override
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public final boolean removeListener(ValueSetModelListener listener) {
		synchronized (this.listeners) {
			return this.listeners.remove(listener);
		}
	}

	/**
	 * Returns null rather than an empty array.
	 */
	@Override
	public final ResourceName[] getDependents() {
		// no dependents
		return null;
	}

	@Override
	public void changeTheme(RendererThemeSpec spec) {
		// Only records the spec; the renderer is rebuilt only by setViewer.
		this.themeSpec = spec;
	}
	
	@Override
	public TypedValueSetModelImpl copy(ModelViewer newViewer) {
		final TypedValueSetModelImpl copy = new TypedValueSetModelImpl(
				this.provider, this.themeSpec, newViewer,
				this.selection, this.type, this.visibleSets, this.initialState);
		return copy;
	}

	@Override
	public RendererTheme getTheme() {
		if(this.renderer != null) {
			return this.renderer.getTheme();
		} else {
			return null;
		}
	}

	@Override
	public void removeViewer() {
		// The state snapshot is taken while the task manager is still set, so a later createData
		// can restore selection, graph type and visibility.
		this.initialState = getState();
		setTaskManager(null);
		this.viewer = null;
	}

	@Override
	public void setViewer(ModelViewer viewer, RendererThemeSpec spec) {
		this.viewer = viewer;
		// The viewer must be non-null.
		setTaskManager(viewer.getTaskManager());
		this.renderer = TypedModelRendererFactory.get(viewer, spec, this);
		this.themeSpec = spec;
	}
	
	@Override
	public void linkFollowed(ProviderEntry entry, Object type) {
		notifyEntryLinkFollowed(entry, type);
	}
	
	@Override
	public String getToolTip(int index, int column) {
		final ProviderEntry valueEntry = this.provider.getEntry(index, column);
		// The entry renderer is chosen by the entry's runtime class.
		return this.renderer.getRenderer(valueEntry.getClass()).getToolTipForGraph(valueEntry, this.provider.getEntryContext());
	}

	@Override
	public boolean isModifiable() {
		return true;
	}

	@Override
	public void createData() {
		// If the provider already holds a statistic, listeners are notified at once with no error.
		if(dataCreated()) {
			notifyDataCreated(null);
		} else {
			runBackgroundTask(new Runnable() {
				
				@Override
				public void run() {
					final ProgressReporter reporter = getRootCreationProgressReporter();
					IOException createException = null;
					try {
						TypedValueSetModelImpl.this.provider.createStatistic(reporter);
					} catch (IOException e) {
						createException = e;
					} catch (Throwable t) {
						createException = new IOException("Could not create the data");
						createException.initCause(t);
					}
					// Notifying the provider is outside the foreground task and
					// happens before the call to notifyDataCreated.
					TypedValueSetModelImpl.this.provider.valueSetCreated();
					final IOException finalCreateException = createException;
					// If the foreground task cannot be run, the reporter is finished below, so it
					// is finished on both paths.
					final boolean foregroundTaskSucceeded = runForegroundTask(new Runnable() {
						
						@Override
						public void run() {
							reporter.finish();
							// Pending state is applied before listeners hear of the data, and is
							// then dropped so it applies only once.
							if(TypedValueSetModelImpl.this.initialState != null) {
								TypedValueSetModelImpl.this.selection = TypedValueSetModelImpl.this.initialState.getSelection();
								TypedValueSetModelImpl.this.type = TypedValueSetModelImpl.this.initialState.getGraphType();
								setColumnVisibilityImpl(TypedValueSetModelImpl.this.initialState.getColumnVisibility());
								TypedValueSetModelImpl.this.initialState = null;
							}
							notifyDataCreated(finalCreateException);
						}
					});
					
					if(!foregroundTaskSucceeded) {
						reporter.finish();
					}
				}
			});
		}
	}

	@Override
	public boolean dataCreated() {
		// Data counts as created exactly when the provider's statistic is non-null.
		return this.provider.getStatistic() != null;
	}
	
	@Override
	public ModelViewer getViewer() {
		return this.viewer;
	}

	@Override
	public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
		reader.readVersion(VERSION, 1);
		// If nothing follows the version, the title stays null and there is no pending state, so
		// the constructor defaults remain.
		if(reader.hasNext()) {
			final boolean hasTitle = reader.readBoolean();
			this.title = hasTitle ? reader.readString() : null;
			this.initialState = new InitialState(reader, reporter);
		}
		
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);
		writer.writeBoolean(this.title != null);
		if(this.title != null) {
			writer.writeString(this.title);
		}
		// The state comes after the title, matching the order read uses.
		getState().write(writer, reporter);
	}

	@Override
	public long calculateWriteWork() {
		return 0;
	}

	@Override
	public RendererNode getRenderer(int row, int column) {
		final Quantity quantity = this.provider.getEntry(row, column);
		// Here the renderer is chosen by the column's declared type, not by the entry's class as
		// in getToolTip.
		return this.renderer.getRenderer(this.provider.getColumnSpec().getColumnType(column)).getRenderer(quantity, this.provider.getEntryContext());
	}
	
	private ArrayList<ValueSetModelListener> getListenerCopy() {
		synchronized (this.listeners) {
			// Listeners are iterated outside the lock, so an add or remove during notification
			// affects only later notifications.
			return new ArrayList<ValueSetModelListener>(this.listeners);
		}
	}
	
	private final void notifyDataCreated(final IOException exeption) {
		for(final ValueSetModelListener listener : getListenerCopy()) {
			// Each listener gets its own foreground task.
			runForegroundTask(new Runnable() {
				
				@Override
				public void run() {
					listener.dataCreated(TypedValueSetModelImpl.this, exeption);
				}
			});
		}
	}
	
	@Override
	public long getValue(int row, int column) {
		return this.provider.getValue(row, column);
	}

	@Override
	public BarGraphRendererProvider getPercentageBarGraphProvider() {
		return new BarGraphRendererProvider() {
			
			@Override
			public BarGraphRenderer getRenderer(int column, int idx, GraphChartContainer container) {
				
				return new PercentageBarGraphRenderer(
						TypedValueSetModelImpl.this,
						column, idx,
						container, new PercentageAxisModel(renderer.getTheme().getNumberLocale()));
			}
		};
	}

	
	@Override
	public PieGraphRendererProvider getPieBarGraphProvider() {
		return new PieGraphRendererProvider() {
			
			@Override
			public PieGraphRenderer getRenderer(int column, int idx, PieGraphChart chart) {
				
				return new PieGraphRendererImpl(TypedValueSetModelImpl.this, column);
			}
		};
	}
	
	@Override
	public BarGraphRendererProvider getValueBarGraphProvider() {
		return new BarGraphRendererProvider() {
			
			@Override
			public BarGraphRenderer getRenderer(int column, int idx, GraphChartContainer container) {
				
				Class<?> columnType = provider.getColumnSpec().getColumnType(column);
				EntryRenderer er = renderer.getRenderer(columnType);
				// Assumes the renderer for this column type is a QuantityRenderer.
				AxisModel axisModel = ((QuantityRenderer) er).getAxisModel();
				
				return new ValueBarGraphRenderer(
						TypedValueSetModelImpl.this,
						column, idx,
						container, axisModel);
			}
		};
	}
	
	@Override
	public String getIconKey() {
		return this.provider.getIconKey();
	}

	@Override
	public String getColumnVisibility() {
		return this.visibleSets;
	}

	@Override
	public TypedColumnSpec getSpec() {
		return this.provider.getColumnSpec();
	}
	
	@Override
	public void setColumnVisibility(String spec) {
		 // Visibility changes at once; listeners are told later in foreground tasks.
		 setColumnVisibilityImpl(spec);
		 for(final ValueSetModelListener listener : getListenerCopy()) {
			 runForegroundTask(new Runnable() {
				
				@Override
				public void run() {
					listener.columnsChanged(TypedValueSetModelImpl.this);
				}
			});
		 }
	}
	
	private void setColumnVisibilityImpl(String spec) {
		this.visibleSets = spec;
		this.columnVisibility = this.provider.getColumnSpec().getColumnVisibility(this.visibleSets);
	}
	
	@Override
	public TypedColumnSpec getColumnSpec() {
		return this.provider.getColumnSpec();
	}

	@Override
	public String getColumnName(int column) {
		return this.provider.getColumnSpec().getColumnText(column);
	}
	
	@Override
	public String getColumnToolTip(int column) {
		return this.provider.getColumnSpec().getColumnToolTip(column);
	}

	@Override
	public int getNrOfColumns() {
		return this.provider.getColumnSpec().getNrOfColumns();
	}

	@Override
	public int getNrOfRows() {
		return this.provider.getNrOfRows();
	}

	@Override
	protected <R> R[] getSelectedRowTypes(R[] rowTypeArray) {
		final int[] selection = getSelectedRows();
		final int length = selection.length;
		// Creates an array of the passed array's component type, one slot per selected row. For
		// example, selection {4, 1} gives {getRowType(4), getRowType(1)}.
		final R[] result = (R[]) Array.newInstance(rowTypeArray.getClass().getComponentType(), length);
		for(int i=0; i<length; i++) {
   			result[i] = (R) getRowType(selection[i]);
   		}
		return result;
	}

	@Override
	public Quantity getQuantity(int row, int column) {
		return this.provider.getEntry(row, column);
	}

	@Override
	public int getRowColor(int row) {
		return this.renderer.getTheme().getColor(this.provider.getRowColorTag(row));
	}

	@Override
	public String getRowName(int row) {
		return this.provider.getRowName(row);
	}

	@Override
	public String getRowToolTip(int row) {
		return this.provider.getRowToolTip(row);
	}

	@Override
	public boolean isColumnVisible(int column) {
		// The column must be below the column count.
		return this.columnVisibility[column];
	}
	
	@Override
	public void setGraphType(final ValueSetGraphType newType) {
		this.type = newType;
		for(final ValueSetModelListener listener : getListenerCopy()) {
			runForegroundTask(new Runnable() {
				
				@Override
				public void run() {
					// The type is read when the task runs, so two quick calls can both report the
					// later type.
					listener.graphTypeChanged(TypedValueSetModelImpl.this, TypedValueSetModelImpl.this.type);
				}
			});
		}
	}

	/**
	 * Get the graph type which should be used to display
	 * this graph. 
	 * 
	 * @return graph type to use for display
	 */
	@Override
	public ValueSetGraphType getGraphType() {
		return this.type;
	}
	
	@Override
	public int[] getSelectedRows() {
		// Returns a clone, so callers cannot change the stored selection.
		return this.selection.clone();
	}
	
	@Override
	public boolean isAnySelected() {
		
		return this.selection.length > 0;
	}
	
	@Override
	public boolean isSingleSelected() {
		return this.selection.length == 1;
	}
	@Override
	protected <R> R[][] getSelectedPaths(R[][] type) {
		// return empty array
		return (R[][]) Array.newInstance(type.getClass().getComponentType(),0);
	}
	
	@Override
	public boolean isComparableWith(ColumnBasedModel other) {
		// We don't support comparison.
		return false;
	}
	
	@Override
	public ProviderEntry[] getSelectedEntries(int column) {
		// Entries follow the selection order.
		final Quantity[] result = new Quantity[this.selection.length];
		for(int i=0; i<result.length; i++) {
			result[i] = this.provider.getEntry(this.selection[i], column);
		}
		return result;
	}
	
	@Override
	public void setSelectedRows(final int[] rows) {
		// The stored selection is a clone, while listeners receive the caller's own array.
		this.selection = rows.clone();
		for(final ValueSetModelListener listener : getListenerCopy()) {
			runForegroundTask(new Runnable() {
				
				@Override
				public void run() {
					listener.selectedRowsChanged(TypedValueSetModelImpl.this, rows);
				}
			});
		}
	}
	
	private InitialState getState() {
		// Fallback of an empty selection, graph type 0 and the current visibility, returned if the
		// foreground task has not replaced it when this method returns.
		final InitialState[] result = {new InitialState(new int[]{}, new ValueSetGraphType(0), getColumnVisibility())};
		runForegroundTask(new Runnable() {
			
			@Override
			public void run() {
				result[0] = new InitialState(getSelectedRows(), getGraphType(), getColumnVisibility());
			}
		});
		return result[0];
	}
	
	@Override
	public Object getRowType(int row) {
		return this.provider.getRowType(row);
	}

	@Override
	public int getSortDirection() {
		// Reports fixed sort values, since setSorting does nothing.
		return -1;
	}

	@Override
	public int getSortedColumn() {
		return 0;
	}
	@Override
	public void setSorting(int column, int order) {
		// Sorting not supported.
	}


	/**
	 * Serialized as an int32 count, that many int32 row indices, the graph type, and then the
	 * visibility string.
	 */
	private static class InitialState {
		private int[] selection;
		private ValueSetGraphType graphType;
		private String columnVisibility;
		
		public InitialState(int[] selection, ValueSetGraphType graphType, String columnVisibility) {
			this.selection = selection;
			this.graphType = graphType;
			this.columnVisibility = columnVisibility;
		}
		
		public InitialState(ResourceReader reader, ProgressReporter reporter) throws IOException {
			final int nrOfSelectedItems = reader.readInt32();
			this.selection = new int[nrOfSelectedItems];
			// Progress advances one unit per index, and a cancel throws OperationCanceledException
			// midway.
			reporter.setMessage(I18n.___2("Reading the graph model ... (<% %>)"));
			reporter.addToMaximumWork(nrOfSelectedItems);
			for(int i=0; i<nrOfSelectedItems; i++) {
				if(!reporter.reportNext()) {
					throw new OperationCanceledException();
				}
				this.selection[i] = reader.readInt32();
			}
			this.graphType = new ValueSetGraphType(reader);
			this.columnVisibility = reader.readString();
		}
		
		public int[] getSelection() {
			return this.selection;
		}
		
		public String getColumnVisibility() {
			return this.columnVisibility;
		}
		
		public ValueSetGraphType getGraphType() {
			return this.graphType;
		}
		
		public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
			// Mirrors the reading constructor field for field, with the same per-index progress
			// and cancel check.
			reporter.setMessage(I18n.___2("Writing the table model ... (<% %>)"));
			reporter.addToMaximumWork(this.selection.length);
			writer.writeInt32(this.selection.length);
			for(int index : this.selection) {
				if(!reporter.reportNext()) {
					throw new OperationCanceledException();
				}
				writer.writeInt32(index);
			}
			this.graphType.write(writer);
			writer.writeString(this.columnVisibility);
		}
	}
}
