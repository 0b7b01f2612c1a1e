/*
 * Base value iterator that walks a resource either event by event through a profiling reader or
 * through subclass statistics, and keeps the current stack in a StackExtractor. next() drives the
 * subclass hooks nextOrReadRaw or nextFromStatistic and accepts only steps that pass the filters;
 * subclasses also supply the stack and thread indexes of each step. Thread and method parameter
 * filters are built once from the resource name's elements. The root and stack queries read the
 * extractor, so they describe the last accepted step.
 */
package com.sap.jvm.profiling.snapshot.impl.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.core.type.ThreadManager;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.elements.MethodParameterFilterElement;
import com.sap.jvm.profiling.snapshot.elements.ThreadFilterElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodParameterFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.ThreadAwareRootFinderElement;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public abstract class AbstractValueIterator<V extends Value<V>> implements ValueIterator<V> {
	
	/**
	 * Same values as in BasicValueIterator; nextOrReadRaw must return one of them.
	 */
	public static final int VALUE_AVAILABLE = 0;
	public static final int READ_PERFORMED = 1;
	public static final int FINISHED = 2;
	
	private final boolean usesEvents;
	private final ResourceName name;
	private final StackExtractor extractor;
	private final boolean extractorNeedsThreadInfo;
	private final ThreadFilter threadFilter;
	private final MethodParameterFilter mptFilter;
	private final ProfilingReader reader;
	private final ThreadManager threadManager;
	
	/**
	 * Event mode follows whether a snapshot is given. The assignments run in this order because
	 * the filter builders read name. getMethodParameterFilter is overridable and runs before any
	 * subclass field is set.
	 */
	protected AbstractValueIterator(ResourceName name, Snapshot svmpSnapshot, ProgressReporter reporter) throws OperationCanceledException {
		this.usesEvents = svmpSnapshot != null;
		this.name = name;
		this.reader = svmpSnapshot != null ? svmpSnapshot.getEventReader(reporter) : null;
		this.threadManager = reader != null ? reader.getThreadManager() : null;
		this.extractor = new StackExtractor(name, reader != null);
		this.extractorNeedsThreadInfo = extractor.needsThreadInfo();
		this.threadFilter = getThreadFilter();
		this.mptFilter = getMethodParameterFilter();
	}
		
	/**
	 * A null reader here selects statistic iteration.
	 */
	protected AbstractValueIterator(ResourceName name, ProfilingReader reader) {
		this.usesEvents = reader != null;
		this.name = name;
		this.reader = reader;
		this.threadManager = reader != null ? reader.getThreadManager() : null;
		this.extractor = new StackExtractor(name, reader != null);
		this.extractorNeedsThreadInfo = extractor.needsThreadInfo();
		this.threadFilter = getThreadFilter();
		this.mptFilter = getMethodParameterFilter();
	}
	
	public final ResourceName getResourceName() {
		return name;
	}
	
	public final ProfilingReader getEventReader() {
		return reader;
	}
	
	public final ThreadManager getThreadManager() {
		return threadManager;
	}
	
	/**
	 * In event mode, skips READ_PERFORMED results (reads without a value, or values the filters
	 * rejected) until a value is accepted or FINISHED. Otherwise steps the statistic and skips
	 * entries whose stack the extractor rejects.
	 */
	public final boolean next() throws IOException {
		if (usesEvents) {
			int result;
			while ((result = nextOrRead()) != FINISHED) {
				if (result == VALUE_AVAILABLE) {
					return true;
				}
			}
			return false;
		} else {
			// Statistic steps give the extractor only a stack index, never thread info.
			assert !extractorNeedsThreadInfo;
			while (nextFromStatistic()) {
				if (extractor.setStack(getStackIndex())) {
					return true;
				}
			}
			return false;
		}
	}

	public final boolean usesEvents() {
		return usesEvents;
	}

	/**
	 * A raw value rejected by filterEvent becomes READ_PERFORMED; other results pass through
	 * unchanged.
	 */
	public final int nextOrRead() throws IOException {
		assert usesEvents;
		final int result = nextOrReadRaw();
		if (result == VALUE_AVAILABLE) {
			return filterEvent() ? AbstractValueIterator.VALUE_AVAILABLE : AbstractValueIterator.READ_PERFORMED;
		} else {
			return result;			
		}
	}
	
	/**
	 * Checks the thread filter, then the method parameter filter, then sets the extractor's stack,
	 * stopping at the first rejection. Thread info is fetched at most once per event and only if a
	 * step needs it.
	 */
	private final boolean filterEvent() {
		ThreadInfo threadInfo = null;
		if (threadFilter != null) {
			threadInfo = getThreadInfo();
			if (!threadFilter.applies(threadInfo)) {
				return false;
			}
		}
		if (mptFilter != null) {
			threadInfo = threadInfo == null ? getThreadInfo() : threadInfo;
			if (!mptFilter.matchesAll(threadInfo)) {
				return false;
			}
		}
		if (extractorNeedsThreadInfo) {
			threadInfo = threadInfo == null ? getThreadInfo() : threadInfo;
			if (!extractor.setStack(getStackIndex(), threadInfo)) {
				return false;
			}
		} else {
			if (!extractor.setStack(getStackIndex())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 
	 * @return {@link AbstractValueIterator#VALUE_AVAILABLE}, {@link AbstractValueIterator#READ_PERFORMED} or {@link AbstractValueIterator#FINISHED} 
	 * @throws IOException
	 */
	protected abstract int nextOrReadRaw() throws IOException ;

	protected abstract boolean nextFromStatistic() throws OperationCanceledException ;
	
	/**
	 * There is no dependent in event mode; the subclass answers in statistic mode.
	 */
	public final ResourceName getDependent() {
		if (usesEvents) {
			return null;
		} else {
			return getDependentForIt();
		}
	}

	protected abstract ResourceName getDependentForIt();
	

	/**
	 * The first thread filter element's filter is used as it is; each later one narrows a copy of
	 * the filter built so far. Returns null when the name has no such element.
	 */
	private ThreadFilter getThreadFilter() {
		ThreadFilter threadFilter = null;
		for (ResourceNameElement element : name.getElements()) {
			if (element instanceof ThreadFilterElement) {
				ThreadFilterElement filterElement = (ThreadFilterElement) element;
				if (threadFilter == null) {
					threadFilter = filterElement.getFilter();
				} else {
					threadFilter = threadFilter.copy();
					threadFilter.narrow(filterElement.getFilter());
				}
			}
		}
		return threadFilter;
	}
	
	/**
	 * Built like NameExtractor's filter: null unless the name has a method parameter filter
	 * element.
	 */
	protected MethodParameterFilter getMethodParameterFilter() {
		MethodParameterFilter mptFilter = null;
		for (ResourceNameElement element : name.getElements()) {
			if (element instanceof MethodParameterFilterElement) {
				if (mptFilter == null) {
					mptFilter = new MethodParameterFilter();
				}
				MethodParameterFilterElement filterElement = (MethodParameterFilterElement) element;
				filterElement.addToFilter(mptFilter);
			}
		}
		return mptFilter;
	} 
	
	/**
	 * From here on, root and stack queries delegate to the extractor and reflect the stack it was
	 * given by the last accepted step.
	 */
	public int getBottomRoot() {
		return extractor.getBottomRoot();
	}
	
	public RootIterator getBottomToTopRootIterator() {
		return extractor.getBottomToTopRootIterator();
	}
	
	public ClassObject getInlinedAwayClass() {
		return extractor.getInlinedAwayClass();
	}
	
	public ClassLoaderObject getInlinedAwayClassLoader() {
		return extractor.getInlinedAwayClassLoader();
	}

	public MethodObject getInlinedAwayMethod() {
		return extractor.getInlinedAwayMethod();
	}

	public PackageName getInlinedAwayPackage() {
		return extractor.getInlinedAwayPackage();
	}

	public MethodFilter getInlineFilter() {
		return extractor.getInlineFilter();
	}

	public MethodFilter getMethodFilter() {
		return extractor.getMethodFilter();
	}

	public StackFrames getStack() {
		return extractor.getStack();
	}

	/**
	 * Relies on the thread manager, which exists only when an event reader was obtained.
	 */
	public ThreadInfo getThreadInfo() {
		return threadManager.getThreadInfo(getThreadIndex());
	}

	public int getTopNonSelfRoot() {
		return extractor.getTopNonSelfRoot();
	}

	public int getTopSelfRoot() {
		return extractor.getTopSelfRoot();
	}

	public RootIterator getTopToBottomRootIterator() {
		return extractor.getTopToBottomRootIterator();
	}

	public boolean hasSelfRoot() {
		return extractor.hasSelfRoot();
	}
	
	public boolean isInlinedAwayCalled(int rootIndex) {
		return extractor.isInlinedAwayCalled(rootIndex);
	}

	public boolean isInlinedAwayCalling(int rootIndex) {
		return extractor.isInlinedAwayCalling(rootIndex);
	}

	public boolean isSelfRoot(int rootIndex) {
		return extractor.isSelfRoot(rootIndex);
	}

	public boolean isTopOfStack(int rootIndex) {
		return extractor.isTopOfStack(rootIndex);
	}

	public int getTopOfStackIndex() {
		return extractor.getTopOfStackIndex();
	}

	public abstract V getEmptyValue();
	public abstract V getValue();
	
	public ProfilingSession getSession() {
		return extractor.getSession();
	}
	
	/**
	 * True when any element of the name is a ThreadAwareRootFinderElement.
	 */
	protected static boolean needsEventIteration(ResourceName name) {
		for (ResourceNameElement element : name) {
			if (element instanceof ThreadAwareRootFinderElement) {
				return true;
			}
		}
		return false;
	}


}
