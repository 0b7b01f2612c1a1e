package com.sap.dbs.bo.hanaDumpAnalyzer;

/**
 * Stand-in for the listener interface of the HANA dump analyzer application (not served by any
 * registry): told when another dump is selected, and when the selection within the dump changes.
 */
public interface HanaDumpAnalyzerListener {
	void dumpSelectionChanged(HanaDumpAnalyzerModel model);

	void selectionChanged();
}
