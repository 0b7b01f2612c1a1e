package com.sap.jvm.profiling.snapshot.impl.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.core.type.StackTraceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.elements.SetBottomOfStackAsRoots;
import com.sap.jvm.profiling.snapshot.elements.SwitchToBlocked;
import com.sap.jvm.profiling.snapshot.elements.SwitchToBlocking;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UndoLastStackExtractorStep;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilterElement;
import com.sap.jvm.profiling.snapshot.resource.InlineFilterExtractor;
import com.sap.jvm.profiling.snapshot.rootfinder.BottomOfStackRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;
import com.sap.jvm.profiling.snapshot.rootfinder.ThreadAwareRootFinder;
import com.sap.jvm.profiling.util.IntArrayList;

import java.util.ArrayList;

/**
 * This class processes a stack resource name and returns stack traces from samples
 * associated with a resource of that type. A user of this class always passes an integer that identifies a sample for
 * which the stack should be returned. The methods of the stack are determined with two
 * {@linkplain IntArrayList arrays of integers}. One array (the {@linkplain #selfRoots self roots array}) contains the
 * ordinals of all methods that represent self methods and the other array (the {@linkplain #nonSelfRoots non-self
 * roots array}) contains the ordinals of all methods that represent non-self methods. These two lists may be traversed
 * with a {@link RootIterator} to get all roots that have been determined for a stack index.
 * <p>
 * The process of determining all self methods and non-self methods that should be returned for a sample ordinal depends
 * on the resource name. Possibly several processing steps are needed to get from the sample data of a profiling session
 * to what should be returned to a user.
 * <p>
 * The name of a stack extraction resource is composed of the following elements:
 * <ul>
 * <li>
 * Any number of {@linkplain CallingRootFinderElement} instances</li>
 * <li>
 * Any number of {@linkplain CalledRootFinderElement} instances</li>
 * <li>
 * Zero or more occurrences of basic processing steps
 * </ul>
 * When switching from called to calling, self roots that are at the top of the stack stay self roots and all others
 * become non-self roots. When switching from calling to called, all non-self roots are added to the self roots.
 * <p>
 * The name of a stack resource may not start with calling elements. However a series of called elements may be
 * followed by a switch to calling, then a series of calling elements and so on.
 */
public class StackExtractor implements StackIterationResult {

	/**
	 * Step tags live in tags[] and run in order in performStep. Each tag's finder or filter sits
	 * at the same index in the matching parallel array.
	 */
	private static final int APPLY_CALLED_ROOT_FINDER = 0;
	private static final int APPLY_CALLING_ROOT_FINDER = 1;
	private static final int CALLED_TO_CALLING = 2;
	private static final int CALLING_TO_CALLED = 3;

	private MethodFilter methodFilter;

	private boolean isSimple;
	private boolean isCalledAtEnd;
	private StackFrames stack;
	private IntArrayList selfRoots, nonSelfRoots;
	private IntArrayList selfRootsOut, nonSelfRootsOut;
	private CalledRootFinder[] calledRootFinders;
	private CallingRootFinder[] callingRootFinders;
	private MethodFilter inlineFilter;
	private MethodFilter[] inlineFilterParts;

	private ThreadAwareRootFinder[] threadAwareRootFinders;

	private int[] tags;
	private int nrOfSteps;

	private StackTraceManager stackManager;

	private boolean isValid;
	private boolean selfSorted, nonSelfSorted;

	private final ResourceName name;
	private int inlineTop;
	private int inlineBottom;

	private final MethodObject inlinedAwayMethod;
	private final ClassObject inlinedAwayClass;
	private final ClassLoaderObject inlinedAwayClassLoader;
	private final PackageName inlinedAwayPackage;

	/**
	 * Constructs a stack extractor for a particular name.
	 * 
	 * @param name
	 *            the resource name that determines the processing steps
	 * @param useCache
	 *            passed on when obtaining the stack frames object
	 */
	public StackExtractor(final ResourceName name, final boolean useCache) {
		this.name = name;
		this.stackManager = name.getSession().getStackTraceManager();
		this.stack = stackManager.getStackFramesObject(useCache);
		this.selfRoots = new IntArrayList();
		this.nonSelfRoots = new IntArrayList();
		this.selfRootsOut = new IntArrayList();
		this.nonSelfRootsOut = new IntArrayList();
		// Each array starts with one slot, so the slot at index nrOfSteps can be written before
		// addStep records the step.
		this.calledRootFinders = new CalledRootFinder[1];
		this.callingRootFinders = new CallingRootFinder[1];
		this.tags = new int[1];
		this.inlineFilterParts = new MethodFilter[1];
		// A name starts in called mode. Calling elements are only accepted after a
		// SwitchToCalling.
		this.isCalledAtEnd = true;

		// the inlining filter is determined by the resource name
		this.inlineFilter = InlineFilterExtractor.getInlineFilter(name);

		inlinedAwayMethod = getSession().getMethodLocationManager()
				.getInlinedAwayMethodLocation().getMethod();
		inlinedAwayClass = inlinedAwayMethod.getMethodClass();
		inlinedAwayClassLoader = inlinedAwayClass.getClassLoader();
		inlinedAwayPackage = getSession().getPackageNameManager()
				.getInlinedAwayPackageName();

		// partName holds the elements before the current one. It is extended only after the
		// element is processed, so a switch to calling sees just the prefix before it.
		ResourceName partName = null;
		for (ResourceNameElement element : name.getElements()) {
			if (element instanceof SnapshotEndTag
					|| element instanceof SwitchToBlocked
					|| element instanceof SwitchToBlocking) {
				// A terminating element first closes an open calling section. It then adds a
				// bottom-of-stack step, but only if some step was already recorded.
				if (!isCalledAtEnd) {
					// there was a calling root finder last, so we switch to
					// called
					processCallingToCalled(new SwitchToCalled());
				}
				if (nrOfSteps > 0) {
					// we have something extracted already, so we
					// add a calledroot finder to return real roots
					processCalledRootFinder(new SetBottomOfStackAsRoots());
				}
			} else {
				// Each call acts only on its own element type, so an element of none of these
				// types adds no step.
				processMethodFilter(element);
				processCalledToCalling(element, partName);
				processCallingToCalled(element);
				processCalledRootFinder(element);
				processCallingRootFinder(element);
				processUndoStep(element);
			}
			if (partName != null) {
				partName = partName.addElement(element);
			} else {
				partName = this.getSession().getResourceManager()
						.createResourceName(element);
			}
		}
		// With no steps, every sample keeps only the basic root 0. setStackImpl then returns right
		// after filling the stack.
		if (nrOfSteps == 0) {
			// no need to iterate at all and lookup
			// self/non-self
			isSimple = true; // Optimal situation: we only
			// need to look at the top self frame
			// to get the roots...
			isValid = true;
		}
		// Slots without a finder are null, and instanceof skips them.
		ArrayList<ThreadAwareRootFinder> tmp = new ArrayList<ThreadAwareRootFinder>();
		for (CalledRootFinder rootFinder : calledRootFinders) {
			if (rootFinder instanceof ThreadAwareRootFinder) {
				tmp.add((ThreadAwareRootFinder) rootFinder);
			}
		}
		for (CallingRootFinder rootFinder : callingRootFinders) {
			if (rootFinder instanceof ThreadAwareRootFinder) {
				tmp.add((ThreadAwareRootFinder) rootFinder);
			}
		}
		if (!tmp.isEmpty()) {
			// we need thread info
			threadAwareRootFinders = tmp
					.toArray(new ThreadAwareRootFinder[tmp.size()]);
			for (ThreadAwareRootFinder finder : threadAwareRootFinders) {
				finder.setSession(name.getSession());
			}
		}
	}

	/**
	 * The caller must write this step's finder or filter first, because nrOfSteps is incremented
	 * here. All four arrays are regrown to nrOfSteps + 1 so the next element always has a free
	 * slot. For example, after the first step nrOfSteps is 1 and every array has length 2.
	 */
	private void addStep(final int tag) {
		tags[nrOfSteps] = tag;
		nrOfSteps++;
		CalledRootFinder[] tmp1 = new CalledRootFinder[nrOfSteps + 1];
		System.arraycopy(calledRootFinders, 0, tmp1, 0, nrOfSteps);
		calledRootFinders = tmp1;
		CallingRootFinder[] tmp2 = new CallingRootFinder[nrOfSteps + 1];
		System.arraycopy(callingRootFinders, 0, tmp2, 0, nrOfSteps);
		callingRootFinders = tmp2;

		int[] tmp3 = new int[nrOfSteps + 1];
		System.arraycopy(tags, 0, tmp3, 0, nrOfSteps);
		tags = tmp3;

		MethodFilter[] tmp4 = new MethodFilter[nrOfSteps + 1];
		System.arraycopy(inlineFilterParts, 0, tmp4, 0, nrOfSteps);
		inlineFilterParts = tmp4;
	}

	/**
	 * The first filter is used as is. Later ones narrow the combined filter.
	 */
	private void processMethodFilter(final ResourceNameElement element) {
		if (element instanceof MethodFilterElement) {
			MethodFilterElement filterElement = (MethodFilterElement) element;
			MethodFilter toAdd = filterElement.getMethodFilter();
			if (methodFilter == null) {
				methodFilter = toAdd;
			} else {
				methodFilter = methodFilter
						.narrow("<artificial>", toAdd, false);
			}
		}
	}

	private void processCalledToCalling(final ResourceNameElement element,
			ResourceName part) {
		if (element instanceof SwitchToCalling) {
			assert isCalledAtEnd;
			isCalledAtEnd = false;
			// This is the inline filter for the name prefix up to this switch. It is used when the
			// step decides which roots are at the top of the stack.
			inlineFilterParts[nrOfSteps] = InlineFilterExtractor
					.getInlineFilter(part);
			addStep(CALLED_TO_CALLING);
		}
	}

	private void processCalledRootFinder(final ResourceNameElement element) {
		if (element instanceof CalledRootFinderElement) {
			assert isCalledAtEnd;
			calledRootFinders[nrOfSteps] = ((CalledRootFinderElement) element)
					.createRootFinder();
			addStep(APPLY_CALLED_ROOT_FINDER);
		}
	}

	private void processCallingRootFinder(final ResourceNameElement element) {
		if (element instanceof CallingRootFinderElement) {
			assert !isCalledAtEnd;
			callingRootFinders[nrOfSteps] = ((CallingRootFinderElement) element)
					.createRootFinder();
			addStep(APPLY_CALLING_ROOT_FINDER);
		}
	}

	/**
	 * Only the count is decremented. The next added step overwrites the dropped slot, and
	 * isCalledAtEnd is left as it is.
	 */
	private void processUndoStep(final ResourceNameElement element) {
		if (element instanceof UndoLastStackExtractorStep) {
			assert nrOfSteps > 0;
			nrOfSteps--;
		}
	}

	private void processCallingToCalled(final ResourceNameElement element) {
		if (element instanceof SwitchToCalled) {
			assert !isCalledAtEnd;
			isCalledAtEnd = true;
			addStep(CALLING_TO_CALLED);
		}
	}

	/**
	 * Indicates whether thread information is required to be passed to the
	 * {@linkplain #setStack(int, ThreadInfo) setStack} method or not.
	 * 
	 * @return true if and only if thread information is required to be passed
	 *         to the {@linkplain #setStack(int, ThreadInfo) setStack} method.
	 */
	public boolean needsThreadInfo() {
		return threadAwareRootFinders != null;
	}

	/**
	 * Fills the stack for the given index, passes the thread information to the
	 * thread aware root finders and performs all processing steps. Returns
	 * whether any roots remain.
	 */
	public boolean setStack(final int stackIndex, final ThreadInfo info) {
		assert threadAwareRootFinders != null;
		for (ThreadAwareRootFinder finder : threadAwareRootFinders) {
			finder.setThreadInfo(info);
		}
		return setStackImpl(stackIndex);
	}

	/**
	 * Fills the stack for the given index and performs all processing steps.
	 * Only to be used if no thread information is needed. Returns whether any
	 * roots remain.
	 */
	public boolean setStack(final int stackIndex) {
		assert threadAwareRootFinders == null;
		return setStackImpl(stackIndex);
	}

	/**
	 * Per-sample state is reset. Roots restart as the single self root 0, and the inline caches
	 * are set to -1 because the stack is about to change.
	 */
	private boolean setStackImpl(int stackIndex) {
		selfRoots.clear();
		nonSelfRoots.clear();
		selfRoots.push(0); // basic root
		selfSorted = false;
		nonSelfSorted = false;
		inlineTop = -1;
		inlineBottom = -1;
		stack.fillAndAddNoLocation(stackIndex);
		if (isSimple) { // optimal
			return true;
		}
		// Stops at the first step that leaves no roots, and marks the result invalid.
		for (int i = 0; i < nrOfSteps; i++) {
			if (!performStep(i)) {
				isValid = false;
				return false;
			}
		}
		isValid = (selfRoots.size() + nonSelfRoots.size() > 0);
		return isValid;
	}

	private boolean performStep(final int step) {
		switch (tags[step]) {
		case APPLY_CALLED_ROOT_FINDER:
			performCalledRootFinderStep(step);
			break;
		case APPLY_CALLING_ROOT_FINDER:
			performCallingRootFinderStep(step);
			break;
		case CALLING_TO_CALLED:
			performCallingToCalledStep(step);
			break;
		case CALLED_TO_CALLING:
			performCalledToCallingStep(step);
			break;
		default:
			assert false;
		}
		return (selfRoots.size() + nonSelfRoots.size() > 0);
	}

	/**
	 * The called finder replaces the self roots and leaves non-self roots untouched. Swapping the
	 * buffers avoids allocation. The out list keeps stale values until it is cleared on next use.
	 */
	private void performCalledRootFinderStep(final int step) {
		selfRootsOut.clear();
		calledRootFinders[step].getCalledRoots(stack, selfRoots, selfRootsOut);
		assert (selfRootsOut.isEmpty()
				|| selfRoots.getMinValue() <= selfRootsOut.getMinValue() || calledRootFinders[step] instanceof BottomOfStackRootFinder);
		IntArrayList tmp = selfRoots;
		selfRoots = selfRootsOut;
		selfRootsOut = tmp;
		// nonSelfRoots are unchanged
	}

	/**
	 * Both lists are mapped. The asserts require that no root moves above the highest root it came
	 * from.
	 */
	private void performCallingRootFinderStep(final int step) {
		selfRootsOut.clear();
		nonSelfRootsOut.clear();
		callingRootFinders[step].getCallingRoots(stack, selfRoots, nonSelfRoots,
				selfRootsOut, nonSelfRootsOut);
		assert selfRootsOut.isEmpty()
				|| (selfRoots.getMaxValue() >= selfRootsOut.getMaxValue());
		assert nonSelfRootsOut.isEmpty()
				|| (nonSelfRoots.getMaxValue() >= nonSelfRootsOut
						.getMaxValue());
		IntArrayList tmp = selfRoots;
		selfRoots = selfRootsOut;
		selfRootsOut = tmp;
		tmp = nonSelfRoots;
		nonSelfRoots = nonSelfRootsOut;
		nonSelfRootsOut = tmp;
	}

	/**
	 * Non-self roots are copied into the self roots but stay in their own list too. Duplicates are
	 * removed only when the lists are sorted with sortAscendingAndUnique.
	 */
	private void performCallingToCalledStep(final int step) {
		for (int i = 0; i < nonSelfRoots.size(); i++) {
			selfRoots.push(nonSelfRoots.get(i));
		}
	}

	/**
	 * Earlier non-self roots are discarded. Self roots at or above the top of the stack, as
	 * computed with this step's prefix filter, stay self roots, and the rest become non-self. The
	 * filter is swapped and the inlineTop cache cleared before and after, so a top value computed
	 * with one filter is never reused with the other.
	 */
	private void performCalledToCallingStep(final int step) {
		selfRootsOut.clear();
		nonSelfRoots.clear();
		for (int i = 0; i < selfRoots.size(); i++) {
			int root = selfRoots.get(i);
			MethodFilter oldFilter = inlineFilter;
			inlineFilter = inlineFilterParts[step];
			inlineTop = -1; // clear cache
			if (isTopOfStack(root)) {
				selfRootsOut.push(root);
			} else {
				nonSelfRoots.push(root);
			}
			inlineTop = -1; // clear cache AGAIN
			inlineFilter = oldFilter;
		}
		IntArrayList tmp = selfRoots;
		selfRoots = selfRootsOut;
		selfRootsOut = tmp;
	}

	/**
	 * Returns the stack container that is currently filled.
	 */
	public StackFrames getStack() {
		assert isValid;
		return stack;
	}

	/**
	 * Returns the method filter combined from all method filter elements of
	 * the name, or null if there are none.
	 */
	public MethodFilter getMethodFilter() {
		return methodFilter;
	}

	/**
	 * Once a list is sorted, its first and last elements are the minimum and maximum, so no scan
	 * is needed.
	 */
	private int getSelfRootsMinValue() {
		if (selfSorted) {
			return selfRoots.get(0);
		} else {
			return selfRoots.getMinValue();
		}
	}

	private int getSelfRootsMaxValue() {
		if (selfSorted) {
			return selfRoots.get(selfRoots.size() - 1);
		} else {
			return selfRoots.getMaxValue();
		}
	}

	private int getNonSelfRootsMaxValue() {
		if (nonSelfSorted) {
			return nonSelfRoots.get(nonSelfRoots.size() - 1);
		} else {
			return nonSelfRoots.getMaxValue();
		}
	}

	private int getNonSelfRootsMinValue() {
		if (nonSelfSorted) {
			return nonSelfRoots.get(0);
		} else {
			return nonSelfRoots.getMinValue();
		}
	}

	/**
	 * Only valid in called mode. After a successful setStack at least one list is non-empty.
	 */
	public int getBottomRoot() {
		assert isCalledAtEnd;
		if (selfRoots.isEmpty()) {
			return getNonSelfRootsMinValue();
		} else if (nonSelfRoots.isEmpty()) {
			return getSelfRootsMinValue();
		} else { // both
			return Math.min(getSelfRootsMinValue(), getNonSelfRootsMinValue());
		}
	}

	/**
	 * Sorts and deduplicates in place. The iterator reads the live lists, so the next setStack
	 * changes what it returns.
	 */
	public RootIterator getBottomToTopRootIterator() {
		if (!selfSorted) {
			selfRoots.sortAscendingAndUnique();
			selfSorted = true;
		}
		if (!nonSelfSorted) {
			nonSelfRoots.sortAscendingAndUnique();
			nonSelfSorted = true;
		}
		return new BottomtToTopRootIterator(selfRoots, nonSelfRoots);
	}

	/**
	 * Returns -1 when there is no self root.
	 */
	public int getTopSelfRoot() {
		assert !isCalledAtEnd;
		if (selfRoots.isEmpty()) {
			return -1;
		} else {
			return getSelfRootsMaxValue();
		}
	}

	public int getTopNonSelfRoot() {
		assert !isCalledAtEnd;
		if (nonSelfRoots.isEmpty()) {
			return -1;
		} else {
			return getNonSelfRootsMaxValue();
		}
	}

	public RootIterator getTopToBottomRootIterator() {
		if (!selfSorted) {
			selfRoots.sortAscendingAndUnique();
			selfSorted = true;
		}
		if (!nonSelfSorted) {
			nonSelfRoots.sortAscendingAndUnique();
			nonSelfSorted = true;
		}
		return new TopToBottomRootIterator(selfRoots, nonSelfRoots);
	}

	/**
	 * In called mode a sample has a self root only if its highest self root is at the top of the
	 * stack.
	 */
	public boolean hasSelfRoot() {
		if (isCalledAtEnd) {
			return !selfRoots.isEmpty() && isTopOfStack(selfRoots.getMaxValue());
		} else {
			return !selfRoots.isEmpty();
		}
	}

	// TODO: geht das nicht sequenzieller und damit ohne Schleife??
	private int getInlineTop() {
		if (inlineTop < 0) {
			inlineTop = 0;
			for (int i = stack.getNrOfFrames() - 1; i >= 0; i--) {
				if (!inlineFilter.matches(stack.getMethod(i))) {
					inlineTop = i + 1;
					break;
				}
			}
		}
		return inlineTop;
	}

	// TODO: ditto
	private int getInlineBottom() {
		if (inlineBottom < 0) {
			inlineBottom = stack.getNrOfFrames();
			for (int i = 0; i < inlineBottom; i++) {
				if (!inlineFilter.matches(stack.getMethod(i))) {
					inlineBottom = i;
					break;
				}
			}
		}
		return inlineBottom;
	}

	/**
	 * Sorts the self roots once per sample before the lookup.
	 */
	public boolean isSelfRoot(int root) {
		assert !isCalledAtEnd;
		if (!selfSorted) {
			selfRoots.sortAscendingAndUnique();
			selfSorted = true;
		}
		return selfRoots.contains(root);
	}

	@Override
	public String toString() {
		return "Stack extractor for " + name;
	}

	public MethodFilter getInlineFilter() {
		return inlineFilter;
	}

	/**
	 * With an inline filter, the top is the highest non-matching frame, so inlined-away frames
	 * above it also count as top. For example, if inlineTop is 3, indices 2 and higher are the
	 * top.
	 */
	public boolean isTopOfStack(int index) {
		return index >= getTopOfStackIndex();
	}
	
	public int getTopOfStackIndex() {
		if (inlineFilter != null) {
			return getInlineTop() - 1;
		} else {
			return stack.getNrOfFrames() - 1;
		}
	}

	/**
	 * True for the frames at or above inlineTop, which all match the inline filter.
	 */
	public boolean isInlinedAwayCalled(int index) {
		if (inlineFilter == null) {
			// we can shortcut, no inlining occured.
			return false;
		}
		return index >= getInlineTop();
	}

	/**
	 * True for the frames below inlineBottom, which all match the inline filter.
	 */
	public boolean isInlinedAwayCalling(int index) {
		if (inlineFilter == null) {
			// we can shortcut, no inlining occured.
			return false;
		}
		return index < getInlineBottom();
	}

	public ProfilingSession getSession() {
		return name.getSession();
	}

	public ClassObject getInlinedAwayClass() {
		return inlinedAwayClass;
	}

	public ClassLoaderObject getInlinedAwayClassLoader() {
		return inlinedAwayClassLoader;
	}

	public MethodObject getInlinedAwayMethod() {
		return inlinedAwayMethod;
	}

	public PackageName getInlinedAwayPackage() {
		return inlinedAwayPackage;
	}

}
