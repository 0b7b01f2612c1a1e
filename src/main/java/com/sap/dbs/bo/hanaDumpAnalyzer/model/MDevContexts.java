/*
 * Loads the rows of the M_DEV_CONTEXTS statistic from the runtime dump model into an in-memory
 * table of string cells and answers column lookups against it. The constructor fetches the
 * statistic and fills the table right away. If the statistic is absent, the table stays empty and
 * every column index is -1, so each lookup finds nothing. Column positions come from the
 * statistic's header, while row cells come from splitting each data line on ';'.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.model;

import com.sap.dbs.bo.hanaDumpAnalyzer.HanaDumpAnalyzerModel;
import com.sap.dbs.bo.hanaDumpAnalyzer.HanaStatistic;
import com.sap.dbs.bo.hanaDumpAnalyzer.Util;
import com.sap.dbs.bo.hanaDumpAnalyzer.util.CollectionUtil;
import com.sap.dbs.bo.hanaDumpAnalyzer.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class MDevContexts {

	public static final String VIEW_NAME      = "M_DEV_CONTEXTS";
	public static final String COL_DETAIL     = "DETAIL";
	public static final String COL_OWN_THREAD_ID    = "OWN_THREAD_ID";
	
	private HanaDumpAnalyzerModel model = null;
	private HanaStatistic statistic     = null;
	
	/**
	 * One entry per data row, each cell with its quotation removed; stays empty when the view is
	 * absent.
	 */
	private List<List<String>> table = new ArrayList<>();
	private int detailIndex = -1;
	private int ownThreadIdIndex = -1;
	
	
	public MDevContexts(HanaDumpAnalyzerModel model) {
		this.model = model;
		statistic = model.getStatistic(VIEW_NAME);
		if (null == statistic) {
			Util.trcWarn("MDevContexts - The " + VIEW_NAME + " is not available in the current runtime dump.");
		}
		loadDataToTable();
	}
	
	
	/**
	 * True when at least one row's cell in the named column contains target as a substring; an
	 * unknown column always yields false.
	 */
	public boolean hasColumnThatContainsT(String columnName, String target) {
		List<List<String>> matchedList = filter( columnContainsFilter(columnName, target));
		return !matchedList.isEmpty();
	}
	
	/**
	 * Returns the whole first matching row, or the shared empty list when nothing matches or the
	 * column is unknown.
	 */
	public List<String> getFirstColumnThatEqualsT(String columnName, String target) {
		List<List<String>> matchedList = filter( columnEqualsFilter(columnName, target));
		if (!matchedList.isEmpty()) {
			return matchedList.get(0);
		}
		return CollectionUtil.EMPTY_UNMODIFIABLE_LIST;
	}
	
	
	private List<List<String>> filter(Predicate<List<String>> predicate) {
		return table.stream().filter(e -> predicate.test(e)).collect(Collectors.toList());
	}
	
	
	private Predicate<List<String>> columnContainsFilter(String columnName, String target) {
		int index = getColumnIndex(columnName);
		return line -> (index >= 0 && CollectionUtil.safeGetWithDefault(line, index, "").contains(target));
	}
	
	
	private Predicate<List<String>> columnEqualsFilter(String columnName, String target) {
		int index = getColumnIndex(columnName);
		// A row too short to hold the column is compared using this default. For an empty target
		// the default is "-", so such a row is not counted as an empty match: target "" against a
		// two-cell row at index 5 compares "-" with "" and fails.
		String defaultValue = StringUtil.isNullOrEmpty(target) ? "-" : "";
		return line -> (index >= 0 && CollectionUtil.safeGetWithDefault(line, index, defaultValue).equals(target));
	}
	

	private int getColumnIndex(String columnName) {
		// Header names are looked up in quoted form, while the data cells have their quotation
		// stripped in loadDataToTable.
		return null == statistic ? -1 : statistic.getColumnIndex(StringUtil.wrapQuotation(columnName));
	}
	
	
	private void loadDataToTable() {
		if (null == statistic) {
			return;
		}
		// The first line of the statistic table is its header, not data.
		boolean skipHeader = true;
		for (String line : statistic.getTable()) {
			if (skipHeader) {
				skipHeader = false;
				continue;
			}
			List<String> columns = CollectionUtil.splitToList(line, ";");
			columns = columns.stream().map(str -> StringUtil.removeQuotation(str)).collect(Collectors.toList());
			table.add(columns);
		}
	}
	

	/**
	 * The index is cached once found; a missing column stays -1, so in that case the lookup
	 * repeats on every call.
	 */
	public int getOwnThreadIdIndex() {
		if (ownThreadIdIndex < 0) {
			ownThreadIdIndex = getColumnIndex(COL_OWN_THREAD_ID);
		}
		return ownThreadIdIndex;
	}
	
	public int getDetailIndex() {
		if (detailIndex < 0) {
			detailIndex = getColumnIndex(COL_DETAIL);
		}
		return detailIndex;
	}

}
