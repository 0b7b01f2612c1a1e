package com.sap.jvm.profiling.snapshot.impl.resource;

import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

/**
 * This interface provides all methods for interpreting the results of a stack extractor,
 * i.e. all informations for each profile entry besides the actual value number, the thread index
 * and the stack index.
 */
public interface StackIterationResult extends SessionAssociated {

	/**
	 * @return The method filter accumulated from the method filter elements of the resource name,
	 *         or null if there are none.
	 */
	MethodFilter getMethodFilter();

	/**
	 * @return The accumulated inline filter, used to identify inlined away methods.
	 */
	MethodFilter getInlineFilter();

	/**
	 * @return The stack from which the result was obtained.
	 */
	StackFrames getStack();

	/**
	 * Returns an iterator over all root indices in the stack, in ascending order, which may be either self or non-self.
	 */
	RootIterator getBottomToTopRootIterator();

	/**
	 * Returns an iterator over all root indices in the stack, in descending order, which may be either self or non-self.
	 */
	RootIterator getTopToBottomRootIterator();

	/**
	 * @return the bottom-most (self or non-self) root as an index on the stack for which the result was obtained.
	 * This method may only be called if the resource name's steps end in called order.
	 */
	int getBottomRoot();

	/**
	 * Obtains the top-most self root as an index on the stack for which the result was obtained,
	 * or -1 if there is no self root.
	 *
	 * This method may only be called if the resource name's steps end in calling order.
	 */
	int getTopSelfRoot();

	/**
	 * Obtains the top-most non-self root as an index on the stack for which the result was obtained,
	 * or -1 if there is no non-self root.
	 *
	 * This method may only be called if the resource name's steps end in calling order.
	 */
	int getTopNonSelfRoot();

	/**
	 * @return true if and only if there is a self root; in called order, it must also be at the top of the stack.
	 */
	boolean hasSelfRoot();

	/**
	 * @param root The root to check
	 * @return True if and only if the given root is marked as a self root.
	 * This method may only be called if the resource name's steps end in calling order.
	 */
	boolean isSelfRoot(int root);

	/**
	 * @param index The frame index on the stack
	 * @return True iff the given frame index is at or above the index returned by getTopOfStackIndex().
	 */
	boolean isTopOfStack(int index);

	/**
	 * @return the index of the top-most frame which is not inlined away, or of the stack's
	 * top frame if there is no inline filter.
	 */
	int getTopOfStackIndex();

	/**
	 * @param index The index on the stack
	 * @return True if and only if the given index lies in the inlined-away frames at the top of the stack.
	 */
	boolean isInlinedAwayCalled(int index);

	/**
	 * @param index The index on the stack
	 * @return True if and only if the given index lies in the inlined-away frames at the bottom of the stack.
	 */
	boolean isInlinedAwayCalling(int index);

	/**
	 * @return The artificial method which stands for inlined away methods.
	 */
	MethodObject getInlinedAwayMethod();

	/**
	 * @return The class associated with getInlinedAwayMethod().
	 */
	ClassObject getInlinedAwayClass();

	/**
	 * @return The class loader object associated with getInlinedAwayMethod() and getInlinedAwayClass().
	 */
	ClassLoaderObject getInlinedAwayClassLoader();

	/**
	 * @return The package associated with getInlinedAwayMethod(), getInlinedAwayClass() and
	 * getInlinedAwayClassLoader().
	 */
	PackageName getInlinedAwayPackage();
}
