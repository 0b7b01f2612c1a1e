package com.sap.dbs.bo.hanaDumpAnalyzer;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a statistic (system view) of a HANA runtime dump, as the HANA dump analyzer
 * application (not served by any registry) holds it: a name and its table as ';' separated lines,
 * the first line naming the columns.
 */
public class HanaStatistic implements Comparable<HanaStatistic> {

	private final String name;
	private final List<String> table;

	public HanaStatistic(String name, List<String> table) {
		this.name = name;
		this.table = table;
	}

	public String getName() {
		return name;
	}

	public List<String> getTable() {
		return table;
	}

	/**
	 * @return the index of the column in the header line, or -1 if there is none
	 */
	public int getColumnIndex(String column) {
		if (table.isEmpty()) {
			return -1;
		}
		return Arrays.asList(table.get(0).split(";")).indexOf(column);
	}

	public int compareTo(HanaStatistic other) {
		return name.compareTo(other.name);
	}

	@Override
	public String toString() {
		return name;
	}
}
