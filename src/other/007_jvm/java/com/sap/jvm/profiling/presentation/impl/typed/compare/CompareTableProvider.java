/*
 * Presents a comparison of two source tables as a typed table whose columns come from the column
 * spec of source table model A. Each base column whose type is Diffable is widened into one
 * destination column per sub-column type, and every other column becomes one column of its
 * difference type. Sort, search, sum and visibility settings are remapped onto the widened layout.
 * Row data is not built here: getStatisticName names a resource created from the source provider,
 * and getEntry reads the inherited statistic, splitting Difference entries into sub-column entries
 * through the two mapping arrays filled at construction.
 */
package com.sap.jvm.profiling.presentation.impl.typed.compare;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableProvider;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.presentation.typed.compare.CreateCompareTableProvider;
import com.sap.jvm.profiling.presentation.typed.compare.CreateCompareTableProvider.SourceTableModelProvider;
import com.sap.jvm.profiling.presentation.typed.compare.CreateCompareTableProviderData;
import com.sap.jvm.profiling.presentation.typed.entries.DiffEntryUtils;
import com.sap.jvm.profiling.presentation.typed.entries.Diffable;
import com.sap.jvm.profiling.presentation.typed.entries.Difference;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Resource name: 
 * {CreateCompareTableProvider}
 * 
 */
public class CompareTableProvider extends TypedTableProvider<CompareTableProviderData> {



	/**
	 * Kept after construction so that getStatisticName can name the comparison data resource built
	 * from the same source provider.
	 */
	private SourceTableModelProvider srcProvider; 
	
	/**
	 * The table model A of the source provider is only used to construct
	 * the column spec. The creation of the snapshot data is performed lazily.
	 */
	public CompareTableProvider(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
		// The last element of the resource name must be a CreateCompareTableProvider, otherwise
		// the cast throws ClassCastException.
		this(resourceName, ((CreateCompareTableProvider) resourceName.getLastElement()).getSourceTableModelProvider(), progressReporter);
	}
	
	/**
	 * Chained as a separate constructor because an explicit this(...) call must come first, so the
	 * model is loaded by a static helper inside the argument list.
	 */
	private CompareTableProvider(final ResourceName resourceName, final SourceTableModelProvider srcProvider, final ProgressReporter progressReporter) throws IOException {
		this(resourceName, getModel(srcProvider.getTableModelNameA(), progressReporter), srcProvider);
	}
	
	public CompareTableProvider(final ResourceName resourceName, final TypedTableModel model, final SourceTableModelProvider srcProvider) {
		// The superclass receives the widened comparison spec, not the source spec, so its column
		// count is the destination column count.
		super(resourceName, I18n._t(TextType.XTBS, "Comparison"), "profiling/compare_tiny.png", getDiffColumnSpec(model.getSpec()));
		this.srcProvider = srcProvider;
		// Runs after super because it fills instance fields; getEntry depends on these arrays
		// matching the spec passed to super column for column.
		createColumnIndizes(model.getSpec());
	}

	/**
	 * Nothing is read from the reader, matching write, which stores nothing; the provider is
	 * rebuilt from the resource name alone.
	 */
	public CompareTableProvider(final ResourceReader resourceReader, final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
		this(resourceName, progressReporter);
	}
	
	protected void write(final ResourceWriter resourceWriter, final ProgressReporter progressReporter) throws IOException {
		// Nothing to do here: The creation of the snapshot data is done lazily,
		// see getStatisticName()
	}

	/**
	 * Loads the table model through the resource manager of the name itself; a null name becomes
	 * an IOException instead of a NullPointerException.
	 */
	private static TypedTableModel getModel(final ResourceName modelName, final ProgressReporter progressReporter) throws IOException {
		if (modelName == null) throw new IOException("Resource name of table model is null!");
		final TypedTableModel result = (TypedTableModel) modelName.getResourceManager().get(modelName, progressReporter);
		return result;
	}
	
	/**
	 * Builds the comparison spec in two passes: first each source column is expanded into
	 * destination slots recorded in parallel lists, then texts, types and tags are filled per
	 * slot. Example: source column 0 plain and column 1 Diffable with three sub types, two of them
	 * standard, gives five slots 0,1,2,3 with sub indices 0,1,2,3 and standard flags
	 * true,true,true,false.
	 */
	private static TypedColumnSpec getDiffColumnSpec(final TypedColumnSpec baseSpec) {
		final int nrOfCols = baseSpec.getNrOfColumns();
		final ArrayList<Integer> sourceColMapping = new ArrayList<Integer>();
		final ArrayList<Integer> subColMapping = new ArrayList<Integer>();
		final ArrayList<Boolean> isStandardColMapping = new ArrayList<Boolean>();
		final ArrayList<Integer> destColMapping = new ArrayList<Integer>();
		for (int col = 0; col < nrOfCols; ++col) {
			// Records the first destination slot of each source column, so later source indices
			// such as sort, search and sum columns can be translated; in the example
			// destColMapping is [0, 1].
			destColMapping.add(sourceColMapping.size());
			
			final Class colType = baseSpec.getColumnType(col);
			if (Diffable.class.isAssignableFrom(colType)) {
				final Class<? extends ProviderEntry>[] subTypes = DiffEntryUtils.getSubColumnTypes(colType);
				final int nrOfStandardCols = DiffEntryUtils.getNrOfStandardSubColumns(colType);
				for (int i = 0; i < subTypes.length; ++i) {
					sourceColMapping.add(col);
					// Sub indices start at 1 so that 0 stays reserved for a column shown as a
					// whole difference entry.
					subColMapping.add(i + 1);
					isStandardColMapping.add(i < nrOfStandardCols);
				}
			}
			else {
				sourceColMapping.add(col);
				subColMapping.add(0);
				isStandardColMapping.add(true);
			}
		}
		final int nrOfDestinationCols = sourceColMapping.size();
		final String[] columnTexts = new String[nrOfDestinationCols];
		final String[] columnToolTips = new String[nrOfDestinationCols];
		final int[] defaultSortDirection = new int[nrOfDestinationCols];
		final Class[] columnTypes = new Class[nrOfDestinationCols];
		final String[] columnTags = new String[nrOfDestinationCols];
		for (int destCol = 0; destCol < nrOfDestinationCols; ++destCol) {
			final int sourceCol = sourceColMapping.get(destCol);
			final int subCol = subColMapping.get(destCol);
			columnTexts[destCol] = baseSpec.getColumnText(sourceCol);
			columnToolTips[destCol] = baseSpec.getColumnToolTip(sourceCol);
			defaultSortDirection[destCol] = baseSpec.getDefaultSortDirection(sourceCol);
			final Class baseType = baseSpec.getColumnType(sourceCol);
			final String baseTag = baseSpec.getColumnTag(sourceCol);
			final Class<? extends ProviderEntry> diffType = DiffEntryUtils.getDifferenceType(baseType);
			// A sub index of 0 means a non-Diffable column, shown as its difference type with tag
			// suffix "_diff".
			if (subCol == 0) {
				columnTypes[destCol] = diffType;
				columnTags[destCol] = baseTag + "_diff";
			}
			else {
				final Class<? extends ProviderEntry>[] subTypes = DiffEntryUtils.getSubColumnTypes(baseType);
				// Sub index k selects the k-1 entry of the sub-column types and titles, and the
				// title is appended to the text, tool tip and tag to keep the columns apart.
				columnTypes[destCol] = subTypes[subCol - 1];
				final String subTitle = DiffEntryUtils.getSubColumnTitles(baseType)[subCol - 1];
				columnTexts[destCol] = columnTexts[destCol] + " (" + subTitle + ")";
				columnToolTips[destCol] = columnToolTips[destCol] + " (" + subTitle + ")";
				columnTags[destCol] = baseTag + "_" + subTitle;
			}
		}
		final int[] compareColumns = null;
		final int nrOfDefaultSorts = baseSpec.getNrOfDefaultSorts();
		final int[] defaultSortOrder = new int[nrOfDefaultSorts];
		for (int i = 0; i < nrOfDefaultSorts; ++i) {
			// Default sorts on a Diffable column are redirected to its first sub-column slot.
			final int destSortCol = destColMapping.get(baseSpec.getDefaultSortColumn(i));
			defaultSortOrder[i] = destSortCol;
		}
		final int[] searchColumns;
		final int[] baseSearchColumns = baseSpec.getSearchColumns();
		// A null search column array from the base spec becomes an empty array.
		if (baseSearchColumns == null) searchColumns = new int[0];
		else {
			searchColumns = new int[baseSearchColumns.length];
			for (int i = 0; i < searchColumns.length; ++i) {
				searchColumns[i] = destColMapping.get(baseSearchColumns[i]);
			}
		}
		final int[] baseColumnsToSum = baseSpec.getColumnsToSum();
		final int[] columnsToSum = new int[baseColumnsToSum.length];
		for (int i = 0; i < columnsToSum.length; ++i) {
			columnsToSum[i] = destColMapping.get(baseColumnsToSum[i]);
		}
		final String defaultVisibleSets = baseSpec.getDefaultVisibleSets();
		final VisibilitySet[] srcVisibilitySets = baseSpec.getColumnVisibilitySets();
		final ArrayList<VisibilitySet> destVisibilitySets = new ArrayList<VisibilitySet>();
		// Tracks Diffable columns already placed by an earlier visibility set, so that their
		// non-standard sub-columns go to a "more" set only the first time.
		final HashSet<Integer> alreadyProcessedSubCols = new HashSet<Integer>();
		for (VisibilitySet srcSet : srcVisibilitySets) {
			final int[] srcColumnIDs = srcSet.getColumns();
			final ArrayList<Integer> standardColumns = new ArrayList<Integer>();
			final ArrayList<Integer> moreColumns = new ArrayList<Integer>();
			for (int srcColId : srcColumnIDs) {
				final int firstDestColId = destColMapping.get(srcColId);
				standardColumns.add(firstDestColId);
				// Only a Diffable column has sub index 1 in its first slot; its remaining
				// sub-columns follow directly and end where the next column's slot starts, at sub
				// index 0 or 1.
				if (subColMapping.get(firstDestColId) == 1) {
					final boolean alreadyProcessed = alreadyProcessedSubCols.contains(firstDestColId);
					alreadyProcessedSubCols.add(firstDestColId);
					int destCol = firstDestColId + 1;
					for (; (destCol < subColMapping.size()) && (subColMapping.get(destCol) > 1); ++destCol) {
						// Example: set A holding column 1 gives standard [1, 2] and more [3]; a
						// later set B holding column 1 finds it already processed and gets
						// standard [1, 2, 3].
						if ((!alreadyProcessed) && (!isStandardColMapping.get(destCol))) moreColumns.add(destCol);
						else standardColumns.add(destCol);
					}
				}
			}
			final VisibilitySet mappedStandardColumns = new VisibilitySet(
				srcSet.getId(), 
				srcSet.getGroupId(),
				srcSet.getDisplayName(),
				srcSet.getIconName(),
				srcSet.getToolTip(),
				standardColumns.toArray(new Integer[standardColumns.size()]));
			destVisibilitySets.add(mappedStandardColumns);
			// A second set with id suffix "_more" is added only when non-standard sub-columns were
			// collected for this source set.
			if (moreColumns.size() > 0) {
				final VisibilitySet mappedMoreColumns = new VisibilitySet(
						srcSet.getId() + "_more",
						srcSet.getGroupId(),
						I18n.__t(I18n.TextType.XLNK, "Label|Link|more information about", "{0} (more)", srcSet.getId()), 
						srcSet.getIconName(),
						I18n.__t(I18n.TextType.XTOL, "ToolTip|Link|more information about", "{0} (more details)", srcSet.getToolTip()),
						moreColumns.toArray(new Integer[moreColumns.size()]));
				destVisibilitySets.add(mappedMoreColumns);
			}
		}
		final TypedColumnSpec result = new TypedColumnSpec(
			columnTexts,
			columnToolTips,
			defaultSortDirection,
			defaultSortOrder,
			columnTypes,
			columnTags,
			columnsToSum,
			searchColumns,
			compareColumns,
			destVisibilitySets.toArray(new VisibilitySet[destVisibilitySets.size()]),
			defaultVisibleSets);
		
		return result;
	}
	
	/**
	 * Create the lookup data for the mapping of the unmodified {@link TypedTableModel} spec
	 * to the comparison-modified spec returned by {@link #getDiffColumnSpec(TypedColumnSpec)}
	 */
	private void createColumnIndizes(final TypedColumnSpec baseSpec) {
		// Repeats the slot expansion of getDiffColumnSpec, so both must stay in step for getEntry
		// to address the right columns.
		final int nrOfCols = baseSpec.getNrOfColumns();
		final ArrayList<Integer> srcColMappingLst = new ArrayList<Integer>();
		final ArrayList<Integer> subColMappingLst = new ArrayList<Integer>();
		for (int col = 0; col < nrOfCols; ++col) {
			final Class colType = baseSpec.getColumnType(col);
			if (Diffable.class.isAssignableFrom(colType)) {
				final Class<? extends ProviderEntry>[] subTypes = DiffEntryUtils.getSubColumnTypes(colType);
				for (int i = 0; i < subTypes.length; ++i) {
					srcColMappingLst.add(col);
					subColMappingLst.add(i + 1);
				}
			}
			else {
				srcColMappingLst.add(col);
				subColMappingLst.add(0);
			}
		}
		final int nrOfDestCols = srcColMappingLst.size();
		this.srcColumnMapping = new int[nrOfDestCols];
		this.subColumnMapping = new int[nrOfDestCols];
		for (int col = 0; col < nrOfDestCols; ++col) {
			srcColumnMapping[col] = srcColMappingLst.get(col);
			subColumnMapping[col] = subColMappingLst.get(col);
		}
	}
	private int[] srcColumnMapping;
	private int[] subColumnMapping; 
	
	/**
	 * Get the entry for the comparison table.
	 * 
	 * @return The {@link ProviderEntry} for the given row and column.
	 */
	@Override
	public ProviderEntry getEntry(final int entryId, final int column) {
		// column is a destination column index; each statistic row holds one entry per source
		// column, so it is translated back first. Example: destination 3 maps to source 1, sub
		// index 3.
		final int sourceCol = srcColumnMapping[column];
		final int subCol = subColumnMapping[column];
		if (subCol == 0) {
			return statistic.getData()[entryId][sourceCol];
		}
		else {
			final Difference diffEntry = (Difference) statistic.getData()[entryId][sourceCol];
			// Sub index k selects sub-column entry k-1, so destination 3 in the example reads
			// entry 2 of the Difference; the cast fails if the stored entry is not a Difference.
			return diffEntry.getSubColumnEntry(subCol - 1);
		}
	}

	@Override
	public int getNrOfRows() {
		// Gives zero rows while the statistic is still null.
		if (statistic == null) return 0;
		return statistic.getData().length;
	}

	/**
	 * @return Always null: We do not provide snapshot information for the
	 *         generated diff tables.
	 */
	@Override
	public Snapshot getSnapshot() {
		return null;
	}

	/**
	 * Get the resource name of the lazily generated statistic data for the
	 * comparison of the two source tables.
	 */
	@Override
	protected ResourceName getStatisticName() {
		// Replaces the last name element, the CreateCompareTableProvider, with a
		// CreateCompareTableProviderData element for the same source provider, naming the
		// comparison data beside this provider.
		return getResourceName().stripLastElement().addElement(
			new CreateCompareTableProviderData(srcProvider));
	}
}
