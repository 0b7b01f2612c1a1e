package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.net.CallingDetailedSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingHostStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.net.CallingOpenSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingServiceStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.InlineByPredefinedFilter;
import com.sap.jvm.profiling.snapshot.elements.RemovePredefinedInliners;
import com.sap.jvm.profiling.snapshot.elements.UndoLastStackExtractorStep;
import com.sap.jvm.profiling.snapshot.elements.UseNonFilteredAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.resource.InlineFilterExtractor;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;

/**
 * Factory methods for resource controllers below calling method snapshot controllers
 */
public final class CallingUtils {

	/**
	 * Adds an element that removes method from the statistic.
	 * @param parent parent resource name
	 * @param filters the filters
	 * @return corresponding resource controller
	 */
	public static ResourceController addFilterInliner(ResourceName parent, MethodFilter[] filters) throws IOException {
		// Calling and called chains build the filter inliner identically, so this delegates.
		return CalledUtils.addFilterInliner(parent, filters);
	}

	/**
	 * Removes all inliners
	 * @param parent parent resource name
	 * @return corresponding resource controller
	 */
	public static ResourceController removedInliners(ResourceName parent) throws IOException {
		// Removing inliners is likewise shared with the called chain.
		return CalledUtils.removedInliners(parent);
	}

	/**
	 * Adds an element that removes methods from the statistic that belong to java.net or javax.net packages.
	 * @param parent parent resource name
	 * @return corresponding resource controller
	 */
	public static ResourceController addJdkNetworkInliner(ResourceName parent) throws IOException {
		final InlineByPredefinedFilter filter = new InlineByPredefinedFilter(
			InlineByPredefinedFilter.PredefinedFilter.JDK_NETWORK_CLASSES, parent.getSession());
		ResourceName name = parent.addElement(filter);
		// A root finder is added only when parent ends in a calling method tree. It gets the same
		// filter the inliner uses, so the tree's roots are chosen against exactly the methods this
		// inliner removes.
		final boolean addRootFinder = parent.endsWithType(new Elements.CreateCallingMethodTreeController());
		if(addRootFinder) {
			name = name.addElement(new UseNonFilteredAsCallingRoots(filter.getFilter()));
		}
		// Parent's last element is appended again after the inliner. The result is the same kind
		// of controller as parent, now computed over the inlined data. For example, base/Tree
		// becomes base/Tree/Inline/UseNonFilteredAsCallingRoots/Tree.
		name = name.addElement(parent.getLastElement());
		return ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Removes any java.net or javax.net filter from the inliner.
	 * @param parent parent resource name
	 * @return corresponding resource controller
	 */
	public static ResourceController removeJdkNetworkInlining(ResourceName parent)throws IOException {
		ResourceName name = parent.addElement(new RemovePredefinedInliners());
		
		final boolean removeRootFinder = parent.endsWithType(new Elements.CreateCallingMethodTreeController());
		if(removeRootFinder) {
			// This undoes the root-finder step that addJdkNetworkInliner adds for trees, so the
			// two chains stay symmetric.
			name = name.addElement(new UndoLastStackExtractorStep());
		}
		
		// As in addJdkNetworkInliner, the result ends with parent's own controller element, so the
		// caller gets the same kind of controller back.
		name = name.addElement(parent.getLastElement());
		return ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * The root finder for a given inliner.
	 * @param baseName inliner or null
	 * @return null or the base name without the predefined inliner
	 */
	public static CallingRootFinderElement getRootFinder(final ResourceName baseName) {
		// This returns null when baseName holds no predefined inline filter. Callers must tolerate
		// null, as getCallingMethodTree does through addNonNullElement.
		final MethodFilter inliningFilter = InlineFilterExtractor.getPredefinedInlineFilter(baseName);
		if(inliningFilter == null) {
			return null;
		} else {
			return new UseNonFilteredAsCallingRoots(inliningFilter);
		}
	}
	
	/**
	 * Converts to calling statistic.
	 * @param parent parent resource name
	 * @return statistic
	 */
	public static CallingMethodStatisticController asCallingMethodStatistic(ResourceName parent)throws IOException {
		// The as* methods append their element to parent itself. The get* methods below append to
		// baseName and pass parent only to the controller lookup.
		ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticController());
		// This cast holds only while the handler for this element builds a
		// CallingMethodStatisticController. Change the element and the cast together.
		return (CallingMethodStatisticController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Converts to calling statistic with aggregation by class.
	 * @param parent parent resource name
	 * @return converted statistic
	 */
	public static CallingMethodStatisticByClassController asCallingMethodStatisticByClass(ResourceName parent)
		throws IOException {
		ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticByClassController());
		return (CallingMethodStatisticByClassController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Converts to calling statistic with aggregation by class loader.
	 * @param parent parent resource name
	 * @return converted statistic
	 */
	public static CallingMethodStatisticByClassLoaderController asCallingMethodStatisticByClassLoader(ResourceName parent)
		throws IOException {
		final ResourceName name =
			parent.addElement(new Elements.CreateCallingMethodStatisticByClassLoaderController());
		return
			(CallingMethodStatisticByClassLoaderController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Converts to calling statistic with aggregation by package.
	 * @param parent parent resource name
	 * @return converted statistic
	 */
	public static CallingMethodStatisticByPackageController asCallingMethodStatisticByPackage(ResourceName parent)
		throws IOException {
		final ResourceName name =
			parent.addElement(new Elements.CreateCallingMethodStatisticByPackageController());
		return
			(CallingMethodStatisticByPackageController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Converts to package tree statistic with aggregation by package.
	 * @param parent parent resource name
	 * @return converted statistic
	 */
	public static CallingMethodStatisticByPackageTreeController asCallingMethodStatisticByPackageTree(
		ResourceName parent)throws IOException {
		final ResourceName name =
			parent.addElement(new Elements.CreateCallingMethodStatisticByPackageTreeController());
		return
			(CallingMethodStatisticByPackageTreeController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Retrieves the calling thread annotation statistic for a given slot.
	 * @param baseName resource name of the base location
	 * @param parent parent name
	 * @param slot slot number
	 * @return statistic access
	 */
	public static CallingThreadAnnotationStatisticController getThreadAnnotationStatistic(
		final ResourceName baseName,
		final ResourceName parent, final int slot)throws IOException {
		final ResourceName name =
			baseName.addElement(new Elements.CreateCallingThreadAnnotationStatisticController(slot));
		return
			(CallingThreadAnnotationStatisticController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Converts to thread name statistic
	 * @param parent parent resource name
	 * @return statistic
	 */
	public static CallingThreadNameStatisticController asThreadNameStatistic(ResourceName parent) throws IOException {
		final ResourceName name = parent.addElement(new Elements.CreateCallingThreadNameStatisticController());
		return (CallingThreadNameStatisticController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Converts to thread id statistic
	 * @param parent parent resource name
	 * @return statistic
	 */
	public static CallingThreadIdStatisticController asThreadIdStatistic(final ResourceName parent)throws IOException {
		final ResourceName name = parent.addElement(new Elements.CreateCallingThreadIdStatisticController());
		return (CallingThreadIdStatisticController)ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Filter all read events according to some filter. This means that each {@link SocketReadEvent} and each
	 * {@link SocketWriteEvent} that is changed by the event processing will be dropped if it doesn't pass the
	 * filter.
	 * @param parent parent resource name.
	 * @param filters the filters
	 * @return corresponding resource controller
	 */
	public static ResourceController filterByMethod(ResourceName parent, MethodFilter[] filters) throws IOException {
		// Filtering by method is shared with the called chain.
		return CalledUtils.filterByMethod(parent, filters);
	}

	/**
	 * Opens called method statistic. This includes all reads below this point that do not get aggregated, but
	 * does not include the ones above that are already aggregated
	 * @param baseName resource name up to the opening point
	 * @param parent parent resource name
	 * @return corresponding resource controller
	 */
	public static CalledMethodStatisticController getCalledMethodStatistic(ResourceName baseName, ResourceName parent)
		throws IOException {
		return CalledUtils.getCalledMethodStatistic(baseName, parent);
	}
	
	/**
	 * Opens the called method tree below the current position. The tree includes all aggregations done above it
	 * (but without the information roughly). 
	 * @param baseName resource name of the base location
	 * @param parent parent resource name
	 * @return root node of the tree
	 */
	public static CalledMethodTreeController getCalledMethodTree(ResourceName baseName, ResourceName parent)
		throws IOException {
		// The called method tree name is built here, whereas the called method statistic is built
		// by CalledUtils.
		final ResourceName name = baseName.addElement(new Elements.CreateCalledMethodTreeController());
		return (CalledMethodTreeController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Opens the thread id statistic below the current position. The statistic includes all reads above this 
	 * point. It is assumed that the distribution per thread does not change below a calling method aggregation.
	 * @param baseName resource name of the base location
	 * @param parent parent resource name
	 * @return statistic accessor
	 */
	public static CallingThreadIdStatisticController getThreadIdStatistic(ResourceName baseName, ResourceName parent)
		throws IOException {
		// This uses the same element as asThreadIdStatistic but appends it to baseName instead of
		// parent.
		final ResourceName name = baseName.addElement(new Elements.CreateCallingThreadIdStatisticController());
		return (CallingThreadIdStatisticController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Opens the thread name statistic below the current position. The statistic includes all reads above this
	 * point. It is assumed that the distribution per thread does not change below a calling method aggregation.
	 * @param baseName resource name of the base location
	 * @param parent parent resource name
	 * @return statistic accessor
	 */
	public static CallingThreadNameStatisticController getThreadNameStatistic(ResourceName baseName,
		ResourceName parent) throws IOException {
		// This uses the same element as asThreadNameStatistic but appends it to baseName instead
		// of parent.
		final ResourceName name = baseName.addElement(new Elements.CreateCallingThreadNameStatisticController());
		return (CallingThreadNameStatisticController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Opens the meta socket aggregation below the current position. The statistic includes all reads above this
	 * point. It is assumed that the distribution per thread does not change below a calling method aggregation.
	 * @param baseName resource name of the base location
	 * @param parent parent resource name
	 * @return statistic
	 */
	public static CallingSocketStatisticController getCallingSocketStatistic(ResourceName baseName, ResourceName parent)
		throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCallingSocketStatisticController());
		return (CallingSocketStatisticController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Opens the calling open sockets statistic below the current position. The statistic includes all calls 
	 * above this point.
	 * @param baseName resource name of the base location
	 * @param parent parent resource name
	 * @return statistic
	 */
	public static CallingOpenSocketStatisticController getCallingOpenSocketStatistic(ResourceName baseName,
		ResourceName parent) throws IOException {
		final ResourceName name =
			baseName.addElement(new Elements.CreateCallingOpenSocketStatisticController(baseName));
		return (CallingOpenSocketStatisticController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Opens the calling detailed socket statistic below the current position. 
	 * The statistic includes all calls above this point. 
	 * @param baseName resource name of the base location
	 * @param parent parent resource name
	 * @return statistic
	 */
	public static CallingDetailedSocketStatisticController getCallingDetailedSocketStatistic(ResourceName baseName,
		ResourceName parent) throws IOException {
		final ResourceName name = baseName.addElement(new Elements.CreateCallingDetailedSocketStatisticController());
		return (CallingDetailedSocketStatisticController)ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Converts to calling method statistic. This differs from the called method statistic controller by the fact
	 * that aggregation effects are propagated selectively to methods below it. 
	 * @param baseName resource name of the base location
	 * @param parent parent resource name
	 * @return access to the statistic
	 */
	public static CallingMethodStatisticController getCallingMethodStatistic(ResourceName baseName,
		final ResourceName parent) throws IOException {
		final ResourceName name = baseName.addElement(new Elements.CreateCallingMethodStatisticController());
		return (CallingMethodStatisticController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Converts to calling method tree. This differs from the called method statistic controller by the fact
	 * that aggregation effects are propagated selectively to methods below it.
	 * @param baseName resource name of the base location
	 * @param parent parent resource name
	 * @return access to the tree
	 */
	public static CallingMethodTreeController getCallingMethodTree(ResourceName baseName,
		final ResourceName parent)throws IOException {
		// addNonNullElement skips the null from getRootFinder, so the root finder is inserted
		// before the tree element only when baseName carries a predefined inliner. Without an
		// inliner the chain is baseName plus the tree element.
		ResourceName name = baseName.addNonNullElement(getRootFinder(baseName));
		name = name.addElement(new Elements.CreateCallingMethodTreeController());
		return (CallingMethodTreeController)ResourceControllerUtils.getResourceController(parent, name);
	}


	/**
	 * Converts to calling service statistic. This differs from the called method statistic controller by the fact
	 * that aggregation effects are propagated selectively to methods below it.
	 * @param baseName resource name of the base location
	 * @param parent parent resource name
	 * @return access to the statistic
	 */
	public static CallingServiceStatisticController getServiceStatistic(ResourceName baseName,
		final ResourceName parent)throws IOException {
		final ResourceName name = baseName.addElement(new Elements.CreateCallingServiceStatisticController());
		return (CallingServiceStatisticController)ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Converts to calling host statistic. This differs from the called method statistic controller by the fact
	 * that aggregation effects are propagated selectively to methods below it.
	 * @param baseName resource name of the base location
	 * @param parent parent resource name
	 * @return access to the statistic
	 */
	public static CallingHostStatisticController getHostStatistic(ResourceName baseName,
		final ResourceName parent)throws IOException {
		final ResourceName name = baseName.addElement(new Elements.CreateCallingHostStatisticController());
		return (CallingHostStatisticController)ResourceControllerUtils.getResourceController(parent, name);
	}

    /**
     * Creates a snapshot from the current state of the snapshot controller described by <code>baseName</code>.
     *
     * @param parent
     *            parent resource name
     * @param baseName
     *            resource name of the base location
     * @param name
     *            name of the snapshot
     * @param progressReporter
     *            only non null, if a progress-indicator for a user (UI) is needed
     * @throws IOException
     */
    public static void createSnapshot(final ResourceName parent, final ResourceName baseName, final String name,
        final ProgressReporter progressReporter) throws IOException {
        // progressReporter may be null when no user-facing progress is needed.
        CalledUtils.createSnapshot(parent, baseName, name, progressReporter);
    }
}
