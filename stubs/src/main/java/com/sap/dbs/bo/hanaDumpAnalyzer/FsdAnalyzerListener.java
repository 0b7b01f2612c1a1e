package com.sap.dbs.bo.hanaDumpAnalyzer;

/**
 * Stand-in for the listener interface of the HANA dump analyzer application (not served by any
 * registry): told when the loaded full system dump data changes.
 */
public interface FsdAnalyzerListener {
	void FsdloadDataChanged();
}
