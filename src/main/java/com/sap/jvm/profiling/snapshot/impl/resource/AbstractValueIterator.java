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

/**
 * The {@link AbstractValueIterator} provides shared functionality for value iterators.
 */
public abstract class AbstractValueIterator<V extends Value<V>> implements ValueIterator<V> {

    /** The filter applying to the method parameter trace data of this iterator. */
    private final MethodParameterFilter mptFilter;

    /**
     * A <tt>StackExtractor</tt> instance that is used to calculate the stack and controlling other abilities in
     * this iterator.
     */
    private final StackExtractor extractor;

    /**
     * If true the stack extractor needs thread information to set the stack.
     */
    private final boolean extractorNeedsThreadInfo;

    /** The reader object used for this iterator. */
    private final ProfilingReader reader;

    /** The template resource from which this iterator is created. */
    private final ResourceName name;

    /**
     * True if we are using an event stream to obtain the data. False if we use e.g. a statistic describing the
     * stack frames.
     */
    private final boolean usesEvents;

    /** The filter corresponding to this iterator */
    private final ThreadFilter threadFilter;

    /**
     * Null whenever there is no reader, and getThreadInfo then cannot be used.
     */
    private final ThreadManager threadManager;

    /**
     * Creates the iterator using the event reader of the given snapshot.
     *
     * @param name     The name representing this iterator
     * @param snapshot The snapshot providing the event reader, or null if no events are used
     * @param reporter the {@link ProgressReporter} used for getting the event reader.
     *
     * @throws OperationCanceledException if the operation was canceled.
     */
    protected AbstractValueIterator(ResourceName name, Snapshot snapshot, ProgressReporter reporter)
            throws OperationCanceledException {
        // Event mode is chosen by whether a snapshot is given, not by whether that snapshot
        // returns a reader.
        this.usesEvents = snapshot != null;
        this.name = name;
        this.reader = snapshot != null ? snapshot.getEventReader(reporter) : null;
        this.threadManager = reader != null ? this.reader.getThreadManager() : null;
        // The extractor is told whether events are read, and it alone decides whether it needs
        // thread info.
        this.extractor = new StackExtractor(name, reader != null);
        this.extractorNeedsThreadInfo = extractor.needsThreadInfo();
        // The filters are derived last because both walk name, which must already be set.
        // getMethodParameterFilter is overridable, and an override runs here before any subclass
        // field is initialised.
        this.threadFilter = getThreadFilter();
        this.mptFilter = getMethodParameterFilter();
    }

    /**
     * Creates the iterator using the given reader.
     * 
     * @param name   The name representing this iterator
     * @param reader The reader used to read the events, or null if no events are used
     *
     */
    protected AbstractValueIterator(ResourceName name, ProfilingReader reader) {
        this.usesEvents = reader != null;
        this.name = name;
        this.reader = reader;
        this.threadManager = reader != null ? this.reader.getThreadManager() : null;
        this.extractor = new StackExtractor(name, reader != null);
        this.extractorNeedsThreadInfo = extractor.needsThreadInfo();
        this.threadFilter = getThreadFilter();
        this.mptFilter = getMethodParameterFilter();
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator#getResourceName()
     */
    public final ResourceName getResourceName() {
        return this.name;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator#getEventReader()
     */
    public final ProfilingReader getEventReader() {
        return this.reader;
    }

    public final ThreadManager getThreadManager() {
        return this.threadManager;
    }

    /** Indicates that a new value is available. */
    public static final int VALUE_AVAILABLE = 0;

    /** Indicates that we have read an element from the profiling stream. */
    public static final int READ_PERFORMED = 1;

    /** Indicates that we have reached the end of the stream. */
    public static final int FINISHED = 2;

    /** Iterates the next value from the iterator. */
    public final boolean next() throws IOException {
        // In event mode, READ_PERFORMED only means something was consumed, so keep reading until a
        // value passes the filters or the stream ends.
        if (usesEvents) {
            int result = 0;
            while (true) {
                result = nextOrRead();

                if (result == FINISHED) {
                    return false;
                }
                if (result == VALUE_AVAILABLE) {
                    return true;
                }
            }
        }
        else {
            // Statistic mode has no thread info to give the extractor. Entries whose stack the
            // extractor rejects are skipped.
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
     * A raw value that the filters reject is reported as READ_PERFORMED, so callers keep reading
     * instead of seeing a filtered-out value.
     */
    public final int nextOrRead() throws IOException {
        assert usesEvents;
        int result = nextOrReadRaw();
        if (result == VALUE_AVAILABLE) {
            return filterEvent() ? VALUE_AVAILABLE : READ_PERFORMED;
        }
        return result;
    }

    /** The implementation of the filtering for events. */
    private final boolean filterEvent() {

        // The thread info is looked up at most once per event and shared by the thread filter, the
        // parameter filter and the extractor.
        ThreadInfo threadInfo = null;

        // Filter Threads
        if (threadFilter != null) {
            // Checks run in a fixed order: thread filter, then method parameter filter, then
            // stack. The first rejection drops the event.
            threadInfo = getThreadInfo();
            if (!threadFilter.applies(threadInfo)) {
                return false;
            }
        }

        if (mptFilter != null) {
            // Filter method parameters
            threadInfo = threadInfo == null ? getThreadInfo() : threadInfo;
            if (!mptFilter.matchesAll(threadInfo)) {
                return false;
            }
        }

        // Just set the stack of the StackExtractor
        if (extractorNeedsThreadInfo) {
            threadInfo = threadInfo == null ? getThreadInfo() : threadInfo;
            // A stack the extractor refuses also drops the event.
            if (!extractor.setStack(getStackIndex(), threadInfo)) {
                return false;
            }
        }
        else {
            if (!extractor.setStack(getStackIndex())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns one of the following values:
     *
     * {@link #FINISHED}: Indicates that we have reached the end of the stream.
     *
     * {@link #VALUE_AVAILABLE}: Indicates that a new value is available.
     *
     * {@link #READ_PERFORMED}: Indicates that we have read an element from the profiling stream.
     */
    protected abstract int nextOrReadRaw() throws IOException;

    /** Iterates the next value from the iterator. */
    protected abstract boolean nextFromStatistic() throws OperationCanceledException;

    public final ResourceName getDependent() {
        // A dependent resource exists only in statistic mode; event mode always returns null.
        if (usesEvents) {
            return null;
        }
        else {
            return getDependentForIt();
        }
    }

    /** This method gets the dependent for a special iterator implementation. */
    protected abstract ResourceName getDependentForIt();

    /** This method returns the thread filter for the name of this iterator. */
    private ThreadFilter getThreadFilter() {
        // Several thread filter elements are intersected. The first filter is used as is, and each
        // later one narrows a copy, so no element's own filter is ever modified. Returns null when
        // there is no such element, which switches the thread check off.
        ThreadFilter threadFilter = null;
        for (ResourceNameElement element : name.getElements()) {
            if (element instanceof ThreadFilterElement) {
                ThreadFilterElement filterElement = (ThreadFilterElement) element;
                if (threadFilter == null)
                    threadFilter = filterElement.getFilter();
                else {
                    threadFilter = threadFilter.copy();
                    threadFilter.narrow(filterElement.getFilter());
                }
            }
        }
        return threadFilter;
    }

    /** This method returns the method parameter filter for the name of this iterator. */
    protected MethodParameterFilter getMethodParameterFilter() {
        // All method parameter filter elements add into one filter. With no such element the
        // result is null, and filterEvent skips this check.
        MethodParameterFilter mptFilter = null;
        for (ResourceNameElement element : name.getElements()) {
            if (element instanceof MethodParameterFilterElement) {
                if (mptFilter == null)
                    mptFilter = new MethodParameterFilter();
                MethodParameterFilterElement filterElement = (MethodParameterFilterElement) element;
                filterElement.addToFilter(mptFilter);
            }
        }

        return mptFilter;
    }

    /*
     * All following methods directly doing a forwarding to the StackExtractor.
     */

    /** {@inheritDoc} */
    public int getBottomRoot() {
        return this.extractor.getBottomRoot();
    }

    /** {@inheritDoc} */
    public RootIterator getBottomToTopRootIterator() {
        return this.extractor.getBottomToTopRootIterator();
    }

    /** {@inheritDoc} */
    public ClassObject getInlinedAwayClass() {
        return this.extractor.getInlinedAwayClass();
    }

    /** {@inheritDoc} */
    public ClassLoaderObject getInlinedAwayClassLoader() {
        return this.extractor.getInlinedAwayClassLoader();
    }

    /** {@inheritDoc} */
    public MethodObject getInlinedAwayMethod() {
        return this.extractor.getInlinedAwayMethod();
    }

    /** {@inheritDoc} */
    public PackageName getInlinedAwayPackage() {
        return this.extractor.getInlinedAwayPackage();
    }

    /** {@inheritDoc} */
    public MethodFilter getInlineFilter() {
        return this.extractor.getInlineFilter();
    }

    /** {@inheritDoc} */
    public MethodFilter getMethodFilter() {
        return this.extractor.getMethodFilter();
    }

    /** {@inheritDoc} */
    public StackFrames getStack() {
        return this.extractor.getStack();
    }

    /** {@inheritDoc} */
    public ThreadInfo getThreadInfo() {
        // Needs a thread manager, so this only works when there is an event reader.
        return this.threadManager.getThreadInfo(getThreadIndex());
    }

    /** {@inheritDoc} */
    public int getTopNonSelfRoot() {
        return this.extractor.getTopNonSelfRoot();
    }

    /** {@inheritDoc} */
    public int getTopSelfRoot() {
        return this.extractor.getTopSelfRoot();
    }

    /** {@inheritDoc} */
    public RootIterator getTopToBottomRootIterator() {
        return this.extractor.getTopToBottomRootIterator();
    }

    /** {@inheritDoc} */
    public boolean hasSelfRoot() {
        return this.extractor.hasSelfRoot();
    }

    /** {@inheritDoc} */
    public boolean isInlinedAwayCalled(int index) {
        return this.extractor.isInlinedAwayCalled(index);
    }

    /** {@inheritDoc} */
    public boolean isInlinedAwayCalling(int index) {
        return this.extractor.isInlinedAwayCalling(index);
    }

    /** {@inheritDoc} */
    public boolean isSelfRoot(int root) {
        return this.extractor.isSelfRoot(root);
    }

    /** {@inheritDoc} */
    public boolean isTopOfStack(int index) {
        return this.extractor.isTopOfStack(index);
    }

    /** {@inheritDoc} */
    public int getTopOfStackIndex() {
        return extractor.getTopOfStackIndex();
    }

    /**
     * Returns the empty value corresponding to this iterator.
     * 
     * @return the empty value for this iterator.
     */
    public abstract V getEmptyValue();

    /**
     * Returns the value for this iteration.<br>
     * <br>
     * <b>Note:</b> The <tt>Value</tt> object returned is <b>not</b> a copy!
     *
     * @return the value for this iteration.
     */
    public abstract V getValue();

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator#getSession()
     */
    public ProfilingSession getSession() {
        return extractor.getSession();
    }

    /**
     * Indicates if the creation of an iterator for the given resource name requires the event iteration mode. This is
     * true if the name contains a thread aware root finder element.
     * 
     * @param resourceName the name of the iterator for which the mode decision is requested.
     * @return true if the event iteration mode is required.
     */
    protected static boolean needsEventIteration(ResourceName resourceName) {
        // True as soon as any element is a thread aware root finder; an empty name gives false.
        for (ResourceNameElement element : resourceName) {
            if (element instanceof ThreadAwareRootFinderElement) {
                return true;
            }
        }
        return false;
    }
}
