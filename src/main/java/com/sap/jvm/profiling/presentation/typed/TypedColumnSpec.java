package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.typed.entries.UniqueEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Instances of this class hold information about the columns of a typed tree:
 * their texts, tool tips, types, default sorting, aggregation flags and the
 * {@link VisibilitySet}s that control which columns are shown.
 */
public final class TypedColumnSpec {

	/**
	 * Sort ascending.
	 */
	public static final int ASCENDING = 1;

	/**
	 * Sort descending.
	 */
	public static final int DESCENDING = 2;

	/**
	 * The column should also show the sum for its child nodes.
	 */
	public static final int SUM = 4;

	/**
	 * The column should be used to search for nodes.
	 */
	public static final int SEARCH = 8;

	/**
	 * Default sort order flag. Set one of *_SORT or none for no default sorting.
	 */
	public static final int FIFTH_SORT = 16;

	/**
	 * Default sort order flag. Set one of *_SORT or none for no default sorting.
	 */
	public static final int THIRD_SORT = 64;

	/**
	 * Default sort order flag. Set one of *_SORT or none for no default sorting.
	 */
	public static final int SECOND_SORT = 128;

	/**
	 * Default sort order flag. Set one of *_SORT or none for no default sorting.
	 */
	public static final int FOURTH_SORT = 32;

	/**
	 * Default sort order flag. Set one of *_SORT or none for no default sorting.
	 */
	public static final int FIRST_SORT = 256;

	/**
	 * The column is fixed, see {@link #isColumnFixed(int)}.
	 */
	public static final int FIXED = 512;

	/**
	 * The column is part of the compare key, see {@link #getCompareKeyColumns()}.
	 */
	public static final int COMPARE_KEY = 1024;

	/**
	 * No percentage bars should be shown for numerical values.
	 */
	public static final int NO_PERCENTAGE_BARS = 2048;

	/**
	 * The column should also show the average for its child nodes.
	 */
	public static final int AVERAGE = 4096;

	/**
	 * The column should also show the minimum and maximum for its child nodes.
	 */
	public static final int MIN_MAX = 8192;
	
	/**
	 * The column should show aggregate enumerable data.
	 */
	public static final int ENUMERABLE = 16384;


	/**
	 * The column is listed by {@link #getColumnsToNonZero()}.
	 */
	public static final int NON_ZERO = 32768;

	/**
	 * The *_SORT bits that order default sort entries; ASCENDING and DESCENDING are kept
	 * separately as directions.
	 */
	private static final int SORT_COLUMN_MASK = FIFTH_SORT | FOURTH_SORT | THIRD_SORT | SECOND_SORT | FIRST_SORT;

	private final List<String> columnTexts = new ArrayList<String>();

	private final List<String> columnToolTips = new ArrayList<String>();

	private final List<Direction> defaultSortDirections = new ArrayList<Direction>();

	/**
	 * Note: Columns for index 0 will have a higher priority than columns with
	 * index 1 and so on.
	 */
	private final List<SortOrderHelper> defaultSortOrder = new ArrayList<SortOrderHelper>();

	private final List<Class<?>> columnTypes = new ArrayList<Class<?>>();

	private final List<Boolean> noPercentageBars = new ArrayList<Boolean>();

	private final List<String> columnTags = new ArrayList<String>();

	private final List<Integer> columnsToSum = new ArrayList<Integer>();

	private final List<Integer> columnsToAverage = new ArrayList<Integer>();

	private final List<Integer> columnsToMinMax = new ArrayList<Integer>();

	private final List<Integer> columnsToNonZero = new ArrayList<Integer>();

	private final List<Integer> columnsToEnumerate = new ArrayList<Integer>();

	private final List<Integer> columnsToSearch = new ArrayList<Integer>();

	private final List<Integer> columnsFixed = new ArrayList<Integer>();

	private int[] compareKeyColumns;

	private final Map<String, VisibilitySet> visibilitySets = new LinkedHashMap<String, VisibilitySet>();

	private String defaultVisibleSets;

	/**
	 * Create a new, empty {@link TypedColumnSpec}.
	 * 
	 * @param defaultVisibleSets
	 *            visibility sets shown by default, separated by &quot;|&quot;
	 */
	public TypedColumnSpec(String defaultVisibleSets) {
		this.defaultVisibleSets = defaultVisibleSets;
	}

	/**
	 * Create a copy of the spec passed to this constructor.
	 * 
	 * @param toCopy
	 */
	public TypedColumnSpec(TypedColumnSpec toCopy) {
		columnTexts.addAll(toCopy.columnTexts);
		columnToolTips.addAll(toCopy.columnToolTips);
		defaultSortDirections.addAll(toCopy.defaultSortDirections);
		defaultSortOrder.addAll(toCopy.defaultSortOrder);
		columnTypes.addAll(toCopy.columnTypes);
		noPercentageBars.addAll(toCopy.noPercentageBars);
		columnTags.addAll(toCopy.columnTags);
		columnsToSum.addAll(toCopy.columnsToSum);
		columnsToAverage.addAll(toCopy.columnsToAverage);
		columnsToMinMax.addAll(toCopy.columnsToMinMax);
		columnsToNonZero.addAll(toCopy.columnsToNonZero);
		columnsToEnumerate.addAll(toCopy.columnsToEnumerate);
		columnsToSearch.addAll(toCopy.columnsToSearch);
		columnsFixed.addAll(toCopy.columnsFixed);
		// Lists and the visibility map are copied shallowly, so VisibilitySet and SortOrderHelper
		// objects are shared. The compare key array is cloned so the two specs do not share it.
		compareKeyColumns = toCopy.compareKeyColumns == null ? null : toCopy.compareKeyColumns.clone();
		visibilitySets.putAll(toCopy.visibilitySets);
		defaultVisibleSets = toCopy.defaultVisibleSets;
	}

	/**
	 * The per-column arrays must all be of the same length as they specify
	 * parameters for the same columns.
	 * 
	 * @param columnTexts
	 * @param columnToolTips
	 * @param defaultSortDirection
	 *            negative for descending, 0 for not sortable, positive for
	 *            ascending
	 * @param defaultSortPriorities
	 *            column indices in default sort order
	 * @param columnTypes
	 * @param columnTags
	 * @param columnsToSum
	 *            values from 0 to n
	 * @param columnsToSearch
	 *            values from 0 to n
	 * @param compareKeyColumns
	 * @param noPercentageBars
	 * @param visibilitySets
	 * @param defaultVisibleSets
	 */
	public TypedColumnSpec(String[] columnTexts, String[] columnToolTips, int[] defaultSortDirection,
			int[] defaultSortPriorities, Class<?>[] columnTypes, String[] columnTags, int[] columnsToSum,
			int[] columnsToSearch, int[] compareKeyColumns, boolean[] noPercentageBars, VisibilitySet[] visibilitySets,
			String defaultVisibleSets) {
		assert columnTexts.length == columnToolTips.length;
		assert columnTypes.length == columnTexts.length;
		assert defaultSortDirection.length == columnTexts.length;
		this.columnTexts.addAll(Arrays.asList(columnTexts));
		this.columnToolTips.addAll(Arrays.asList(columnToolTips));
		for (int dir : defaultSortDirection)
			this.defaultSortDirections.add(Direction.get(dir));
		// Priorities given here get flag 0, so columns appended later with a *_SORT flag are
		// placed ahead of them.
		for (int column : defaultSortPriorities)
			this.defaultSortOrder.add(new SortOrderHelper(column, 0));
		this.columnTypes.addAll(Arrays.asList(columnTypes));
		this.columnTags.addAll(Arrays.asList(columnTags));
		for (int column : columnsToSum)
			this.columnsToSum.add(Integer.valueOf(column));
		for (VisibilitySet set : visibilitySets) {
			assert !this.visibilitySets.containsKey(set.getId());
			this.visibilitySets.put(set.getId(), set);
		}
		this.defaultVisibleSets = defaultVisibleSets;
		// The average, min-max, non-zero, enumerate and fixed lists start empty here; only columns
		// added later can enter them.
		for (int column : columnsToSearch)
			this.columnsToSearch.add(Integer.valueOf(column));
		for (boolean flag : noPercentageBars)
			this.noPercentageBars.add(Boolean.valueOf(flag));
		// Kept by reference: later changes to the caller's array are seen here, and
		// getCompareKeyColumns hands the same array out.
		this.compareKeyColumns = compareKeyColumns;
	}

	/**
	 * Return the number of columns in a {@link TypedColumnSpec}.
	 * 
	 * @return int number of columns
	 */
	public int getNrOfColumns() {
		return columnTexts.size();
	}

	/**
	 * Return the name of the column.
	 * 
	 * @param column
	 *            the 0-based column number
	 * @return column text
	 */
	public String getColumnText(int column) {
		return columnTexts.get(column);
	}

	/**
	 * Get the tool tip for a certain column.
	 * 
	 * @param column
	 *            the 0-based column number
	 * @return column tool tip
	 */
	public String getColumnToolTip(int column) {
		return columnToolTips.get(column);
	}

	/**
	 * Return the default sort direction for a column. If it is positive, then
	 * items should be sorted ascending according to the sorting in this column.
	 * If it is negative, then items should be sorted relative to this column in
	 * a descending way. Zero means that the column is not sortable.
	 * 
	 * @param column
	 *            the 0-origin column number
	 * @return the default sort direction for the specified column: 1 or 0 or -1
	 */
	public int getDefaultSortDirection(int column) {
		return defaultSortDirections.get(column).toValue();
	}

	/**
	 * Returns the number of times the default sort should be applied.
	 * 
	 * @return number of times
	 */
	public int getNrOfDefaultSorts() {
		return defaultSortOrder.size();
	}

	/**
	 * Returns the 0-based column index the default sort should be applied to
	 * on the nth-call.
	 * 
	 * @param index
	 *            number of times
	 * @return column index
	 */
	public int getDefaultSortColumn(int index) {
		return defaultSortOrder.get(index).columnIndex;
	}

	/**
	 * Override the existing default sort order with a new one.
	 * 
	 * @param sortOrder
	 */
	public void setDefaultSortOrder(SortOrder sortOrder) {
		defaultSortOrder.clear();
		for (int column : sortOrder.getColumns())
			defaultSortOrder.add(new SortOrderHelper(column, 0));
	}

	/**
	 * Return the type of a column.
	 * 
	 * @param column
	 *            the 0-based column number
	 * @return column type
	 */
	public Class<?> getColumnType(int column) {
		return columnTypes.get(column);
	}

	/**
	 * Return the no-percentage-bars flag of a column.
	 * 
	 * @param column
	 *            the 0-based column number
	 * @return no-percentage-bars flag
	 */
	public boolean getNoPercentageBarsFlag(int column) {
		return noPercentageBars.get(column).booleanValue();
	}

	public String getColumnTag(int column) {
		return columnTags.get(column);
	}

	/**
	 * Returns the columns that should be summed by default if the column is
	 * visible.
	 * 
	 * @return
	 */
	public int[] getColumnsToSum() {
		int[] result = new int[columnsToSum.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = Integer.valueOf(columnsToSum.get(i));
		return result;
	}
	
	/**
	 * Returns the columns that should be averaged by default if the column is
	 * visible.
	 * 
	 * @return
	 */
	public int[] getColumnsToAverage() {
		int[] result = new int[columnsToAverage.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = Integer.valueOf(columnsToAverage.get(i));
		return result;
	}
	
	/**
	 * Returns the columns that should be min- und maxed by default if the column is
	 * visible.
	 * 
	 * @return
	 */
	public int[] getColumnsToMinMax() {
		int[] result = new int[columnsToMinMax.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = Integer.valueOf(columnsToMinMax.get(i));
		return result;
	}

	/**
	 * Returns the columns flagged with {@link #NON_ZERO}.
	 * 
	 * @return
	 */
	public int[] getColumnsToNonZero() {
		int[] result = new int[columnsToNonZero.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = Integer.valueOf(columnsToNonZero.get(i));
		return result;
	}

	/**
	 * Returns the columns that should show aggregate enumerable data.
	 * 
	 * @return
	 */
	public int[] getColumnsToEnumerate() {
		int[] result = new int[columnsToEnumerate.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = Integer.valueOf(columnsToEnumerate.get(i));
		return result;
	}

	/**
	 * Returns the columns that can be used to compare two entries. By default it
	 * is the first SEARCH-column, or the first column if there is no SEARCH-
	 * column.
	 * 
	 * @return
	 */
	public int[] getCompareKeyColumns() {
		if (compareKeyColumns == null)
			return new int[] { columnsToSearch.size() > 0 ? columnsToSearch.get(0) : 0 };
		else
			return compareKeyColumns;
	}

	/**
	 * Set the compare key columns.
	 * 
	 * @param columnsToCompare
	 *            array of columns
	 */
	public void setCompareKeyColumns(int... columnsToCompare) {
		this.compareKeyColumns = columnsToCompare;
	}

	/**
	 * Returns true iff the two specs have the same column types and texts.
	 * 
	 * @param otherSpec
	 * @return true or false
	 */
	public boolean isComparableWith(TypedColumnSpec otherSpec) {
		if (this.getNrOfColumns() != otherSpec.getNrOfColumns())
			return false;
		for (int i = 0; i < this.getNrOfColumns(); i++) {
			// Types and texts are compared with equals, so a null type or text in this spec
			// throws.
			if (!this.getColumnType(i).equals(otherSpec.getColumnType(i)))
				return false;
			if (!this.getColumnText(i).equals(otherSpec.getColumnText(i)))
				return false;
		}
		return true;
	}

	/**
	 * True iff this column should be summed for its ancestor trees by default.
	 * 
	 * @param column
	 * @return true or false.
	 */
	public boolean shouldSumColumn(int column) {
		for (int toSum : columnsToSum)
			if (column == toSum)
				return true;
		return false;
	}

	/**
	 * True iff this column is fixed.
	 * 
	 * @param column
	 * @return
	 */
	public boolean isColumnFixed(int column) {
		for (int fixed : columnsFixed)
			if (column == fixed)
				return true;
		return false;
	}

	/**
	 * Returns all {@link VisibilitySet}s that are available, ordered by group id.
	 * @return
	 */
	public VisibilitySet[] getColumnVisibilitySets() {
		Map<String, List<VisibilitySet>> visibilityByGroup = new HashMap<String, List<VisibilitySet>>();
		for (VisibilitySet set : visibilitySets.values()) {
			if (!visibilityByGroup.containsKey(set.getGroupId()))
				visibilityByGroup.put(set.getGroupId(), new ArrayList<VisibilitySet>());
			visibilityByGroup.get(set.getGroupId()).add(set);
		}
		List<String> keys = new ArrayList<String>(visibilityByGroup.keySet());
		Collections.sort(keys);
		// Every set lands in exactly one group, so the array is filled completely. Groups come in
		// String order of their ids; within a group, sets keep insertion order.
		VisibilitySet[] result = new VisibilitySet[visibilitySets.size()];
		int i = 0;
		for (String k : keys) {
			for (VisibilitySet set : visibilityByGroup.get(k))
				result[i++] = set;
		}
		return result;
	}
	
	/**
	 * Returns the default-visible-sets. This is a string will all sets separated
	 * by &quot;|&quot;
	 * @return
	 */
	public String getDefaultVisibleSets() {
		return defaultVisibleSets;
	}
	
	public void setDefaultVisibleSets(String sets) {
		this.defaultVisibleSets = sets;
	}

	/**
	 * Computes which columns are visible for the given visibility sets. A column
	 * belonging to a group is hidden unless an active set of that group contains
	 * it.
	 * 
	 * @param sets
	 *            string of visibility sets separated by &quot;|&quot;
	 * @return visibility flag per column
	 */
	public boolean[] getColumnVisibility(String sets) {
		int nrOfColumns = columnTypes.size();
		boolean[] result = new boolean[nrOfColumns];
		
		// get all possible visible sets
		Map<String, Set<Integer>> groups = new HashMap<String, Set<Integer>>();
		for (VisibilitySet set: visibilitySets.values()) {
			Set<Integer> columns = groups.get(set.getGroupId());
			if (columns == null) {
				columns = new HashSet<Integer>();
				groups.put(set.getGroupId(), columns);
			}
			for (int column: set.getColumns())
				columns.add(column);
		}
		
		// remove those that are active
		HashSet<String> visibleSetNames = new HashSet<String>(Arrays.asList(sets.split("\\|")));
		for (int i = 0; i < nrOfColumns; ++i) {
			result[i] = true;
		}
		// Disabled sets never activate their columns, even when named. An always-active set counts
		// even when not named.
		for (VisibilitySet set: visibilitySets.values()) {
			if (set.isDisabled())
				continue;
			if (visibleSetNames.contains(set.getId()) || set.isAlwaysActive()) {
				Set<Integer> columns = groups.get(set.getGroupId());
				for (int column: set.getColumns())
					columns.remove(column);
			}
		}
		// hide all columns that remain in groups
		for (Set<Integer> set: groups.values())
			for (int column: set)
				result[column] = false;
		
		return result;
	}

	/**
	 * Returns all visibility sets.
	 * @return
	 */
	public String getAllVisibilitySets() {
		StringBuilder result = new StringBuilder();
		for (VisibilitySet set: visibilitySets.values()) {
			if (result.length() > 0)
				result.append('|');
			result.append(set.getId());
		}
		return result.toString();
	}
	
	/**
	 * Returns the columns whose type is a {@link UniqueEntry}.
	 * @return
	 */
	public int[] getUniqueColumns() {
		ArrayList<Integer> columns = new ArrayList<Integer>();
		for (int i = 0; i < this.getNrOfColumns(); i++)
			if (UniqueEntry.class.isAssignableFrom(this.getColumnType(i)))
				columns.add(i);
		int[] result = new int[columns.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = columns.get(i);
		return result;
	}

	/**
	 * Return an array with columns to search in for {@link TypedColumnSpec}.
	 * @return array of columns or null
	 */
	public int[] getSearchColumns() {
		if (columnsToSearch.size() > 0) {
			int[] result = new int[columnsToSearch.size()];
			for (int i = 0; i < result.length; i++)
				result[i] = columnsToSearch.get(i);
			return result;
		} else {
			// Returns null rather than an empty array when no SEARCH column exists, so callers
			// must check for null.
			return null;
		}
	}

	/**
	 * Disables several Visibility Sets by just a string. Sets to be disabled
	 * must be separated with |
	 * @param toDisable
	 */
	public void disableVisibilitySets(String toDisable){
		// split takes a regular expression, and a bare "|" would match the empty string
		// everywhere, so it is quoted.
		String[] splitBy = toDisable.split(Pattern.quote("|"));
		for (String set: splitBy) {
			for (Map.Entry<String, VisibilitySet> entry : visibilitySets.entrySet() ) {
				if (entry.getKey().equals(set) ) {
					// Replacing the value of an existing key is no structural change to the
					// LinkedHashMap, so the iteration over entrySet goes on without a
					// ConcurrentModificationException.
					visibilitySets.put(entry.getKey(), entry.getValue().getDisabled());
				}
			}
		}
		// for each visibility set that is not disabled, check if only one exists for the group,
		// if yes, set alwaysactive
		HashMap<String, ArrayList<VisibilitySet>> groups = new HashMap<String, ArrayList<VisibilitySet>>();
		for ( VisibilitySet set : visibilitySets.values() ) {
			if ( !set.isDisabled() ) {
				String group = set.getGroupId();
				if ( !groups.containsKey(group) ) {
					groups.put(group, new ArrayList<VisibilitySet>());
				}
				groups.get(group).add(set);
			}
		}
		// A group left with a single enabled set gets that set made always active, so
		// getColumnVisibility shows its columns even when the set is not named.
		for ( ArrayList<VisibilitySet> group : groups.values() ) {
			if ( group.size() == 1 ) {
				VisibilitySet set = group.get(0);
				visibilitySets.put(set.getId(), set.getAlwaysActive());
			}
		}
	}
	
	private static int getTypeDiff(Class<?> clazz1, Class<?> clazz2){
		if(clazz1 == clazz2)
			return 0;
		HashSet<Class<?>> supers = new HashSet<Class<?>>();
		supers.add(clazz1);
		supers.add(clazz2);
		Class<?> super1 = clazz1;
		Class<?> super2 = clazz2;
		int result = 1;
		// Walks both superclass chains one step at a time and returns the number of steps when a
		// chain ends or reaches a class already seen. Integer and Long give 1, since both step to
		// Number; identical classes give 0.
		while(true){
			super1 = super1.getSuperclass();
			if(super1 == null || !supers.add(super1))
					return result;
			super2 = super2.getSuperclass();
			if(super2 == null || !supers.add(super2))
				return result;
			result++;
		}
	}

	private HashSet<String> getTagsForColumns(int column){
		HashSet<String> result = new HashSet<String>();
		for(VisibilitySet set: getColumnVisibilitySets())
			for(int c: set.getColumns())
				if(c == column)
					result.add(set.getId());
		return result;
	}
	
	/**
	 * Returns the dependent sort column of the root column. This method takes
	 * the column visibility sets and a parent sort column type and returns the
	 * last sorted column of the subtree
	 * 
	 * @param parentSortColumnVisibilitySets
	 *            : the active visibility sets
	 * @param parentSortColumnType
	 *            : the type of the parent's sort column
	 * @return column index
	 */
	public int getDependentSortColumn(
			String parentSortColumnVisibilitySets, Class<?> parentSortColumnType) {
		// An empty string means the parent sort column is in no visibility set; a null type then
		// gives -1.
		if (parentSortColumnVisibilitySets.length() == 0) {
			if(parentSortColumnType == null){
				return -1;
			}
			// get all columns that are global (in no VisibilitySet)
			HashSet<Integer> allColumns = new HashSet<Integer>();
			for(int i = 0; i < getNrOfColumns(); i++){
				allColumns.add(i);
			}
			
			// Removes every column named by any set, disabled ones included, so only columns
			// outside all visibility sets remain.
			for(VisibilitySet set: getColumnVisibilitySets()){
				HashSet<Integer> columns = new HashSet<Integer>();
				for(int column: set.getColumns())
					columns.add(column);
				allColumns.removeAll(columns);
			}

			// if the parent sorts by a unique entry and exactly one global
			// column is a unique entry, take it
			if (UniqueEntry.class.isAssignableFrom(parentSortColumnType)) {
				HashSet<Integer> uniqueColumns = new HashSet<Integer>();
				for (int column : allColumns) {
					Class<?> type = getColumnType(column);
					if (UniqueEntry.class.isAssignableFrom(type)) {
						uniqueColumns.add(column);
					}
				}
				if (uniqueColumns.size() == 1) {
					return uniqueColumns.iterator().next();
				}
			}

			// get the column with the least difference to the parent type by
			// counting the diff
			// if there are more than one candidate, take -1 as result
			int minDiff = Integer.MAX_VALUE;
			int result = -1;
			// A tie at the current minimum clears the result but keeps minDiff, so a later
			// strictly smaller difference still wins. The outcome is the column with the unique
			// smallest difference, or -1, whatever order the HashSet yields.
			for (int column : allColumns) {
				Class<?> type = getColumnType(column);
				int diff = getTypeDiff(type, parentSortColumnType);
				if (diff == minDiff) {
					result = -1;
				} else if (diff < minDiff) {
					minDiff = diff;
					result = column;
				}
			}
			return result;
		}
		// we have a parent sort column with at least one visibility set
		HashSet<Integer> validColumns = null;
		// Unknown tags are skipped; the candidates are the columns shared by all known sets. If no
		// tag is known, validColumns stays null and the method returns -1.
		for(String tag: parentSortColumnVisibilitySets.split("[|]")){
			VisibilitySet set = getSetForTag(tag);
			if(set != null){
				HashSet<Integer> columns = new HashSet<Integer>();
				for(int column: set.getColumns())
					columns.add(column);
				if(validColumns == null){
					validColumns = columns;
				} else {
					validColumns.retainAll(columns);
				}
			}
		}
		if(validColumns != null && validColumns.size() == 1){
			return validColumns.iterator().next();
		}
		if(validColumns != null && getNrOfDefaultSorts() > 0){
			// get the result of the column that would be sorted in the default sort order
			int defaultColumn = getDefaultSortColumn(getNrOfDefaultSorts() - 1);
			HashSet<String> defaultTags = getTagsForColumns(defaultColumn);

			// Ties are broken by how many visibility set ids a candidate shares with the default
			// column; only a single best match is returned. An empty intersection gives no match
			// and ends in -1.
			HashSet<Integer> bestMatches = new HashSet<Integer>();
			int max = 0;
			for(int column: validColumns){
				HashSet<String> tags = getTagsForColumns(column);
				tags.retainAll(defaultTags);
				if(tags.size() > max){
					bestMatches = new HashSet<Integer>();
					bestMatches.add(column);
					max = tags.size();
				} else if(tags.size() == max){
					bestMatches.add(column);
				}
			}
			
			if(bestMatches.size() == 1){
				return bestMatches.iterator().next();
			}
			
		}
		return -1;
	}

	/**
	 * Returns a dependent visibility to a given parent visibility. This means,
	 * that the parent string is the starting point and every visibility set is
	 * added, that is active in the default visibility and was not previously
	 * active.
	 * 
	 * @param parentVisibility
	 * @return
	 */
	public String getDependentVisibility(String parentVisibility) {
		// A null parent yields the default visible sets unchanged.
		if(parentVisibility == null)
			return getDefaultVisibleSets();
		HashSet<VisibilitySet> sets = new HashSet<VisibilitySet>();
		HashSet<String> parentGroups = new HashSet<String>();
		// get all visibility sets from the parent and add their groups to a list of
		// parent groups
		for(String tag: parentVisibility.split("[|]")){
			VisibilitySet set = getSetForTag(tag);
			if(set != null){
				sets.add(set);
				parentGroups.add(set.getGroupId());
			}
		}
		
		// get all groups that are available but not found in the parent
		HashSet<String> additionalGroups = new HashSet<String>();
		for(VisibilitySet set: visibilitySets.values()){
			if(!parentGroups.contains(set.getGroupId())){
				additionalGroups.add(set.getGroupId());
			}
		}
		
		// for all active sets, that are not in the parent, but in the remaining groups, add the visibility set
		for(String tag: defaultVisibleSets.split("[|]")){
			for(VisibilitySet set: visibilitySets.values()){
				if(set.getId().equals(tag) && additionalGroups.contains(set.getGroupId())){
					sets.add(set);
				}
			}
		}
		// The ids come from a HashSet, so their order in the result is not fixed; an empty string
		// results when no set applies.
		StringBuilder result = new StringBuilder();
		for(VisibilitySet set: sets){
			if(result.length() > 0){
				result.append('|');
			}
			result.append(set.getId());
		}
		return result.toString();
	}
	
	public VisibilitySet getSetForTag(String tag) {
		return visibilitySets.get(tag);
	}

	/**
	 * Add a column at the beginning. Column indices in sort order, aggregation
	 * lists, compare keys and visibility sets are shifted accordingly.
	 * 
	 * @param name
	 *            column header
	 * @param toolTip
	 *            column tooltip
	 * @param flags
	 *            combination of the flag constants of this class
	 * @param columnType
	 *            column type
	 * @param columnTag
	 *            column tag
	 * @return modified {@link TypedColumnSpec}
	 */
	public TypedColumnSpec prepend(String name, String toolTip, int flags, Class<?> columnType, String columnTag) {
		assert name != null;
		columnTexts.add(0, name);
		columnToolTips.add(0, toolTip);
		assert defaultSortDirections.size() == columnTexts.size() - 1;
		if ((flags & ASCENDING) != 0) {
			defaultSortDirections.add(0, Direction.ASCENDING_DIRECTION);
		} else if ((flags & DESCENDING) != 0) {
			defaultSortDirections.add(0, Direction.DESCENDING_DIRECTION);
		} else {
			defaultSortDirections.add(0, Direction.NOT_SORTABLE);
		}
		columnTypes.add(0, columnType);
		columnTags.add(0, columnTag);
		noPercentageBars.add(0, Boolean.valueOf((flags & NO_PERCENTAGE_BARS) != 0));
		for (int i = 0; i < defaultSortOrder.size(); i++)
			defaultSortOrder.set(i, defaultSortOrder.get(i).inc());
		// The prepended sort column goes to the front, ahead of every existing entry, whatever its
		// *_SORT bit.
		if ((flags & SORT_COLUMN_MASK) != 0)
			defaultSortOrder.add(0, new SortOrderHelper(0, flags & SORT_COLUMN_MASK));
		// Existing indices are shifted before the new column is added as 0; the other order would
		// turn the new 0 into 1.
		for (int i = 0; i < columnsToSum.size(); i++)
			columnsToSum.set(i, columnsToSum.get(i) + 1);
		if ((flags & SUM) != 0)
			columnsToSum.add(0, Integer.valueOf(0));
		if (compareKeyColumns != null) {
			// A new array is built, so an array handed to setCompareKeyColumns or the constructor
			// is not changed in place.
			int[] newCompareKeyColumns = new int[compareKeyColumns.length];
			for (int i = 0; i < compareKeyColumns.length; i++)
				newCompareKeyColumns[i] = compareKeyColumns[i] + 1;
			this.compareKeyColumns = newCompareKeyColumns;
		}
		if ((flags & COMPARE_KEY) != 0) {
			if (this.compareKeyColumns == null) {
				this.compareKeyColumns = new int[] { 0 };
			} else {
				int[] old = this.compareKeyColumns;
				this.compareKeyColumns = new int[old.length + 1];
				System.arraycopy(old, 0, this.compareKeyColumns, 1, old.length);
				this.compareKeyColumns[0] = 0;
			}
		}
		for (int i = 0; i < columnsToSearch.size(); i++)
			columnsToSearch.set(i, columnsToSearch.get(i) + 1);
		// Added at the front, so with no explicit compare key, getCompareKeyColumns picks the
		// prepended column when it is a SEARCH column.
		if ((flags & SEARCH) != 0)
			columnsToSearch.add(0, Integer.valueOf(0));
		for (int i = 0; i < columnsToAverage.size(); i++)
			columnsToAverage.set(i, columnsToAverage.get(i) + 1);
		// AVERAGE, MIN_MAX, NON_ZERO and ENUMERABLE add the new index at the end, while SUM and
		// SEARCH add it at the front; the getters return this list order.
		if ((flags & AVERAGE) != 0)
			columnsToAverage.add(Integer.valueOf(0));
		for (int i = 0; i < columnsToMinMax.size(); i++)
			columnsToMinMax.set(i, columnsToMinMax.get(i) + 1);
		if ((flags & MIN_MAX) != 0)
			columnsToMinMax.add(Integer.valueOf(0));
		for (int i = 0; i < columnsToNonZero.size(); i++)
			columnsToNonZero.set(i, columnsToNonZero.get(i) + 1);
		if ((flags & NON_ZERO) != 0)
			columnsToNonZero.add(Integer.valueOf(0));
		for (int i = 0; i < columnsToEnumerate.size(); i++)
			columnsToEnumerate.set(i, columnsToEnumerate.get(i) + 1);
		if ((flags & ENUMERABLE) != 0)
			columnsToEnumerate.add(Integer.valueOf(0));
		for (int i = 0; i < columnsFixed.size(); i++)
			columnsFixed.set(i, columnsFixed.get(i) + 1);
		// The prepended column is recorded as fixed whatever its flags.
		columnsFixed.add(0, Integer.valueOf(0));
		Map<String, VisibilitySet> newVisibilitySets = new LinkedHashMap<String, VisibilitySet>();
		for (VisibilitySet set : visibilitySets.values()) {
			int[] columns = set.getColumns();
			Integer[] newColumns = new Integer[columns.length];
			for (int j = 0; j < columns.length; j++) {
				newColumns[j] = columns[j] + 1;
			}
			assert !newVisibilitySets.containsKey(set.getId());
			newVisibilitySets.put(set.getId(),
					new VisibilitySet(set.getId(), set.getGroupId(), set.getDisplayName(), set.getIconName(),
							set.getToolTip(), newColumns));
			// The constructor call is given no disabled or always-active state, so these are
			// applied again here.
			if (set.isDisabled())
				newVisibilitySets.put(set.getId(), newVisibilitySets.get(set.getId()).getDisabled());
			if (set.isAlwaysActive())
				newVisibilitySets.put(set.getId(), newVisibilitySets.get(set.getId()).getAlwaysActive());
		}
		// The rebuilt map keeps the original insertion order of the sets.
		visibilitySets.clear();
		visibilitySets.putAll(newVisibilitySets);
		return this;
	}

	/**
	 * Remove all information about how the columns should be sorted.
	 */
	public void removeDefaultSorting() {
		// The sort order becomes empty and every column becomes not sortable; the direction list
		// keeps one entry per column.
		defaultSortOrder.clear();
		Collections.fill(defaultSortDirections, Direction.NOT_SORTABLE);
	}

	/**
	 * Make a column invisible at a specified position.
	 * 
	 * @param column
	 *            column index
	 */
	public void makeInvisible(int column) {
		columnTexts.set(column, "invisible " + column);
		// Id and group id are equal, giving the set a group of its own; being disabled, it never
		// activates, so getColumnVisibility always hides this column.
		VisibilitySet newVisibilitySet = new VisibilitySet("invisible" + this.visibilitySets.size(), "invisible"
				+ this.visibilitySets.size(), "", "", "", column);
		visibilitySets.put(newVisibilitySet.getId(), newVisibilitySet.getDisabled());
	}

	/**
	 * Append an invisible column.
	 * 
	 * @param columnType
	 *            column type
	 * @return modified {@link TypedColumnSpec}
	 */
	public TypedColumnSpec appendInvisible(Class<?> columnType) {
		columnTexts.add("invisible " + columnTexts.size());
		columnToolTips.add("");
		// The direction list must grow with the column list; the asserts in prepend and
		// appendColumn check that the sizes match.
		defaultSortDirections.add(Direction.DESCENDING_DIRECTION);
		columnTypes.add(columnType);
		columnTags.add("");
		noPercentageBars.add(Boolean.valueOf(false));
		VisibilitySet newVisibilitySet = new VisibilitySet("invisible" + this.visibilitySets.size(), "invisible"
				+ this.visibilitySets.size(), "", "", "", columnTexts.size() - 1);
		visibilitySets.put(newVisibilitySet.getId(), newVisibilitySet.getDisabled());
		return this;
	}

	/**
	 * Create a column at the end.
	 * 
	 * @param name
	 *            column header
	 * @param toolTip
	 *            column tooltip
	 * @param flags
	 *            combination of the flag constants of this class
	 * @param columnType
	 * @param columnTag
	 * @param visibilitySets
	 *            this column will be visible in those
	 * @return column index
	 */
	public int appendColumn(String name, String toolTip, int flags, Class<?> columnType, String columnTag,
			VisibilitySet... visibilitySets) {
		assert name != null;
		int index = columnTexts.size();
		columnTexts.add(name);
		columnToolTips.add(toolTip);
		columnTypes.add(columnType);
		columnTags.add(columnTag);
		noPercentageBars.add(Boolean.valueOf((flags & NO_PERCENTAGE_BARS) != 0));
		assert this.defaultSortDirections.size() == index;
		if ((flags & ASCENDING) != 0)
			this.defaultSortDirections.add(Direction.ASCENDING_DIRECTION);
		else if ((flags & DESCENDING) != 0)
			this.defaultSortDirections.add(Direction.DESCENDING_DIRECTION);
		else
			this.defaultSortDirections.add(Direction.NOT_SORTABLE);
		int sortColumn = flags & SORT_COLUMN_MASK;
		if (sortColumn != 0) {
			int i = 0;
			// Entries stay ordered by descending *_SORT bit value, FIRST_SORT (256) down to
			// FIFTH_SORT (16), and a new entry goes after those with an equal bit. Entries with
			// flag 0, from the constructor or setDefaultSortOrder, stop the scan, so any flagged
			// column is placed ahead of them.
			while (i < defaultSortOrder.size() && (defaultSortOrder.get(i).flag & SORT_COLUMN_MASK) >= sortColumn)
				i++;
			defaultSortOrder.add(i, new SortOrderHelper(index, sortColumn));
		}
		if ((flags & SUM) != 0)
			columnsToSum.add(Integer.valueOf(index));
		if ((flags & SEARCH) != 0)
			columnsToSearch.add(Integer.valueOf(index));
		if ((flags & FIXED) != 0)
			columnsFixed.add(Integer.valueOf(index));
		if ((flags & AVERAGE) != 0)
			columnsToAverage.add(Integer.valueOf(index));
		if ((flags & MIN_MAX) != 0)
			columnsToMinMax.add(Integer.valueOf(index));
		if ((flags & NON_ZERO) != 0)
			columnsToNonZero.add(Integer.valueOf(index));
		if ((flags & ENUMERABLE) != 0)
			columnsToEnumerate.add(Integer.valueOf(index));
		for (VisibilitySet set : visibilitySets) {
			if (set == null)
				continue;
			// If the spec already has a set with this id, the column is added to the stored set's
			// columns; otherwise the passed set's columns are taken. Replacing an existing key
			// keeps its position in the map, and new ids go to the end.
			VisibilitySet oldSet = this.visibilitySets.get(set.getId());
			if (oldSet == null)
				oldSet = set;
			int[] oldColumns = oldSet.getColumns();
			Integer[] newColumns = new Integer[oldColumns.length + 1];
			for (int i = 0; i < oldColumns.length; ++i)
				newColumns[i] = oldColumns[i];
			newColumns[oldColumns.length] = index;
			this.visibilitySets.put(
					oldSet.getId(),
					new VisibilitySet(oldSet.getId(), oldSet.getGroupId(), oldSet.getDisplayName(), oldSet.getIconName(),
							oldSet.getToolTip(), newColumns));
		}
		return index;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("TypedColumnSpec with " + visibilitySets.size()
				+ " VisibilitySet objects:\n");
		for (VisibilitySet set : visibilitySets.values())
			result.append(set.toString());
		return result.toString();
	}

	private static enum Direction {
		NOT_SORTABLE, ASCENDING_DIRECTION, DESCENDING_DIRECTION;
		public static Direction get(int value) {
			// Only the sign counts: -5 maps to descending, 0 to not sortable, 3 to ascending;
			// toValue maps back to -1, 0 or 1.
			return value < 0 ? DESCENDING_DIRECTION : value == 0 ? NOT_SORTABLE : ASCENDING_DIRECTION;
		}

		public int toValue() {
			return this == DESCENDING_DIRECTION ? -1 : this == NOT_SORTABLE ? 0 : 1;
		}
	}

	/**
	 * flag keeps the *_SORT bit that fixed this entry's position, 0 for entries without one; inc
	 * shifts only the column.
	 */
	private static final class SortOrderHelper {
		private final int columnIndex;
		private final int flag;

		private SortOrderHelper(int columnIndex, int flag) {
			this.columnIndex = columnIndex;
			this.flag = flag;
		}
		private SortOrderHelper inc() {
			return new SortOrderHelper(this.columnIndex + 1, flag);
		}
	}

}
