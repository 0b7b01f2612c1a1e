/*
 * Cursor over entries that pair a ClassObject with class and stack indices and their object and
 * byte counts, plus progress against a maximum.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.core.type.ClassObject;

public interface ClassAndStackIterator {

	long getProgress();

	long getMaxProgress();

	boolean next();

	ClassObject getClassObject();

	int getClassIndex();

	int getStackIndex();

	long getObjects();

	long getBytes();

}
