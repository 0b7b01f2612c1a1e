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
 * This is the actual implementation of a stack extractor. It builds up its step data structures
 * from the elements of the resource name.
 */
public class StackExtractor implements StackIterationResult {

	/**
	 * Step tag: apply a called root finder.
	 */
	private final static int APPLY_CALLED_ROOT_FINDER = 0;

	/**
	 * Step tag: apply a calling root finder.
	 */
	private final static int APPLY_CALLING_ROOT_FINDER = 1;

	/**
	 * Step tag: switch from called to calling.
	 */
	private final static int CALLED_TO_CALLING = 2;

	/**
	 * Step tag: switch from calling to called.
	 */
	private final static int CALLING_TO_CALLED = 3;

	/**
	 * The method filter accumulated from all method filter elements of the resource name.
	 */
	private MethodFilter methodFilter;

	/**
	 * True if the resource name has no steps. As a result, there's no transformation
	 * of the roots needed.
	 */
	private boolean isSimple;

	/**
	 * True if the current instance of the extractor's steps end with the CALLED
	 * part. False if the steps end with a CALLING order.
	 */
	private boolean isCalledAtEnd;

	/**
	 * This instance is the stack for which the extractor is valid.
	 */
	private StackFrames stack;

	/**
	 * The current self roots on the stack.
	 */
	private IntArrayList selfRoots;

	/**
	 * The current non-self roots on the stack.
	 */
	private IntArrayList nonSelfRoots;

	/**
	 * Output buffer for the self roots of a step; swapped with selfRoots afterwards.
	 */
	private IntArrayList selfRootsOut;

	/**
	 * Output buffer for the non-self roots of a step; swapped with nonSelfRoots afterwards.
	 */
	private IntArrayList nonSelfRootsOut;

	/**
	 * The called root finders, indexed by step.
	 */
	private CalledRootFinder[] calledRootFinders;

	/**
	 * The calling root finders, indexed by step.
	 */
	private CallingRootFinder[] callingRootFinders;

	/**
	 * The inline filter of the whole resource name.
	 */
	private MethodFilter inlineFilter;

	/**
	 * The inline filters of the name parts before each SwitchToCalling, indexed by step.
	 */
	private MethodFilter[] inlineFilterParts;

	/**
	 * This field is non-null if this instance will be used with the thread info. The
	 * only difference is the setStack method to be invoked.
	 */
	private ThreadAwareRootFinder[] threadAwareRootFinders;

	/**
	 * The type tag of each step, indexed by step.
	 */
	private int[] tags;

	/**
	 * How many steps from the resource name belong to this extractor.
	 */
	private int nrOfSteps;
	private StackTraceManager stackManager;
	/**
	 * Set by setStack. getStack asserts it, so the stack is only read after a stack that kept at
	 * least one root; simple names are always valid.
	 */
	private boolean isValid;
	/**
	 * True once selfRoots is sorted ascending without duplicates since the last setStack, so min
	 * and max can be read from the ends.
	 */
	private boolean selfSorted;

	private boolean nonSelfSorted;
	private final ResourceName name;

	/**
	 * -1 means not yet computed for the current stack and inline filter. inlineTop is the index
	 * just above the inlined-away top frames; inlineBottom is the number of inlined-away bottom
	 * frames.
	 */
	private int inlineTop;
	private int inlineBottom;

	/**
	 * Just the reference for simpler access.
	 */
	private final MethodObject inlinedAwayMethod;

	/**
	 * Just the reference for simpler access.
	 */
	private final ClassObject inlinedAwayClass;

	/**
	 * Just the reference for simpler access.
	 */
	private final ClassLoaderObject inlinedAwayClassLoader;

	/**
	 * Just the reference for simpler access.
	 */
	private final PackageName inlinedAwayPackage;

	public StackExtractor(ResourceName name, boolean useCache) {
		this.name = name;
		this.stackManager = name.getSession().getStackTraceManager();
		this.stack = stackManager.getStackFramesObject(useCache);
		this.selfRoots = new IntArrayList();
		this.nonSelfRoots = new IntArrayList();
		this.selfRootsOut = new IntArrayList();
		this.nonSelfRootsOut = new IntArrayList();
		// Length one so that slot 0 exists for the first step; addStep keeps one spare slot, so
		// index nrOfSteps is always valid while a step is being built.
		this.calledRootFinders = new CalledRootFinder[1];
		this.callingRootFinders = new CallingRootFinder[1];
		this.tags = new int[1];
		this.inlineFilterParts = new MethodFilter[1];
		isCalledAtEnd = true;
		inlineFilter = InlineFilterExtractor.getInlineFilter(name);
		inlinedAwayMethod = this.getSession().getMethodLocationManager().getInlinedAwayMethodLocation().getMethod();
		inlinedAwayClass = inlinedAwayMethod.getMethodClass();
		inlinedAwayClassLoader = inlinedAwayClass.getClassLoader();
		inlinedAwayPackage = this.getSession().getPackageNameManager().getInlinedAwayPackageName();

		ResourceName partName = null;
		for (ResourceNameElement element : name.getElements()) {
			// An end tag or a blocked/blocking switch closes a section. Calling order is closed
			// first, because SetBottomOfStackAsRoots is a called root finder and asserts called
			// order.
			if (element instanceof SnapshotEndTag ||
					element instanceof SwitchToBlocked || element instanceof SwitchToBlocking) {
				// Switch back to called order if needed
				if (!isCalledAtEnd) {
					processCallingToCalled(new SwitchToCalled());
				}
				// If there are steps, restart from the bottom of the stack
				if (nrOfSteps > 0) {
					processCalledRootFinder(new SetBottomOfStackAsRoots());
				}
			} else {
				// At most the matching handler acts on each element. processCalledToCalling gets
				// partName before this element is appended, so its inline filter covers only the
				// preceding elements.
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
				partName = getSession().getResourceManager().createResourceName(element);
			}
		}
		// With no steps the roots stay at the bottom frame, and every stack counts as valid.
		if (nrOfSteps == 0) {
			isSimple = true;
			isValid = true;
		}

		// The spare and unused slots are null and fail instanceof. The collected finders must get
		// thread info before each stack, see setStack(int, ThreadInfo).
		ArrayList<ThreadAwareRootFinder> tmp = new ArrayList<>();
		for (CalledRootFinder rootFinder : calledRootFinders) {
			if (rootFinder instanceof ThreadAwareRootFinder) {
				tmp.add((ThreadAwareRootFinder)rootFinder);
			}
		}
		for (CallingRootFinder rootFinder : callingRootFinders) {
			if (rootFinder instanceof ThreadAwareRootFinder) {
				tmp.add((ThreadAwareRootFinder)rootFinder);
			}
		}
		if (!tmp.isEmpty()) {
			threadAwareRootFinders = tmp.toArray(new ThreadAwareRootFinder[tmp.size()]);
			for (ThreadAwareRootFinder finder : threadAwareRootFinders) {
				finder.setSession(name.getSession());
			}
		}
	}

	/**
	 * The caller must already have stored the step's data at index nrOfSteps. Example: the first
	 * step fills slot 0, nrOfSteps becomes 1, and every array grows to length 2.
	 */
	private void addStep(int tag) {
		tags[nrOfSteps] = tag;
		nrOfSteps++;

		// now, increase all arrays that are indexed by a step
		CalledRootFinder[] newCalledRootFinders = new CalledRootFinder[nrOfSteps + 1];
		System.arraycopy(calledRootFinders, 0, newCalledRootFinders, 0, nrOfSteps);
		calledRootFinders = newCalledRootFinders;

		CallingRootFinder[] newCallingRootFinders = new CallingRootFinder[nrOfSteps + 1];
		System.arraycopy(callingRootFinders, 0, newCallingRootFinders, 0, nrOfSteps);
		callingRootFinders = newCallingRootFinders;

		int[] newTags = new int[nrOfSteps + 1];
		System.arraycopy(tags, 0, newTags, 0, nrOfSteps);
		tags = newTags;

		MethodFilter[] newInlineFilterParts = new MethodFilter[nrOfSteps + 1];
		System.arraycopy(inlineFilterParts, 0, newInlineFilterParts, 0, nrOfSteps);
		inlineFilterParts = newInlineFilterParts;
	}

	private void processMethodFilter(ResourceNameElement element) {
		if (element instanceof MethodFilterElement) {
			MethodFilterElement filterElement = (MethodFilterElement)element;
			MethodFilter toAdd = filterElement.getMethodFilter();
			if (methodFilter == null) {
				methodFilter = toAdd;
			} else {
				methodFilter = methodFilter.narrow("<artificial>", toAdd, false);
			}
		}
	}

	private void processCalledToCalling(ResourceNameElement element, ResourceName part) {
		if (element instanceof SwitchToCalling) {
			assert isCalledAtEnd;
			isCalledAtEnd = false;
			inlineFilterParts[nrOfSteps] = InlineFilterExtractor.getInlineFilter(part);
			addStep(CALLED_TO_CALLING);
		}
	}

	private void processCalledRootFinder(ResourceNameElement element) {
		if (element instanceof CalledRootFinderElement) {
			assert isCalledAtEnd;
			calledRootFinders[nrOfSteps] = ((CalledRootFinderElement) element).createRootFinder();
			addStep(APPLY_CALLED_ROOT_FINDER);
		}
	}

	private void processCallingRootFinder(ResourceNameElement element) {
		if (element instanceof CallingRootFinderElement) {
			assert !isCalledAtEnd;
			callingRootFinders[nrOfSteps] = ((CallingRootFinderElement) element).createRootFinder();
			addStep(APPLY_CALLING_ROOT_FINDER);
		}
	}

	private void processUndoStep(ResourceNameElement element) {
		if (element instanceof UndoLastStackExtractorStep) {
			assert nrOfSteps > 0;
			// Only the count shrinks; the dropped slot is overwritten by the next step.
			nrOfSteps--;
		}
	}

	private void processCallingToCalled(ResourceNameElement element) {
		if (element instanceof SwitchToCalled) {
			assert !isCalledAtEnd;
			isCalledAtEnd = true;
			addStep(CALLING_TO_CALLED);
		}
	}

	/**
	 * Returns true if the extractor requires valid thread info.
	 */
	public boolean needsThreadInfo() {
		return threadAwareRootFinders != null;
	}

	/**
	 * Sets the stack for this manager, specified by the given stackIndex.
	 * @param stackIndex The stack to work with.
	 * @return True iff roots were found.
	 */
	public boolean setStack(int stackIndex, ThreadInfo info) {
		// Must be used exactly when needsThreadInfo() is true. The info is set before the steps
		// run because the finders consult it while the steps run.
		assert threadAwareRootFinders != null;
		for (ThreadAwareRootFinder finder : threadAwareRootFinders) {
			finder.setThreadInfo(info);
		}
		return setStackImpl(stackIndex);
	}

	/**
	 * Sets the stack for this manager, specified by the given stackIndex.
	 * @param stackIndex The stack to work with.
	 * @return True iff roots were found.
	 */
	public boolean setStack(int stackIndex) {
		// Only for extractors without thread-aware root finders.
		assert threadAwareRootFinders == null;
		return setStackImpl(stackIndex);
	}

	/**
	 * Sets the stack for this manager, specified by the given stackIndex.
	 * @param stackIndex The stack to work with.
	 * @return True iff roots were found.
	 */
	private boolean setStackImpl(int stackIndex) {
		// Every stack starts over: one self root at the bottom frame, unsorted lists and
		// uncomputed inline caches. Stale caches would describe the previous stack.
		selfRoots.clear();
		nonSelfRoots.clear();

		selfRoots.push(0); // start with the bottom frame as root
		selfSorted = false;
		nonSelfSorted = false;

		inlineTop = -1;
		inlineBottom = -1;

		stack.fillAndAddNoLocation(stackIndex);

		if (isSimple) {
			// there's no step to be performed, so self roots certainly exist
			return true;
		}

		// Stops at the first step that leaves no roots, since later steps have nothing to work on.
		for (int i = 0; i < nrOfSteps; i++) {
			if (!performStep(i)) {
				isValid = false;
				return false;
			}
		}
		isValid = (selfRoots.size() + nonSelfRoots.size()) > 0;
		return isValid;
	}

	private boolean performStep(int step) {
		int type = tags[step];
		switch (type) {
		case APPLY_CALLED_ROOT_FINDER:
			performCalledRootFinderStep(step);
			break;
		case APPLY_CALLING_ROOT_FINDER:
			performCallingRootFinderStep(step);
			break;
		case CALLED_TO_CALLING:
			performCalledToCallingStep(step);
			break;
		case CALLING_TO_CALLED:
			performCallingToCalledStep(step);
			break;
		default:
			assert false;
		}

		// True if any self or non-self root is left after the step.
		return (selfRoots.size() + nonSelfRoots.size()) > 0;
	}

	private void performCalledRootFinderStep(int step) {
		selfRootsOut.clear();
		calledRootFinders[step].getCalledRoots(stack, selfRoots, selfRootsOut);

		// Called finders move roots upward. Only a bottom-of-stack finder may produce a root below
		// the previous minimum.
		assert selfRootsOut.isEmpty() || selfRoots.getMinValue() <= selfRootsOut.getMinValue() ||
			calledRootFinders[step] instanceof BottomOfStackRootFinder;

		// Swapping the buffers avoids allocating a list per stack; the old list is cleared before
		// its next use.
		IntArrayList tmp = selfRoots;
		selfRoots = selfRootsOut;
		selfRootsOut = tmp;
	}

	private void performCallingRootFinderStep(int step) {
		selfRootsOut.clear();
		nonSelfRootsOut.clear();
		callingRootFinders[step].getCallingRoots(stack, selfRoots, nonSelfRoots, selfRootsOut, nonSelfRootsOut);

		// Calling finders move roots downward, so no new maximum may exceed the previous one.
		assert selfRootsOut.isEmpty() || selfRoots.getMaxValue() >= selfRootsOut.getMaxValue();
		assert nonSelfRootsOut.isEmpty() || nonSelfRoots.getMaxValue() >= nonSelfRootsOut.getMaxValue();

		IntArrayList tmp = selfRoots;
		selfRoots = selfRootsOut;
		selfRootsOut = tmp;
		tmp = nonSelfRoots;
		nonSelfRoots = nonSelfRootsOut;
		nonSelfRootsOut = tmp;
	}

	private void performCallingToCalledStep(int step) {
		// Copy all non-selfs into selfs
		for (int i = 0; i < nonSelfRoots.size(); i++) {
			// Duplicates may arise here; they are removed by sortAscendingAndUnique before
			// iterating.
			selfRoots.push(nonSelfRoots.get(i));
		}
		nonSelfRoots.clear();
	}

	private void performCalledToCallingStep(int step) {
		// Self roots at the top of the stack (using the step's inline filter) stay self, all others become non-self
		selfRootsOut.clear();
		// Non-self roots from an earlier calling section are dropped; only self roots decide the
		// split.
		nonSelfRoots.clear();
		for (int i = 0; i < selfRoots.size(); i++) {
			int root = selfRoots.get(i);

			// First, save current inlineFilter and set the new one
			MethodFilter oldFilter = inlineFilter;
			// isTopOfStack must be judged with the filter of the name before this switch.
			// Resetting inlineTop forces a recompute with that filter. The second reset keeps this
			// prefix-based value out of the cache used later with the full filter.
			inlineFilter = inlineFilterParts[step];
			inlineTop = -1;

			if (isTopOfStack(root)) {
				selfRootsOut.push(root);
			} else {
				nonSelfRoots.push(root);
			}

			inlineTop = -1;
			inlineFilter = oldFilter;
		}
		// swap selfsOut and selfs
		IntArrayList tmp = selfRoots;
		selfRoots = selfRootsOut;
		selfRootsOut = tmp;
	}

	@Override
	public StackFrames getStack() {
		assert isValid;
		return stack;
	}

	@Override
	public MethodFilter getMethodFilter() {
		return methodFilter;
	}

	private int getSelfRootsMinValue() {
		if (selfSorted) {
			// The selfRoots are already sorted - so we can access the first element
			return selfRoots.get(0);
		} else {
			// The selfRoots are not sorted (yet) - so we need to compute the minimum value manually
			return selfRoots.getMinValue();
		}
	}

	private int getSelfRootsMaxValue() {
		if (selfSorted) {
			// The selfRoots are already sorted - so we can access the last element
			return selfRoots.get(selfRoots.size() - 1);
		} else {
			// The selfRoots are not sorted (yet) - so we need to compute the maximum value manually
			return selfRoots.getMaxValue();
		}
	}

	private int getNonSelfRootsMaxValue() {
		if (nonSelfSorted) {
			// The nonSelfRoots are already sorted - so we can access the last element
			return nonSelfRoots.get(nonSelfRoots.size() - 1);
		} else {
			// The nonSelfRoots are not sorted (yet) - so we need to compute the maximum value manually
			return nonSelfRoots.getMaxValue();
		}
	}

	private int getNonSelfRootsMinValue() {
		if (nonSelfSorted) {
			// The nonSelfRoots are already sorted - so we can access the first element
			return nonSelfRoots.get(0);
		} else {
			// The nonSelfRoots are not sorted (yet) - so we need to compute the minimum value manually
			return nonSelfRoots.getMinValue();
		}
	}

	@Override
	public int getBottomRoot() {
		// Valid only after setStack returned true, so at least one of the lists is non-empty.
		assert isCalledAtEnd;
		if (selfRoots.isEmpty()) {
			return getNonSelfRootsMinValue();
		} else if (nonSelfRoots.isEmpty()) {
			return getSelfRootsMinValue();
		} else {
			return Math.min(getSelfRootsMinValue(), getNonSelfRootsMinValue());
		}
	}

	@Override
	public RootIterator getBottomToTopRootIterator() {
		// Both iterators require ascending, duplicate-free lists. They read these lists directly,
		// so an iterator is only meaningful until the next setStack.
		if (!selfSorted) {
			// Execute this code only once
			selfRoots.sortAscendingAndUnique();
			selfSorted = true;
		}
		if (!nonSelfSorted) {
			// Execute this code only once
			nonSelfRoots.sortAscendingAndUnique();
			nonSelfSorted = true;
		}
		return new BottomtToTopRootIterator(selfRoots, nonSelfRoots);
	}

	@Override
	public int getTopSelfRoot() {
		assert !isCalledAtEnd;
		if (selfRoots.isEmpty()) {
			// There is no self root
			return -1;
		} else {
			return getSelfRootsMaxValue();
		}
	}

	@Override
	public int getTopNonSelfRoot() {
		assert !isCalledAtEnd;
		if (nonSelfRoots.isEmpty()) {
			// There is no non-self root
			return -1;
		} else {
			return getNonSelfRootsMaxValue();
		}
	}

	@Override
	public RootIterator getTopToBottomRootIterator() {
		if (!selfSorted) {
			// Execute this code only once
			selfRoots.sortAscendingAndUnique();
			selfSorted = true;
		}
		if (!nonSelfSorted) {
			// Execute this code only once
			nonSelfRoots.sortAscendingAndUnique();
			nonSelfSorted = true;
		}
		return new TopToBottomRootIterator(selfRoots, nonSelfRoots);
	}

	@Override
	public boolean hasSelfRoot() {
		if (isCalledAtEnd) {
			// In called order a self root only counts if the highest one is at or above the
			// top-of-stack index.
			return !selfRoots.isEmpty() && isTopOfStack(selfRoots.getMaxValue());
		} else {
			return !selfRoots.isEmpty();
		}
	}

	private int getInlineTop() {
		if (inlineTop < 0) {
			inlineTop = 0;
			// Scans down from the top to the first frame the filter rejects. Example: with 5
			// frames where frames 3 and 4 match, inlineTop is 3. If all frames match, inlineTop is
			// 0 and the top-of-stack index becomes -1, so every index counts as top of stack.
			for (int i = stack.getNrOfFrames() - 1; i >= 0; i--) {
				if (!inlineFilter.matches(stack.getMethod(i))) {
					inlineTop = i + 1;
					break;
				}
			}
		}
		return inlineTop;
	}

	private int getInlineBottom() {
		if (inlineBottom < 0) {
			inlineBottom = stack.getNrOfFrames();
			// Example: with frames 0 and 1 matching and frame 2 not, inlineBottom is 2. If every
			// frame matches, it stays at the frame count.
			for (int i = 0; i < inlineBottom; i++) {
				if (!inlineFilter.matches(stack.getMethod(i))) {
					inlineBottom = i;
					break;
				}
			}
		}
		return inlineBottom;
	}

	@Override
	public boolean isSelfRoot(int root) {
		assert !isCalledAtEnd;
		// Sorted once per stack, and later calls reuse the sorted order.
		if (!selfSorted) {
			// Do this only once
			selfRoots.sortAscendingAndUnique();
			selfSorted = true;
		}
		return selfRoots.contains(root);
	}

	@Override
	public String toString() {
		return "Stack extractor for " + name;
	}

	@Override
	public MethodFilter getInlineFilter() {
		return inlineFilter;
	}

	@Override
	public boolean isTopOfStack(int index) {
		return index >= getTopOfStackIndex();
	}

	@Override
	public int getTopOfStackIndex() {
		if (inlineFilter != null) {
			// One below inlineTop: the highest frame that is not inlined away.
			return getInlineTop() - 1;
		} else {
			return stack.getNrOfFrames() - 1;
		}
	}

	@Override
	public boolean isInlinedAwayCalled(int index) {
		if (inlineFilter == null) {
			return false;
		} else {
			return index >= getInlineTop();
		}
	}

	@Override
	public boolean isInlinedAwayCalling(int index) {
		if (inlineFilter == null) {
			return false;
		} else {
			return index < getInlineBottom();
		}
	}

	@Override
	public ProfilingSession getSession() {
		return name.getSession();
	}

	@Override
	public ClassObject getInlinedAwayClass() {
		return inlinedAwayClass;
	}

	@Override
	public ClassLoaderObject getInlinedAwayClassLoader() {
		return inlinedAwayClassLoader;
	}

	@Override
	public MethodObject getInlinedAwayMethod() {
		return inlinedAwayMethod;
	}

	@Override
	public PackageName getInlinedAwayPackage() {
		return inlinedAwayPackage;
	}
}
