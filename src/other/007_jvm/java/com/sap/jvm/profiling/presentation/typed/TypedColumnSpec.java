/*
 * Describes the columns of a tree view as parallel per-column arrays (title, tool tip, value type,
 * tag, default sort direction), plus lists of column indices for default sorting, summing,
 * searching and comparison keys. Named visibility sets, grouped by group id, decide which columns
 * show: getColumnVisibility turns a '|'-separated list of set ids into one flag per column, and
 * disableVisibilitySets changes which sets take part. prepend and appendInvisible build new specs
 * with a column added, shifting every stored index as needed. getDependentSortColumn and
 * getDependentVisibility choose this spec's sort column and visible sets from the sort column and
 * visibility of a parent view.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.typed.entries.UniqueEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/** 
 * This class bundles the constant information required for displaying a column in a tree. 
 */
public final class TypedColumnSpec {
	
	/**
	 * Indexed by column; the constructors assert (with assertions enabled) that texts, tool tips,
	 * types and sort directions all have the same length.
	 */
	private final String[] columnTexts;
	private final String[] columnToolTips;
	private final int[] defaultSortDirections;
	/**
	 * Column indices in sort priority, first entry sorted first; not final because
	 * setDefaultSortOrder replaces it.
	 */
	private int[] defaultSortOrder;
	private final Class<?>[] columnTypes;
	private String[] columnTags;
	/**
	 * Both hold column indices, not flags; shouldSumColumn scans the sum list linearly.
	 */
	private final int[] columnsToSum;
	private final int[] columnsToSearch;
	/**
	 * Null means no explicit keys, and getCompareKeyColumns then falls back to the first search
	 * column.
	 */
	private int[] compareKeyColumns;
	/**
	 * The array reference is final, but disableVisibilitySets replaces its elements in place.
	 */
	private final VisibilitySet[] visibilitySets;
	/**
	 * Set ids separated by '|', the same format getColumnVisibility and getDependentVisibility
	 * parse.
	 */
	private String defaultVisibleSets;
	
	/**
	 * Leaves compareKeyColumns null, so comparison uses the first search column, or column 0 when
	 * there is none.
	 */
	public TypedColumnSpec(ColumnNames columnTexts, ToolTips columnToolTips, SortDirection defaultSortDirection, SortOrder defaultSortOrder, ColumnTypes columnTypes, ColumnTags columnTags, ToSum columnsToSum, ToSearch columnsToSearch, VisibilitySets visibilitySets) {
		this(columnTexts, columnToolTips, defaultSortDirection, defaultSortOrder, columnTypes, columnTags, columnsToSum, columnsToSearch, null, visibilitySets);
	}
	
	/**
	 * Only the lengths of texts, tool tips, types and sort directions are checked, and only when
	 * assertions are enabled; tags, sort order and index lists are taken unchecked.
	 */
	public TypedColumnSpec(ColumnNames columnTexts, ToolTips columnToolTips, SortDirection defaultSortDirection, SortOrder defaultSortOrder, ColumnTypes columnTypes, ColumnTags columnTags, ToSum columnsToSum, ToSearch columnsToSearch, int[] compareKeyColumns, VisibilitySets visibilitySets) {
		assert(columnTexts.getNames().length == columnToolTips.getToolTips().length);
		assert(columnTypes.getTypes().length == columnTexts.getNames().length);
		assert(defaultSortDirection.getDirections().length == columnTexts.getNames().length);
		this.columnTexts = columnTexts.getNames();
		this.columnToolTips = columnToolTips.getToolTips();
		this.defaultSortDirections = defaultSortDirection.getDirections();
		this.defaultSortOrder = defaultSortOrder.getColumns();
		this.columnTypes = columnTypes.getTypes();
		this.columnTags = columnTags.getTags();
		this.columnsToSum = columnsToSum.getToSum();
		this.visibilitySets = visibilitySets.sets;
		this.defaultVisibleSets = visibilitySets.getDefaultVisibility();
		this.columnsToSearch = columnsToSearch.getToSearch();
		this.compareKeyColumns = compareKeyColumns;
	}
	
	/**
	 * Stores every array as given, without copying, so later changes to the caller's arrays show
	 * through this spec.
	 */
	public TypedColumnSpec(String[] columnTexts, String[] columnToolTips, int[] defaultSortDirection, int[] defaultSortOrder, Class<?>[] columnTypes, String[] columnTags, int[] columnsToSum, int[] columnsToSearch, int[] compareKeyColumns, VisibilitySet[] visibilitySets, String defaultVisibleSets) {
		assert(columnTexts.length == columnToolTips.length);
		assert(columnTypes.length == columnTexts.length);
		assert(defaultSortDirection.length == columnTexts.length);
		this.columnTexts = columnTexts;
		this.columnToolTips = columnToolTips;
		this.defaultSortDirections = defaultSortDirection;
		this.defaultSortOrder = defaultSortOrder;
		this.columnTypes = columnTypes;
		this.columnTags = columnTags;
		this.columnsToSum = columnsToSum;
		this.visibilitySets = visibilitySets;
		this.defaultVisibleSets = defaultVisibleSets;
		this.columnsToSearch = columnsToSearch;
		this.compareKeyColumns = compareKeyColumns;
	}
	
	public int getNrOfColumns() {
		return this.columnTexts.length;
	}
	
	public String getColumnText(int column) {
		return this.columnTexts[column];
	}
	
	public String getColumnToolTip(int column) {
		return this.columnToolTips[column];
	}
	
	public int getDefaultSortDirection(int column) {
		return this.defaultSortDirections[column];
	}
	
	public int getNrOfDefaultSorts() {
		return this.defaultSortOrder.length;
	}
	
	/**
	 * The index is a position in the priority list, not a column; the result is the column index
	 * stored there.
	 */
	public int getDefaultSortColumn(int index) {
		return this.defaultSortOrder[index];
	}
	
	public void setDefaultSortOrder(SortOrder sortOrder) {
		this.defaultSortOrder = sortOrder.getColumns();
	}
	
	public Class<?> getColumnType(int column) {
		return this.columnTypes[column];
	}
	
	public String getColumnTag(int column) {
		return this.columnTags[column];
	}
	
	public int[] getColumnsToSum() {
		return this.columnsToSum;
	}
	
	/**
	 * Example: with no explicit keys and search columns {3,5} the result is {3}; with no search
	 * columns it is {0}. Explicit keys are returned as the stored array, so callers that change it
	 * change this spec.
	 */
	public int[] getCompareKeyColumns() {
		if (this.compareKeyColumns==null) {
			return new int[] {this.columnsToSearch.length>0?this.columnsToSearch[0]:0};
		} else {
			return this.compareKeyColumns;
		}
	}
	
	public void setCompareKeyColumns(int... columnsToCompare) {
		this.compareKeyColumns = columnsToCompare;
	}
	
	/**
	 * Only column count, types and titles must match position by position; tool tips, tags, sort
	 * settings and visibility sets are ignored.
	 */
	public boolean isComparableWith(TypedColumnSpec otherSpec) {
		if (getNrOfColumns()!=otherSpec.getNrOfColumns()) {
			return false;
		}
		for (int i=0; i<getNrOfColumns(); i++) {
			if (!getColumnType(i).equals(otherSpec.getColumnType(i))) {
				return false;
			}
			if (!getColumnText(i).equals(otherSpec.getColumnText(i))) {
				return false;
			}
		}
		return true;
	}
	
	public boolean shouldSumColumn(int column) {
		for (int toSum : columnsToSum) {
			if (column==toSum) {
				return true;
			}
		}
		return false;
	}
	
	public VisibilitySet[] getColumnVisibilitySets() {
		return this.visibilitySets;
	}
	
	public String getDefaultVisibleSets() {
		return this.defaultVisibleSets;
	}
	
	public void setDefaultVisibleSets(String sets) {
		this.defaultVisibleSets = sets;
	}
	
	/**
	 * A column is hidden only if some visibility set lists it and no active set of the same group
	 * lists it; columns in no set always stay visible. Example: group g has set A {1,2} and set B
	 * {2,3}; with sets "A", columns 1 and 2 are removed from g's pool, so only column 3 is hidden.
	 * The argument must not be null, since it is split directly.
	 */
	public boolean[] getColumnVisibility(String sets) {
		int nrOfColumns = this.columnTypes.length;
		boolean[] result = new boolean[nrOfColumns];

		Map<String, Set<Integer>> groups = new HashMap<String, Set<Integer>>();
		for (VisibilitySet set : this.visibilitySets) {
			Set<Integer> columns = groups.get(set.getGroupId());
			if (columns==null) {
				columns = new HashSet<Integer>();
				groups.put(set.getGroupId(), columns);
			}
			for (int column : set.getColumns()) {
				columns.add(column);
			}
		}
		// At this point, all sets in the groups Map contain all columns from the VisibilitySets. This is now
		// the list of columns that may possibly be hidden later.
		
		HashSet<String> visibleSetNames = new HashSet<String>(Arrays.asList(sets.split("\\|")));
		for (int i=0; i<nrOfColumns; i++) {
			result[i] = true;
		}
		// A set counts as active when it is not disabled and is either named in the argument or
		// marked always active; disabled sets never free their columns, even if named.
		for (VisibilitySet set : this.visibilitySets) {
			if (!set.isDisabled()) {
				if (visibleSetNames.contains(set.getId()) || set.isAlwaysActive()) {
					Set<Integer> columns = groups.get(set.getGroupId());
					for (int column : set.getColumns()) {
						columns.remove(column);	// Other columns in other sets of the same group should not be removed. 
					}
				}				
			}
		}
		// A column listed in several groups is hidden if any of those groups still holds it.
		for (Set<Integer> set : groups.values()) {
			for (Integer integer : set) {
				int column = integer;
				result[column] = false;
			}
		}
		return result;
	}
	
	/**
	 * Lists every set id in array order, disabled ones included, in the '|'-separated form that
	 * getColumnVisibility accepts, so passing the result there frees every enabled set.
	 */
	public String getAllVisibilitySets() {
		StringBuilder result = new StringBuilder();
		for (VisibilitySet set : this.visibilitySets) {
			if (result.length()>0) {
				result.append('|');
			}
			result.append(set.getId());
		}
		return result.toString();
	}

	/**
	 * Collects, in ascending order, the columns whose type is UniqueEntry or a subtype of it.
	 */
	public int[] getUniqueColumns() {
		ArrayList<Integer> columns = new ArrayList<Integer>();
		for (int i=0; i<getNrOfColumns(); i++) {
			if (UniqueEntry.class.isAssignableFrom(getColumnType(i))) {
				columns.add(i);
			}
		}
		int[] result = new int[columns.size()];
		for (int i=0; i<result.length; i++) {
			result[i] = columns.get(i);
		}
		return result;
	}
	
	/**
	 * Returns a copy, so callers cannot change the stored list, and null rather than an empty
	 * array when no column is searchable.
	 */
	public int[] getSearchColumns() {
		if (this.columnsToSearch.length>0) {
			return this.columnsToSearch.clone();
		} else {
			return null;
		}
	}
	
	/**
	 * Example: group g holds sets A and B; disabling "A" leaves B as g's only enabled set, so B is
	 * then made always active and its columns stay shown whatever ids are later passed to
	 * getColumnVisibility. Ids that match no set are ignored.
	 */
	public void disableVisibilitySets(String toDisable) {
		// first, set all values in the visibilitySets array so that the 'disabled' flag set appropriately.
		for (String set : toDisable.split(Pattern.quote("|"))) {
			for (int i=0; i<this.visibilitySets.length; i++) {
				if (this.visibilitySets[i].getId().equals(set)) {
					// The element is replaced with what getDisabled returns; if the array came
					// through the array-taking constructor, the caller's array changes too.
					this.visibilitySets[i] = this.visibilitySets[i].getDisabled();
				}
			}
		}
		// Second, if a group contains only one enabled VisibilitySet,
		// it cannot be disabled and must be always active.
		HashMap<String, ArrayList<Integer>> groups = new HashMap<String, ArrayList<Integer>>();
		for (int i=0; i<this.visibilitySets.length; i++) {
			if (!this.visibilitySets[i].isDisabled()) {
				String group = this.visibilitySets[i].getGroupId();
				if (!groups.containsKey(group)) {
					groups.put(group, new ArrayList<Integer>());
				}
				groups.get(group).add(i);
			}
		}
		// A group whose sets are all disabled never enters the map, so nothing in it is made
		// always active.
		for (ArrayList<Integer> group : groups.values()) {
			if (group.size()==1) {
				int index = group.get(0);
				this.visibilitySets[index] = this.visibilitySets[index].getAlwaysActive();
			} 			
		}
	}
	
	/**
	 * Counts how many steps up both superclass chains, walked in lockstep, it takes until one
	 * chain ends or reaches a class already seen. Example: Integer and Long return 1 because both
	 * reach Number; Integer and String return 2 because Integer reaches Object, which String
	 * reached one step before. Identical classes return 0. For an interface, getSuperclass yields
	 * null, so the result is 1.
	 */
	private static int getTypeDiff(Class<?> clazz1, Class<?> clazz2) {
		if (clazz1 == clazz2) {
			return 0;
		}
		 
		HashSet<Class<?>> supers = new HashSet<Class<?>>();
		supers.add(clazz1);
		supers.add(clazz2);
		Class<?> super1 = clazz1;
		Class<?> super2 = clazz2;
		
		int result = 1;
		while (true) {
			super1 = super1.getSuperclass();
			// Set.add returns false for a class already collected from either chain, which marks
			// the point where the chains meet.
			if (super1==null || !supers.add(super1)) {
				return result;
			} 
			super2 = super2.getSuperclass();
			if (super2==null || !supers.add(super2)) {
				return result;
			} 
			result++;
		}
	}
	
	/**
	 * Gathers the ids of every visibility set that lists the column; a column in no set yields an
	 * empty set.
	 */
	private HashSet<String> getTagsForColumns(int column) {
		HashSet<String> result = new HashSet<String>();
		for (VisibilitySet set : getColumnVisibilitySets()) {
			for (int c : set.getColumns()) {
				if (c==column) {
					result.add(set.getId());
				}
			}
		}
		return result;
	}

	/**
	 * Returns a column index of this spec, or -1 when no single column can be chosen. With no
	 * parent tags, the choice is among the columns outside every visibility set, matched by type.
	 * With parent tags, it is among the columns lying in all of the named sets, and a tie is
	 * broken by tags shared with the last default sort column.
	 */
	public int getDependentSortColumn(String parentSortColumnVisibilitySets, Class<?> parentSortColumnType) {
		if (parentSortColumnVisibilitySets.length()==0) {
			if (parentSortColumnType==null) {
				return -1;
			}
			// Only columns outside every visibility set remain, because they are shown whatever
			// sets are active.
			HashSet<Integer> allColumns = new HashSet<Integer>();
			for (int i=0; i<getNrOfColumns(); i++) {
				allColumns.add(i);
			}
			for (VisibilitySet set : getColumnVisibilitySets()) {
				HashSet<Integer> columns = new HashSet<Integer>();
				for (int column : set.getColumns()) {
					columns.add(column);
				}
				allColumns.removeAll(columns);
			}
			// check whether we have only one unique column which can always be used as a sorting criterion
			if (UniqueEntry.class.isAssignableFrom(parentSortColumnType)) {
				HashSet<Integer> uniqueColumns = new HashSet<Integer>();
				for (Integer integer : allColumns) {
					int column = integer;
					Class<?> type = getColumnType(column);
					if (UniqueEntry.class.isAssignableFrom(type)) {
						uniqueColumns.add(column);
					}
				}
				if (uniqueColumns.size()==1) {
					return uniqueColumns.iterator().next();
				}
			}
			// The nearest type by getTypeDiff wins. A candidate at the same distance as the
			// current best sets the result to -1, but a later, strictly closer candidate still
			// replaces it. Example: distances 2, 1, 1 give -1; distances 1, 1, 0 give the last
			// column.
			int minDiff=Integer.MAX_VALUE;
			int result = -1;
			for (Integer integer : allColumns) {
				int column = integer;
				Class<?> type = getColumnType(column);
				int diff = getTypeDiff(type, parentSortColumnType);
				if (diff==minDiff) {
					result=-1; // ambiguous
				} else if (diff<minDiff) {
					minDiff = diff;
					result = column;
				}
			}
			return result;
		} 
		// Intersects the columns of every parent tag known here; unknown tags are skipped, and if
		// none is known the result stays null and the method returns -1.
		HashSet<Integer> validColumns = null;
		for (String tag : parentSortColumnVisibilitySets.split("[|]")) {
			VisibilitySet set = getSetForTag(tag);
			if (set!=null) {
				HashSet<Integer> columns = new HashSet<Integer>();
				for (int column : set.getColumns()) {
					columns.add(column);
				}
				if (validColumns==null) {
					validColumns = columns;
				} else {
					validColumns.retainAll(columns);
				}
			}
		}
		if (validColumns!=null && validColumns.size()==1) {
			return validColumns.iterator().next();
		}
		if (validColumns!=null) {
			// Uses the lowest-priority default sort column, so the default sort order must not be
			// empty here or the lookup fails with an index out of range.
			int defaultColumn = getDefaultSortColumn(getNrOfDefaultSorts()-1);
			HashSet<String> defaultTags = getTagsForColumns(defaultColumn);
			HashSet<Integer> bestMatches = new HashSet<Integer>(); 
			// Starting at 0 makes columns that share no tag tie with each other, so they count as
			// ambiguous unless one column shares more.
			int max = 0;
			for (Integer integer : validColumns) {
				int column = integer;
				HashSet<String> tags = getTagsForColumns(column);
				tags.retainAll(defaultTags);
				if (tags.size()>max) {
					bestMatches = new HashSet<Integer>();
					bestMatches.add(column);
					max = tags.size();
				} else if (tags.size()==max) {
					bestMatches.add(column);
				}
			}
			if (bestMatches.size()==1) {
				return bestMatches.iterator().next();
			}
		}
			
		return -1;
	}
	
	/**
	 * Keeps the parent's sets that exist here, then adds the default sets of groups the parent
	 * left untouched. Example: if the parent names set A of group g, the defaults of group g are
	 * not added, while the defaults of any other group are. A null parent gives the plain
	 * defaults.
	 */
	public String getDependentVisibility(String parentVisibility) {
		if (parentVisibility==null) {
			return getDefaultVisibleSets();
		} 
		HashSet<VisibilitySet> sets = new HashSet<VisibilitySet>();
		HashSet<String> parentGroups = new HashSet<String>();
		for (String tag : parentVisibility.split("[|]")) {
			VisibilitySet set = getSetForTag(tag);
			if (set!=null) {
				sets.add(set);
				parentGroups.add(set.getGroupId());
			}
		}
		// Collects the groups in which the parent named no set, so defaults only fill groups the
		// parent left open.
		HashSet<String> additionalGroups = new HashSet<String>();
		for (VisibilitySet set : this.visibilitySets) {
			if (!parentGroups.contains(set.getGroupId())) {
				additionalGroups.add(set.getGroupId());
			}
		}
		for (String tag : this.defaultVisibleSets.split("[|]")) {
			for (VisibilitySet set : this.visibilitySets) {
				if (set.getId().equals(tag) && additionalGroups.contains(set.getGroupId())) {
					sets.add(set);
				}
			}
		}
		// The ids come from a HashSet, so their order in the result is not fixed; consumers split
		// on '|' and treat it as a set.
		StringBuilder result = new StringBuilder();
		for (VisibilitySet set : sets) {
			if (result.length()>0) {
				result.append('|');
			}
			result.append(set.getId());
		}
		return result.toString();
	}
	
	private VisibilitySet getSetForTag(String tag) {
		for (VisibilitySet set : this.visibilitySets) {
			if (set.getId().equals(tag)) {
				return set;
			}
		}
		return null;
	}
	
	/**
	 * Besides prepending, makes the new column 0 the first comparison key. With no explicit keys
	 * the result becomes {0} alone and no longer falls back to the search columns; otherwise the
	 * shifted old keys follow it.
	 */
	public TypedColumnSpec prepend(String name, String toolTip, int sortDirection, boolean sort, Class columnType, String columnTag, boolean toSearch, boolean toSum, boolean uniqueness) {
		TypedColumnSpec result = this.prepend(name, toolTip, sortDirection, sort, columnType, columnTag, toSearch, toSum);
		if (uniqueness) {
			if (result.compareKeyColumns==null) {
				result.compareKeyColumns = new int[] {0};
			} else {
				int[] old = result.compareKeyColumns;
				result.compareKeyColumns = new int[old.length+1];
				System.arraycopy(old, 0, result.compareKeyColumns, 1, old.length);
				result.compareKeyColumns[0] = 0;
			}
		}
		return result;
	}
	
	/**
	 * Returns a new spec and leaves this one unchanged; every stored column index is raised by one
	 * because the new column takes index 0.
	 */
	public TypedColumnSpec prepend(String name, String toolTip, int sortDirection, boolean sort, Class<?> columnType, String columnTag, boolean toSearch, boolean toSum) {
		String[] newColumnTexts = new String[this.columnTexts.length+1];
		newColumnTexts[0] = name;
		System.arraycopy(this.columnTexts, 0, newColumnTexts, 1, this.columnTexts.length);
		
		String[] newColumnToolTips = new String[this.columnToolTips.length+1];
		newColumnToolTips[0] = toolTip;
		System.arraycopy(this.columnToolTips, 0, newColumnToolTips, 1, this.columnToolTips.length);
		
		int[] newDefaultSortDirections = new int[this.defaultSortDirections.length+1];
		newDefaultSortDirections[0] = sortDirection;
		System.arraycopy(this.defaultSortDirections, 0, newDefaultSortDirections, 1, this.defaultSortDirections.length);
		
		int[] newDefaultSortOrder;
		// Example: old order {2,0} with sort true becomes {0,3,1}; with sort false it becomes
		// {3,1}. Sums and search columns follow the same scheme.
		if (sort) {
			newDefaultSortOrder = new int[this.defaultSortOrder.length+1];
			newDefaultSortOrder[0] = 0;
			for (int i=0; i<this.defaultSortOrder.length; i++) {
				newDefaultSortOrder[i+1] = this.defaultSortOrder[i]+1;
			}
		} else {
			newDefaultSortOrder = new int[this.defaultSortOrder.length];
			for (int i=0; i<this.defaultSortOrder.length; i++) {
				newDefaultSortOrder[i] = this.defaultSortOrder[i]+1;
			}
		}
		
		Class<?>[] newColumnTypes = new Class[this.columnTypes.length+1];
		newColumnTypes[0] = columnType;
		System.arraycopy(this.columnTypes, 0, newColumnTypes, 1, this.columnTypes.length);

		String[] newColumnTags = new String[this.columnTags.length+1];
		newColumnTags[0] = columnTag;
		System.arraycopy(this.columnTags, 0, newColumnTags, 1, this.columnTags.length);

		int[] newColumnsToSum;
		if (toSum) {
			newColumnsToSum = new int[this.columnsToSum.length+1];
			newColumnsToSum[0] = 0;
			for (int i=0; i<this.columnsToSum.length; i++) {
				newColumnsToSum[i+1] = this.columnsToSum[i]+1;
			}
		} else {
			newColumnsToSum = new int[this.columnsToSum.length];
			for (int i=0; i<this.columnsToSum.length; i++) {
				newColumnsToSum[i] = this.columnsToSum[i]+1;
			}
		}
		
		// Explicit keys are only shifted; when there are none the result also has none, and its
		// fallback then uses the shifted search columns.
		int[] newCompareKeyColumns = null;
		if (this.compareKeyColumns!=null) {
			newCompareKeyColumns = new int[this.compareKeyColumns.length];
			for (int i=0; i<this.compareKeyColumns.length; i++) {
				newCompareKeyColumns[i] = this.compareKeyColumns[i]+1;
			}
		}
		
		int[] newColumnsToSearch;
		if (toSearch) {
			newColumnsToSearch = new int[this.columnsToSearch.length+1];
			newColumnsToSearch[0] = 0;
			for (int i=0; i<this.columnsToSearch.length; i++) {
				newColumnsToSearch[i+1] = this.columnsToSearch[i]+1;
			}
		} else {
			newColumnsToSearch = new int[this.columnsToSearch.length];
			for (int i=0; i<this.columnsToSearch.length; i++) {
				newColumnsToSearch[i] = this.columnsToSearch[i]+1;
			}
		}
		
		// Each set is rebuilt with shifted columns, and its disabled and always-active flags are
		// applied again so getColumnVisibility treats it the same way.
		VisibilitySet[] newVisibilitySets = new VisibilitySet[this.visibilitySets.length];
		for (int i=0; i<this.visibilitySets.length; i++) {
			VisibilitySet set = this.visibilitySets[i];
			int[] columns = set.getColumns();
			Integer[] newColumns = new Integer[columns.length];
			for (int j=0; j<columns.length; j++) {
				newColumns[j] = columns[j]+1;
			}
			newVisibilitySets[i] = new VisibilitySet(set.getId(), set.getGroupId(), set.getDisplayName(), set.getIconName(), set.getToolTip(), newColumns);
			if (set.isDisabled()) {
				newVisibilitySets[i]=newVisibilitySets[i].getDisabled();
			} 
			if (set.isAlwaysActive()) {
				newVisibilitySets[i]=newVisibilitySets[i].getAlwaysActive();
			} 
		}
		
		TypedColumnSpec result = new TypedColumnSpec(new ColumnNames(newColumnTexts), new ToolTips(newColumnToolTips), new SortDirection(newDefaultSortDirections), new SortOrder(newDefaultSortOrder), new ColumnTypes(newColumnTypes), new ColumnTags(newColumnTags), new ToSum(newColumnsToSum), new ToSearch(newColumnsToSearch), newCompareKeyColumns, new VisibilitySets(this.defaultVisibleSets, newVisibilitySets));
		return result;
	}
	
	/**
	 * Adds a column at the end, so no existing index changes and the sort, sum, search and key
	 * lists carry over unchanged. The explicit key array is passed on as the same reference.
	 */
	public TypedColumnSpec appendInvisible(Class<?> columnType) {
		String[] newColumnTexts = new String[this.columnTexts.length+1];
		newColumnTexts[this.columnTexts.length] = "invisible "+this.columnTexts.length;
		System.arraycopy(this.columnTexts, 0, newColumnTexts, 0, this.columnTexts.length);
		
		String[] newColumnToolTips = new String[this.columnToolTips.length+1];
		newColumnToolTips[this.columnToolTips.length] = "";
		System.arraycopy(this.columnToolTips, 0, newColumnToolTips, 0, this.columnToolTips.length);
		
		// The new column keeps the default int 0 as its sort direction.
		int[] newDefaultSortDirections = new int[this.defaultSortDirections.length+1];
		System.arraycopy(this.defaultSortDirections, 0, newDefaultSortDirections, 0, this.defaultSortDirections.length);
		
		Class<?>[] newColumnTypes = new Class[this.columnTypes.length+1];
		newColumnTypes[this.columnTypes.length] = columnType;
		System.arraycopy(this.columnTypes, 0, newColumnTypes, 0, this.columnTypes.length);
		
		String[] newColumnTags = new String[this.columnTags.length+1];
		newColumnTags[this.columnTags.length] = "";
		System.arraycopy(this.columnTags, 0, newColumnTags, 0, this.columnTags.length);
		
		VisibilitySet[] newVisibilitySets = new VisibilitySet[this.visibilitySets.length+1];
		// The set has its own group and is disabled, so in getColumnVisibility its column is never
		// freed and always stays hidden.
		VisibilitySet newVisibilitySet = new VisibilitySet("invisible"+this.visibilitySets.length, "invisible"+this.visibilitySets.length, "", "", "", this.columnTexts.length);
		newVisibilitySets[this.visibilitySets.length] = newVisibilitySet.getDisabled();
		System.arraycopy(this.visibilitySets, 0, newVisibilitySets, 0, this.visibilitySets.length);

		TypedColumnSpec result = new TypedColumnSpec(new ColumnNames(newColumnTexts), new ToolTips(newColumnToolTips), new SortDirection(newDefaultSortDirections), new SortOrder(this.defaultSortOrder), new ColumnTypes(newColumnTypes), new ColumnTags(newColumnTags), new ToSum(this.columnsToSum), new ToSearch(this.columnsToSearch), this.compareKeyColumns, new VisibilitySets(this.defaultVisibleSets, newVisibilitySets));
		return result;
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("TypedColumnSpec with "+this.visibilitySets.length+" VisibilitySet objects:\n");
		for (VisibilitySet set : this.visibilitySets) {
			result.append(set.toString());
		}
		return result.toString();
	}
}
