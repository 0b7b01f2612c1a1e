package com.sap.dbs.bo.hanaDumpAnalyzer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the full system dump loader of the HANA dump analyzer application, which no
 * registry serves. Loading full system dumps is not rebuilt; views only register here.
 */
public class FSDLoadAnalyzer {

	private final List<FsdAnalyzerListener> listeners = new ArrayList<FsdAnalyzerListener>();

	public void addListener(FsdAnalyzerListener listener) {
		listeners.add(listener);
	}
}
