/*
 * Receives progress: shown with a maximum, advanced by increments, then hidden.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer;

public interface ProgressIndicatorListener {

	void showProgressIndicator(long value);

	void hideProgressIndicator();

	void adddValue(long value);

}
