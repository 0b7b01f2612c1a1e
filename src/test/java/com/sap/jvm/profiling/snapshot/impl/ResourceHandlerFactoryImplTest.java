/*
 * Constructing the factory is the whole test: it passes when the constructor completes without
 * throwing.
 */
package com.sap.jvm.profiling.snapshot.impl;

import org.junit.Test;

/**
 * The snapshot's handler table is built when a snapshot is opened: every registered resource class
 * must have the create method, the reading constructor and the write methods the handlers look up.
 */
public class ResourceHandlerFactoryImplTest {

	@Test
	public void everySnapshotResourceHasItsHandlerMethods() {
		new ResourceHandlerFactoryImpl();
	}
}
