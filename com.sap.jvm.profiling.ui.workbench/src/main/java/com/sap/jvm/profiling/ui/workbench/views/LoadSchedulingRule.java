/*
 * Job scheduling rule that makes jobs for the same Configuration run one after another: two rules
 * conflict only when both are LoadSchedulingRule instances holding the identical Configuration
 * reference.
 */
package com.sap.jvm.profiling.ui.workbench.views;

import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class LoadSchedulingRule implements ISchedulingRule {

	Configuration config;
	public LoadSchedulingRule(Configuration config) {
		this.config = config;
	}
	
	public boolean contains(ISchedulingRule rule) {
		return rule == this;
	}

	public boolean isConflicting(ISchedulingRule rule) {
		if(rule instanceof LoadSchedulingRule)
			return ((LoadSchedulingRule)rule).config == config;
		return false;
	}
	
}
