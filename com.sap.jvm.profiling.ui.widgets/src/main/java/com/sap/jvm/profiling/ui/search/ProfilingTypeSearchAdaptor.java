/*
 * A listener base with a found flag for callers and no proposals dialog, so queued results are
 * never shown.
 */
package com.sap.jvm.profiling.ui.search;

import com.sap.jvm.profiling.ui.text.TextProposalsController;

public class ProfilingTypeSearchAdaptor extends ProfilingTypeSearchListener {

	protected boolean found;
	
	public boolean hasFound() {
		return found;
	}

	@Override
	protected TextProposalsController getPropsDialog() {
		return null;
	}
	
}
