package com.sap.jvm.profiling.core;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;

/**
 * Per-thread view that ThreadFilter evaluates by id, name and annotations.
 */
public interface ThreadInfo 
{
	long getThreadId();
	
	/**
	 * ThreadFilter uses this value plus one as the slot in its per-thread cache.
	 */
	char getIndex();
	
	String getName();
	
	UTF8String getNameUTF();
	
	String getUser();
	
	UTF8String getUserUTF();
	
	String getApplicationName();
	
	UTF8String getApplicationNameUTF();
	
	String getSessionId();
	
	UTF8String getSessionIdUTF();
	
	String getRequestId();
	
	UTF8String getRequestIdUTF();
	
	ThreadAnnotation[] getAnnotations();
	
	MethodParameterEntryEvent getMethodParameterEntryEvent();
	
	/*
	 * Returns the index of the top entry in the thread state.
	 * Can be used to check if thread is in a state.
	 * Index might be smaller -1 if thread state was manipulated.
	 */
	int getEntryEventTop();
	
	/*
	 * Allows creating a FullMethodParameterEntryEvent from a thread info
	 */
	MethodParameterEntryEvent[] getEntryEvents();
	
	/**
	 * ThreadFilter reevaluates a thread only when this value differs from the last one seen. It
	 * must change on every rename or annotation change.
	 */
	long getNameOrAnnotationChangeCount();
	
	long getParameterChangeCount();
	
	void hideTopEntryEvent();
	
	/*
	 * We only remember last version
	 */
	void unhideLastPoppedEntryEvent();
	
	void undoEntryStackChanges();
	
	boolean isDead();
	
	boolean isValid();
}
