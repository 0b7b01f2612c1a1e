/*
 * Adapts ProfilingTypeSearchListener to a content proposals popup: the controller passed to the
 * constructor is the one returned by the overridden getPropsDialog.
 */
package com.sap.jvm.profiling.ui.text;

import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchListener;

public class ProfilingProposalsSearchListener extends ProfilingTypeSearchListener {

	private ContentProposalsController controller;

	public ProfilingProposalsSearchListener(String searchPattern, ContentProposalsController controller) {
		this.controller = controller;
	}

	@Override
	protected ContentProposalsController getPropsDialog() {
		return controller;
	}
	
}
