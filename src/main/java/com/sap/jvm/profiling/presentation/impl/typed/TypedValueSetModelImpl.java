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
 * Implementation of the value set model.
 */
public final class TypedValueSetModelImpl extends
		AbstractSelectableColumnBasedModel implements TypedValueSetModel {

	/**
	 * The current version of the model.
	 */
	private static final int VERSION = 1;

	/**
	 * The underlying data.
	 */
	@SuppressWarnings("unchecked")
	private final TypedValueSetProvider provider;

	/**
	 * The currently associated viewer.
	 */
	private ModelViewer viewer;

	/**
	 * The graph type stored in the current model.
	 */
	private ValueSetGraphType type;

	/**
	 * The current theme spec.
	 */
	private RendererThemeSpec themeSpec;

	/**
	 * The visible sets in the current model.
	 */
	private String visibleSets;

	/**
	 * The visibility flag of each column.
	 */
	private boolean[] columnVisibility;

	/**
	 * The renderer for the statistic.
	 */
	private TypedModelRenderer renderer;

	/**
	 * The currently installed listeners to the model.
	 */
	private final ArrayList<ValueSetModelListener> listeners;

	/**
	 * The title returned by getTitle() (may be null).
	 */
	private String title;

	/**
	 * The current selection.
	 */
	private int[] selection;

	/**
	 * The initial (requested) state of the model as stored in the resource. To
	 * be applied when {@link #createData()} has created the data.
	 */
	private InitialState initialState;

	/**
	 * <code>true</code> iff the viewer is in the default state.
	 */
	private boolean defaultState;

	/**
	 * All state of this viewer needed to reconstruct the open viewers.
	 * 
	 */
	private static class InitialState {

		/**
		 * The list of the currently selected model rows.
		 */
		private int[] selection;

		/**
		 * The graph type used to visualize the currently selected model rows.
		 */
		private ValueSetGraphType graphType;

		/**
		 * The current column visibility as filter string.
		 */
		private String columnVisibility;

		/**
		 * Creates a new instance.
		 * 
		 * @param selection
		 *            the current, selected rows.
		 * @param graphType
		 *            the current graph type.
		 * @param columnVisibility
		 *            the current column visibility
		 */
		public InitialState(int[] selection, ValueSetGraphType graphType,
				String columnVisibility) {
			// The array is stored as given, without a copy.
			this.selection = selection;
			this.graphType = graphType;
			this.columnVisibility = columnVisibility;
		}

		/**
		 * Creates a new instance from the given resource reader.
		 * 
		 * @param reader
		 *            the resource reader.
		 * 
		 * @param reporter
		 *            the current progress reporter.
		 * 
		 * @throws IOException
		 *             if an I/O error occurs.
		 */
		public InitialState(ResourceReader reader, ProgressReporter reporter)
				throws IOException {
			// Stream layout: a row count, that many int32 row indices, the graph type, then the
			// column visibility string. It must stay in step with write().
			int nrOfSelectedItems = reader.readInt32();
			selection = new int[nrOfSelectedItems];

			reporter.setMessage(I18n.___2("Reading the graph model ... (<% %>)"));
			// One unit of work per selected row. If reportNext() returns false, reading is
			// cancelled.
			reporter.addToMaximumWork(nrOfSelectedItems);

			for (int i = 0; i < nrOfSelectedItems; i++) {
				if (!reporter.reportNext()) {
					throw new OperationCanceledException();
				}
				selection[i] = reader.readInt32();
			}

			// The graph type follows the selection, in the same order write() emits it.
			graphType = new ValueSetGraphType(reader);

			columnVisibility = reader.readString();
		}

		/**
		 * Returns the selection.
		 * 
		 * @return the selection from this state.
		 */
		public int[] getSelection() {
			return selection;
		}

		/**
		 * Returns the column visibility stored in this state.
		 * 
		 * @return the column visibility.
		 */
		public String getColumnVisibility() {
			return columnVisibility;
		}

		/**
		 * Returns the graph type.
		 * 
		 * @return the graph type contained in this state object.
		 */
		public ValueSetGraphType getGraphType() {
			return graphType;
		}

		/**
		 * Writes this instance to the resource writer.
		 * 
		 * @param writer
		 *            the resource writer.
		 * 
		 * @param reporter
		 *            the progress reporter.
		 * 
		 * @throws IOException
		 *             if an I/O error occurs.
		 */
		public void write(ResourceWriter writer, ProgressReporter reporter)
				throws IOException {
			reporter.setMessage(I18n.___2("Writing the table model ... (<% %>)"));
			reporter.addToMaximumWork(selection.length);

			// The count is written before the indices so the reader can size its array first.
			writer.writeInt32(selection.length);
			for (int index : selection) {
				if (!reporter.reportNext()) {
					throw new OperationCanceledException();
				}
				writer.writeInt32(index);
			}

			graphType.write(writer);

			writer.writeString(columnVisibility);
		}

	}

	/**
	 * Creates a new model with the given source.
	 * 
	 * @param provider
	 *            the provider of the value set.
	 * 
	 * @param source
	 *            the resource name of the model.
	 */
	@SuppressWarnings({ "unchecked" })
	TypedValueSetModelImpl(final TypedValueSetProvider provider,
			ResourceName source) {
		// There is no task manager, renderer or theme until setViewer() is called.
		super(null, source, provider.getColumnSpec());
		this.provider = provider;

		listeners = new ArrayList<ValueSetModelListener>();

		viewer = null;
		themeSpec = null;

		// This array is replaced at once by setColumnVisibilityImpl() below, which uses the
		// provider's default visible sets.
		columnVisibility = new boolean[provider.getColumnSpec()
				.getNrOfColumns()];
		selection = new int[0];
		// Defaults are an empty selection and graph type 0.
		type = new ValueSetGraphType(0);

		defaultState = true;

		setColumnVisibilityImpl(provider.getColumnSpec()
				.getDefaultVisibleSets());
	}

	/**
	 * Creates a new copy instance.
	 * 
	 * @param provider
	 *            the provider of the statistic model.
	 * 
	 * @param themeSpec
	 *            the current theme spec out of the model in question we create
	 *            a copy.
	 * 
	 * @param viewer
	 *            the current viewer.
	 * 
	 * @param selection
	 *            the current selection.
	 * 
	 * @param graphType
	 *            the graph type.
	 * 
	 * @param visibleColumns
	 *            the selected and hidden columns as string.
	 * 
	 * @param initialState
	 *            a not yet used initial state for the model.
	 */
	private TypedValueSetModelImpl(final TypedValueSetProvider provider,
			RendererThemeSpec themeSpec, ModelViewer viewer, int[] selection,
			ValueSetGraphType graphType, String visibleColumns,
			InitialState initialState) {
		// Copies require a non-null viewer. The renderer is built at once, and the source name is
		// null.
		super(viewer.getTaskManager(), null, provider.getColumnSpec());
		this.provider = provider;
		this.renderer = TypedModelRendererFactory.get(viewer, themeSpec);
		listeners = new ArrayList<ValueSetModelListener>();

		this.viewer = viewer;
		this.themeSpec = themeSpec;

		visibleSets = visibleColumns;
		columnVisibility = provider.getColumnSpec().getColumnVisibility(
				visibleSets);
		// The selection array is shared with the model being copied, not cloned.
		this.selection = selection;
		type = graphType;

		this.initialState = initialState;
		// A copy is in the default state only if no stored state is still waiting to be applied.
		defaultState = initialState == null;
	}

	public void addListener(ValueSetModelListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public String getTitle() {
		// A title set through setTitle() or read from the resource overrides the provider's title.
		if (title != null) {
			return title;
		}

		return provider.getTitle();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public final boolean removeListener(ValueSetModelListener listener) {
		synchronized (listeners) {
			return listeners.remove(listener);
		}
	}

	public final ResourceName[] getDependents() {
		// Returns null rather than an empty array.
		return null;
	}

	public void changeTheme(RendererThemeSpec newSpec) {
		// Only the spec is stored. The renderer keeps its theme until setViewer() builds a new
		// one.
		themeSpec = newSpec;
	}

	public TypedValueSetModelImpl copy(ModelViewer newViewer) {
		return new TypedValueSetModelImpl(provider,
				themeSpec, newViewer, selection, type, visibleSets,
				initialState);
	}

	public RendererTheme getTheme() {
		if (renderer != null) {
			return renderer.getTheme();
		}

		return null;
	}

	public void removeViewer() {
		// The state is snapshotted while the task manager is still set, because getState() goes
		// through runForegroundTask(). createData() later reapplies it to the next viewer.
		initialState = getState();
		defaultState = false;
		setTaskManager(null);
		viewer = null;
	}

	@SuppressWarnings("unchecked")
	public void setViewer(ModelViewer viewer, RendererThemeSpec rendererThemeSpec) {
		this.viewer = viewer;
		// The viewer must be non-null here.
		this.setTaskManager(viewer.getTaskManager());
		renderer = TypedModelRendererFactory.get(viewer, rendererThemeSpec);
		themeSpec = rendererThemeSpec;
	}

	@SuppressWarnings("unchecked")
	public String getToolTip(int row, int column) {
		ProviderEntry entry = provider.getEntry(row, column);

		// The renderer is chosen by the entry's runtime class, so a viewer must have been set.
		EntryRenderer renderer = this.renderer.getRenderer(entry.getClass());

		return renderer.getToolTipForGraph(entry, provider.getEntryContext(),
				provider.getColumnContext(column));
	}

	public boolean isModifiable() {
		return true;
	}

	public void createData() {
		// If the data already exists, listeners are notified at once with no error and no
		// background work.
		if (dataCreated()) {
			notifyDataCreated(null);
			return;
		}

		runBackgroundTask(new Runnable() {

			public void run() {
				ProgressReporter reporter = getRootCreationProgressReporter();

				IOException exeption = null;
				try {
					// Any Throwable is wrapped into an IOException with its cause, so listeners
					// receive only one exception type.
					provider.createStatistic(reporter);
				} catch (IOException e) {
					exeption = e;
				} catch (Throwable t) {
					exeption = new IOException("Could not create the data");
					exeption.initCause(t);
				}

				// This is called on failure as well as on success.
				provider.valueSetCreated();
				final IOException exeption_ = exeption;
				// The stored state is applied and listeners notified only on the foreground. If
				// that task is not run, the reporter is still finished here, but the state stays
				// pending.
				if (!runForegroundTask(new Runnable() {
					public void run() {
						reporter.finish();

						if (initialState != null) {
							selection = initialState.getSelection();
							type = initialState.getGraphType();
							setColumnVisibilityImpl(initialState
									.getColumnVisibility());

							// Clearing the state ensures it is applied only once.
							initialState = null;
							defaultState = false;
						}

						notifyDataCreated(exeption_);
					}
				})) {
					reporter.finish();
				}

			}
		});

	}

	public boolean dataCreated() {
		// The data counts as created exactly when the provider holds a non-null statistic.
		return provider.getStatistic() != null;
	}

	public ModelViewer getViewer() {
		return viewer;
	}

	public void read(ResourceReader reader, ProgressReporter reporter)
			throws IOException {
		// Only version 1 is accepted. A stream with nothing after the version leaves the model in
		// its default state.
		reader.readVersion(VERSION, VERSION);
		if (reader.hasNext()) {
			boolean hasTitle = reader.readBoolean();
			title = hasTitle ? reader.readString() : null;
			initialState = new InitialState(reader, reporter);
			defaultState = false;
		}
	}

	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		writer.writeVersion(VERSION);
		// Layout: version, title-present flag, the optional title, then the state written by
		// InitialState.write().
		writer.writeBoolean(title != null);
		if (title != null) {
			writer.writeString(title);
		}

		InitialState state = getState();
		state.write(writer, reporter);
	}

	public long calculateWriteWork() {
		// Always 0, so saving this model adds no work to the progress total.
		return 0l;
	}

	@SuppressWarnings("unchecked")
	public RendererNode getRenderer(int row, int column) {
		// Entries of this model are expected to be Quantity instances.
		Quantity quantity = provider.getEntry(row, column);

		return renderer.getRenderer(
				provider.getColumnSpec().getColumnType(column)).getRenderer(quantity,
						provider.getEntryContext(),
						provider.getColumnContext(column));
	}

	/**
	 * Copies the listener list (for safety reasons).
	 * 
	 * @return a copy of the value set model listeners.
	 */
	private ArrayList<ValueSetModelListener> getListenerCopy() {
		// lock needed
		synchronized (listeners) {
			// Listeners are notified from this copy outside the lock, so they may add or remove
			// listeners while being called.
			return new ArrayList<ValueSetModelListener>(listeners);
		}
	}

	/**
	 * Notifies all listeners that the data of the model has been created.
	 * 
	 * @param exeption
	 * 		an exception which occurred while trying to create the data.
	 */
	private final void notifyDataCreated(final IOException exeption) {
		for (final ValueSetModelListener listener : getListenerCopy()) {
			// Each listener is called in its own foreground task.
			runForegroundTask(new Runnable() {
				public void run() {
					listener.dataCreated(TypedValueSetModelImpl.this, exeption);
				}
			});
		}
	}

	public long getValue(int row, int column) {
		return provider.getValue(row, column);
	}

	public BarGraphRendererProvider getPercentageBarGraphProvider() {
		return new BarGraphRendererProvider() {

			public BarGraphRenderer getRenderer(int column, int idx,
					GraphChartContainer container) {
				return new PercentageBarGraphRenderer(
						TypedValueSetModelImpl.this, column, idx, container,
						new PercentageAxisModel());
			}
		};
	}

	public PieGraphRendererProvider getPieBarGraphProvider() {
		return new PieGraphRendererProvider() {

			public PieGraphRenderer getRenderer(int column, int idx,
					PieGraphChart chart) {
				return new PieGraphRendererImpl(TypedValueSetModelImpl.this,
						column);
			}
		};
	}

	@SuppressWarnings({ "unchecked" })
	public BarGraphRendererProvider getValueBarGraphProvider() {
		return new BarGraphRendererProvider() {

			public BarGraphRenderer getRenderer(int column, int idx,
					GraphChartContainer container) {
				Class<?> columnType = provider
						.getColumnSpec().getColumnType(column);
				EntryRenderer er = renderer.getRenderer(columnType);
				// The column's entry renderer must be a QuantityRenderer, which supplies the axis.
				AxisModel axisModel = ((QuantityRenderer) er).getAxisModel();
				return new ValueBarGraphRenderer(TypedValueSetModelImpl.this,
						column, idx, container, axisModel);
			}
		};
	}

	public String getIconKey() {
		return provider.getIconKey();
	}

	public String getColumnVisibility() {
		return visibleSets;
	}

	public TypedColumnSpec getSpec() {
		return provider.getColumnSpec();
	}

	public void setColumnVisibility(String spec) {
		setColumnVisibilityImpl(spec);

		for (final ValueSetModelListener listener : getListenerCopy()) {
			runForegroundTask(new Runnable() {
				public void run() {
					listener.columnsChanged(TypedValueSetModelImpl.this);
				}
			});
		}
	}

	/**
	 * The implementation of the setColumnVisibility() method.
	 * 
	 * @param spec
	 *            the new spec to set.
	 */
	private void setColumnVisibilityImpl(String spec) {
		this.visibleSets = spec;
		// The flag array is rebuilt from the spec, so its length follows the column spec.
		this.columnVisibility = provider.getColumnSpec().getColumnVisibility(
				visibleSets);
	}

	public void setColumnOrder(int[] newColumnOrder) {
		// Column reordering is not supported by this model.
		throw new UnsupportedOperationException();
	}

	public int[] getColumnOrder() {
		throw new UnsupportedOperationException();
	}

	public TypedColumnSpec getColumnSpec() {
		return provider.getColumnSpec();
	}

	public String getColumnName(int column) {
		return provider.getColumnSpec().getColumnText(column);
	}

	public String getColumnToolTip(int column) {
		return provider.getColumnSpec().getColumnToolTip(column);
	}

	public int getNrOfColumns() {
		return provider.getColumnSpec().getNrOfColumns();
	}

	public int getNrOfRows() {
		return provider.getNrOfRows();
	}

	public int getRowColor(int row) {
		return renderer.getTheme().getColor(provider.getRowColorTag(row));
	}

	public String getRowName(int row) {
		return provider.getRowName(row);
	}

	public String getRowToolTip(int row) {
		return provider.getRowToolTip(row);
	}

	public boolean isColumnVisible(int column) {
		// An out-of-range column throws ArrayIndexOutOfBoundsException.
		return columnVisibility[column];
	}

	public void setGraphType(final ValueSetGraphType newType) {
		this.type = newType;

		for (final ValueSetModelListener listener : getListenerCopy()) {
			runForegroundTask(new Runnable() {
				public void run() {
					// The listener receives the field as it is when the task runs. After a quick
					// second call, this can differ from newType.
					listener.graphTypeChanged(TypedValueSetModelImpl.this,
							type);
				}
			});
		}
	}

	public ValueSetGraphType getGraphType() {
		return type;
	}

	public int[] getSelectedRows() {
		// A copy is returned so callers cannot change the model's selection.
		return selection.clone();
	}

	public boolean isAnySelected() {
		return selection.length > 0;
	}

	public boolean isSingleSelected() {
		return selection.length == 1;
	}

	public boolean isInDefaultState() {
		return defaultState;
	}

	public boolean isComparableWith(ColumnBasedModel other) {
		return false;
	}

	@SuppressWarnings("unchecked")
	public ProviderEntry[] getSelectedEntries(int column) {
		Quantity[] result = new Quantity[selection.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = provider.getEntry(selection[i], column);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <R> R[] getSelectedRowTypes(R[] rowTypeArray) {
		int[] selectedRows = getSelectedRows();
		int length = selectedRows.length;
		// The result uses the prototype's runtime component type, so callers get a properly typed
		// array. Only the prototype's type is used, not its length.
		R[] result = (R[]) Array.newInstance(rowTypeArray.getClass()
				.getComponentType(), length);

		for (int i = 0; i < length; i++) {
			result[i] = (R) getRowType(selectedRows[i]);
		}

		return result;
	}

	public void setSelectedRows(final int[] rows) {
		// The model keeps its own copy, while listeners receive the caller's array.
		selection = rows.clone();

		for (final ValueSetModelListener listener : getListenerCopy()) {
			runForegroundTask(new Runnable() {
				public void run() {
					listener.selectedRowsChanged(TypedValueSetModelImpl.this,
							rows);
				}
			});
		}
	}

	public int getSortedColumn() {
		// Sorting is not supported. Column 0 is always reported as sorted, and the direction is
		// always -1.
		return 0;
	}

	/**
	 * Creates the state object from this statistic model.
	 * 
	 * @return the current state of this model as state object.
	 */
	private InitialState getState() {

		// fallback in case the foreground task does not run
		final InitialState[] result = { new InitialState(new int[0],
				new ValueSetGraphType(0), getColumnVisibility()) };

		// If the foreground task does not run, the fallback from above is returned: an empty
		// selection and graph type 0, but the current column visibility.
		runForegroundTask(new Runnable() {

			public void run() {
				result[0] = new InitialState(getSelectedRows(), getGraphType(),
						getColumnVisibility());
			}
		});

		return result[0];
	}

	public int getSortDirection() {
		return -1;
	}

	/**
	 * Sorting requests are ignored.
	 */
	public void setSorting(int column, int direction) {
	}

	@SuppressWarnings("unchecked")
	public Object getRowType(int row) {
		return provider.getRowType(row);
	}

	@Override
	protected <R> R[][] getSelectedPaths(R[][] prototype) {
		@SuppressWarnings("unchecked")
		R[][] result = (R[][]) Array.newInstance(prototype.getClass()
				.getComponentType(), 0);
		return result;
	}

}
