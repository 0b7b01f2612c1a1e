/*
 * Initializes the source lookup director with a single JavaSourceLookupParticipant, so that the
 * Java source for a lookup element is searched through the director's source containers by that
 * participant alone.
 */
package com.sap.jvm.profiling.ui.sourcelookup;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;
import org.eclipse.jdt.launching.sourcelookup.containers.JavaSourceLookupParticipant;

/**
 * Source lookup director of profiling launches: finds the Java sources of profiled classes in the
 * source containers of the launch configuration.
 */
public class ProfilingSourceLookupDirector extends AbstractSourceLookupDirector {

	@Override
	public void initializeParticipants() {
		addParticipants(new ISourceLookupParticipant[] { new JavaSourceLookupParticipant() });
	}
}
