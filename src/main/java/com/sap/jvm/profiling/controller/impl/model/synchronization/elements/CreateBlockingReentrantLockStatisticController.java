/*
 * Identifies a parameterless request. It has no fields, so its serialized form is empty: nothing
 * is read in the reader constructor and nothing is written in write.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateBlockingReentrantLockStatisticController implements ResourceNameElement {
	
	static private final String TAG = "create blocking reentrant lock statistic controller for the synchronization trace";

	public String getTag() {
		return TAG;
	}

	public CreateBlockingReentrantLockStatisticController() {
	}


	public CreateBlockingReentrantLockStatisticController(ResourceReader reader) throws IOException {
	}
	
	
	/**
	 * Equality depends only on type, so all instances compare equal and null compares unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof CreateBlockingReentrantLockStatisticController;
	}

	
	/**
	 * Hashing the constant toString string yields one value shared by every instance, as equals
	 * requires.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode ();
	}


	@Override
	public String toString() {
		return "a blocking reentrant lock statistic controller for the synchronization trace";
	}


	public void write(ResourceWriter writer) throws IOException {
	}
	
}
