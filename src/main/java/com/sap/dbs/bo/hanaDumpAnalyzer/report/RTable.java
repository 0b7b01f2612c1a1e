/*
 * Copies the header cells into its own list and stores each row as a read-only view of the
 * caller's row list; the getters return read-only views of both.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.report;

import com.sap.dbs.bo.hanaDumpAnalyzer.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RTable {
	public List<String> header = new ArrayList<>();
	public List<List<String>> table = new ArrayList<>();
	
	public RTable(final List<String> headerList, List<List<String>> tableList) {
		header.clear();
		table.clear();
		if(headerList != null) {  
			// Null header cells become empty strings.
			headerList.stream().forEach(str -> header.add(str != null ? str : ""));
		}
		if(tableList != null) {  
			// A null row is replaced by the shared CollectionUtil.EMPTY_UNMODIFIABLE_LIST.
			tableList.stream().forEach(list -> table.add(list != null ? Collections.unmodifiableList(list) : CollectionUtil.EMPTY_UNMODIFIABLE_LIST));
		}
		
	}
	
	public List<String> getHeader(){
		return Collections.unmodifiableList(header);
	}
	
	public List<List<String>> getTable(){
		return Collections.unmodifiableList(table);
	}
}
