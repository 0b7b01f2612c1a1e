package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedEventStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedTimeSeriesController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingEventStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingTimeSeriesController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.elements.FilterMethodsByFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByFilter;
import com.sap.jvm.profiling.snapshot.elements.RemoveInliners;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Static helpers that build a ResourceName by appending one element and then ask
 * ResourceControllerUtils for the controller at that name, with parent as the resource the request
 * is made on. The get methods first move baseName to a blocked or blocking, calling or called name
 * through SynchronizationUtils. The as methods append straight onto parent with no such step. Each
 * result is cast to the controller type that matches the appended Create element. The element and
 * the cast must be changed together, or the cast throws ClassCastException at run time.
 */
public final class CalledUtils {
	
	/**
	 * Adds a element (or "view on the snapshot") which inlines methods according to the given filters
	 * and re-adds the last element of the parent resource name.
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @param filters filters on Methods
	 * @return resulting controller after adding this element
	 * @throws IOException from server of exception
	 */
	public static ResourceController addFilterInliner(ResourceName parent, MethodFilter[] filters) throws IOException {
		// The InlineByFilter view is appended to parent itself, so it acts on whatever view parent
		// already names. The filters array is handed on as given; this method does no null or
		// empty check.
		ResourceName name = parent.addElement(new InlineByFilter(filters));
		
		// Copying parent's last element after the view makes the new name end with the same
		// element as parent. The same kind of controller comes back, now computed over the inlined
		// view. Example: parent [A, B] gives [A, B, InlineByFilter, B]. Doing the two appends in
		// the other order would put the view after that element instead of before it.
		name = name.addElement(parent.getLastElement());
		// Both names are passed: parent as the resource the request is made on, and name as the
		// view and controller to resolve.
		return ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Adds a element (or "view on the snapshot") which removes the inliners
	 * and re-adds the last element of the parent resource name.
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller after adding this element
	 * @throws IOException from server of exception 
	 */
	public static ResourceController removedInliners(ResourceName parent) throws IOException {
		// Same shape as addFilterInliner, but the appended view is RemoveInliners, which takes no
		// arguments.
		ResourceName name = parent.addElement(new RemoveInliners());
		
		// As in addFilterInliner, parent's last element is repeated after the view. Example:
		// parent [A, B] gives [A, B, RemoveInliners, B], so the returned controller is of the same
		// kind as parent's but is built over the view without inliners.
		name = name.addElement(parent.getLastElement());
		// The request is made on parent, with the extended name describing the view to resolve.
		return ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Adds a element (or "view on the snapshot") which filters the methods by the given list of filters
	 * and re-adds the last element of the parent resource name.
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @param filters filters on Methods
	 * @return resulting controller after adding this element
	 * @throws IOException from server of exception
	 */
	public static ResourceController filterByMethod(ResourceName parent, MethodFilter[] filters) throws IOException {
		// The FilterMethodsByFilter view is appended to parent and receives the filters array as
		// given. No null or empty check happens here.
		ResourceName name = parent.addElement(new FilterMethodsByFilter(filters));
		
		// Parent's last element is repeated after the filter view so the result keeps parent's
		// controller kind. Example: parent [A, B] gives [A, B, FilterMethodsByFilter, B].
		name = name.addElement(parent.getLastElement());
		// Parent is the resource the request is made on; name only describes the filtered view.
		return ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Creates a controller which returns the call tree of the blocked calling methods of the current method
	 * 
	 * @param baseName resource name of the controller which should be used to create the blocked calling tree
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocked calling tree for the current method
	 * @throws IOException from server of exception
	 */
	public static BlockedCallingMethodTreeController getBlockedCallingMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
		// The calling tree is built from the blocked calling name derived from baseName, not from
		// baseName directly. Passing an already derived name would derive it a second time.
		ResourceName tmpName = SynchronizationUtils.getBlockedCallingName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockedCallingMethodTreeController());
		// The cast relies on CreateBlockedCallingMethodTreeController yielding that controller
		// type.
		return (BlockedCallingMethodTreeController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Creates a controller which returns an statistic which contains the aggregates of the blocked calling methods
	 * 
	 * @param baseName resource name of the controller which should be used to create the blocked calling statistic
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the statistic for the blocked calling methods of this method
	 * @throws IOException from server of exception
	 */
	public static BlockedCallingMethodStatisticController getBlockedCallingMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// Same blocked calling base as getBlockedCallingMethodTree; only the appended element
		// differs, giving a statistic instead of a tree.
		ResourceName tmpName = SynchronizationUtils.getBlockedCallingName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockedCallingMethodStatisticController());
		return (BlockedCallingMethodStatisticController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Creates a controller which returns an statistic which contains the aggregates of the calling blocking methods
	 * 
	 * @param baseName resource name of the controller which should be used to create the calling blocking statistic (like Monitor or ReentrantLock)
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the statisic for the calling blocking methods
	 * @throws IOException from server of exception
	 */
	public static BlockingCallingMethodStatisticController getBlockingCallingMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// Blocking calling methods use the blocking calling name, the counterpart of
		// getBlockedCallingName used by the blocked variants.
		ResourceName tmpName = SynchronizationUtils.getBlockingCallingName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockingCallingMethodStatisticController());
		return (BlockingCallingMethodStatisticController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Creates a controller which returns the call tree for the calling blocking methods for the current method
	 * 
	 * @param baseName resource name of the controller which should be used to create the calling blocking trees (like Monitor or ReentrantLock)
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocking tree for the blocking callers of the current method
	 * @throws IOException from server of exception
	 */
	public static BlockingCallingMethodTreeController getBlockingCallingMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
		// Same blocking calling base as getBlockingCallingMethodStatistic; only the appended
		// element differs, giving a tree instead of a statistic.
		ResourceName tmpName = SynchronizationUtils.getBlockingCallingName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockingCallingMethodTreeController());
		return (BlockingCallingMethodTreeController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Returns the statistc of all threads which are holding the block for the current method id
	 * 
	 * @param baseName resource name of the controller which should be used to create the blocking frames of the threads (like Monitor or ReentrantLock)
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the statisic of all threads which are holding the block for the current method id
	 * @throws IOException from server of exception
	 */
	public static BlockingThreadIdStatisticController getBlockingThreadIdStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// Thread statistics for the threads holding the block are built on the blocking called
		// name, not on the blocking calling name used by the calling methods above.
		ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockingThreadIdStatisticController());
		return (BlockingThreadIdStatisticController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Returns the statistc of all threads which are holding the block for the current method id
	 * 
	 * @param baseName resource name of the controller which should be used to create the blocking frames of the threads (like Monitor or ReentrantLock)
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the statistic of all threads (by thread names) which are holding the block for the current method id
	 * @throws IOException from server of exception
	 */
	public static BlockingThreadNameStatisticController getBlockingThreadNameStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// Same base as getBlockingThreadIdStatistic; the appended element keys the statistic by
		// thread name instead of thread id.
		ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockingThreadNameStatisticController());
		return (BlockingThreadNameStatisticController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Returns the statistic over the blocked time for all blocking frames (leaf nodes) which are related to the current method id
	 * 
	 * @param baseName resource name of the controller which should be used to create the blocking frames of the threads (like Monitor or ReentrantLock)
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the statics over all blocked time for all blocking frames
	 * @throws IOException from server of exception
	 */
	public static BlockedCalledMethodStatisticController getBlockedCalledMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// The blocked called name derived from baseName is the shared base for every blocked
		// called controller below; only the appended Create element changes.
		ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockedCalledMethodStatisticController());
		return (BlockedCalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Returns the statistic tree over all blocked time for the current method id tracked
	 * by the blocking tree
	 * 
	 * @param baseName resource name of the controller which should be used to create the blocking tree for the threads (like Monitor or ReentrantLock)
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the statistic tree over all blocked time for all blocked methods
	 * @throws IOException from server of exception
	 */
	public static BlockedCalledMethodTreeController getBlockedCalledMethodTree(ResourceName baseName, ResourceName parent)
			throws IOException {
		// Same blocked called base as getBlockedCalledMethodStatistic, with a tree element instead
		// of a statistic element.
		ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockedCalledMethodTreeController());
		return (BlockedCalledMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Returns the statisic of all threads which are blocked by the current method id (=leaf node)
	 * 
	 * @param baseName resource name of the controller which should be used to create the blocking frames of the threads (like Monitor or ReentrantLock)
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the statics of all blocked threads for the this method id (=leaf node)
	 * @throws IOException from server of exception
	 */
	public static BlockedCalledThreadIdStatisticController getBlockedCalledThreadIdStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// Same blocked called base; the appended element keys the statistic by blocked thread id.
		ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockedCalledThreadIdStatisticController());
		return (BlockedCalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Returns the statisic (by blocked thread names e.g. Thread-1,Thread-2,...) of all threads which are blocked by the current method id (=leaf node)
	 * 
	 * @param baseName resource name of the controller which should be used to create the blocking frames of the threads (like Monitor or ReentrantLock)
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the statistic of all blocked threads for the this method id (=leaf node) (by blocked thread names e.g. Thread-1,Thread-2,...)
	 * @throws IOException from server of exception
	 */
	public static BlockedCalledThreadNameStatisticController getBlockedCalledThreadNameStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// Same blocked called base; the appended element keys the statistic by blocked thread
		// name.
		ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockedCalledThreadNameStatisticController());
		return (BlockedCalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Returns the statisic for all methods identifiers which have matched the given filter for the blocked leaf frames
	 * 
	 * @param baseName resource name of the controller which should be used to create the blocking frames of the threads (like Monitor or ReentrantLock)
	 * @param parent resource name on which the resulting controller should be requested
	 * @param filters array of {@link MethodFilter filters} which should be applied on methods
	 * @return resulting controller which returns the statistic for all method identifiers which have matched the given filter
	 * @throws IOException from server of exception
	 */
	public static BlockedCalledFilterStatisticController getBlockedCalledFilterStatistic(ResourceName baseName, ResourceName parent, MethodFilter[] filters)
			throws IOException {
		// Blocked called base as in the other blocked called getters.
		ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
		
		// The filters array goes into the element unchanged. This method does not check it for
		// null or empty.
		ResourceName name = tmpName.addElement(new Elements.CreateBlockedCalledFilterStatisticController(filters));
		return (BlockedCalledFilterStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Returns the tree of the blocked leaf frames for all methods identifiers which have matched the given filter
	 * 
	 * @param baseName resource name of the controller which should be used to create the blocking frames of the threads (like Monitor or ReentrantLock)
	 * @param parent resource name on which the resulting controller should be requested
	 * @param filters array of {@link MethodFilter filters} which should be applied on methods
	 * @return resulting controller which returns the tree for all method identifiers which have matched the given filter
	 * @throws IOException from server of exception
	 */
	public static BlockedCalledFilterTreeController getBlockedCalledFilterTree(ResourceName baseName, ResourceName parent, MethodFilter[] filters)
			throws IOException {
		// Same base as getBlockedCalledFilterStatistic; only the element differs, giving a tree
		// for the matching methods.
		ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
		
		// Filters are handed to the element as given, with no check here.
		ResourceName name = tmpName.addElement(new Elements.CreateBlockedCalledFilterTreeController(filters));
		return (BlockedCalledFilterTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Returns the blocked time statistic for all thread annotations (position slot is the index of the annotation)
	 * for this methods (leaf node of blocking paths).
	 * 
	 * @param baseName resource name of the controller which should be used to create the blocking frames of the threads (like Monitor or ReentrantLock)
	 * @param parent resource name on which the resulting controller should be requested
	 * @param slot index of the annotation which should be as key in the statisic
	 * @return resulting controller which returns the statistic for the given annotation key index
	 * @throws IOException from server of exception
	 */
	public static BlockedCalledThreadAnnotationStatisticController getBlockedCalledThreadAnnotationStatistic(ResourceName baseName, ResourceName parent, int slot)
			throws IOException {
		// Blocked called base; the annotation slot only affects the appended element.
		ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
		
		// The slot is passed on unchanged. This method does no range check, so any int reaches the
		// element.
		ResourceName name = tmpName.addElement(new Elements.CreateBlockedCalledThreadAnnotationStatisticController(slot));
		return (BlockedCalledThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Just a convenience method to get the blocked called method statistic controller directly on the given resource name
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocked called method statistic
	 * @throws IOException from server of exception
	 */
	public static BlockedCalledMethodStatisticController asBlockedCalledMethodStatistic(ResourceName parent) throws IOException {
		// The as methods skip SynchronizationUtils, so the element is appended to parent as it
		// stands. Parent therefore has to name a resource on which this controller can be created;
		// a base that still needs deriving should go through getBlockedCalledMethodStatistic.
		ResourceName name = parent.addElement(new Elements.CreateBlockedCalledMethodStatisticController());
		return (BlockedCalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}	
	
	/**
	 * Just a convenience method to get the blocked called method statistic (by class) controller directly on the given resource name
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocked sum (by class)
	 * @throws IOException from server of exception
	 */
	public static BlockedCalledMethodStatisticByClassController asBlockedCalledMethodStatisticByClass(ResourceName parent) throws IOException {
		// Appended directly to parent, as in asBlockedCalledMethodStatistic; the element groups
		// the blocked sum by class.
		ResourceName name = parent.addElement(new Elements.CreateBlockedCalledMethodStatisticByClassController());
		return (BlockedCalledMethodStatisticByClassController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Just a convenience method to get the blocked called method statistic (by classloader) controller directly on the given resource name
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocked sum (by classloader)
	 * @throws IOException from server of exception
	 */
	public static BlockedCalledMethodStatisticByClassLoaderController asBlockedCalledMethodStatisticByClassLoader(ResourceName parent) throws IOException {
		// Appended directly to parent; the element groups the blocked sum by class loader.
		ResourceName name = parent.addElement(new Elements.CreateBlockedCalledMethodStatisticByClassLoaderController());
		return (BlockedCalledMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Just a convenience method to get the blocked called method statistic (by package) controller directly on the given resource name
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocked sum (by packages)
	 * @throws IOException from server of exception
	 */
	public static BlockedCalledMethodStatisticByPackageController asBlockedCalledMethodStatisticByPackage(ResourceName parent) throws IOException {
		// Appended directly to parent; the element groups the blocked sum by package.
		ResourceName name = parent.addElement(new Elements.CreateBlockedCalledMethodStatisticByPackageController());
		return (BlockedCalledMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Just a convenience method to get the blocked called method statistic (by package tree) controller directly on the given resource name
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocked sum (by packages) as tree
	 * @throws IOException from server of exception
	 */
	public static BlockedCalledMethodStatisticByPackageTreeController asBlockedCalledMethodStatisticByPackageTree(ResourceName parent) throws IOException {
		// Appended directly to parent; the element groups the blocked sum by package as a tree.
		ResourceName name = parent.addElement(new Elements.CreateBlockedCalledMethodStatisticByPackageTreeController());
		return (BlockedCalledMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Creates a controller for all monitors which are blocked by the last element in the call stack (= the current method).
	 * 
	 * @param baseName resource name of the controller which should be used to as source for the monitor blocking controller creation
	 * @param parent resource name on which the resulting controller should be requested
	 * @return controller which results in the monitor statistic for the blocked duration
	 * @throws IOException from server of exception
	 */
	public static BlockedMonitorStatisticController getBlockedMonitorStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// Monitor statistics for the blocked side start from the blocked called name, like the
		// other blocked called getters.
		ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockedMonitorStatisticController());
		return (BlockedMonitorStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Creates a controller for all monitors which are blocking by the currently last element in the call stack (= the current method).
	 * 
	 * @param baseName resource name of the controller which should be used to as source for the monitor blocking controller creation
	 * @param parent resource name on which the resulting controller should be requested
	 * @return controller which results in the monitor statistic for the blocking duration
	 * @throws IOException from server of exception
	 */
	public static BlockingMonitorStatisticController getBlockingMonitorStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// The blocking side uses the blocking called name, unlike getBlockedMonitorStatistic.
		ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
		ResourceName name = tmpName.addElement(new Elements.CreateBlockingMonitorStatisticController());
		return (BlockingMonitorStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Creates a controller for all ReentrantLocks which are blocked by the last element in the call stack (= the current method).
	 * 
	 * @param baseName resource name of the controller which should be used to as source for the ReentrantLock blocking controller creation
	 * @param parent resource name on which the resulting controller should be requested
	 * @return controller which results in the ReentrantLock statistic for the blocked duration
	 * @throws IOException from server of exception
	 */
	public static BlockedReentrantLockStatisticController getBlockedReentrantLockStatistic(ResourceName baseName, ResourceName parent)
			throws IOException {
		// Blocked called base, with the ReentrantLock element instead of the monitor element.
		ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockedReentrantLockStatisticController());
		return (BlockedReentrantLockStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Creates a controller for all ReentrantLocks which are blocking by the current last element in the call stack (= the current method).
	 * 
	 * @param baseName resource name of the controller which should be used to as source for the ReentrantLock blocking controller creation
	 * @param parent resource name on which the resulting controller should be requested
	 * @return controller which results in the ReentrantLock statistic for the blocking duration
	 * @throws IOException from server of exception
	 */
	public static BlockingReentrantLockStatisticController getBlockingReentrantLockStatistic(ResourceName baseName, ResourceName parent)
			throws IOException {
		// Blocking called base, with the ReentrantLock element instead of the monitor element.
		ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
		ResourceName name = tmpName.addElement(new Elements.CreateBlockingReentrantLockStatisticController());
		return (BlockingReentrantLockStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Creates a controller for all synchronized events (both ReentrantLock and Monitor) which are blocked by the current last element in the call stack (= the current method)
	 * 
	 * @param baseName resource name of the controller which should be used to as source for the event (monitor and reentrantlock) blocking controller creation
	 * @param parent resource name on which the resulting controller should be requested
	 * @return controller which results in the event statistic for the blocked duration
	 * @throws IOException form server of exception
	 */
	public static BlockedEventStatisticController getBlockedEventStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// Blocked called base; the event element covers both monitors and ReentrantLocks.
		ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockedEventStatisticController());
		return (BlockedEventStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Creates a controller for all synchronized events (both ReentrantLock and Monitor) which are blocking by the current last element in the call stack (= the current method)
	 * 
	 * @param baseName resource name of the controller which should be used to as source for the event (monitor and reentrantlock) blocking controller creation
	 * @param parent resource name on which the resulting controller should be requested
	 * @return controller which results in the event statistic for the blocking duration
	 * @throws IOException from server of exception
	 */
	public static BlockingEventStatisticController getBlockingEventStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// Blocking called base; the event element covers both monitors and ReentrantLocks.
		ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockingEventStatisticController());
		return (BlockingEventStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Controller which is responsible for all blocked invocations of the current method. It creates the
	 * time series of the blocked time.
	 * 
	 * @param baseName resource name of the controller which should be used to as source for the event (monitor and reentrantlock) blocking controller creation
	 * @param parent resource name on which the resulting controller should be requested
	 * @return controller which results in statistic over time for the blocked duration
	 * @throws IOException from server of exception
	 */
	public static BlockedTimeSeriesController getBlockedTimeSeries(ResourceName baseName, ResourceName parent) throws IOException {
		// Blocked called base; this element gives the time series of the blocked time.
		ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockedTimeSeriesController());
		return (BlockedTimeSeriesController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Controller which is responsible for all blocked invocations (inclusive nested) of the current method. It creates the
	 * time series of the blocked called time.
	 * 
	 * @param baseName resource name of the controller which should be used to as source for the monitor blocking controller creation
	 * @param parent resource name on which the resulting controller should be requested
	 * @return controller which results in statistic over time for the blocked called duration
	 * @throws IOException from server of exception
	 */
	public static BlockedCalledTimeSeriesController getBlockedCalledTimeSeries(ResourceName baseName, ResourceName parent)
			throws IOException {
		// Same blocked called base as getBlockedTimeSeries; only the element differs, giving the
		// blocked called time series.
		ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockedCalledTimeSeriesController());
		return (BlockedCalledTimeSeriesController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Controller which is responsible for the blocking time series of the current method.
	 * 
	 * @param baseName resource name of the controller which should be used to as source for the time series. The resource will be shifted to the BlockedCalled part of this resource name
	 * @param parent resource name on which the resulting controller should be requested
	 * @return controller which results in statistic over time for the blocking duration
	 * @throws IOException from server of exception
	 */
	public static BlockingTimeSeriesController getBlockingTimeSeries(ResourceName baseName, ResourceName parent)
			throws IOException {
		// Unlike the other Blocking getters in this class, this one moves the base to the
		// blocked-called name, as the parameter doc states. Switching to getBlockingCalledName
		// would change which resource the time series is built from.
		ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockingTimeSeriesController());
		return (BlockingTimeSeriesController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Controller which is responsible for the blocking called time series of the current method.
	 * 
	 * @param baseName resource name of the controller which should be used to as source for the time series. The resource will be shifted to the BlockedCalled part of this resource name
 	 * @param parent resource name on which the resulting controller should be requested
	 * @return controller which results in statistic over time for the blocking called duration
	 * @throws IOException from server of exception
	 */
	public static BlockingCalledTimeSeriesController getBlockingCalledTimeSeries(ResourceName baseName, ResourceName parent) throws IOException {
		// Like getBlockingTimeSeries, this starts from the blocked-called name and not the
		// blocking-called name, as the parameter doc states. Only the appended element differs
		// between the two methods.
		ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockingCalledTimeSeriesController());
		return (BlockingCalledTimeSeriesController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Gets the statistic controller with the blocked thread ids as key. 
	 * 
	 * @param baseName resource name of the controller which should be used as source (= called tree base)
	 * @param parent resource name on which the resulting controller should be requested
	 * @return controller which has the blocked thread ids as keys in the visible part of the statistic
	 * @throws IOException form server of exception
	 */
	public static BlockedThreadIdStatisticController getBlockedThreadIdStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// Blocked called base as in getBlockedCalledThreadIdStatistic. The two methods differ only
		// in the appended element.
		ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockedThreadIdStatisticController());
		return (BlockedThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Gets the statistic controller with the blocked thread names as key. 
	 * 
	 * @param baseName resource name of the controller which should be used as source (= called tree base)
	 * @param parent resource name on which the resulting controller should be requested
	 * @return controller which has the blocked thread names as keys in the visible part of the statistic
	 * @throws IOException form server of exception
	 */
	public static BlockedThreadNameStatisticController getBlockedThreadNameStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// Blocked called base; the element keys the statistic by blocked thread name.
		ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockedThreadNameStatisticController());
		return (BlockedThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Gets the statistic controller with the blocked thread annotation of the given slot as key. 
	 * 
	 * @param baseName resource name of the controller which should be used as source (= called tree base)
	 * @param parent resource name on which the resulting controller should be requested
	 * @param slot index of the thread annotation element which should be used as key
	 * @return controller which has the blocked thread annotations as keys in the visible part of the statistic
	 * @throws IOException form server of exception
	 */
	public static BlockedThreadAnnotationStatisticController getBlockedThreadAnnotationStatistic(ResourceName baseName, ResourceName parent, int slot)
			throws IOException {
		// Blocked called base; the slot picks which thread annotation is used as key.
		ResourceName tmpName = SynchronizationUtils.getBlockedCalledName(baseName);
		
		// The slot is passed on without a range check.
		ResourceName name = tmpName.addElement(new Elements.CreateBlockedThreadAnnotationStatisticController(slot));
		return (BlockedThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Gets the blocking statistic controller with the thread annotation of the given slot as key. 
	 * 
	 * @param baseName resource name of the controller which should be used as source
	 * @param parent resource name on which the resulting controller should be requested
	 * @param slot index of the thread annotation element which should be used as key
	 * @return controller which has the thread annotations as keys in the visible part of the statistic
	 * @throws IOException form server of exception 
	 */
	public static BlockingThreadAnnotationStatisticController getBlockingThreadAnnotationStatistic(ResourceName baseName, ResourceName parent, int slot)
			throws IOException {
		// Blocking called base, unlike getBlockedThreadAnnotationStatistic, which starts from the
		// blocked called name.
		ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
		
		// The slot is handed to the element unchanged.
		ResourceName name = tmpName.addElement(new Elements.CreateBlockingThreadAnnotationStatisticController(slot));
		return (BlockingThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Gets the blocking called method statistic controller. 
	 * 
	 * @param baseName resource name of the controller which should be used as source
	 * @param parent resource name on which the resulting controller should be requested
	 * @return controller which returns the blocking called method statistic
	 * @throws IOException from server of exception 
	 */
	public static BlockingCalledMethodStatisticController getBlockingCalledMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// Blocking called base shared by the blocking called getters below; only the appended
		// element changes.
		ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockingCalledMethodStatisticController());
		return (BlockingCalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}	
	
	/**
	 * Just a convenience method to get the blocking called method statistic controller directly on the given resource name
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocking called method statistic
	 * @throws IOException from server of exception
	 */
	public static BlockingCalledMethodStatisticController asBlockingCalledMethodStatistic(ResourceName parent) throws IOException {
		// Appended directly to parent with no SynchronizationUtils step, unlike
		// getBlockingCalledMethodStatistic.
		ResourceName name = parent.addElement(new Elements.CreateBlockingCalledMethodStatisticController());
		return (BlockingCalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Just a convenience method to get the blocking called method statistic (by class) controller directly on the given resource name
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocking sum (by class)
	 * @throws IOException from server of exception
	 */
	public static BlockingCalledMethodStatisticByClassController asBlockingCalledMethodStatisticByClass(ResourceName parent) throws IOException {
		// Appended directly to parent; the element groups the blocking sum by class.
		ResourceName name = parent.addElement(new Elements.CreateBlockingCalledMethodStatisticByClassController());
		return (BlockingCalledMethodStatisticByClassController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Just a convenience method to get the blocking called method statistic (by classloader) controller directly on the given resource name
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocking sum (by classloader)
	 * @throws IOException from server of exception 
	 */
	public static BlockingCalledMethodStatisticByClassLoaderController asBlockingCalledMethodStatisticByClassLoader(ResourceName parent) throws IOException {
		// Appended directly to parent; the element groups the blocking sum by class loader.
		ResourceName name = parent.addElement(new Elements.CreateBlockingCalledMethodStatisticByClassLoaderController());
		return (BlockingCalledMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Just a convenience method to get the blocking called method statistic (by package) controller directly on the given resource name
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocking sum (by packages)
	 * @throws IOException from server of exception 
	 */
	public static BlockingCalledMethodStatisticByPackageController asBlockingCalledMethodStatisticByPackage(ResourceName parent) throws IOException {
		// Appended directly to parent; the element groups the blocking sum by package.
		ResourceName name = parent.addElement(new Elements.CreateBlockingCalledMethodStatisticByPackageController());
		return (BlockingCalledMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Just a convenience method to get the blocking called method statistic (by package tree) controller directly on the given resource name
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocking sum (by packages) as tree
	 * @throws IOException from server of exception 
	 */
	public static BlockingCalledMethodStatisticByPackageTreeController asBlockingCalledMethodStatisticByPackageTree(ResourceName parent) throws IOException {
		// Appended directly to parent; the element groups the blocking sum by package as a tree.
		ResourceName name = parent.addElement(new Elements.CreateBlockingCalledMethodStatisticByPackageTreeController());
		return (BlockingCalledMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Gets the blocking called method tree controller.
	 * 
	 * @param baseName resource name of the controller which should be used as source
	 * @param parent resource name on which the resulting controller should be requested
	 * @return controller which returns the blocking called method tree
	 * @throws IOException from server of exception 
	 */
	public static BlockingCalledMethodTreeController getBlockingCalledMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
		// Blocking called base, with the tree element in place of the statistic element.
		ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockingCalledMethodTreeController());
		return (BlockingCalledMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Gets the blocking called filter statistic controller for the given filters. 
	 * 
	 * @param baseName resource name of the controller which should be used as source
	 * @param parent resource name on which the resulting controller should be requested
	 * @param filters array of {@link MethodFilter filters} which should be applied on methods
	 * @return controller which returns the statistic for the given filters
	 * @throws IOException from server of exception 
	 */
	public static BlockingCalledFilterStatisticController getBlockingCalledFilterStatistic(ResourceName baseName, ResourceName parent, MethodFilter[] filters)
			throws IOException {
		// Blocking called base; the filter statistic mirrors getBlockedCalledFilterStatistic on
		// the blocking side.
		ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
		
		// The filters array goes into the element as given, with no check here.
		ResourceName name = tmpName.addElement(new Elements.CreateBlockingCalledFilterStatisticController(filters));
		return (BlockingCalledFilterStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Gets the blocking called filter tree controller for the given filters. 
	 * 
	 * @param baseName resource name of the controller which should be used as source
	 * @param parent resource name on which the resulting controller should be requested
	 * @param filters array of {@link MethodFilter filters} which should be applied on methods
	 * @return controller which returns the tree for the given filters
	 * @throws IOException from server of exception 
	 */
	public static BlockingCalledFilterTreeController getBlockingCalledFilterTree(ResourceName baseName, ResourceName parent, MethodFilter[] filters)
			throws IOException {
		// Same base as getBlockingCalledFilterStatistic; only the element differs, giving a tree.
		ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
		
		// Filters are passed on unchanged.
		ResourceName name = tmpName.addElement(new Elements.CreateBlockingCalledFilterTreeController(filters));
		return (BlockingCalledFilterTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Gets the blocking called statistic controller with the blocked thread ids as key. 
	 * 
	 * @param baseName resource name of the controller which should be used as source
	 * @param parent resource name on which the resulting controller should be requested
	 * @return controller which has the blocked thread ids as keys in the visible part of the statistic
	 * @throws IOException from server of exception 
	 */
	public static BlockingCalledThreadIdStatisticController getBlockingCalledThreadIdStatistic(ResourceName baseName, ResourceName parent)
			throws IOException {
		// Blocking called base; the element keys the statistic by thread id.
		ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockingCalledThreadIdStatisticController());
		return (BlockingCalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Gets the blocking called statistic controller with the blocked thread names as key. 
	 * 
	 * @param baseName resource name of the controller which should be used as source
	 * @param parent resource name on which the resulting controller should be requested
	 * @return controller which has the blocked thread names as keys in the visible part of the statistic
	 * @throws IOException from server of exception  
	 */
	public static BlockingCalledThreadNameStatisticController getBlockingCalledThreadNameStatistic(ResourceName baseName, ResourceName parent)
			throws IOException {
		// Blocking called base; the element keys the statistic by thread name.
		ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
		
		ResourceName name = tmpName.addElement(new Elements.CreateBlockingCalledThreadNameStatisticController());
		return (BlockingCalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Gets the blocking called statistic controller with the thread annotation of the given slot as key. 
	 * 
	 * @param baseName resource name of the controller which should be used as source
	 * @param parent resource name on which the resulting controller should be requested
	 * @param slot thread annotation slot index which should be used as key in the statistic
	 * @return controller which has the thread annotations as keys in the visible part of the statistic
	 * @throws IOException from server of exception  
	 */
	public static BlockingCalledThreadAnnotationStatisticController getBlockingCalledThreadAnnotationStatistic(ResourceName baseName, ResourceName parent, int slot)
			throws IOException {
		// Blocking called base; the slot picks the thread annotation used as key.
		ResourceName tmpName = SynchronizationUtils.getBlockingCalledName(baseName);
		
		// The slot is passed on without a range check.
		ResourceName name = tmpName.addElement(new Elements.CreateBlockingCalledThreadAnnotationStatisticController(slot));
		return (BlockingCalledThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	
	
	/**
	 * Create a new synchronization snapshot for the resource name given.
	 * The inliners are removed from the base name before the snapshot is taken.
	 * 
	 * @param parent resource name passed to the snapshot manager
	 * @param baseName base name of the snapshot
	 * @param name name of the snapshot
	 * @param reporter reporter for the progress of the snapshot creation
	 * @throws IOException form server of exception 
	 */
	public static void createSnapshot(ResourceName parent, ResourceName baseName, String name, ProgressReporter reporter)
			throws IOException {
		// The snapshot manager is looked up by the session of baseName, not of parent. Both names
		// are expected to come from the same session.
		SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(baseName.getSession());
		// RemoveInliners is appended to baseName, so the snapshot is taken over the view without
		// inliners. Parent is passed separately and is not given that element.
		manager.createSnapshot(SnapshotType.SYNCHRONIZATION_SNAPSHOT, name, baseName.addElement(new RemoveInliners()), parent, reporter);
	}
	
	/**
	 * Just a convenience method to get the blocked thread id statistic controller directly on the given resource name
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocked sum grouped by the blocked thread id
	 * @throws IOException from server of exception 
	 */
	public static BlockedThreadIdStatisticController asBlockedThreadIdStatistic(ResourceName parent) throws IOException {
		// Appended directly to parent; it is the as counterpart of getBlockedThreadIdStatistic,
		// without the blocked called step.
		ResourceName name = parent.addElement(new Elements.CreateBlockedThreadIdStatisticController());
		return (BlockedThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Just a convenience method to get the blocking thread id statistic controller directly on the given resource name
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocking sum grouped by the thread id
	 * @throws IOException from server of exception
	 */
	public static BlockingThreadIdStatisticController asBlockingThreadIdStatistic(ResourceName parent) throws IOException {
		// Appended directly to parent; it is the as counterpart of getBlockingThreadIdStatistic,
		// without the blocking called step.
		ResourceName name = parent.addElement(new Elements.CreateBlockingThreadIdStatisticController());
		return (BlockingThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Just a convenience method to get the blocked called thread id statistic controller directly on the given resource name
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocked sum grouped by the blocked thread id 
	 * @throws IOException from server of exception
	 */
	public static BlockedCalledThreadIdStatisticController asBlockedCalledThreadIdStatistic(ResourceName parent) throws IOException {
		// Appended directly to parent; it is the as counterpart of
		// getBlockedCalledThreadIdStatistic.
		ResourceName name = parent.addElement(new Elements.CreateBlockedCalledThreadIdStatisticController());
		return (BlockedCalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Just a convenience method to get the blocking called thread id statistic controller directly on the given resource name
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocking sum grouped by the thread id 
	 * @throws IOException from server of exception
	 */
	public static BlockingCalledThreadIdStatisticController asBlockingCalledThreadIdStatistic(ResourceName parent) throws IOException {
		// Appended directly to parent; it is the as counterpart of
		// getBlockingCalledThreadIdStatistic.
		ResourceName name = parent.addElement(new Elements.CreateBlockingCalledThreadIdStatisticController());
		return (BlockingCalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Just a convenience method to get the blocked thread name statistic controller directly on the given resource name
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocked sum grouped by the blocked thread name 
	 * @throws IOException from server of exception 
	 */
	public static BlockedThreadNameStatisticController asBlockedThreadNameStatistic(ResourceName parent) throws IOException {
		// Appended directly to parent; it is the as counterpart of getBlockedThreadNameStatistic.
		ResourceName name = parent.addElement(new Elements.CreateBlockedThreadNameStatisticController());
		return (BlockedThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Just a convenience method to get the blocking thread name statistic controller directly on the given resource name
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocking sum grouped by the thread name 
	 * @throws IOException from server of exception 
	 */
	public static BlockingThreadNameStatisticController asBlockingThreadNameStatistic(ResourceName parent) throws IOException {
		// Appended directly to parent; it is the as counterpart of getBlockingThreadNameStatistic.
		ResourceName name = parent.addElement(new Elements.CreateBlockingThreadNameStatisticController());
		return (BlockingThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Just a convenience method to get the blocked called thread name statistic controller directly on the given resource name
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocked sum grouped by the blocked thread name 
	 * @throws IOException from server of exception
	 */
	public static BlockedCalledThreadNameStatisticController asBlockedCalledThreadNameStatistic(ResourceName parent) throws IOException {
		// Appended directly to parent; it is the as counterpart of
		// getBlockedCalledThreadNameStatistic.
		ResourceName name = parent.addElement(new Elements.CreateBlockedCalledThreadNameStatisticController());
		return (BlockedCalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Just a convenience method to get the blocking called thread name statistic controller directly on the given resource name
	 * 
	 * @param parent resource name on which the resulting controller should be requested
	 * @return resulting controller which returns the blocking sum grouped by the thread name 
	 * @throws IOException from server of exception 
	 */
	public static BlockingCalledThreadNameStatisticController asBlockingCalledThreadNameStatistic(ResourceName parent) throws IOException {
		// Appended directly to parent; it is the as counterpart of
		// getBlockingCalledThreadNameStatistic.
		ResourceName name = parent.addElement(new Elements.CreateBlockingCalledThreadNameStatisticController());
		return (BlockingCalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
}
