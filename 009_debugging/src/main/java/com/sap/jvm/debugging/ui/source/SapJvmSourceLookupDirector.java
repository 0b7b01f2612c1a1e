package com.sap.jvm.debugging.ui.source;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

/**
 * Source lookup director of SAP JVM debug launches: looks up the sources of the target's stack
 * frames through {@link SapJvmSourceLookupParticipant}.
 */
public class SapJvmSourceLookupDirector extends AbstractSourceLookupDirector {

	@Override
	public void initializeParticipants() {
		addParticipants(new ISourceLookupParticipant[] { new SapJvmSourceLookupParticipant() });
	}
}
